/*
 * Holds one goods line as public fields with accessors and is Serializable for passing between
 * components. It carries id, name, item number, image, quantity, spec, price and promotion text,
 * plus integer gift, rebate, used-rebate and returned-quantity values. Quantity and price are
 * stored as strings; getPrice parses and formats price, while the field keeps its original text.
 */
package com.elvelin.framework.pickshopping.entity;

import com.elvelin.framework.pickshopping.util.ClipboardHelper;

import java.io.Serializable;

public class GoodsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The accessors for isgift, rebate and usedrebate come before their field declarations further
	 * down, which Java allows.
	 */
	public int getIsgift() {
		return isgift;
	}
	public void setIsgift(int isgift) {
		this.isgift = isgift;
	}
	public int getRebate() {
		return rebate;
	}
	public void setRebate(int rebate) {
		this.rebate = rebate;
	}
	public int getUsedrebate() {
		return usedrebate;
	}
	public void setUsedrebate(int usedrebate) {
		this.usedrebate = usedrebate;
	}

	/**
	 * 已退货数量
	 */
	public int return_num;

	/**
	 * Returned quantity is held as an int, unlike goods_nums, which is text.
	 */
	public int getReturn_num() {
		return return_num;
	}
	public void setReturn_num(int return_num) {
		this.return_num = return_num;
	}
	/**
	 *商品id
	 */
	public String goods_id;
	/**
	 *商品名称
	 */
	public String name;
	/**
	 *货号
	 */
	public String goods_no;
	/**
	 *商品image
	 */
	public String imgUrl;
	/**
	 *商品数量
	 */
	public String goods_nums;
	/**
	 *规格
	 */
	public String spec_array;
	/**
	 *价格
	 */
	public String price;

	/**
	 *促销信息
	 */
	public String promotioninfo;



	/**
	 * 是否赠品
	 */
	public int isgift;

	/**
	 * 返利
	 */
	public int rebate;

	/**
	 * 使用返利
	 */
	public int usedrebate;

	public String getPromotioninfo() {
		return promotioninfo;
	}
	public void setPromotioninfo(String promotioninfo) {
		this.promotioninfo = promotioninfo;
	}

	public String getPrice() {
		// Parses price on each call; null throws NullPointerException and non-numeric text throws
		// NumberFormatException.
		return ClipboardHelper.formatPrice(Double.parseDouble(price));
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGoods_no() {
		return goods_no;
	}
	public void setGoods_no(String goods_no) {
		this.goods_no = goods_no;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getGoods_nums() {
		return goods_nums;
	}
	public void setGoods_nums(String goods_nums) {
		this.goods_nums = goods_nums;
	}
	public String getSpec_array() {
		return spec_array;
	}
	public void setSpec_array(String spec_array) {
		this.spec_array = spec_array;
	}

	@Override
	public String toString() {
		// Prints price as its raw text and leaves out isgift, rebate and usedrebate.
		return "GoodsEntity [goods_id=" + goods_id + ", name=" + name
				+ ", goods_no=" + goods_no + ", imgUrl=" + imgUrl
				+ ", goods_nums=" + goods_nums + ", spec_array=" + spec_array
				+ ", price=" + price + ", promotioninfo="
				+ promotioninfo + ", return_num" + return_num + "]";
	}


}
