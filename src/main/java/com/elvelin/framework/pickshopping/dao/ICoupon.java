package com.elvelin.framework.pickshopping.dao;

/**
 * What the coupon screen's host hands its two list fragments: the order total (as received) and
 * the coupon id chosen before.
 */
public interface ICoupon {
    String getPrice();

    String getCoupon_id();
}
