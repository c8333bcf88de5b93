/*
 * Draws a progress ring: setMax and setProgress store their value and invalidate, and onDraw
 * repaints a grey full circle, a coloured arc from the top and the number.
 */
package cn.org.bjca.ocr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring that shows progress out of max as an arc, with the progress number in its middle; the
 * liveness screen counts an action's seconds down on it.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircularProgressView(Context context) {
        super(context);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side, e.g. 120 px gives 10 px; the oval is inset
        // by it so the thick line stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12F;
        oval.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF3F8EF5);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise 360*progress/max: 4 of 8
        // gives 180 degrees; a max of 0 or less draws no arc and avoids dividing by zero.
        canvas.drawArc(oval, -90, max > 0 ? 360F * progress / max : 0, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(oval.height() / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of ascent plus descent centres the digits vertically on
        // the ring's centre.
        canvas.drawText(String.valueOf(progress), oval.centerX(), oval.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
