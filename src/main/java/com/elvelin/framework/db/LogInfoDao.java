/*
 * Reads and clears the loginfo table in loginfo.db through a lazily created singleton.
 * findLogInfos turns each row into a LogInfoEntity with cursorToLogInfoEntity, walking the cursor
 * backwards, and deleteAllLogInfos empties the table. Each public method opens the database
 * through getDatabase and logs any exception instead of throwing it.
 */
package com.elvelin.framework.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvelin.framework.entry.LogInfoEntity;
import com.elvelin.framework.util.AppVersionUtils;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.vip.MaisidiApplication;

import java.util.ArrayList;
import java.util.List;

public class LogInfoDao {
	private volatile static LogInfoDao instance = null;
	private final String tag = this.getClass().getSimpleName();
	private LogInfoDatabaseHelper logInfoHelper;
	
	public LogInfoDao(){
		// The version is the app version code. LogInfoDatabaseHelper's onUpgrade changes no
		// schema, so the table keeps the columns its file was created with.
		logInfoHelper = new LogInfoDatabaseHelper(MaisidiApplication.getInstance().getApplicationContext(), "loginfo.db", null, AppVersionUtils.getVersionCode());
	}
	
	public static synchronized LogInfoDao getInstance(){
		if(instance == null){
			synchronized (GuideDao.class) {
				instance = instance==null ? new LogInfoDao() : instance;
			}
		}
		return instance;
	}
	
	/**
	 * On first use, getWritableDatabase creates the file and runs onCreate. onOpen is called
	 * directly only when the returned handle reports closed.
	 */
	private SQLiteDatabase getDatabase(){
		SQLiteDatabase db = null;
		if(logInfoHelper != null){
			db = logInfoHelper.getWritableDatabase();
			if(db != null && !db.isOpen()){
				logInfoHelper.onOpen(db);
			}
		}
		return db;
	}
	
	/**
	 * The list runs from the cursor's last row to its first, so rows A, B, C come back as C, B, A,
	 * and an empty table gives an empty list. It stays null if the query throws, and holds the
	 * rows mapped so far if a later row throws.
	 */
	public List<LogInfoEntity> findLogInfos(){
		List<LogInfoEntity> logInfos = null;
		try {
			SQLiteDatabase db = getDatabase();
			Cursor cursor = db.query("loginfo", null, null, null, null, null, null);
			if(cursor == null){
				logInfos = null;
			}else{
				try {
					logInfos = new ArrayList<LogInfoEntity>();
					cursor.moveToLast();
					while(!cursor.isBeforeFirst()){
						LogInfoEntity entity = cursorToLogInfoEntity(cursor);
						logInfos.add(entity);
						cursor.moveToPrevious();
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			LogUtil.error(tag, "findLogInfos>>" + e.toString());
			e.printStackTrace();
		}
		return logInfos;
	}
	
	public void deleteAllLogInfos(){
		try {
			SQLiteDatabase db = getDatabase();
			// A null where clause removes every row.
			db.delete("loginfo", null, null);
		} catch (Exception e) {
			LogUtil.error(tag, "deleteAllLogInfo>>" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Every column named here is created by LogInfoDatabaseHelper. apk_version is read as an int,
	 * logon_time as a long, and the other nineteen as strings.
	 */
	private LogInfoEntity cursorToLogInfoEntity(Cursor cursor){
		LogInfoEntity entity = new LogInfoEntity();
		entity.OrganID = cursor.getString(cursor.getColumnIndex("OrganID"));
		entity.mobile_model = cursor.getString(cursor.getColumnIndex("mobile_model"));
		entity.sreen_size = cursor.getString(cursor.getColumnIndex("sreen_size"));
		entity.imei = cursor.getString(cursor.getColumnIndex("imei"));
		entity.apk_version = cursor.getInt(cursor.getColumnIndex("apk_version"));
		entity.os_version = cursor.getString(cursor.getColumnIndex("os_version"));
		entity.network_type = cursor.getString(cursor.getColumnIndex("network_type"));
		entity.service_providers_name = cursor.getString(cursor.getColumnIndex("service_providers_name"));
		entity.location = cursor.getString(cursor.getColumnIndex("location"));
		entity.key = cursor.getString(cursor.getColumnIndex("key"));
		entity.value = cursor.getString(cursor.getColumnIndex("value"));
		entity.task_type = cursor.getString(cursor.getColumnIndex("task_type"));
		entity.task_id = cursor.getString(cursor.getColumnIndex("task_id"));
		entity.logon_time = cursor.getLong(cursor.getColumnIndex("logon_time"));
		entity.time_zone = cursor.getString(cursor.getColumnIndex("time_zone"));
		entity.up_OrganID = cursor.getString(cursor.getColumnIndex("up_OrganID"));
		entity.brand = cursor.getString(cursor.getColumnIndex("brand"));
		entity.mac_address = cursor.getString(cursor.getColumnIndex("mac_address"));
		entity.android_id = cursor.getString(cursor.getColumnIndex("android_id"));
		entity.simSerialNumber = cursor.getString(cursor.getColumnIndex("simSerialNumber"));
		entity.page = cursor.getString(cursor.getColumnIndex("page"));
		return entity;
	}
	
}
