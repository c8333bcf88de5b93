/*
 * A server reply whose Data payload is a single integer.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

public class IntegerResponse extends BaseResponse {
	public int Data;
}
