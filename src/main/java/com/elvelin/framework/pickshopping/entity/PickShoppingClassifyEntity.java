/*
 * Holds a classification's name and id plus a public checked flag, which starts false and is left
 * out of toString.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 选购分类
 */
public class PickShoppingClassifyEntity {

	String name;
	String id;
	public boolean checked;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "PickShoppingClassifyEntity [name=" + name + ", id=" + id + "]";
	}

}
