package com.elvelin.framework.goods.adapter;

import android.content.Context;

/**
 * The detail images shown under the "details" tab of the goods screen's action bar.
 */
public class GoodsDetailImgRightAdapter extends GoodsDetailImgAdapter {

	public GoodsDetailImgRightAdapter(Context context) {
		super(context);
	}
}
