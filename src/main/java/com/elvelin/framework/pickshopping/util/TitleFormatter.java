package com.elvelin.framework.pickshopping.util;

/**
 * Goods titles as the shop lists show them: trimmed, and empty for none.
 */
public class TitleFormatter {
	public static String formatTitle(String title) {
		return title == null ? "" : title.trim();
	}
}
