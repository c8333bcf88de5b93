/* Stand-in for MPAndroidChart's ILineDataSet: a line of entries that a LineChart draws. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Canvas;

public interface ILineDataSet {
    /** Draws the line into the plot area; x(i) and y(v) map an x index and a value to pixels. */
    void draw(Canvas canvas, float density, Mapper mapper);

    interface Mapper {
        float x(int xIndex);

        float y(float value);
    }
}
