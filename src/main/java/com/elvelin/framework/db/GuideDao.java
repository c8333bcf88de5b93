/*
 * Updates rows of the guide table in the per-account chat database through a lazily created
 * singleton. The file is named after the OrganID preference, read once when the instance is built,
 * and its version is the app version code.
 */
package com.elvelin.framework.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.elvelin.framework.util.AppVersionUtils;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.PreferenceHelper;
import com.elvelin.vip.MaisidiApplication;

public class GuideDao {
	private volatile static GuideDao instance = null;
	private final String tag = this.getClass().getSimpleName();
	private ChatDatabaseHelper helper;
	
	public GuideDao(){
		// With no stored OrganID the default 0 gives the file name 0.db, while an id of 1234 gives
		// 1234.db.
		int sellerId = PreferenceHelper.getInstance().getPreferences().getInt("OrganID", 0);
		helper = new ChatDatabaseHelper(MaisidiApplication.getInstance().getApplicationContext(), sellerId+".db", null, AppVersionUtils.getVersionCode());
	}
	
	public static synchronized GuideDao getInstance(){
		if(instance == null){
			synchronized (GuideDao.class) {
				instance = instance==null ? new GuideDao() : instance;
			}
		}
		return instance;
	}
	
	/**
	 * On first use, getWritableDatabase creates or upgrades the file, running ChatDatabaseHelper's
	 * onCreate or onUpgrade.
	 */
	private SQLiteDatabase getDatabase(){
		SQLiteDatabase db = null;
		if(helper != null){
			db = helper.getWritableDatabase();
			if(db != null && !db.isOpen()){
				helper.onOpen(db);
			}
		}
		return db;
	}
	
	/**
	 * 更新新手引导状态
	 * @param step 引导步骤
	 * @param subStep 引导子步骤
	 * @param state 引导状态，为 -1 时同时把状态为 0 的记录改为 2
	 * @return 更新过程中无异常时为 true
	 */
	public boolean updateGuideState(int step, int subStep, int state){
		boolean result = false;
		try {
			SQLiteDatabase db = getDatabase();
			String whereClause = "step=? AND subStep=? ";
			String[] whereArgs = {String.valueOf(step), String.valueOf(subStep)};
			ContentValues values = new ContentValues();
			values.put("state", state);
			// Rows without a matching step and subStep are left alone. For example, (2, 6, 2) sets
			// state 2 on the row with step 2 and subStep 6.
			db.update("guide", values, whereClause, whereArgs);
			if(state == -1){//状态为 0 的引导全部置为 2
				ContentValues vs = new ContentValues();
				vs.put("state", 2);
				String where = "state=? ";
				String[] args = {String.valueOf(0)};
				db.update("guide", vs, where, args);
			}
			result = true;
		} catch (Exception e) {
			LogUtil.error(tag, "updateGuideByStep>>" + e.toString());
			e.printStackTrace();
		}
		return result;
	}
}
