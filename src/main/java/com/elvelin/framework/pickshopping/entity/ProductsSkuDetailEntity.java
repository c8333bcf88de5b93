/*
 * Describes one product SKU as a serializable record of ids, spec text, stock, three prices, is_xg
 * and xgnum, zis_special_price with its dates, a list of SkuTypeEntity, sales_service,
 * virtual_amount and rebate values. Values are kept as given and returned unchanged. The
 * exceptions are the sell, market and cost price getters, which parse the stored string with
 * Double.parseDouble and format it through ClipboardHelper.formatPrice. Unlike in the cart entity,
 * is_xg and xgnum are ints here, so they read as 0 until set.
 */
package com.elvelin.framework.pickshopping.entity;

import com.elvelin.framework.pickshopping.util.ClipboardHelper;

import java.io.Serializable;
import java.util.List;

public class ProductsSkuDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	String productid;
	String products_no;
	String spec_array;
	String Arraylist_spec_array;
	String store_nums;
	String sell_price;
	String market_price;
	String cost_price;
	/**
	 * This is the only private field; outside code reaches it solely through getIs_xg and
	 * setIs_xg, unlike the public and package-private fields around it.
	 */
	private int is_xg;
	String vendor_id;
	int xgnum;
	/**
	 * These public fields also have accessors, so either route updates the same value.
	 */
	public String zis_special_price;
	public String zbegin_date;
	public String zend_date;

	String storesp;
	/**
	 * This public list has no accessor, so it stays null until it is assigned directly.
	 */
	public List<SkuTypeEntity> spec_list;

	public String sales_service;

	/**
	 * It is held as a double, unlike the string-typed prices, so its getter returns it without any
	 * parsing or formatting.
	 */
	double virtual_amount;

	int maxrebate;
	int rebate;
	int minimum;

	public int getMaxrebate() {
		return maxrebate;
	}

	public void setMaxrebate(int maxrebate) {
		this.maxrebate = maxrebate;
	}

	public int getRebate() {
		return rebate;
	}

	public void setRebate(int rebate) {
		this.rebate = rebate;
	}

	public String getStoresp() {
		return storesp;
	}

	public void setStoresp(String storesp) {
		this.storesp = storesp;
	}

	public int getMinimum() {
		return minimum;
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public int getIs_xg() {
		return is_xg;
	}

	public void setIs_xg(int is_xg) {
		this.is_xg = is_xg;
	}

	public String getZend_date() {
		return zend_date;
	}

	public void setZend_date(String zend_date) {
		this.zend_date = zend_date;
	}

	public String getZbegin_date() {
		return zbegin_date;
	}

	public void setZbegin_date(String zbegin_date) {
		this.zbegin_date = zbegin_date;
	}

	public String getZis_special_price() {
		return zis_special_price;
	}

	public void setZis_special_price(String zis_special_price) {
		this.zis_special_price = zis_special_price;
	}

	public double getVirtual_amount() {
		return virtual_amount;
	}

	public void setVirtual_amount(double virtual_amount) {
		this.virtual_amount = virtual_amount;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getProducts_no() {
		return products_no;
	}

	public void setProducts_no(String products_no) {
		this.products_no = products_no;
	}

	public String getSpec_array() {
		return spec_array;
	}

	public void setSpec_array(String spec_array) {
		this.spec_array = spec_array;
	}

	public String getStore_nums() {
		return store_nums;
	}

	public void setStore_nums(String store_nums) {
		this.store_nums = store_nums;
	}

	public String getSell_price() {
		// Parses on every call, so "8" becomes 8.0 before formatting; a null or non-numeric stored
		// price throws instead of returning.
		return ClipboardHelper.formatPrice(Double.parseDouble(sell_price));
	}

	public void setSell_price(String sell_price) {
		this.sell_price = sell_price;
	}

	public String getMarket_price() {
		return ClipboardHelper.formatPrice(Double.parseDouble(market_price));
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getCost_price() {
		return ClipboardHelper.formatPrice(Double.parseDouble(cost_price));
	}

	public void setCost_price(String cost_price) {
		this.cost_price = cost_price;
	}

	public String getArraylist_spec_array() {
		return Arraylist_spec_array;
	}

	public void setArraylist_spec_array(String Arraylist_spec_array) {
		this.Arraylist_spec_array = Arraylist_spec_array;
	}

	public int getXgnum() {
		return xgnum;
	}

	public void setXgnum(int xgnum) {
		this.xgnum = xgnum;
	}

	@Override
	public String toString() {
		// Prints the raw price strings and only a subset of fields, omitting is_xg, the
		// zis_special_price fields, spec_list, sales_service, virtual_amount, maxrebate and
		// minimum.
		return "ProductsSkuDetailEntity [productid=" + productid + ", products_no=" + products_no + ", spec_array="
				+ spec_array + ", Arraylist_spec_array=" + Arraylist_spec_array + ", store_nums=" + store_nums
				+ ", sell_price=" + sell_price + ", market_price=" + market_price + ", cost_price=" + cost_price
				+ ", vendor_id=" + vendor_id + ", xgnum=" + xgnum + ", storesp=" + storesp + ",rebate = "+rebate+"]";
	}

}
