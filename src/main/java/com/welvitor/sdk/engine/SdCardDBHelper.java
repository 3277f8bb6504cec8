/*
 * Creates the user table in qmsdk_user.db at version 1 the first time the file is opened without
 * it.
 */
package com.welvitor.sdk.engine;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号表 user：name、sid 为 3DES 密文，logintime 为毫秒时间，status 1 在线 0 离线
 */
public class SdCardDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "qmsdk_user.db";
    /**
     * onUpgrade is empty, so raising this number leaves an existing table exactly as it was.
     */
    private static final int DB_VERSION = 1;

    public SdCardDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps this statement harmless if the table is already in the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (name TEXT, sid TEXT, logintime INTEGER, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
