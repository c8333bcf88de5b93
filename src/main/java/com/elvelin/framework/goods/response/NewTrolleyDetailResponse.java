package com.elvelin.framework.goods.response;

import com.elvelin.framework.goods.entity.NewGoodsDetailEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * The goods of one shop in the SOAP getcart_info reply.
 */
public class NewTrolleyDetailResponse extends BaseResponse {
    public List<NewGoodsDetailEntity> Data;
}
