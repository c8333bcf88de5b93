/*
 * Holds one shopping-cart line as a serializable set of mostly string fields: buyer, goods and
 * product ids, quantity, stock, three prices, vendor, zis_special_price with its begin and end
 * dates and the xg fields, plus a checked flag, integer rebate fields and a gift list. Values are
 * stored exactly as given. Only the three price getters change a value on read: they parse the
 * stored text with Double.parseDouble and pass the number to ClipboardHelper.formatPrice. The
 * public fields can be reached either directly or through their getter and setter, and both routes
 * share the same storage.
 */
package com.elvelin.framework.pickshopping.entity;

import com.elvelin.framework.goods.entity.NewGoodsDetailEntity;
import com.elvelin.framework.pickshopping.util.ClipboardHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车实体
 */
public class GoodsTrolleyEntity implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These fields are public, so callers may bypass the setters; whatever is written here is what
	 * the getters and toString later read.
	 */
	public String Id;
	public String userid;
	public String usertype;
	public String goods_id;
	public String products_id;
	/**
	 * The quantity is kept as text, like the stock count and prices; nothing is checked on set, so
	 * any parsing is left to the reader.
	 */
	public String number;
	public String updatetime;
	public String products_no;
	public String products_name;
	public String imgUrl;
	public String market_price;
	public String sell_price;
	public String cost_price;
	public String store_nums;
	public String spec_array;
	public String vendor_id;
	public String logo;
	public String nick_name;
	public String zis_special_price;
	public String zbegin_date;
	public String zend_date;
	/**
	 * The fields from here down are package-private, so outside this package they are reachable
	 * only through their accessors.
	 */
	String xg_begindate;
	String xg_enddate;
	String xg_num; // 限购数量
	String currentBuyNum; // 当前购物车应该有多少件
	/**
	 * Defaults to false on construction, so a new cart line starts unchecked until
	 * setChecked(true) is called.
	 */
	boolean checked;
	String is_xg;
	String desc;

	/**
	 * The integer fields default to 0 and the gift list to null until set, so callers of
	 * getGiftList must handle null.
	 */
	int rebate;
	int maxrebate;
	int minimum;
	List<NewGoodsDetailEntity.NewGift> giftList;

	public List<NewGoodsDetailEntity.NewGift> getGiftList() {
		return giftList;
	}

	public void setGiftList(List<NewGoodsDetailEntity.NewGift> giftList) {
		this.giftList = giftList;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getRebate() {
		return rebate;
	}

	public void setRebate(int rebate) {
		this.rebate = rebate;
	}

	public int getMaxrebate() {
		return maxrebate;
	}

	public void setMaxrebate(int maxrebate) {
		this.maxrebate = maxrebate;
	}

	public int getMinimum() {
		return minimum;
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getVendor_id() {
		return vendor_id;
	}

	public void setVendor_id(String vendor_id) {
		this.vendor_id = vendor_id;
	}

	public String getProducts_name() {
		return products_name;
	}

	public void setProducts_name(String products_name) {
		this.products_name = products_name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getId() {
		return Id;
	}

	/**
	 * The parameter is lowercase id while the field is the capitalised Id, so the assignment needs
	 * no this qualifier.
	 */
	public void setId(String id) {
		Id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getProducts_id() {
		return products_id;
	}

	public void setProducts_id(String products_id) {
		this.products_id = products_id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getProducts_no() {
		return products_no;
	}

	public void setProducts_no(String products_no) {
		this.products_no = products_no;
	}

	public String getMarket_price() {
		// The stored text is parsed on every call: "12.5" becomes 12.5 before formatting. A null
		// field throws NullPointerException, and an empty or non-numeric string throws
		// NumberFormatException, so a numeric string must be set before any of the three price
		// getters is called.
		return ClipboardHelper.formatPrice(Double.parseDouble(market_price));
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getSell_price() {
		// This follows the same parse-then-format path as getMarket_price, applied to the sell
		// price.
		return ClipboardHelper.formatPrice(Double.parseDouble(sell_price));

	}

	public void setSell_price(String sell_price) {
		this.sell_price = sell_price;
	}

	public String getCost_price() {
		return ClipboardHelper.formatPrice(Double.parseDouble(cost_price));
	}

	public void setCost_price(String cost_price) {
		this.cost_price = cost_price;
	}

	public String getStore_nums() {
		return store_nums;
	}

	public void setStore_nums(String store_nums) {
		this.store_nums = store_nums;
	}

	public String getSpec_array() {
		return spec_array;
	}

	public void setSpec_array(String spec_array) {
		this.spec_array = spec_array;
	}

	public String getZis_special_price() {
		return zis_special_price;
	}

	public void setZis_special_price(String zis_special_price) {
		this.zis_special_price = zis_special_price;
	}

	public String getZbegin_date() {
		return zbegin_date;
	}

	public void setZbegin_date(String zbegin_date) {
		this.zbegin_date = zbegin_date;
	}

	public String getZend_date() {
		return zend_date;
	}

	public void setZend_date(String zend_date) {
		this.zend_date = zend_date;
	}

	public String getIs_xg() {
		return is_xg;
	}

	public void setIs_xg(String is_xg) {
		this.is_xg = is_xg;
	}

	public String getXg_begindate() {
		return xg_begindate;
	}

	public void setXg_begindate(String xg_begindate) {
		this.xg_begindate = xg_begindate;
	}

	public String getXg_enddate() {
		return xg_enddate;
	}

	public void setXg_enddate(String xg_enddate) {
		this.xg_enddate = xg_enddate;
	}

	public String getXg_num() {
		return xg_num;
	}

	public void setXg_num(String xg_num) {
		this.xg_num = xg_num;
	}

	public String getCurrentBuyNum() {
		return currentBuyNum;
	}

	public void setCurrentBuyNum(String currentBuyNum) {
		this.currentBuyNum = currentBuyNum;
	}

	@Override
	public String toString() {
		// Prints the raw stored price strings rather than the formatted getter values, and leaves
		// out checked, desc, rebate, maxrebate, minimum and the gift list.
		return "GoodsTrolleyEntity [Id=" + Id + ", userid=" + userid + ", usertype=" + usertype + ", goods_id="
				+ goods_id + ", products_id=" + products_id + ", number=" + number + ", updatetime=" + updatetime
				+ ", products_no=" + products_no + ", products_name=" + products_name + ", imgUrl=" + imgUrl
				+ ", market_price=" + market_price + ", sell_price=" + sell_price + ", cost_price=" + cost_price
				+ ", store_nums=" + store_nums + ", spec_array=" + spec_array + ", vendor_id=" + vendor_id + ", logo="
				+ logo + ", nick_name=" + nick_name + ", zis_special_price=" + zis_special_price + ", zbegin_date="
				+ zbegin_date + ", zend_date=" + zend_date + ", is_xg=" + is_xg + ", xg_begindate=" + xg_begindate
				+ ", xg_enddate=" + xg_enddate + ", xg_num=" + xg_num + ", currentBuyNum=" + currentBuyNum + "]";
	}

}
