/*
 * Static helpers that format prices to two decimals and copy text to the system clipboard, posting
 * a success message to the application's handler after each copy.
 */
package com.elvelin.framework.pickshopping.util;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import com.elvelin.vip.MaisidiApplication;

import java.text.DecimalFormat;

/**
 * 剪切板助手类
 * 
 *
 */
public class ClipboardHelper 
{	
	/**
	 * 剪切板对象
	 */
	static ClipboardManager clipboard = null;
	
	
	
	/**
	 * 对价格进行格式化处理
	 * 
	 * @param price 价格的double值
	 * @return 格式化处理后的价格string
	 */
	public static String formatPrice(double price){
		// Keeps exactly two decimals and at least one integer digit, so 0.5 gives "0.50" and
		// 3.14159 gives "3.14".
		return new DecimalFormat("##0.00").format(price);
	}
	
	
	
	/**
	 * Copy给定的文本到剪切板
	 * 
	 * @param text 要复制的文本
	 */
	public static void copyText(Activity context,String text){
		// The manager is fetched on the first copy and kept in the static field for every later
		// call.
		if(clipboard == null)
			clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		
        clipboard.setText(text);
        
        MaisidiApplication.getInstance().handler.obtainMessage(3,"复制成功").sendToTarget();
	}
}
