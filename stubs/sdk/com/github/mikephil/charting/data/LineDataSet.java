/* Stand-in for MPAndroidChart's LineDataSet (member names as the app calls them): entries and how their line,
 * circles and value texts are drawn (no area fill). */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    final List<Entry> entries;
    final String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;
    private float lineWidthDp = 1f;
    private float circleRadiusDp = 4f;
    private boolean drawCircles = true;
    private boolean drawValues = true;
    private float valueTextSizeDp = 9f;
    private int valueTextColor = Color.BLACK;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Line colour. */
    public void a(int color) {
        this.color = color;
    }

    /** Circle colour. */
    public void b(int color) {
        circleColor = color;
    }

    /** Line width in dp. */
    public void b(float widthDp) {
        lineWidthDp = widthDp;
    }

    /** Circle radius in dp. */
    public void a(float radiusDp) {
        circleRadiusDp = radiusDp;
    }

    /** Whether each entry gets a circle. */
    public void a(boolean draw) {
        drawCircles = draw;
    }

    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    public void setValueTextSize(float sizeDp) {
        valueTextSizeDp = sizeDp;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** No area fill is drawn either way. */
    public void setDrawFilled(boolean filled) {
    }

    @Override
    public void draw(Canvas canvas, float density, Mapper m) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setStrokeWidth(lineWidthDp * density);
        for (int i = 1; i < entries.size(); i++) {
            Entry a = entries.get(i - 1), b = entries.get(i);
            float ax = m.x(a.xIndex), ay = m.y(a.value), bx = m.x(b.xIndex), by = m.y(b.value);
            canvas.drawLine(ax, ay, bx, by, p);
        }
        p.setTextSize(valueTextSizeDp * density);
        for (Entry e : entries) {
            float x = m.x(e.xIndex), y = m.y(e.value);
            if (drawCircles) {
                p.setColor(circleColor);
                canvas.drawCircle(x, y, circleRadiusDp * density, p);
            }
            if (drawValues) {
                p.setColor(valueTextColor);
                // Values are printed unformatted through String.valueOf (3.5 shows as "3.5"),
                // whereas MPAndroidChart passes them through its value formatter.
                canvas.drawText(String.valueOf(e.value), x, y - 2 * circleRadiusDp * density, p);
            }
        }
    }
}
