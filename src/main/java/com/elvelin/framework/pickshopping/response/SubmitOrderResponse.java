/*
 * Carries the server's reply to an order submission, with Data holding the created order's
 * identifiers, amount and payment details.
 */
package com.elvelin.framework.pickshopping.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;

public class SubmitOrderResponse extends BaseResponse {

	public SubmitOrderEntity Data;
	
	public class SubmitOrderEntity implements Serializable
	{
		public String OrderID;
		public String OrderNO;
		public String PayMoney;
		public String PayOrderId;
		public int PayType;
		public int State;
	}
}
