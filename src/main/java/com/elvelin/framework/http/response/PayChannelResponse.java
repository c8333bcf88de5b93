/*
 * Response listing payment channels, each with an id, name, image URL and Sort and IsRecommend
 * values, plus a Notice string.
 */
package com.elvelin.framework.http.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class PayChannelResponse extends BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public PayChannelData Data;

	/**
	 * Both nested classes are inner, so each instance holds a reference to its enclosing
	 * PayChannelResponse and serializes it too.
	 */
	public class PayChannelData implements Serializable {
		private static final long serialVersionUID = 1L;

		public List<PayChannelEntity> PayChannels;
		public String Notice;
	}

	public class PayChannelEntity implements Serializable {
		private static final long serialVersionUID = 1L;

		public int PaymentID;
		public String Name;
		public String imgurl;
		public int Sort;
		public int IsRecommend;
	}
}
