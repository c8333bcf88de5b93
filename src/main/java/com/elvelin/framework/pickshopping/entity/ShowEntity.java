package com.elvelin.framework.pickshopping.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The "show" part of goodAction get_goodseller_info: each spec with its options.
 */
public class ShowEntity implements Serializable {
	public List<SpecEntity> spec;

	public static class SpecEntity implements Serializable {
		public String name;
		public List<String> value;
	}
}
