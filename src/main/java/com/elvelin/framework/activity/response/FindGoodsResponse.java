package com.elvelin.framework.activity.response;

import com.elvelin.framework.entry.QuotationMainEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * The goods recommended to the user (GetMyGoodsList).
 */
public class FindGoodsResponse extends BaseResponse {
    public List<QuotationMainEntity.QutationItemEntity> Data;
}
