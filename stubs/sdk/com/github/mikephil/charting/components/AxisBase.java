/* Stand-in for MPAndroidChart's axis base (member names as the app calls them): grid-line and axis-line
 * colours (0 = not drawn). */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class AxisBase extends ComponentBase {
    int gridColor = Color.LTGRAY;
    int axisLineColor = Color.DKGRAY;
    boolean drawAxisLine;

    /** Grid-line colour. */
    public void a(int color) {
        gridColor = color;
    }

    /** Axis-line colour. */
    public void b(int color) {
        axisLineColor = color;
    }

    /** Draws the axis line. */
    public void h() {
        drawAxisLine = true;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxisLineColor() {
        return drawAxisLine ? axisLineColor : 0;
    }
}
