/* Stand-in for MPAndroidChart's Legend: the key of the data sets; the app only switches it off. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { LINE }

    public void setForm(LegendForm form) {
    }
}
