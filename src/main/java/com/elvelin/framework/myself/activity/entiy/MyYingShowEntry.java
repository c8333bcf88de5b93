/*
 * Holds one entry as eight package-private String fields, so code outside this package reaches
 * them only through the getter/setter pairs. Setters store values unchanged and getters return
 * them as stored. It is Serializable with a fixed serialVersionUID, so instances can pass through
 * Java serialization.
 */
package com.elvelin.framework.myself.activity.entiy;

import java.io.Serializable;

public class MyYingShowEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	String datetype;
	/**
	 * Kept as a single String rather than a collection, and it is not included in toString.
	 */
	String goods_array;
	String id;
	String order_no;
	String status;
	String create_time;
	String zorder_profits;
	String statetxt;
	
	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getDatetype() {
		return datetype;
	}

	public void setDatetype(String datetype) {
		this.datetype = datetype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getZorder_profits() {
		return zorder_profits;
	}

	public void setZorder_profits(String zorder_profits) {
		this.zorder_profits = zorder_profits;
	}

	public String getGoods_array() {
		return goods_array;
	}

	public void setGoods_array(String goods_array) {
		this.goods_array = goods_array;
	}

	public String getStatetxt() {
		return statetxt;
	}

	public void setStatetxt(String statetxt) {
		this.statetxt = statetxt;
	}

	/**
	 * Only returns the constant; static fields are not serialized.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
	@Override
	public String toString() {
		return "MyFriendsEntity [id=" + id + ", status=" + status + ", create_time=" + create_time
				+ ", zorder_profits=" + zorder_profits + ", statetxt=" + statetxt
				+ ", datetype=" + datetype + ", order_no=" + order_no + "]";
	}

	
	
}
