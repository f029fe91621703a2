/*
 * Opens the IM database through greenDAO's helper and decides which schema upgrades are passed on
 * to the base helper.
 */
package com.tencent.qqhouse.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qqhouse.im.utils.IMLog;

class SchemaOpenHelper extends DaoMaster.OpenHelper{

    SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any other target version only gets this log line, and SQLite still records the new
        // version afterwards.
        IMLog.info("Upgrading schema from version " + oldVersion + " to " + newVersion);
        // Only an upgrade to version 3 is handed to the base helper.
        if (newVersion == 3) {
            super.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
