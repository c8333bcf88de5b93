/*
 * Builds a LineDataSet from the entries and label with the fixed color #51C3F7, value labels
 * hidden, value text size 10 and no fill under the line.
 */
package com.elvelin.framework.util;

import android.graphics.Color;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChartUtils {

    public static LineDataSet createLineDataSet(List<Entry> entries, String label) {
        LineDataSet set = new LineDataSet(entries, label);
        set.a(Color.parseColor("#51C3F7"));
        set.b(Color.parseColor("#51C3F7"));
        set.b(2f);
        set.a(3f);
        set.a(false);
        set.setDrawValues(false);
        set.setValueTextSize(10f);
        set.setDrawFilled(false);
        return set;
    }
}
