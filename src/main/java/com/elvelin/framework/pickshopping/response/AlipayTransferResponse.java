/*
 * Server reply to a transfer order. Data carries the amount, the goods description, the seller's
 * account details, time strings and the operators who handled the transfer.
 */
package com.elvelin.framework.pickshopping.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of AliTransferAction set_alitransfer_order: the transfer's progress and its details.
 */
public class AlipayTransferResponse extends BaseResponse {
	public AlipayTransferEntity Data;

	public static class AlipayTransferEntity implements Serializable {
		/**
		 * Each Operater pairs a handler's name with a time kept as text.
		 */
		public List<Operater> operaters;
		public String transfer_amount;
		public String goodDesc;
		public String order_time;
		public String ali_seller_email;
		public String desc_url;
		public String ali_seller_rq;
		public String ali_seller_bank;
		public String apply_time;
		public String handle_hours;
		public List<String> aliTrade;
	}

	public static class Operater implements Serializable {
		public String name;
		public String datetime;
	}
}
