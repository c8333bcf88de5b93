/*
 * Adds to BaseResponse one list of SlidingpinpaiEntity items.
 */
package com.elvelin.framework.activity.response;

import com.elvelin.framework.entry.SlidingpinpaiEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * A catalogue's brands (GetCatalogBrand).
 */
public class SlidingPinPaiResponse extends BaseResponse {
    /**
     * Null until assigned, like any object field.
     */
    public List<SlidingpinpaiEntity> Data;
}
