package com.elvelin.framework.pickshopping.entity;

import java.io.Serializable;

/**
 * One spec of a product's spec_array: its name and the chosen value.
 */
public class SkuTypeEntity implements Serializable {
	public String name;
	public String value;
}
