/*
 * Serializable record for one goods item, kept as string fields with getter and setter pairs.
 * Several accessors read and write the same field under different names, so getGood_no and
 * getCommodity_code both use good_no, getPath uses img_url, getShopTitle uses good_name and
 * getSell_person uses sell_num. The price getters turn the stored numeric text into display text
 * through ClipboardHelper.formatPrice and return an empty string when the field is null or empty,
 * while the setters store the raw text unchanged. toString builds a one-line dump of most fields.
 */
package com.elvelin.framework.entry;

import android.text.TextUtils;

import com.elvelin.framework.pickshopping.util.ClipboardHelper;

import java.io.Serializable;

public class MerchandiseEntity implements Serializable {
    /**
     * Fixed so Java serialization does not derive the version from the class shape, which would
     * shift whenever members are added.
     */
    private static final long serialVersionUID = 1L;

    public String ProductID; // 商品ID
    /**
     * Reached through getGoods_id and setGoods_id, not through accessors spelled like the field.
     */
    public String good_id;
    /**
     * Also read and written by getCommodity_code and setCommodity_code, so both pairs change the
     * same value.
     */
    public String good_no;    // 商品主编码
    /**
     * Exposed as getPath and setPath.
     */
    public String img_url;
    /**
     * Exposed as getShopTitle and setShopTitle.
     */
    public String good_name;
    /**
     * Written by setStore, which rewrites one stock label before storing.
     */
    public String good_store;
    /**
     * Raw numeric text; getMarketPrice formats it on each read.
     */
    public String market_price;
    public String sell_price;
    /**
     * Exposed as getProfitMoney and setProfitMoney, which format and store this text.
     */
    public String avg_profits;
    public String sku_nums;
    /**
     * Exposed as getSell_person and setSell_person.
     */
    public String sell_num;

    public String is_virtual;

    String commend_id;


    String SupplyOrganName; // 供应商名称
    String ChannelID;   // 渠道ID
    String ChannelName;     // 渠道主名称
    String SupplyOrganID;   // 供应商ID
    public String Desc;            //备注
    /**
     * Not public and has no getter; read only through isShowPrice and set through setIsShowPrice.
     */
    private int is_show_price;           //是否显示价格 0 不显示 1 显示

    public String getGood_no() {
        return good_no;
    }

    public void setGood_no(String good_no) {
        this.good_no = good_no;
    }

    public String getSupplyOrganName() {
        return SupplyOrganName;
    }

    public void setSupplyOrganName(String supplyOrganName) {
        SupplyOrganName = supplyOrganName;
    }

    public String getChannelID() {
        return ChannelID;
    }

    public void setChannelID(String channelId) {
        ChannelID = channelId;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getSupplyOrganID() {
        return SupplyOrganID;
    }

    public void setSupplyOrganID(String supplyOrganId) {
        SupplyOrganID = supplyOrganId;
    }

    /**
     * True only for exactly 1; the default 0 and any other value, such as 2, give false.
     */
    public boolean isShowPrice() {
        return is_show_price == 1;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getCopy_good_id() {
        return copy_good_id;
    }

    /**
     * No range check, so a value such as 5 is kept and isShowPrice reads it as hidden.
     */
    public void setIsShowPrice(int is_show_price) {
        this.is_show_price = is_show_price;
    }

    public void setCopy_good_id(String copy_good_id) {
        this.copy_good_id = copy_good_id;
    }

    String copy_good_id;

    /**
     * Formats on every call: null or empty gives "", "9.9" gives formatPrice(9.9), and non-numeric
     * text makes Double.parseDouble throw NumberFormatException to the caller.
     */
    public String getMin_sell() {
        return TextUtils.isEmpty(min_sell) ? "" : ClipboardHelper.formatPrice((Double.parseDouble(min_sell)));
    }

    public void setMin_sell(String min_sell) {
        this.min_sell = min_sell;
    }

    public String getMin_profit() {
        return TextUtils.isEmpty(min_profit) ? "" : ClipboardHelper.formatPrice((Double.parseDouble(min_profit)));
    }

    public void setMin_profit(String min_profit) {
        this.min_profit = min_profit;
    }

    /**
     * Both hold unformatted text; only their getters apply formatPrice.
     */
    String min_sell;
    String min_profit; // 最小利润
    public String onseller;

    public String getOnseller() {
        return onseller;
    }

    public void setOnseller(String onseller) {
        this.onseller = onseller;
    }

    public String getShareGoodsUrl() {
        return shareGoodsUrl;
    }

    public void setShareGoodsUrl(String shareGoodsUrl) {
        this.shareGoodsUrl = shareGoodsUrl;
    }

    String shareGoodsUrl;

    public String getCommend_id() {
        return commend_id;
    }

    public void setCommend_id(String commend_id) {
        this.commend_id = commend_id;
    }

    /**
     * Reads good_id even though the accessor name is plural.
     */
    public String getGoods_id() {
        return good_id;
    }

    public void setGoods_id(String good_id) {
        this.good_id = good_id;
    }

    public String getSku_nums() {
        return sku_nums;
    }

    public void setSku_nums(String sku_nums) {
        this.sku_nums = sku_nums;
    }

    /**
     * Same field as getGood_no, so setCommodity_code("A1") makes getGood_no return "A1".
     */
    public String getCommodity_code() {
        return good_no;
    }

    public void setCommodity_code(String commodity_code) {
        this.good_no = commodity_code;
    }

    public String getPath() {
        return img_url;
    }

    public void setPath(String path) {
        this.img_url = path;
    }

    public String getShopTitle() {
        return good_name;
    }

    public void setShopTitle(String shopTitle) {
        this.good_name = shopTitle;
    }

    public String getStore() {
        return good_store;
    }

    /**
     * Stores 有货 when given the exact label 有库存 and keeps any other text as is; a null argument
     * throws NullPointerException from equals.
     */
    public void setStore(String store) {
        this.good_store = store.equals("有库存") ? "有货" : store;
    }

    /**
     * Same rule as getMin_sell: empty or null market_price gives "", otherwise the parsed double
     * goes through formatPrice.
     */
    public String getMarketPrice() {
        return TextUtils.isEmpty(market_price) ? "" : ClipboardHelper.formatPrice((Double.parseDouble(market_price)));
    }

    public void setMarketPrice(String marketPrice) {
        this.market_price = marketPrice;
    }

    /**
     * Formats sell_price the same way; setSellingPrice stores raw text.
     */
    public String getSellingPrice() {
        return TextUtils.isEmpty(sell_price) ? "" : ClipboardHelper.formatPrice((Double.parseDouble(sell_price)));
    }

    public void setSellingPrice(String sellingPrice) {
        this.sell_price = sellingPrice;
    }

    /**
     * Formats avg_profits, not a field named after this accessor.
     */
    public String getProfitMoney() {
        return TextUtils.isEmpty(avg_profits) ? "" : ClipboardHelper.formatPrice((Double.parseDouble(avg_profits)));
    }

    public void setProfitMoney(String profitMoney) {
        this.avg_profits = profitMoney;
    }

    public String getSell_person() {
        return sell_num;
    }

    public void setSell_person(String sell_person) {
        this.sell_num = sell_person;
    }

    /**
     * Defaults to false and is included in toString.
     */
    public boolean checked;

    String goodsUrl;

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    /**
     * Exposed as getBGooods_id and setBGooods_id.
     */
    String goods_bid;

    public String getBGooods_id() {
        return goods_bid;
    }

    public void setBGooods_id(String goods_bid) {
        this.goods_bid = goods_bid;
    }

    public String getProductID() {
        return ProductID;
    }

    public void setProductID(String productId) {
        this.ProductID = productId;
    }

    String price_type; // 商品活动类型

    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    /**
     * These fields are stored and returned as given; no date or number parsing happens here.
     */
    String zis_special_price;
    String zbegin_date;
    String zend_date;
    String is_xg;
    String xg_begindate;
    String xg_enddate;
    String xg_num;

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

    public String getIs_virtual() {
        return is_virtual;
    }

    public void setIs_virtual(String is_virtual) {
        this.is_virtual = is_virtual;
    }

    /**
     * Unlike the formatted price getters, getShops_price returns the raw stored text.
     */
    String shops_price;

    public String getShops_price() {
        return shops_price;
    }

    public void setShops_price(String shops_price) {
        this.shops_price = shops_price;
    }

    /**
     * Returned raw, without formatPrice.
     */
    String cash_back;

    public String getCash_back() {
        return cash_back;
    }

    public void setCash_back(String cash_back) {
        this.cash_back = cash_back;
    }

    /**
     * Leaves out SupplyOrganName, ChannelID, ChannelName, SupplyOrganID, Desc and is_virtual, and
     * appends the flag right after checked, giving output such as "checked=falseis_show_price0]".
     */
    @Override
    public String toString() {
        return "MerchandiseEntity [ProductID=" + ProductID + ", good_id="
                + good_id + ", good_no=" + good_no + ", img_url=" + img_url
                + ", good_name=" + good_name + ", good_store=" + good_store
                + ", market_price=" + market_price + ", sell_price="
                + sell_price + ", avg_profits=" + avg_profits + ", sku_nums="
                + sku_nums + ", sell_num=" + sell_num + ", commend_id="
                + commend_id + ", goodsUrl=" + goodsUrl + ", shareGoodsUrl="
                + shareGoodsUrl + ", onseller=" + onseller + ", min_sell="
                + min_sell + ", min_profit=" + min_profit + ", copy_good_id="
                + copy_good_id + ", goods_bid=" + goods_bid + ", price_type="
                + price_type + ", zis_special_price=" + zis_special_price
                + ", zbegin_date=" + zbegin_date + ", zend_date=" + zend_date
                + ", is_xg=" + is_xg + ", xg_begindate=" + xg_begindate
                + ", xg_enddate=" + xg_enddate + ", xg_num=" + xg_num
                + ", shops_price=" + shops_price + ", cash_back=" + cash_back
                + ", checked=" + checked + "is_show_price" + is_show_price
                + "]";
    }

}
