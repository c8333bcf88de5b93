/*
 * Serializable order record holding buyer, address, amount, invoice and delivery data together
 * with its payment entries and goods lines, so a whole order can travel as one serialized object.
 */
package com.elvelin.framework.myshop.entity;

import java.io.Serializable;
import java.util.List;

public class NewOrderDetailEntity implements Serializable {
    public String ID;
    public String UserID ;
    public String AcceptName;
    public String OrderNO ;
    public double OrderAmount;
    public double PayableAmount;
    public String FreightName;
    public double PayableFreight;
    public String Province ;
    public String ProvinceName;
    public String City ;
    public String CityName;
    public String Area ;
    public String AreaName ;
    public String Country;
    public String Address;
    public String Zip;
    public String Telphone;
    public String Mobile ;
    public String Note;
    public String Invoice;
    public String Default;
    public String CreateTime;
    public String FreightCode;
    public int Status;
    public int PayStatus ;
    public int OrderProfits;
    /**
     * Payment entries, each a name paired with an amount.
     */
    public List<PayEntity> Pay;
    public String PayOrderid;
    public String Postscript;
    public String Freightinstr;
    public String InvoiceType;
    public String InvoiceTitle;
    public String DeliveryCode;
    public String SupplyOrganID;
    public String SupplyOrganName;
    public int DistributionStatus;
    
    public String OrderLogiUrl;
    
    public int Type;
	
    /**
     * Goods lines of the order, the same type OrderDenyActivity reads from its "data" extra.
     */
    public List<NewGoodsEntity> Goods;

    /**
     * Non-static inner class: each instance keeps a hidden reference to its enclosing order, so it
     * can only be created through one, and serializing it also writes that order.
     */
    public class PayEntity implements Serializable {
        public String Name;
        public double Amount;
    }
}
