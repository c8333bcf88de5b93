package com.elvelin.framework.adapter;

import android.app.Activity;

import com.elvelin.framework.entry.SlidingpinpaiEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The quotation screen's drawer: the brands of the catalogue on the current page, as an icon and a
 * name. Callers refill getList() in place and call notifyDataSetChanged().
 */
public class SlidingAdapter extends QuotationContentAdapter {

    public SlidingAdapter(Activity activity) {
        super(new ArrayList<SlidingpinpaiEntity>(), activity);
    }

    public List<SlidingpinpaiEntity> getList() {
        return getData();
    }
}
