/*
 * Stores and reads rows of the log table in log.db through a lazily created singleton. saveLog
 * maps a LogEntity to column values with toContentValues, and findLogs maps each cursor row back
 * with cursorToLogEntity. Both rely on the same twelve column names that LogDatabaseHelper
 * creates. Failures are logged and swallowed rather than thrown.
 */
package com.elvelin.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelin.framework.entry.LogEntity;
import com.elvelin.framework.util.AppVersionUtils;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.vip.MaisidiApplication;

import java.util.ArrayList;
import java.util.List;

public class LogDao {
	private volatile static LogDao instance = null;
	private final String tag = this.getClass().getSimpleName();
	private LogDatabaseHelper logHelper;
	
	public LogDao(){
		// The version is the app version code, so each new version code makes LogDatabaseHelper
		// run onUpgrade on the existing file.
		logHelper = new LogDatabaseHelper(MaisidiApplication.getInstance().getApplicationContext(), "log.db", null, AppVersionUtils.getVersionCode());
	}
	
	public static synchronized LogDao getInstance(){
		if(instance == null){
			synchronized (GuideDao.class) {
				instance = instance==null ? new LogDao() : instance;
			}
		}
		return instance;
	}
	
	private SQLiteDatabase getDatabase(){
		SQLiteDatabase db = null;
		if(logHelper != null){
			db = logHelper.getWritableDatabase();
			if(db != null && !db.isOpen()){
				logHelper.onOpen(db);
			}
		}
		return db;
	}
	
	/**
	 * A null entity is ignored, and any exception from opening or inserting is logged instead of
	 * reaching the caller.
	 */
	public void saveLog(LogEntity entity){
		if(entity == null)return;
		try {
			SQLiteDatabase db = getDatabase();
			db.insert("log", null, toContentValues(entity));
		} catch (Exception e) {
			LogUtil.error(tag, "saveLog>>" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the cursor from its last row back to the first, so the list is in reverse query order.
	 * An empty table gives an empty list, because moveToLast leaves the cursor before the first
	 * row. The result stays null if the query throws, and holds the rows read so far if mapping a
	 * row throws.
	 */
	public List<LogEntity> findLogs(){
		List<LogEntity> logs = null;
		try {
			SQLiteDatabase db = getDatabase();
			Cursor cursor = db.query("log", null, null, null, null, null, null);
			if(cursor == null){
				logs = null;
			}else{
				try {
					logs = new ArrayList<LogEntity>();
					cursor.moveToLast();
					while(!cursor.isBeforeFirst()){
						LogEntity entity = cursorToLogEntity(cursor);
						logs.add(entity);
						cursor.moveToPrevious();
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			LogUtil.error(tag, "findLog>>" + e.toString());
			e.printStackTrace();
		}
		return logs;
	}
	
	private LogEntity cursorToLogEntity(Cursor cursor){
		LogEntity entity = new LogEntity();
		entity.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
		entity.name = cursor.getString(cursor.getColumnIndex("name"));
		entity.code = cursor.getString(cursor.getColumnIndex("code"));
		entity.manufacturer = cursor.getString(cursor.getColumnIndex("manufacturer"));
		entity.brand = cursor.getString(cursor.getColumnIndex("brand"));
		entity.model = cursor.getString(cursor.getColumnIndex("model"));
		entity.createdate = cursor.getString(cursor.getColumnIndex("createdate"));
		entity.isdebug = cursor.getString(cursor.getColumnIndex("isdebug"));
		entity.system_version = cursor.getString(cursor.getColumnIndex("system_version"));
		entity.apptype = cursor.getString(cursor.getColumnIndex("apptype"));
		entity.text = cursor.getString(cursor.getColumnIndex("text"));
		entity.cpu = cursor.getString(cursor.getColumnIndex("cpu"));
		return entity;
	}
	
	/**
	 * Fields are copied as they are, so a null field is stored as SQL NULL.
	 */
	private ContentValues toContentValues(LogEntity entity){
		ContentValues values = new ContentValues();
		values.put("user_id", entity.user_id);
		values.put("name", entity.name);
		values.put("code", entity.code);
		values.put("manufacturer", entity.manufacturer);
		values.put("brand", entity.brand);
		values.put("model", entity.model);
		values.put("createdate", entity.createdate);
		values.put("isdebug", entity.isdebug);
		values.put("system_version", entity.system_version);
		values.put("apptype", entity.apptype);
		values.put("text", entity.text);
		values.put("cpu", entity.cpu);
		return values;
	}
	
}
