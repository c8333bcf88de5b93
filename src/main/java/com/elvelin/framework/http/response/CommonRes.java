/*
 * Response whose Data payload holds a msg text and a boolean result alongside the inherited Code
 * and Message.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;

public class CommonRes extends BaseResponse implements Serializable {
	
	public Data Data;
	
	public static class Data implements Serializable{
		public String msg;
		public boolean result;
	}
}
