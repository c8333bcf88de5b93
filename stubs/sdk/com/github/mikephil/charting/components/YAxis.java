/* Stand-in for MPAndroidChart's YAxis (member names as the app calls them): the value range shown and
 * whether grid lines and labels are drawn; labels sit outside the chart. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    float min = Float.NaN;
    float max = Float.NaN;
    boolean drawGridLines = true;
    boolean drawLabels = true;

    /** Lowest value shown. */
    public void a(float min) {
        this.min = min;
    }

    /** Highest value shown. */
    public void b(float max) {
        this.max = max;
    }

    /** Whether grid lines are drawn. */
    public void c(boolean draw) {
        drawGridLines = draw;
    }

    /** Whether value labels are drawn. */
    public void a(boolean draw) {
        drawLabels = draw;
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public boolean isDrawGridLines() {
        return drawGridLines;
    }

    public boolean isDrawLabels() {
        return drawLabels;
    }
}
