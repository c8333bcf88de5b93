/*
 * Serializable data holder for one goods line in a cart, covering supplier, stock, price,
 * promotion limits, cart quantity and selection state. All fields are public and mutable, and the
 * class has no behaviour.
 */
package com.elvelin.framework.trolley.entity;

import java.io.Serializable;

public class ProductCartInfoEntity implements Serializable {

    public String Division;
    public String ErpOrganId;
    public String ChannelID;
    public String saleOrganId;
    public String SupplyOrganID;                //供货ID
    public String SupplyOrganName;              //供货名称
    public int StoreNums;                       //库存数量
    public String GoodsID;                      //商品ID
    /**
     * Kept beside GoodsID with the same comment; the code does not show how the two differ.
     */
    public String ID;                           //商品ID
    public String Name;                         //商品名称
    public String IMG;                          //商品图标
    public String ProductID;                    //产品ID
    public String products_no;                  //货号
    public long vendor_id;                  // 卖家

    /**
     * Stored as a String rather than a number, so callers must parse it before comparing it with
     * Number.
     */
    public String MiniNum;                      //最小起订量
    public String BeginDate;                    //活动开始时间
    public String EndDate;                      //活动结束时间
    public double SellPrice;                    //价格
    public int Number;                          //购物车数量
    public int IsXG;                            //是否限购
    public int XGNum;                           //限购单数
    public int IsSpecialPrice;                  //是否促销
    public String Desc;                         //描述
    public String ChannelName;                  //渠道名称
    /**
     * Not final or derived from anything, so callers set and read it directly.
     */
    public boolean checked;                     //选中状态
    public double market_price; // 市场价格
    public int is_virtual;
    
}
