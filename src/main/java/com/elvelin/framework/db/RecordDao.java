/*
 * Keeps short text histories, one entry per row, in the tables of record.db, with each caller
 * choosing the table name. saveRecord trims and inserts a key, and findRecords returns up to ten
 * distinct recent entries, optionally filtered by substring. deleteRecords empties a table.
 * Exceptions are logged rather than thrown.
 */
package com.elvelin.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elvelin.framework.db.columns.RecordEntity;
import com.elvelin.framework.util.AppVersionUtils;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.vip.MaisidiApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索关键字及购物车记录
 */
public class RecordDao {
	private volatile static RecordDao instance = null;
	private final String tag = this.getClass().getSimpleName();
	private RecordDatabaseHelper recordHelper;
	
	public RecordDao(){
		recordHelper = new RecordDatabaseHelper(MaisidiApplication.getInstance().getApplicationContext(), "record.db", null, AppVersionUtils.getVersionCode());
	}
	
	public static synchronized RecordDao getInstance(){
		if(instance == null){
			synchronized (RecordDao.class) {
				instance = instance==null ? new RecordDao() : instance;
			}
		}
		return instance;
	}
	
	private SQLiteDatabase getDatabase(){
		SQLiteDatabase db = null;
		if(recordHelper != null){
			db = recordHelper.getWritableDatabase();
			if(db != null && !db.isOpen()){
				recordHelper.onOpen(db);
			}
		}
		return db;
	}
	
	/**
	 * table must be one of the four tables RecordDatabaseHelper creates. A null or empty key
	 * stores nothing, and "  shoes " is stored as "shoes".
	 */
	public void saveRecord(String table, String key){
		if(TextUtils.isEmpty(key))return;
		try {
			SQLiteDatabase db = getDatabase();
			RecordEntity entity = new RecordEntity();
			entity.record = key.trim();
			db.insert(table, null, toContentValues(entity));
		} catch (Exception e) {
			LogUtil.error(tag, "saveRecord>>" + e.toString());
			e.printStackTrace();
		}
	}
	
	public List<RecordEntity> findRecords(String table, String key){
		List<RecordEntity> records = null;
		try {
			SQLiteDatabase db = getDatabase();
			Cursor cursor = null;
			if(TextUtils.isEmpty(key)){
				// Grouping on record gives each distinct text one row, ordered by _id descending
				// and limited to offset 0, count 10. The backward walk then reverses that order,
				// so ids 9, 7, 3 from the query come back as 3, 7, 9.
				cursor = db.query(table, null, null, null, "record", null, "_id DESC ", " 0,10 ");
			}else{
				// A non-empty key keeps only records containing it anywhere, matched by LIKE with
				// % on both sides.
				cursor = db.query(table, null, "record LIKE ? ", new String[]{"%"+key+"%"}, "record", null, "_id DESC ", " 0,10 ");
			}
			if(cursor == null){
				records = null;
			}else{
				try {
					records = new ArrayList<RecordEntity>();
					cursor.moveToLast();
					while(!cursor.isBeforeFirst()){
						RecordEntity entity = cursorToRecordEntity(cursor);
						records.add(entity);
						cursor.moveToPrevious();
					}
				} finally {
					cursor.close();
				}
			}
		} catch (Exception e) {
			LogUtil.error(tag, "findRecord>>" + e.toString());
			e.printStackTrace();
		}
		return records;
	}
	
	public void deleteRecords(String table){
		try {
			SQLiteDatabase db = getDatabase();
			// A null where clause removes every row of the given table.
			db.delete(table, null, null);
		} catch (Exception e) {
			LogUtil.error(tag, "deleteRecord>>" + e.toString());
			e.printStackTrace();
		}
	}
	
	private RecordEntity cursorToRecordEntity(Cursor cursor){
		RecordEntity entity = new RecordEntity();
		entity.record = cursor.getString(cursor.getColumnIndex("record"));
		return entity;
	}
	
	private ContentValues toContentValues(RecordEntity entity){
		ContentValues values = new ContentValues();
		values.put("record", entity.record);
		return values;
	}
	
}
