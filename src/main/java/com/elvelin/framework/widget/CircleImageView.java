/*
 * Draws its image clipped to a circle, laid over a slightly larger white disc that shows as a thin
 * ring around the image.
 */
package com.elvelin.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

	Paint paint;

	public PaintFlagsDrawFilter mPaintFlagsDrawFilter;
	Path path;

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public void init() {
		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Three pixels are trimmed from the measured size. For example, 103x83 gives 100x80, a
		// center of (50,40) and a clip radius of 40.
		float height = getMeasuredHeight() -3;
		float width = getMeasuredWidth() - 3;
		// The path object is created once and its circle is rebuilt on each draw to follow the
		// current size.
		if (path == null) {
			path = new Path();
		}
		path.reset();
		path.addCircle(width / 2, height / 2, Math.min(width / 2, height / 2 * 1.0f), Path.Direction.CCW);// 逆时针
		path.close();

		// This is drawn before clipping, with a radius 1.5 larger (41.5 in the example), so a
		// white ring edges the image.
		canvas.drawCircle(width / 2, height / 2, Math.min(width / 2, height / 2) + 1.5f, paint);

		int count = canvas.getSaveCount();
		// Saving here and calling restoreToCount keeps the clip and draw filter from affecting
		// later drawing on the shared canvas.
		canvas.save();

		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		// Intersects with any clip set by the parent.
		canvas.clipPath(path);
		canvas.setDrawFilter(mPaintFlagsDrawFilter);

		// Fills the clipped circle with white so transparent parts of the image show white rather
		// than whatever lies behind the view.
		canvas.drawColor(Color.WHITE);

		super.onDraw(canvas);

		canvas.restoreToCount(count);

	}
}
