package com.elvelin.framework.goods.response;

import com.elvelin.framework.goods.entity.NewGoodsDetailEntity;
import com.elvelin.framework.http.BaseResponse;

/**
 * Reply of GetGoodsDetail: one goods with its price, stock, limits, freight, gifts and images.
 */
public class NewGoodsDetailResponse extends BaseResponse {
    public NewGoodsDetailEntity Data;
}
