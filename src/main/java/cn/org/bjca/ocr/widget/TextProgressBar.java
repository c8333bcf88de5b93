/*
 * Draws a horizontal progress bar with the current percentage printed as text at the progress
 * point: the filled part runs to the left of the text and the remaining part to the right.
 * onMeasure sets the height from the text height and the two bar heights. It also stores the
 * usable width in barWidth, which onDraw reads to place the text and both line segments. One Paint
 * serves for text and lines, so onDraw sets its color, and its stroke width for the lines, before
 * each piece.
 */
package cn.org.bjca.ocr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {

    private static final int DEFAULT_TEXT_SIZE = 22;// sp
    private static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_REACHED_HEIGHT = 2;// dp
    private static final int DEFAULT_REACHED_COLOR = 0xFF9AC79C;
    private static final int DEFAULT_UNREACHED_COLOR = 0xFFD3D6DA;
    private static final int DEFAULT_UNREACHED_HEIGHT = 2;// dp
    private static final int DEFAULT_TEXT_PADDING = 10;// dp
    /**
     * Width between left and right padding; it stays zero until onMeasure has run, and onDraw
     * reads it without measuring anything itself.
     */
    private int barWidth;

    /**
     * Shared by the text and both bars; the constructor sets its text size and color, and onDraw
     * changes color and stroke width on it in place.
     */
    protected Paint paint = new Paint();
    //字体颜色
    protected int textColor = DEFAULT_TEXT_COLOR;
    //字体大小
    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics());
    //字体与进度条的间隔
    private int textPadding = dpToPx(DEFAULT_TEXT_PADDING);
    //progress 进度图高度
    protected int reachedBarHeight = dpToPx(DEFAULT_REACHED_HEIGHT);
    //progress 进度图颜色、
    protected int reachedBarColor = DEFAULT_REACHED_COLOR;
    //progress 未完成图颜色
    protected int unreachedBarColor = DEFAULT_UNREACHED_COLOR;
    //未完成进度的高度
    protected int unreachedBarHeight = dpToPx(DEFAULT_UNREACHED_HEIGHT);

    private boolean showText = true;

    private static int sSharedIndex = 0;

    public TextProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        // Field initializers run after this super call, so their getResources() calls work;
        // textSize and textColor are then set on the paint so that measureText, ascent and descent
        // match what is drawn.
        super(context, attrs, 0);

        unreachedBarColor = DEFAULT_UNREACHED_COLOR;

        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }
    private void resetUnreachedColor() {
        unreachedBarColor = DEFAULT_UNREACHED_COLOR;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        float textHeight = (paint.descent() - paint.ascent());
        int result = size;
        if (mode != MeasureSpec.EXACTLY) {
            result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(reachedBarHeight, unreachedBarHeight), Math.abs(textHeight)));
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private int defaultTextSize(int textSizeAttr) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics());
    }

    /**
     * dp 2 px
     */
    protected final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();

        canvas.translate(getPaddingLeft(), getHeight() / 2);

        boolean noNeedBg = false;
        // Fraction done; e.g. progress 40 of max 100 gives 0.4, and with barWidth 500 the text
        // starts at x = 200.
        float radio = getProgress() * 1.0f / getMax();
        float progressPosX = (int) (barWidth * radio);
        // The label is the raw progress value plus a percent sign, so it reads as a true
        // percentage only when max is 100.
        String text = getProgress() + "%";

        float textWidth = paint.measureText(text);
        // Half of descent plus ascent is negative for normal fonts; drawing at y = -textHeight
        // puts the text's vertical middle on y = 0, where the translate placed the bar line.
        float textHeight = (paint.descent() + paint.ascent()) / 2;

        // If the label would run past the right end, it is pinned flush right and the unreached
        // segment is dropped; e.g. progress 95, barWidth 500 and a 50 px label give 475 + 50 >
        // 500, so the text starts at 450.
        if (progressPosX + textWidth > barWidth) {
            progressPosX = barWidth - textWidth;
            noNeedBg = true;
        }

        // draw reached bar
        float endX = progressPosX - textPadding / 2;
        // The filled line stops half a padding before the text (integer halving); at low progress
        // endX is zero or negative and no filled line is drawn.
        if (endX > 0) {
            paint.setColor(reachedBarColor);
            paint.setStrokeWidth(reachedBarHeight);
            canvas.drawLine(0, 0, endX, 0, paint);
        }
        // draw text
        if (showText) {
            paint.setColor(textColor);
            canvas.drawText(text, progressPosX, -textHeight, paint);
        }
        // draw unreached bar
        if (!noNeedBg) {
            // The unreached line starts half a padding after the end of the text and runs to
            // barWidth.
            float start = progressPosX + textPadding / 2 + textWidth;
            paint.setColor(unreachedBarColor);
            paint.setStrokeWidth(unreachedBarHeight);
            canvas.drawLine(start, 0, barWidth, 0, paint);
        }
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // Width is taken as the spec size in every mode; only the height is computed.
        int widthVal = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightVar = MeasureSpec.getSize(heightMeasureSpec);
        int result = heightVar;
        // Unless the height is exact, it is the vertical padding plus the largest of the two bar
        // heights and the text height, capped by the spec size under AT_MOST.
        if (heightMode != MeasureSpec.EXACTLY) {
            float textHeight = (paint.descent() - paint.ascent());
            result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(reachedBarHeight, unreachedBarHeight), Math.abs(textHeight)));
            if (heightMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, heightVar);
            }
        }
        setMeasuredDimension(widthVal, result);
        // Computed after setMeasuredDimension because getMeasuredWidth returns the value just set;
        // onDraw depends on this width.
        barWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

}
