/*
 * Creates record.db with four tables of the same shape, each holding an autoincrement _id and a
 * record text column.
 */
package com.elvelin.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvelin.framework.common.SQLConstants;

public class RecordDatabaseHelper extends SQLiteOpenHelper implements SQLConstants{
	
	public RecordDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		
		super(context, name, factory, version);
	}

	/**
	 * RecordDao receives these table names as arguments, so renaming one here needs the matching
	 * argument changed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建购物车记录表
		db.execSQL("create table if not exists record_pickshopping"+
					"(_id integer primary key autoincrement,"+
					"record text)"+
					" ");
		//创建记录订单搜索关键字记录表
		db.execSQL("create table if not exists record_order"+
				"(_id integer primary key autoincrement,"+
				"record text)"+
				" ");
		//创建记录客户搜索关键字记录表
		db.execSQL("create table if not exists record_customer"+
				"(_id integer primary key autoincrement,"+
				"record text)"+
				" ");
		//创建记录账号搜索关键字记录表
		db.execSQL("create table if not exists record_account"+
				"(_id integer primary key autoincrement,"+
				"record text)"+
				" ");
	}
	/**
	 * Does nothing, so a table added to onCreate appears only in newly created files.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
