/* Stand-in for MPAndroidChart's chart-part base (member names as the app calls them): whether the part is
 * drawn, and its text colour and size. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class ComponentBase {
    boolean enabled = true;
    int textColor = Color.BLACK;
    float textSizeDp = 10f;

    /** Whether the part is drawn. */
    public void b(boolean enabled) {
        this.enabled = enabled;
    }

    /** Text colour. */
    public void c(int color) {
        textColor = color;
    }

    /** Text size in dp. */
    public void c(float sizeDp) {
        textSizeDp = sizeDp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSizeDp() {
        return textSizeDp;
    }
}
