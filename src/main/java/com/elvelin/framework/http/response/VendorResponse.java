package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

/**
 * get_vendor reply: the vendor's text.
 */
public class VendorResponse extends BaseResponse {

	public Data Data;

	public static class Data {
		public String text;
	}
}
