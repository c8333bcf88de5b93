/* Stand-in for MPAndroidChart's LineData: the x labels and the data sets of a LineChart. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    final String[] xVals;
    final List<ILineDataSet> sets;

    public LineData(String[] xVals, List<ILineDataSet> sets) {
        this.xVals = xVals;
        this.sets = sets;
    }

    public String[] getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return sets;
    }
}
