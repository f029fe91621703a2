/*
 * Opens a version-1 SQLite store with an events table indexed by status, a config table keyed by
 * type and a user table keyed by uid. Upgrades only log. Downgrades drop and rebuild all three
 * tables in one transaction, then report code 7001 with both versions.
 */
package com.tencent.odk.client.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.utils.Logger;

/**
 * EventDbHelper是业务缓存层的数据库操作帮助类.
 * 
 * 
 */
public class EventDbHelper extends SQLiteOpenHelper {

	private String databaseName = "";
	private Context appContext = null;

	/**
	 * 构造方法.
	 * 
	 * @param context
	 *            .上下文.
	 * @param name
	 *            .数据库名
	 */
	public EventDbHelper(Context context, String name) {

		// The schema version is fixed at 1, so an existing file stored with a higher version goes
		// through onDowngrade.
		super(context, name, null, 1);
		this.databaseName = name;
		// Kept only for the error reporter in onDowngrade.
		this.appContext = context.getApplicationContext();
	}

	/**
	 * 同步关闭数据库.
	 */
	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * 创建数据库时调用，建立events、config、user表及status索引.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists events(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT, status INTEGER, send_count INTEGER, timestamp LONG)");
		db.execSQL("CREATE INDEX if not exists status_idx ON events(status)");
		db.execSQL("create table if not exists config(type INTEGER PRIMARY KEY NOT NULL, content TEXT, md5sum TEXT, version INTEGER)");
		db.execSQL("create table if not exists user(uid TEXT PRIMARY KEY, user_type INTEGER, app_ver TEXT, ts LONG)");
	}

	/**
	 * 数据库升级时调用，只记录日志.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.info("upgrade DB from oldVersion "+oldVersion+" to newVersion "+newVersion);
	}
	
	/**
	 * 数据库降级时调用，删表后重建并上报.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.beginTransaction();
			// Dropping before onCreate leaves empty tables, so every cached event, config and user
			// row is lost.
			dropAllTables(db);
			onCreate(db);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			Logger.error("onDowngrade", e);
		} finally {
			// Without setTransactionSuccessful this rolls back, so a failed rebuild keeps the old
			// tables.
			db.endTransaction();
		}
		// Sent whether or not the rebuild succeeded.
		ErrorReporter.getInstance(appContext).report(null,
				7001,
				"current version is " + oldVersion + " down to version :"
						+ newVersion, 0);
	}

	/**
	 * 删表操作.
	 * @param db .数据库
	 */
	private void dropAllTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS events ");
		db.execSQL("DROP TABLE IF EXISTS config ");
		db.execSQL("DROP TABLE IF EXISTS user ");
		// 删除events表时索引已随之删除
		db.execSQL("DROP INDEX IF EXISTS status_idx ");
	}

}
