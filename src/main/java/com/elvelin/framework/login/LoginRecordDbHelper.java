/*
 * Opens the SQLite database that stores login records and, the first time the file is created,
 * builds its single record table with an auto-increment id, an account column and a dateStr
 * column.
 */
package com.elvelin.framework.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvelin.framework.common.SQLConstants;
import com.elvelin.framework.util.LogUtil;

public class LoginRecordDbHelper extends SQLiteOpenHelper implements SQLConstants{

    private String tag = getClass().getSimpleName();

    public LoginRecordDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        LogUtil.info(tag,"onCreate()>>"+ sqLiteDatabase.getPath());
        // 'if not exists' keeps this statement from failing when the table is already present in
        // the file.
        sqLiteDatabase.execSQL("create table if not exists record(_id integer primary key autoincrement,account text, dateStr text) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrades only log, and the table is never altered or dropped, so existing rows carry
        // over unchanged when the version number rises.
        LogUtil.info(tag,"onUpgrade()>>"+ sqLiteDatabase.getPath() + " upgrade from " + oldVersion + " to " + newVersion);
    }

}
