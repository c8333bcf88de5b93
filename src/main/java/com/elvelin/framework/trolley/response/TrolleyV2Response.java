package com.elvelin.framework.trolley.response;

import com.elvelin.framework.http.BaseResponse;
import com.elvelin.framework.trolley.entity.TrolleyV2Entity;

import java.util.List;

/**
 * Reply of GetCart: the cart goods grouped by supplier.
 */
public class TrolleyV2Response extends BaseResponse {
    public List<TrolleyV2Entity> Data;
}
