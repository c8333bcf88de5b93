/*
 * Holds a goods detail record as public fields, including lists of freight notes, logistics notes,
 * price history entries and gifts. GoodsDetailZPAdapter displays the gift names.
 */
package com.elvelin.framework.goods.entity;

import java.io.Serializable;
import java.util.List;

public class NewGoodsDetailEntity implements Serializable {
	
	public int GoodsID;
	public int ProductID;
	public String Desc;
	public String IMG;
	public double SellPrice;
	public String Division;
	public int XGNum;
	public int IsXG;
	public double IsSpecialPrice;
	public int StoreNums;
	public List<NewFreight> Freight;
	public List<Newlogistic> Logistic;
	public List<Newpricehistory>PriceHistory;
	public String PricePolicy;
	public String Remark;
	public String CustomsService;
	public String maxrebate;
	public String rebate;
	public List<String> ADIMG;
	public List<NewGift> Gift;
	public String ChannelID;
	public String ChannelName;
	public String Name;
	public String SupplyOrganID;
	public String ErpOrganId;
	public String saleOrganId;
	
	public int MiniNum;

	public String BeginDate;

	public String EndDate;
	
	/**
	 * The nested classes are inner, not static, so each instance needs an enclosing
	 * NewGoodsDetailEntity and is serialized together with it.
	 */
	public class NewFreight implements Serializable{
		public String desc;
	}
	
	public class Newpricehistory implements Serializable{
		public float price;
		public String pricedate;
		
	}

	public class Newlogistic implements Serializable{
		public String desc;
		
	}
	
	/**
	 * name is the only field the gift adapter puts into its rows.
	 */
	public class NewGift implements Serializable{
		public int goodsid;
		public String name;
		public int num;
		public int productid;
	}
}
