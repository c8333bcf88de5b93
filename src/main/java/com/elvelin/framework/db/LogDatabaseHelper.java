/*
 * Creates log.db with a single log table and brings older files up to date. onUpgrade adds the cpu
 * column to files below version 47 through addColumnIfMissing. That method runs the ALTER only
 * after tableExists and columnExists both allow it.
 */
package com.elvelin.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elvelin.framework.common.SQLConstants;
import com.elvelin.framework.util.LogUtil;

public class LogDatabaseHelper extends SQLiteOpenHelper implements SQLConstants{
	private String tag = this.getClass().getSimpleName();
	public LogDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * A column added to this statement also needs an addColumnIfMissing call in onUpgrade, because
	 * existing files never run onCreate again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.debug(tag, "onCreate()>>" + db.getPath());
		//创建日志表
		//cpu:使用的CPU详情
		db.execSQL("create table if not exists log"+
					"(_id integer primary key autoincrement,"+
					"user_id text,"+
					"name text,"+
					"code text,"+
					"manufacturer text,"+
					"brand text,"+
					"model text,"+
					"createdate text,"+
					"isdebug text,"+
					"system_version text,"+
					"apptype text,"+
					"text text,"+
					"cpu text)"+
					"");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.debug(tag, "onUpgrade()>>" + db.getPath() + " upgrade from " + oldVersion + " to " + newVersion);
		if(oldVersion < 47){
			// The empty default leaves out the default clause, giving alter table log add column
			// cpu text. Existing rows then hold NULL in cpu.
			addColumnIfMissing(db, "log", "cpu","text", "");
		}
	}
	
	/**
	 * A null table returns before any SQL is built. The statement runs only for an existing table
	 * whose CREATE text lacks the column name.
	 */
	private void addColumnIfMissing(SQLiteDatabase db, String table,
			String column, String type, String defaultVal) {
		if (table == null)
			return;
		StringBuffer buff = new StringBuffer();
		buff.append("alter table ").append(table).append(" add column ")
				.append(column).append(" ").append(type);
		if (!TextUtils.isEmpty(defaultVal))
			buff.append(" default ").append(defaultVal);
		buff.append(" ");
		if (tableExists(db, table)) {
			if (!columnExists(db, table, column)) {
				db.execSQL(buff.toString());
				LogUtil.debug(tag, "addColumn: " + buff.toString());
			}
		}
	}

	/**
	 * 判断表是否存在
	 * 
	 * @param db
	 * @param table
	 *            表名
	 * @return
	 */
	private boolean tableExists(SQLiteDatabase db, String table) {
		boolean result = false;
		try {
			 // Only the first row of the count is read. A SQLException leaves the result false, so
			 // the caller skips the ALTER.
			 Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type='table' and name=? ",
									new String[] { table.trim() });
			while (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0)
					result = true;
				break;
			}
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断表中是否存在列名
	 * 
	 * @param db
	 * @param table
	 *            表名
	 * @param column
	 *            列名
	 * @return
	 */
	private boolean columnExists(SQLiteDatabase db, String table, String column) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from sqlite_master "+ "where name = ? and sql like ? ",
							new String[] { table, "%" + column + "%" });
			// 建表语句中包含列名即视为列已存在
			result = cursor.getCount() == 1;
		} catch (SQLException e) {
			// A SQLException makes the result false, so the caller goes on to run the ALTER.
			result = false;
			e.printStackTrace();
			return result;
		}
		try {
			cursor.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
