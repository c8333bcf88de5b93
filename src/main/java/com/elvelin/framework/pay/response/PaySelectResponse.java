/*
 * Holds the parsed reply of a pay request: a BaseResponse whose Data carries the order, amount,
 * pay type and a nested set of prepay signing fields.
 */
package com.elvelin.framework.pay.response;

import com.elvelin.framework.http.BaseResponse;

import java.io.Serializable;

public class PaySelectResponse extends BaseResponse {
		
	/**
	 * PrepayData and AddPayEntity are inner, non-static classes, so each of their instances is
	 * tied to an enclosing PaySelectResponse.
	 */
	public class PrepayData implements Serializable{
		private static final long serialVersionUID = 1L;
		public String	prepayid;  
        public String	appid;  
        public String	noncestr;  
        public String	partnerid; 
        public String	mpackage;  
        public String	timestamp;  
        public String	sign;  
	}
	
	public class AddPayEntity implements Serializable{

		public String OrderID;
		public String PayMoney;
		public int	PayType;
		public String TokenId;
		public String AppId;
		public PrepayData PayInfo;
		
	}
	
	public AddPayEntity Data;

}
