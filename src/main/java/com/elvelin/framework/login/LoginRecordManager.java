/*
 * Records each login as an account plus timestamp row in a local SQLite table and reports how many
 * of those rows fall on today's date. A single shared instance owns the helper. Every read or
 * write first gets a writable database through getDatabase. Insert and query failures are logged,
 * and each query then returns whatever rows it had collected, so no exception reaches the caller.
 */
package com.elvelin.framework.login;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elvelin.framework.login.entity.LoginRecordEntity;
import com.elvelin.framework.util.AppVersionUtils;
import com.elvelin.framework.util.DateFormatUtils;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.vip.MaisidiApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoginRecordManager {

    private static volatile LoginRecordManager instance;

    private final String tag = getClass().getSimpleName();

    /**
     * The database version follows the app's version code, so each new code triggers onUpgrade in
     * the helper, which only logs.
     */
    private LoginRecordDbHelper dbHelper = new LoginRecordDbHelper(MaisidiApplication.getInstance(), "login_record.db", null, AppVersionUtils.getVersionCode());

    private LoginRecordManager() {
    }

    /**
     * Because the method is synchronized, at most one instance is ever built, and that happens on
     * the first call.
     */
    public static synchronized LoginRecordManager getInstance() {
        if (instance == null) {
            synchronized (LoginRecordManager.class) {
                instance = (instance == null) ? new LoginRecordManager() : instance;
            }
        }
        return instance;
    }

    /**
     * Returns null only when dbHelper is null; callers then fail inside their try blocks and fall
     * back to logging.
     */
    private SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        if (dbHelper != null) {
            db = dbHelper.getWritableDatabase();
            if (db != null && !db.isOpen()) {
                dbHelper.onOpen(db);
            }
        }
        return db;
    }

    public void addLoginRecord(String account) {
        // A null or empty account is ignored and nothing is written.
        if (!TextUtils.isEmpty(account)) {
            LoginRecordEntity loginRecordEntity = new LoginRecordEntity();
            loginRecordEntity.account = account;
            loginRecordEntity.dateStr = DateFormatUtils.formatCurrentDateTime();
            insertRecord(loginRecordEntity);
        }
    }

    private void insertRecord(LoginRecordEntity loginRecordEntity) {
        try {
            SQLiteDatabase db = getDatabase();
            // Any failure here, including a null database, is only logged, so the caller cannot
            // tell whether the row was saved.
            db.insert("record", null, toContentValues(loginRecordEntity));
        } catch (Exception e) {
            LogUtil.error(tag, "saveRecord>>" + e.toString());
            e.printStackTrace();
        }
    }

    public int countTodayRecords() {
        String currentDate = DateFormatUtils.formatDate("yyyy-MM-dd", new Date().getTime());
        // If the formatted date is empty, the method returns 0 without querying.
        if (!TextUtils.isEmpty(currentDate)) {
            List<LoginRecordEntity> loginRecordEntityList = findRecordsByDate(currentDate);
            return loginRecordEntityList.size();
        }
        return 0;
    }

    /***
     * @param dateStr yyyy-MM-dd
     */
    private List<LoginRecordEntity> findRecordsByDate(String dateStr) {
        List<LoginRecordEntity> loginRecords = new ArrayList<>();
        try {
            SQLiteDatabase db = getDatabase();
            // Grouping by account returns one row per account, so the result counts distinct
            // accounts rather than logins. For example, if account A logs in twice and B once
            // today, that is 3 rows in 2 groups, and the result is 2. The date is matched as a
            // substring of dateStr.
            Cursor cursor = db.query("record", null, "dateStr LIKE ? ", new String[]{"%" + dateStr + "%"}, "account", null, null);
            if (cursor != null) {
                // Walking from the last row back to before-first fills the list in reverse cursor
                // order. On an empty cursor, moveToLast leaves the position before the first row,
                // so the loop is skipped.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    LoginRecordEntity record = cursorToEntity(cursor);
                    loginRecords.add(record);
                    cursor.moveToPrevious();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(tag, "findRecord>>" + e.toString());
            e.printStackTrace();
        }
        return loginRecords;
    }

    public int countTodayRecordsByAccount(String account) {
        String currentDate = DateFormatUtils.formatDate("yyyy-MM-dd", new Date().getTime());
        if (!TextUtils.isEmpty(currentDate)) {
            List<LoginRecordEntity> loginRecordEntityList = findRecordsByAccountAndDate(account, currentDate);
            return loginRecordEntityList.size();
        }
        return 0;
    }

    /***
     * @param dateStr yyyy-MM-dd
     */
    private List<LoginRecordEntity> findRecordsByAccountAndDate(String account, String dateStr) {
        List<LoginRecordEntity> loginRecords = new ArrayList<>();
        try {
            SQLiteDatabase db = getDatabase();
            // There is no grouping here, so every matching login counts: the same account logging
            // in three times today gives 3.
            Cursor cursor = db.query("record", null, "account = ? AND dateStr LIKE ? ", new String[]{account, "%" + dateStr + "%"}, null, null, null);
            if (cursor != null) {
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    LoginRecordEntity record = cursorToEntity(cursor);
                    loginRecords.add(record);
                    cursor.moveToPrevious();
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(tag, "findRecordById>>" + e.toString());
            e.printStackTrace();
        }
        return loginRecords;
    }

    private LoginRecordEntity cursorToEntity(Cursor cursor) {
        LoginRecordEntity entity = new LoginRecordEntity();
        // Columns are looked up by name, and _id is not read back.
        entity.account = cursor.getString(cursor.getColumnIndex("account"));
        entity.dateStr = cursor.getString(cursor.getColumnIndex("dateStr"));
        return entity;
    }

    private ContentValues toContentValues(LoginRecordEntity entity) {
        ContentValues values = new ContentValues();
        // _id is left out so the autoincrement column assigns it on insert.
        values.put("account", entity.account);
        values.put("dateStr", entity.dateStr);
        return values;
    }

}
