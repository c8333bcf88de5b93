/*
 * One self-pickup point from the server: its id, name, contact phone and address, with the
 * province, city and area names held apart.
 */
package com.elvelin.framework.pickshopping.entity;

import java.io.Serializable;

/**
 * A self-pickup point (addressAction get_takeself).
 */
public class DispatchingMyselfTakegoodsEntity implements Serializable {
	/**
	 * The fields are public, so each getter below returns exactly what a direct field read gives.
	 */
	public String id;
	public String name;
	public String phone;
	public String province_name;
	public String city_name;
	public String area_name;
	public String address;

	public String getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getProvince_name() {
		return province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getArea_name() {
		return area_name;
	}

	public String getAddress() {
		return address;
	}
}
