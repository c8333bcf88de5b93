package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;

/**
 * GetVersion reply: where the newest package is and whether it must be installed.
 */
public class UpdateResponse extends BaseResponse implements Serializable {

	public UpdateEntity Data;

	public static class UpdateEntity implements Serializable {
		public String URL;
		public String Describe;
		/** 0: the download may be cancelled. */
		public int IsDown;
		/** 0: the update may be skipped. */
		public int IsUpdate;
	}
}
