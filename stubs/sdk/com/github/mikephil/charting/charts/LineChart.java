/* Stand-in for MPAndroidChart's LineChart: a plain View that draws its data sets as lines over the left
 * axis's value range, with x labels below and value labels on the left. It takes no gestures and does not
 * animate. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No grid background is drawn either way. */
    public void setDrawGridBackground(boolean draw) {
    }

    /** No description is drawn. */
    public void setDescription(String description) {
    }

    /** The chart takes no gestures, so these four settings change nothing. */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** The right axis is never drawn. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The legend is never drawn. */
    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Draws the chart at once, without animation. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        final float density = getResources().getDisplayMetrics().density;
        String[] xVals = data.getXVals();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float left = 40 * density, top = 10 * density;
        final float right = getWidth() - 10 * density, bottom = getHeight() - 20 * density;
        float lo = axisLeft.getMin(), hi = axisLeft.getMax();
        // MPAndroidChart fits an unset axis range to the data. This stub instead falls back to 0
        // to 1 when min or max is unset (NaN) or inverted, so larger or negative values land
        // outside the plot area.
        if (Float.isNaN(lo) || Float.isNaN(hi) || hi <= lo) {
            lo = 0;
            hi = 1;
        }
        final float min = lo, range = hi - lo;
        final int steps = Math.max(1, xVals.length - 1);
        ILineDataSet.Mapper m = new ILineDataSet.Mapper() {
            public float x(int xIndex) {
                return left + (right - left) * xIndex / steps;
            }

            public float y(float value) {
                return bottom - (bottom - top) * (value - min) / range;
            }
        };
        for (int i = 0; i <= 4; i++) {
            float v = lo + range * i / 4, y = m.y(v);
            if (axisLeft.isDrawGridLines() && axisLeft.getGridColor() != 0) {
                p.setColor(axisLeft.getGridColor());
                canvas.drawLine(left, y, right, y, p);
            }
            if (axisLeft.isEnabled() && axisLeft.isDrawLabels()) {
                p.setColor(axisLeft.getTextColor());
                p.setTextSize(axisLeft.getTextSizeDp() * density);
                canvas.drawText(String.format("%.2f", v), 2 * density, y, p);
            }
        }
        if (axisLeft.getAxisLineColor() != 0) {
            p.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, p);
        }
        // Unlike MPAndroidChart, this stub never skips crowded x labels: it draws one label at
        // every index, even where labels overlap.
        for (int i = 0; i < xVals.length && xAxis.isEnabled(); i++) {
            float x = m.x(i);
            if (xAxis.getGridColor() != 0) {
                p.setColor(xAxis.getGridColor());
                canvas.drawLine(x, top, x, bottom, p);
            }
            p.setColor(xAxis.getTextColor());
            p.setTextSize(xAxis.getTextSizeDp() * density);
            canvas.drawText(String.valueOf(xVals[i]), x - p.measureText(String.valueOf(xVals[i])) / 2, getHeight() - 4 * density, p);
        }
        if (xAxis.getAxisLineColor() != 0) {
            p.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, bottom, right, bottom, p);
        }
        for (ILineDataSet set : data.getDataSets()) {
            set.draw(canvas, density, m);
        }
    }
}
