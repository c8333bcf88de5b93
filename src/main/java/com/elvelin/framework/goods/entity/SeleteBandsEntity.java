package com.elvelin.framework.goods.entity;

import java.io.Serializable;

/**
 * One brand: its logo, its name and the page it links to ("$" stands for "&").
 */
public class SeleteBandsEntity implements Serializable {
	public String imgurl;
	public String name;
	public String linkurl;
}
