package com.elvelin.framework.common;

/**
 * Broadcast actions that carry a payment's outcome to the pay screen, also handed on as the
 * "PayState" extra of the pay result screen.
 */
public class BroadcastActions {
    public static final String successAction = "com.elvelin.vip.logistics.pay.success";
    public static final String failAction = "com.elvelin.vip.logistics.pay.fail";
    public static final String cancelAction = "com.elvelin.vip.logistics.pay.cancel";
}
