/*
 * Loads images into ImageViews through the Universal Image Loader singleton, with each entry point
 * filling in placeholders, corner radius and bitmap quality before reaching
 * buildDisplayOptionsWithConfig. Every options set caches in memory and on disk and rounds corners
 * through RoundedBitmapDisplayer. Plain loads attach a FadeInListener, which fades an image in
 * only the first time its URI completes in the process. loadRoundedImage instead rescales the
 * finished bitmap itself and swaps in a rounded drawable.
 */
package com.elvelin.framework.pickshopping.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.elvelin.framework.util.CommonUtils;
import com.elvelin.vip.logistics.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * 加载图片助手类.
 *
 */
public class ImageLoadHelper {

	/**
	 * 使用{@link com.nostra13.universalimageloader}加载网络图片
	 *
	 * @param context
	 *            application
	 * @param imageUrl
	 *            网络图片的url
	 * @param targetImageView
	 *            目标Imageview控件
	 */
	public static void loadImage(Context context, String imageUrl, ImageView targetImageView) {
		// Uses logo_gray for the loading, empty and failed states, with a 20-pixel corner radius
		// at ARGB_8888 quality.
		loadImageWithOptions(context, imageUrl, targetImageView, R.drawable.logo_gray, R.drawable.logo_gray,
				R.drawable.logo_gray, 20);
	}

	public static void loadImageWithPlaceholder(Context context, String imageUrl, ImageView targetImageView, int placeholder) {
		// Square corners (radius 0), with the one placeholder drawable shown while loading, for an
		// empty URI and on failure.
		loadImageFull(context, imageUrl, targetImageView, placeholder, placeholder, placeholder, 0, true);
	}

	/**
	 * 使用{@link com.nostra13.universalimageloader}加载图片，并bitmap转换成圆角的图片
	 *
	 * @param sizeInDp
	 *            缩放后图片的最大边长(dp)
	 * @param resid
	 *            加载中、空地址及失败时显示的图片
	 */
	public static void loadRoundedImage(final Context context, String imageUrl, final ImageView targetImageView, final int sizeInDp, int resid) {
		// Radius 0 here keeps the displayer from rounding, because the listener below rounds after
		// scaling.
		DisplayImageOptions options = buildDisplayOptions(resid, resid, resid, 0);
		ImageLoader.getInstance().displayImage(imageUrl, targetImageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ImageView imageView = (ImageView) view;
				// A null or zero-sized bitmap leaves whatever the displayer already set on the
				// view.
				if (loadedImage == null)
					return;

				if (loadedImage.getWidth() <= 0 || loadedImage.getHeight() <= 0) {
					return;
				}

				// Scales by the longer side so the result fits a square of sizeInDp: with sizeInDp
				// 40 and density 2, a 200x100 bitmap gets scale 80/200 = 0.4 and becomes 80x40.
				int originWidth = Math.max(loadedImage.getWidth(), loadedImage.getHeight());

				float scale = sizeInDp * CommonUtils.getScreenDensity() / originWidth;

				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);

				Bitmap bitmapResize = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(),
						matrix, true);
				RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context.getResources(), bitmapResize);
				// Half the shorter side, so the 80x40 example gets radius 20 and a square image
				// becomes a circle.
				rounded.setCornerRadius(Math.min(bitmapResize.getWidth(), bitmapResize.getHeight()) / 2F);
				imageView.setImageDrawable(rounded);
			}
		});
	}

	/**
	 * @param cornerRadius
	 *            图片圆角像素
	 */
	public static void loadImageWithOptions(Context context, String imageUrl, ImageView imageView, int onLoadingRes,
			int onEmptyRes, int onFailRes, int cornerRadius) {
		loadImageFull(context, imageUrl, imageView, onLoadingRes, onEmptyRes, onFailRes, cornerRadius, true);
	}

	public static void loadImageFull(Context context, String imageUrl, ImageView imageView, int onLoadingRes,
			int onEmptyRes, int onFailRes, int cornerRadius, boolean highQuality) {
		// A new listener is made per call, but its loadedUrls list is static, so the fade history
		// spans all calls.
		SimpleImageLoadingListener fadeInListener = new FadeInListener();

		DisplayImageOptions options = buildDisplayOptionsWithConfig(onLoadingRes, onEmptyRes, onFailRes, cornerRadius, highQuality);
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options, fadeInListener);
	}

	/**
	 *
	 * 渐显的listener
	 */
	private static class FadeInListener extends SimpleImageLoadingListener {
		/**
		 * Process-wide record of URIs that have completed at least once, synchronized because
		 * every listener shares it.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage == null)
				return;

			ImageView imageView = (ImageView) view;
			// Later completions of the same URI appear at once, without the 500 ms fade.
			boolean firstDisplay = !loadedUrls.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				loadedUrls.add(imageUri);
			}
		}
	}

	/**
	 * Always high quality, meaning ARGB_8888.
	 */
	public static DisplayImageOptions buildDisplayOptions(int onLoadingRes, int onEmptyRes, int onFailRes, int cornerRadius) {
		return buildDisplayOptionsWithConfig(onLoadingRes, onEmptyRes, onFailRes, cornerRadius, true);
	}

	public static DisplayImageOptions buildDisplayOptionsWithConfig(int onLoadingRes, int onEmptyRes, int onFailRes,
			int cornerRadius, boolean highQuality) {
		// ARGB_8888 keeps alpha at 4 bytes per pixel, while RGB_565 drops alpha and halves memory.
		// IN_SAMPLE_INT lets decoding subsample by a whole-number factor to fit the view.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(onLoadingRes)
				.showImageForEmptyUri(onEmptyRes)
				.showImageOnFail(onFailRes)
				.cacheInMemory(true)
				.cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cornerRadius))
				.bitmapConfig(highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

}
