/*
 * Wraps a Context so that SQLite files go under examplesdk/db on external storage when it is
 * mounted and writable, and otherwise into the app's usual database directory. Both
 * openOrCreateDatabase overloads resolve the file through getDatabasePath, so a database opened
 * through this context follows the same choice.
 */
package com.welvitor.sdk.engine;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

/**
 * 把数据库文件放到外部存储上；外部存储不可用时用应用自己的数据库目录
 */
public class DatabaseContext extends ContextWrapper {
    private static final String DB_DIR = "examplesdk/db";

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), DB_DIR);
            // The directory is created on first use. If mkdirs fails or the directory can't be
            // written, control falls through to the internal path below.
            if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite()) {
                return new File(dir, name);
            }
        }
        return super.getDatabasePath(name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
