/*
 * Adds to BaseResponse one list of SlidingEntity items.
 */
package com.elvelin.framework.activity.response;

import com.elvelin.framework.entry.SlidingEntity;
import com.elvelin.framework.http.BaseResponse;

import java.util.List;

/**
 * The catalogues (GetCatalog).
 */
public class SlidingResponse extends BaseResponse {
    /**
     * Null until assigned, as object fields are.
     */
    public List<SlidingEntity> Data;
}
