/*
 * Fetches a bitmap over Volley and sets it straight onto the given ImageView once the response
 * arrives.
 */
package com.elvelin.framework.pickshopping.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elvelin.vip.logistics.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 *
 * 加载图片助手类.
 *
 */
public class VolleyImageHelper {
	/**
	 * Built on first use. The synchronized getter makes concurrent first calls still produce one
	 * queue.
	 */
	private static RequestQueue sRequestQueue;

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			// The application context keeps the long-lived queue from holding on to an activity.
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sRequestQueue;
	}

	/**
	 * All calls share one request queue. A max width and height of 0 decode at full size, and
	 * errors show the default logo.
	 */
	public static void loadImageVolley(Context context,String imageUrl,  final ImageView imageView){
		// RGB_565 decodes at 2 bytes per pixel with no alpha channel, so transparency in the image
		// is lost.
		getRequestQueue(context).add(new ImageRequest(imageUrl,new Response.Listener<Bitmap>(){

			@Override
			public void onResponse(Bitmap response) {
				// Volley delivers responses on the main thread, so the view can be set directly
				// here.
				showBitmap(response);
			}
			
			public void showBitmap(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			} 
		}, 0, 0, Bitmap.Config.RGB_565,new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				imageView.setImageResource(R.drawable.logo);
			}
		}));
	}

}
