package com.elvelin.framework.goods.response;

import com.elvelin.framework.goods.entity.SeleteBandsEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * Reply listing the brands to pick from.
 */
public class SeleteBandsResponse extends BaseResponse {
    public List<SeleteBandsEntity> Data;
}
