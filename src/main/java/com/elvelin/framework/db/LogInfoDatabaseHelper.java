/*
 * Creates loginfo.db with a single loginfo table of 21 data columns plus an autoincrement _id.
 */
package com.elvelin.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvelin.framework.common.SQLConstants;
import com.elvelin.framework.util.LogUtil;

public class LogInfoDatabaseHelper extends SQLiteOpenHelper implements SQLConstants{
	private String tag = this.getClass().getSimpleName();
	public LogInfoDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Existing files never run onCreate again, so a column added here reaches only newly created
	 * files unless onUpgrade also adds it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.debug(tag, "onCreate()>>" + db.getPath());
		//创建记录表
		db.execSQL("create table if not exists loginfo"+
					"(_id integer primary key autoincrement,"+
					"OrganID text,"+
					"mobile_model text,"+
					"sreen_size text,"+
					"imei text,"+
					"apk_version integer,"+
					"os_version text,"+
					"network_type text,"+
					"service_providers_name text,"+
					"location text,"+
					"key text,"+
					"value text,"+
					"task_type text,"+
					"task_id text,"+
					"logon_time integer,"+
					"time_zone text,"+
					"up_OrganID text,"+
					"brand text,"+
					"mac_address text,"+
					"android_id text,"+
					"simSerialNumber text,"+
					"page text)"+
					"");
	}

	/**
	 * Logs the version change only. The schema stays as created, while SQLiteOpenHelper still
	 * records the new version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.debug(tag, "onUpgrade()>>" + db.getPath() + " upgrade from " + oldVersion + " to " + newVersion);
	}
	
}
