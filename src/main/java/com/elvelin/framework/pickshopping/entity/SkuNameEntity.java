/*
 * Pairs a sku name with a type name; only skuName has accessors, while typeName appears solely in
 * toString.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * sku实体
 */
public class SkuNameEntity {

	String skuName;
	String typeName;

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	@Override
	public String toString() {
		return "SkuNameEntity [skuName=" + skuName + ", typeName=" + typeName + "]";
	}

}
