/*
 * Mutable holder for one order row in the order search list. It keeps the order number, the
 * delivery address split into province, city and area, buyer and consignee contacts, the total
 * price, the order time, several status strings and the order's goods. Every value is kept as the
 * string it was set to, with no parsing, checking or default, so each field stays null until its
 * setter runs. The class is Serializable, and Java serialization of the whole order also writes
 * goodsEntities, so every GoodsEntity in that list must be serializable too.
 */
package com.elvelin.framework.myshop.entity;

import com.elvelin.framework.pickshopping.entity.GoodsEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order as the order search lists it, with its goods.
 */
public class OrderManagerOrderEntity implements Serializable {
    private String order_no;
    private String address;
    private String province;
    private String city;
    private String area;
    private String buyer;
    private String buyertel;
    private String consignee;
    private String consigneePhone;
    /**
     * The total is text, so any arithmetic on it has to parse it first.
     */
    private String totalPrice;
    private String zusertype;
    private String orderTime;
    private String user_id;
    private String zpay_orderid;
    private String is_handle;
    private String pay_status;
    private String distribution_status;
    /**
     * state and currentState are separate fields; setting one never changes the other.
     */
    private String state;
    private String currentState;
    /**
     * The getter hands back this same ArrayList, so changes made through it show up in this order.
     */
    private ArrayList<GoodsEntity> goodsEntities;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public void setBuyertel(String buyertel) {
        this.buyertel = buyertel;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setZusertype(String zusertype) {
        this.zusertype = zusertype;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setZpay_orderid(String zpay_orderid) {
        this.zpay_orderid = zpay_orderid;
    }

    public void setIs_handle(String is_handle) {
        this.is_handle = is_handle;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public void setDistribution_status(String distribution_status) {
        this.distribution_status = distribution_status;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public ArrayList<GoodsEntity> getGoodsEntities() {
        return goodsEntities;
    }

    /**
     * Stores the caller's list itself, not a copy; null is accepted as is.
     */
    public void setGoodsEntities(ArrayList<GoodsEntity> goodsEntities) {
        this.goodsEntities = goodsEntities;
    }
}
