package com.elvelin.framework.myshop.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.myshop.entity.NewOrderDetailEntity;

/**
 * Reply of the order detail request: one order with its goods.
 */
public class OrderDetailResponse extends BaseResponse {
    public NewOrderDetailEntity Data;
}
