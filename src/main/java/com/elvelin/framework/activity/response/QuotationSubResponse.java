/*
 * Extends BaseResponse with one list of QuotationSubEntity rows.
 */
package com.elvelin.framework.activity.response;

import com.elvelin.framework.entry.QuotationSubEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * A page of products (GetProductList, GetProductListYes).
 */
public class QuotationSubResponse extends BaseResponse {
    /**
     * Null until assigned, like any object field.
     */
    public List<QuotationSubEntity> Data;
}
