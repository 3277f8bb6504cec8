/*
 * Keeps saved login accounts in a SQLite table named "user", storing each name and password
 * encrypted with Des3Util under one fixed key, plus a login time and a status flag. A single
 * shared instance creates an SdCardDBHelper over a DatabaseContext on first use. Each public
 * method then opens the writable database, runs one query or change, and closes the database in a
 * finally block. insertUser marks the saved user with status "1" and, through setCurrentUser, sets
 * every other row to "0", so getCurrentUser can read back the row flagged "1". Rows are found by
 * comparing the encrypted form of a name, not the plain name.
 */
package com.welvitor.sdk.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welvitor.sdk.entity.UserInfo;
import com.welvitor.sdk.security.Des3Util;
import com.welvitor.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据库操作类
 */
public class UserDao {
    /**
     * Key passed to Des3Util for both encryption and decryption, so stored rows decode through
     * getOriginalStr only with this same key.
     */
    private static final String SECRET_KEY = "REPLACE_WITH_KEY";
    private static UserDao instance = null;
    /**
     * Static and assigned once together with instance, so every method of the shared UserDao goes
     * through this one helper.
     */
    private static SdCardDBHelper dbHelper;
    private Context context;
    private static String dbPath;

    private static final String TAG = "UserDao";

    private UserDao(Context context) {
        this.context = context;
    }

    /**
     * Only the Context from the first call is kept; later calls get the same instance whatever
     * context they pass.
     */
    public static UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao(context);
            DatabaseContext dbContext = new DatabaseContext(context);
            dbHelper = new SdCardDBHelper(dbContext);
        }
        return instance;
    }


    /**
     * Returns null instead of throwing when the database cannot be opened; the callers that check
     * for null then give up early with an empty or false result.
     */
    private SQLiteDatabase getSQLiteDatabase() {
        try {
            return dbHelper.getWritableDatabase();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        }
        return null;
    }

    public void insertUser(UserInfo userInfo) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        // A user missing either uid or password is not saved at all, since both values are
        // encrypted into the row.
        if (userInfo.uid == null || userInfo.password == null) {
            return;
        }
        ContentValues cv = null;
        try {
            cv = new ContentValues();
            String uid = getEncryptStr(userInfo.uid);
            cv.put("name", uid);
            cv.put("sid", getEncryptStr(userInfo.password));
            cv.put("logintime", System.currentTimeMillis());
            cv.put("status", "1");
            // Update first, then insert if nothing matched, so one name keeps one row. For a name
            // already stored, count is 1 and its password, logintime and status are rewritten in
            // place. For a new name, count is 0 and the row is inserted.
            int count = database.update("user", cv, "name=?", new String[]{uid});
            LogUtil.e(TAG, "更新用户状态" + userInfo.uid + "---" + count);
            if (count == 0) {
                database.insert("user", null, cv);
                LogUtil.e(TAG, "插入用户" + userInfo.uid);
            }

            // After this row is flagged "1", all other rows are set to "0", which leaves this user
            // as the one getCurrentUser returns.
            setCurrentUser(userInfo.uid);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 把名为 oldUserName 的记录改名为 newUserName
     */
    public void updateUserName(String newUserName, String oldUserName) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        if (TextUtils.isEmpty(newUserName) || TextUtils.isEmpty(oldUserName)) {
            return;
        }

        ContentValues cv = null;
        try {
            cv = new ContentValues();
            // Both names are encrypted because the column holds encrypted text; only the name
            // changes, while password, logintime and status stay as they were.
            cv.put("name", getEncryptStr(newUserName));
            int count = database.update("user", cv, "name=?",
                    new String[]{getEncryptStr(oldUserName)});
            LogUtil.i(TAG, "影响的行数:" + count);
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    private String getEncryptStr(String sourceText) {
        return Des3Util.encrypt(sourceText, SECRET_KEY);
    }

    private String getOriginalStr(String encryptText) {
        return Des3Util.decrypt(encryptText, SECRET_KEY);
    }

    public boolean findUserByLoginName(String loginName) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return false;
        }
        // The encrypted loginName is the match key; the result only tells whether at least one row
        // holds it, and a null cursor yields false.
        Cursor cursor = database.query("user", null, "name=?", new String[]{getEncryptStr(loginName)}, null, null, null);
        try {
            if (cursor != null) {
                return cursor.getCount() > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return false;
    }

    private void setCurrentUser(String uid) {
        SQLiteDatabase database = getSQLiteDatabase();
        try {
            ContentValues values = new ContentValues();
            // "0" marks a user as offline, the counterpart of the "1" that insertUser writes.
            values.put("status", "0");
            // 把其他用户状态设置为不在线
            database.update("user", values, "name<>?", new String[]{getEncryptStr(uid)});
        } catch (SQLException e) {
            LogUtil.e(TAG, e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 某个用户离线
     */
    public void userOffline(String name) {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("status", "0");
            if (database != null) {
                // Only the status changes; the row and its login time remain, so findOneUser and
                // getAllUserInfo still return this user.
                database.update("user", values, "name=?", new String[]{getEncryptStr(name)});
            }

        } catch (SQLException e) {
            LogUtil.e(TAG, e);
        } finally {
            if (database != null) {
                database.close();
            }
        }

    }

    /**
     * 获取当前在线用户
     */
    public UserInfo getCurrentUser() {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            LogUtil.i(TAG, "getCurrentUser");
            // Status is matched as the text "1"; if several rows carry it, only the first row
            // returned is read.
            cursor = database.query("user", null, "status=?",
                    new String[]{"1"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                UserInfo userInfo = new UserInfo();
                // Decrypting the name and sid columns turns the stored text back into the plain
                // uid and password.
                userInfo.uid = getOriginalStr(cursor.getString(cursor.getColumnIndex("name")));
                userInfo.password = getOriginalStr(cursor.getString(cursor.getColumnIndex("sid")));
                return userInfo;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return null;
    }

    /**
     * 查找数据库中最后登录的用户
     */
    public UserInfo findOneUser() {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database == null) {
            return null;
        }

        UserInfo userInfo = null;
        Cursor cursor = null;
        try {
            // Sorting by logintime descending puts the most recent insertUser call first, so
            // moveToFirst picks the latest login; on an empty table userInfo stays null.
            cursor = database.query("user", null, null, null, null, null, "logintime desc");
            if (cursor != null && cursor.moveToFirst()) {
                userInfo = new UserInfo();
                userInfo.uid = getOriginalStr(cursor.getString(cursor.getColumnIndex("name")));
                userInfo.password = getOriginalStr(cursor.getString(cursor.getColumnIndex("sid")));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return userInfo;
    }

    public List<UserInfo> getAllUserInfo() {
        // The list is never null. If the database cannot be opened it comes back empty, and on an
        // error it keeps the rows read before the failure.
        List<UserInfo> allUser = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.query("user", null, null, null, null, null, "logintime  desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = getOriginalStr(cursor.getString(cursor.getColumnIndex("name")));
                        String password = getOriginalStr(cursor.getString(cursor.getColumnIndex("sid")));
                        // With the values this class writes, this gives 1 for the current user and
                        // 0 for the others.
                        int status = cursor.getInt(cursor.getColumnIndex("status"));
                        UserInfo user = new UserInfo(name, password);
                        user.status = status;
                        allUser.add(user);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return allUser;
    }

    /**
     * 移除用户
     */
    public void removeUser(String name) {
        SQLiteDatabase database = getSQLiteDatabase();
        try {
            // Deletion matches the encrypted name, so count is 0 when no row holds that name, and
            // the failure message is logged.
            int count = database.delete("user", "name=?", new String[]{getEncryptStr(name)});
            if (count > 0) {
                LogUtil.i(TAG, "删除了用户");
            } else {
                LogUtil.i(TAG, "删除用户失败");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (database != null) {
                database.close();
            }
        }


    }
}
