/*
 * Holds one coupon as public fields with accessors and is Serializable for passing between
 * components. amount and meet_amount are stored as raw strings. Their getters parse them as
 * doubles and return them formatted through ClipboardHelper.formatPrice, so getter results can
 * differ in text from the stored values.
 */
package com.elvelin.framework.pickshopping.entity;

import com.elvelin.framework.pickshopping.util.ClipboardHelper;

import java.io.Serializable;

public class CouponEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String couponId;
	
	public String couponName;
	
	public String type;
	
	public String amount;
	
	public String meet_amount;
	
	public String Promo_code;
	
	public String startData;
	
	public String end_date;
	
	public String is_user;
	
	public String coupon_use_scope;
	
	public String seller_scope;
	
	/**
	 * Numeric id kept apart from the string couponId; like checked, it has no accessors and is
	 * left out of toString.
	 */
	public long Id;
	
	public boolean checked;
	
	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAmount() {
		// Parses on each call: a null amount throws NullPointerException and non-numeric text
		// throws NumberFormatException.
		return ClipboardHelper.formatPrice(Double.parseDouble(amount));
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMeet_amount() {
		// Same parsing rules as getAmount, applied to meet_amount.
		return ClipboardHelper.formatPrice(Double.parseDouble(meet_amount));
	}

	public void setMeet_amount(String meet_amount) {
		this.meet_amount = meet_amount;
	}

	public String getPromo_code() {
		return Promo_code;
	}

	public void setPromo_code(String promo_code) {
		Promo_code = promo_code;
	}

	public String getStartData() {
		return startData;
	}

	public void setStartData(String startData) {
		this.startData = startData;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getIs_user() {
		return is_user;
	}

	public void setIs_user(String is_user) {
		this.is_user = is_user;
	}

	public String getCoupon_use_scope() {
		return coupon_use_scope;
	}

	public void setCoupon_use_scope(String coupon_use_scope) {
		this.coupon_use_scope = coupon_use_scope;
	}

	public String getSeller_scope() {
		return seller_scope;
	}

	public void setSeller_scope(String seller_scope) {
		this.seller_scope = seller_scope;
	}

	@Override
	public String toString() {
		// Prints the raw amount and meet_amount fields, not the formatted getter values.
		return "CouponEntity [couponId=" + couponId + ", couponName="
				+ couponName + ", type=" + type + ", amount=" + amount
				+ ", meet_amount=" + meet_amount + ", Promo_code=" + Promo_code
				+ ", startData=" + startData + ", end_date=" + end_date
				+ ", is_user=" + is_user + ", coupon_use_scope="
				+ coupon_use_scope + ", seller_scope=" + seller_scope + "]";
	}

	
}
