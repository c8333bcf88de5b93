package com.elvelin.framework.activity.response;

import com.elvelin.framework.entry.QuotationMainEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * A catalogue's brands as the quotation page's groups (GetCatalogBrand).
 */
public class QuotationMainResponse extends BaseResponse {
    public List<QuotationMainEntity> Data;
}
