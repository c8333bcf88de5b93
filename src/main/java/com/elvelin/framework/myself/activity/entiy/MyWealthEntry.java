/*
 * Carries one entry as eighteen public String fields, each with a getter/setter pair, plus a
 * toString for logging. No validation or conversion happens: every setter stores its argument as
 * given, including null, and every getter returns the stored value unchanged. Being Serializable
 * with a fixed serialVersionUID, an instance can pass through Java serialization, such as an
 * Intent extra, between screens.
 */
package com.elvelin.framework.myself.activity.entiy;

import java.io.Serializable;

/**
 * 我的财富
 * 
 * 
 */
public class MyWealthEntry implements Serializable {
	/**
	 * Kept constant so instances serialized before a compatible field change can still be read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	public String datetype;
	public String downlevel;
	public String downname;
	/**
	 * The bean property derived from getId/setId is id while the field itself is Id, so
	 * field-based and accessor-based mapping see different names.
	 */
	public String Id;
	public String note_text;
	public String type;
	public String orderid;
	public String order_type;
	public String pay_userid;
	public String pay_usertype;
	public String payee_userid;
	public String payee_usertype;
	public String state;
	public String statetxt;
	/**
	 * Stored as text; any arithmetic needs parsing, and a null or non-numeric value fails in the
	 * caller that parses it, not here.
	 */
	public String transaction_amount;
	public String createtime;
	public String order_type_name;
	public String name;
	public String getDatetype() {
		return datetype;
	}
	public void setDatetype(String datetype) {
		this.datetype = datetype;
	}
	public String getDownlevel() {
		return downlevel;
	}
	public void setDownlevel(String downlevel) {
		this.downlevel = downlevel;
	}
	public String getDownname() {
		return downname;
	}
	public void setDownname(String downname) {
		this.downname = downname;
	}
	public String getId() {
		return Id;
	}
	/**
	 * Assigns the field without this. because the parameter id and the field Id differ in case.
	 */
	public void setId(String id) {
		Id = id;
	}
	public String getNote_text() {
		return note_text;
	}
	public void setNote_text(String note_text) {
		this.note_text = note_text;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getOrder_type() {
		return order_type;
	}
	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}
	public String getPay_userid() {
		return pay_userid;
	}
	public void setPay_userid(String pay_userid) {
		this.pay_userid = pay_userid;
	}
	public String getPay_usertype() {
		return pay_usertype;
	}
	public void setPay_usertype(String pay_usertype) {
		this.pay_usertype = pay_usertype;
	}
	public String getPayee_userid() {
		return payee_userid;
	}
	public void setPayee_userid(String payee_userid) {
		this.payee_userid = payee_userid;
	}
	public String getPayee_usertype() {
		return payee_usertype;
	}
	public void setPayee_usertype(String payee_usertype) {
		this.payee_usertype = payee_usertype;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getStatetxt() {
		return statetxt;
	}
	public void setStatetxt(String statetxt) {
		this.statetxt = statetxt;
	}
	public String getTransaction_amount() {
		return transaction_amount;
	}
	public void setTransaction_amount(String transaction_amount) {
		this.transaction_amount = transaction_amount;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getOrder_type_name() {
		return order_type_name;
	}
	public void setOrder_type_name(String order_type_name) {
		this.order_type_name = order_type_name;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public String toString() {
		// Each value is labelled with its field name; concatenation turns a null field into the
		// text null rather than throwing.
		return "MyWealthEntry [Id=" + Id + ", state=" + state + ", createtime=" + createtime + ", name=" + name
				+ ", statetxt=" + statetxt + ",order_type_name=" + order_type_name +  ", transaction_amount=" + transaction_amount
				+ ", payee_usertype=" + payee_usertype + ", payee_userid=" + payee_userid + ", pay_usertype=" + pay_usertype
				+ ", payee_userid=" + payee_userid + ", pay_userid=" + pay_userid + ", order_type=" + order_type + ",orderid=" + orderid	
				+ ",type=" + type + 	",note_text="+note_text	
				+ ",downlevel=" + downlevel + 	",downname="+downname	
						+ ",datetype=" + datetype + "]";

	}
	

	
}
