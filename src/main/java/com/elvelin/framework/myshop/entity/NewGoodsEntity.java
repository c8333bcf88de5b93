/*
 * Serializable order goods line; OrderDenyActivity derives each reject quantity from GoodsNums and
 * ReturnNum.
 */
package com.elvelin.framework.myshop.entity;

import java.io.Serializable;

public class NewGoodsEntity implements Serializable {
    public String GoodsID;
    public String IMG;
    public String Name;
    public int IsGift;
    public int GoodsNums;
    public double RealPrice;
    public int ReturnNum;
}
