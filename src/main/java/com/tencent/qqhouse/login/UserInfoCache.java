/*
 * Keeps the logged-in user as a JSON row, keyed by account, in a SQLite table named USERINFO,
 * together with an in-memory copy. The database is opened when the singleton is built. getUserInfo
 * loads the copy lazily, saveUserInfo inserts or updates the row for an account, and clearUserInfo
 * deletes every row and drops the copy.
 */
package com.tencent.qqhouse.login;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.model.pojo.UserInfo;

/**
 * userinfo cache
 */
public class UserInfoCache {
    /**
     * Opened once in the constructor and shared by every method below.
     */
    private SQLiteDatabase database;
    private UserInfoCache() {
        if (!isDatabaseOpen()) {
            openDatabase();
        }
    }

    private static final class SingletonHolder {
        private static final UserInfoCache instance = new UserInfoCache();
    }

    public static UserInfoCache getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * null means not loaded yet or cleared. getUserInfo queries again whenever it is null, so an
     * empty table costs a query on every call.
     */
    private UserInfo cachedUserInfo = null;
    public UserInfo getUserInfo() {
        // read userinfo from database
        if (cachedUserInfo == null) {
            Cursor cursor = null;
            try {
                // Each row overwrites the copy, so if there are several rows the last one read
                // wins. An empty table or a parse error leaves null.
                cursor = database.query("USERINFO", new String[]{"ACCOUNT", "JSON"}, null, null, null, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String result = cursor.getString(1);
                    cachedUserInfo = new Gson().fromJson(result, UserInfo.class);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return cachedUserInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {

        // A null user is ignored. The in-memory copy is not touched here.
        if (userInfo != null) {
            database.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("ACCOUNT", userInfo.getAccount());
                // getUserInfo parses this column with Gson into UserInfo, so toString has to
                // produce matching JSON.
                values.put("JSON", userInfo.toString());
                // Updating an existing account keeps one row per account; the table itself has no
                // key to enforce that.
                if (hasUserInfo(userInfo)) {
                    database.update("USERINFO", values, "account=?", new String[]{userInfo.getAccount()});
                } else {
                    database.insert("USERINFO", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; after an
                // exception the write is rolled back.
                database.endTransaction();
            }
        }
    }

    public void release() {
        cachedUserInfo = null;
        if (database != null) {
            database.close();
        }
    }

    // clear user info
    void clearUserInfo() {
        // Package-private, for the login classes. It deletes all rows, not just one account's.
        database.beginTransaction();
        try {
            database.delete("USERINFO", null, null);
            cachedUserInfo = null;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }


    private boolean hasUserInfo(UserInfo center) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // A null column list selects all columns; only the row count is used.
            cursor = database.query("USERINFO", null, "account=?",
                    new String[]{center.getAccount()}, null, null, null);
            if (cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    private void openDatabase() {
        if (!isDatabaseOpen()) {
            database = new UserInfoDbHelper().getWritableDatabase();
        }
    }

    private boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }

    private class UserInfoDbHelper extends SQLiteOpenHelper {

        /**
         * Dropping the table on upgrade discards the stored user, and onCreate then recreates it
         * empty.
         */
        private static final String DATABASE_NAME = "QQHouseCookie.db";
        private static final int DATABASE_VERSION = 1;

        UserInfoDbHelper() {
            // Uses the application context, so the helper does not hold on to an activity.
            super(AppManager.getInstance().getContext().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Two untyped text columns with no key; saveUserInfo's update-or-insert is what keeps
            // accounts unique.
            String createUserInfoTable = "CREATE TABLE IF NOT EXISTS USERINFO" +
                    " ( 'ACCOUNT' TEXT, 'JSON' TEXT );";
            db.execSQL(createUserInfoTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS USERINFO;");
            onCreate(db);
        }
    }

}
