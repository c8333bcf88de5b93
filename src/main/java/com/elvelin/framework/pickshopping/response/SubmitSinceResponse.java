/*
 * Reply wrapper for the self-pickup point list; each entry is a DispatchingMyselfTakegoodsEntity.
 */
package com.elvelin.framework.pickshopping.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.pickshopping.entity.DispatchingMyselfTakegoodsEntity;

import java.util.List;

/**
 * Reply of addressAction get_takeself: the self-pickup points.
 */
public class SubmitSinceResponse extends BaseResponse {
	public List<DispatchingMyselfTakegoodsEntity> Data;
}
