/*
 * Copies three values from config.ApiConstants when this class is initialized; the fields are
 * public, static and not final, so any code can reassign them, and later changes to the config
 * values are not seen here.
 */
package com.elvelin.framework.constant;

/**
 * Api常量（活动 WebService 调用）：SERVICE_URL 为方法名，NAMESPACE 为服务地址
 */
public class ApiConstants {

	// 活动（WebService）
	public static String SERVICE_URL = com.elvelin.framework.config.ApiConstants.activityMainMethod;
	public static String NAMESPACE = com.elvelin.framework.config.ApiConstants.activityServiceUrl;

	// 购物车（JSON）
	public static String SHOP_SERVICE_URL = com.elvelin.framework.config.ApiConstants.orderHandlerUrl;
}
