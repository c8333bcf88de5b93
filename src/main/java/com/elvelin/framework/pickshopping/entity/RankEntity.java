/*
 * Holds a ranking option's id and name; only the name has a getter, while toString shows both.
 */
package com.elvelin.framework.pickshopping.entity;

/**
 * 选购列表排名
 */
public class RankEntity {

	String id;
	String name;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "RankEntity [id=" + id + ", name=" + name + "]";
	}

}
