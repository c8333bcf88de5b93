/*
 * An LruCache of bitmaps whose capacity counts bytes, since each entry weighs its row bytes times
 * its height, so a 100x50 ARGB_8888 bitmap weighs 20000.
 */
package com.elvelin.framework.pickshopping.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapSizeCache extends LruCache<String, Bitmap> {

	final /* synthetic */ LruBitmapCache outer;
	BitmapSizeCache(LruBitmapCache outer,int n) {
		super(n);
		this.outer = outer;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getRowBytes() * value.getHeight();
	}
}
