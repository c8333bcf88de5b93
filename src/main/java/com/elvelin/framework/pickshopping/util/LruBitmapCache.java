/*
 * Backs Volley's ImageLoader cache with an LRU map whose budget counts bitmap bytes, so a 256 MB
 * max heap gives a 32 MB cache, past which the least recently used bitmaps are evicted.
 */
package com.elvelin.framework.pickshopping.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruBitmapCache implements ImageLoader.ImageCache {

	// An eighth of the heap, weighed in bytes by BitmapSizeCache.
	private LruCache<String,Bitmap> cache = new BitmapSizeCache(this, (int) (Runtime.getRuntime().maxMemory() / 8));
	@Override
	public Bitmap getBitmap(String url) {
		return this.cache.get(url);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		this.cache.put(key, bitmap);
	}


}
