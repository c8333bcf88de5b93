/*
 * Holds one shop item for cart display, with image, name, unit price, quantity, sku, special
 * price, description, level and shop id. The unit price getter parses the stored text and formats
 * it through ClipboardHelper.formatPrice, while the other getters return their fields unchanged.
 */
package com.elvelin.framework.pickshopping.entity;

import com.elvelin.framework.pickshopping.util.ClipboardHelper;

/**
 * 购物车实体
 */
public class ShoppingTrolleyEntity {

	String goodId;
	String shopImgUrl;
	String shopName;
	String unitPrice;
	String shopNum;
	String shopSku;
	String specialPrice;
	String shopDesc;
	/**
	 * It is read through getShopLevel but has no setter here, so it stays 0 unless assigned from
	 * within this package.
	 */
	int shopLevel;

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopId() {
		return shopId;
	}

	public String shopId;

	public String getShopDesc() {
		return shopDesc;
	}

	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}

	public int getShopLevel() {
		return shopLevel;
	}

	public String getShopImgUrl() {
		return shopImgUrl;
	}

	public void setShopImgUrl(String shopImgUrl) {
		this.shopImgUrl = shopImgUrl;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getUnitPrice() {
		// A null or non-numeric unitPrice makes Double.parseDouble throw here.
		return ClipboardHelper.formatPrice(Double.parseDouble(unitPrice));
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getShopNum() {
		return shopNum;
	}

	public void setShopNum(String shopNum) {
		this.shopNum = shopNum;
	}

	public String getShopSku() {
		return shopSku;
	}

	@Override
	public String toString() {
		// Shows the raw unitPrice and omits shopId, shopDesc and shopLevel.
		return "ShoppingTrolleyEntity [good_id=" + goodId + ", shopImgUrl=" + shopImgUrl + ", shopName=" + shopName
				+ ", unit_price=" + unitPrice + ", shopNum=" + shopNum + ", shopsku=" + shopSku + ", special_price="
				+ specialPrice + "]";
	}

}
