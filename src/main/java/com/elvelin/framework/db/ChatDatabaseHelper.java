/*
 * Creates and migrates the per-account chat database with its conversation, message, guide and
 * seller_info tables. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored
 * version is lower than the one given, which GuideDao sets to the app version code. onUpgrade
 * applies version-gated steps. addColumnIfMissing consults tableExists and columnExists before
 * each ALTER, so a step can run on a file that already has its change.
 */
package com.elvelin.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elvelin.framework.common.SQLConstants;
import com.elvelin.framework.util.LogUtil;

public class ChatDatabaseHelper extends SQLiteOpenHelper implements SQLConstants{
	private String tag = this.getClass().getSimpleName();
	public ChatDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		
		super(context, name, factory, version);
	}

	/**
	 * Every table here uses create if not exists, the same form onUpgrade runs. A column added
	 * here must also get an addColumnIfMissing call in onUpgrade, because existing files never run
	 * onCreate again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.debug(tag, "onCreate()>>" + db.getPath());
		//创建会话表
		db.execSQL("create table if not exists conversation"+
					"(_id integer primary key autoincrement,"+
					"type integer,"+
					"title text,"+
					"desc text,"+
					"icon text,"+
					"timestamp text,"+
					"unread integer,"+
					"timeMillis integer,"+
					"chatId text)"+
					" ");
		//创建消息表
		db.execSQL("create table if not exists message"+
					"(_id integer primary key autoincrement,"+
					"id text,"+
					"type integer,"+
					"title text,"+
					"content text,"+
					"imgurl text,"+
					"link text,"+
					"action text,"+
					"state text,"+
					"timestamp text,"+
					"flag integer,"+
					"entity text,"+//新旧透传消息自定义json
					"receiver text,"+//接受者
					"sender text,"+//发送者
					"format integer,"+//消息解析格式
					"timeMillis integer,"+//消息时间
					"gid text,"+//系统消息群组编号（私有）
					"status integer default 0)"+
					" ");
		//创建新手引导表
		db.execSQL("create table if not exists guide"+
				"(_id integer primary key autoincrement,"+
				"step integer,"+//引导步骤
				"subStep integer,"+//引导子步骤
				"state integer)"+//引导状态
				" ");
		//创建用户信息表
		db.execSQL("create table if not exists seller_info"+
				"(_id integer primary key autoincrement,"+
				"OrganID text,"+
				"name text,"+
				"avatar text)"+
				"");
	}

	/**
	 * Each block runs when the file's old version is below its threshold, in ascending order. A
	 * file at version 9 runs all six blocks, while one at 42 runs only the last.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.debug(tag, "onUpgrade()>>" + db.getPath() + " upgrade from " + oldVersion + " to " + newVersion);
		if(oldVersion < 10){
			// The default "0" yields alter table message add column flag integer default 0. The
			// empty default for entity drops the default clause.
			addColumnIfMissing(db, "message", "flag","integer", "0");
			addColumnIfMissing(db, "message", "entity","text", "");
		}
		if(oldVersion < 23){
			//创建新手引导表
			db.execSQL("create table if not exists guide"+
					"(_id integer primary key autoincrement,"+
					"step integer,"+//引导步骤
					"subStep integer,"+//引导子步骤
					"state integer)"+//引导状态
					" ");
		}
		if(oldVersion < 25){
			// Sets guide step 2, sub-steps 6 and 7, to state 2 through the GuideDao singleton,
			// which writes through its own helper rather than the db passed in.
			GuideDao.getInstance().updateGuideState(2, 6, 2);
			GuideDao.getInstance().updateGuideState(2, 7, 2);
		}
		if(oldVersion < 35){
			db.delete("conversation", "type=? ", new String[]{"6"});
		}
		if(oldVersion < 42){
			db.execSQL("create table if not exists seller_info"+
					"(_id integer primary key autoincrement,"+
					"OrganID text,"+
					"name text,"+
					"avatar text)"+
					"");
			addColumnIfMissing(db, "conversation", "timeMillis", "integer", "0");
			addColumnIfMissing(db, "conversation", "chatId", "text", "");
			
			addColumnIfMissing(db, "message", "receiver", "text", "");
			addColumnIfMissing(db, "message", "sender", "text", "");
			addColumnIfMissing(db, "message", "format", "integer", "0");
			addColumnIfMissing(db, "message", "timeMillis", "integer", "0");
			addColumnIfMissing(db, "message", "gid", "text", "");
			addColumnIfMissing(db, "message", "status", "integer", "0");
		}
		if(oldVersion < 60){//更新会话id
			// Replaces any type-0 conversation rows with one fresh row whose chatId is "7" and
			// whose timeMillis is the upgrade time. A repeated run still leaves a single such row
			// when the insert succeeds.
			db.delete("conversation", "type=? ", new String[]{"0"});
			ContentValues values = new ContentValues();
			values.put("title", "客服");
			values.put("desc", "");
			values.put("type", 0);
			values.put("unread", "0");
			values.put("chatId", "7");
			values.put("timeMillis", System.currentTimeMillis());
			db.insert("conversation", null, values);
		}
	}
	
	/**
	 * A null table returns before any SQL is built. The ALTER runs only when the table exists and
	 * columnExists finds no match.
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
			 // Only the first row of the count is read, and a SQLException leaves the result
			 // false.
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
			// The check succeeds only when exactly one sqlite_master row has that name and its
			// stored SQL contains the column text.
			cursor = db.rawQuery("select * from sqlite_master "+ "where name = ? and sql like ? ",
							new String[] { table, "%" + column + "%" });
			// 建表语句中包含列名即视为列已存在
			result = cursor.getCount() == 1;
		} catch (SQLException e) {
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
