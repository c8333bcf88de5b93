/*
 * Serializable quotation for one brand, carrying its ID, name and URL plus a list of item records.
 */
package com.elvelin.framework.entry;

import java.io.Serializable;
import java.util.List;

public class QuotationMainEntity implements Serializable {
    public String BrandID;
    public String Name;
    public String URL;
    public List<QutationItemEntity> List;

    /**
     * Non-static inner class, so each item needs an enclosing instance, and serializing an item
     * also serializes that outer quotation.
     */
    public class QutationItemEntity implements Serializable {
        public String ProductID; // 商品ID
        public String GoodsID; //货号
        public String ChannelID;
        public String ChannelName;
        public String SupplyOrganID;
        public String SupplyOrganName;
        public double Price;
        public String IsSpecialPrice;
        public String Desc; //备注
        public String Goodsname;
        public String GoodsUrl;
        public int Stock;
        public String trolleynum;
    }
}
