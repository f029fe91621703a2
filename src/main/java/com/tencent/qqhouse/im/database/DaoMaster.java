/*
 * Ties together the four chat-table DAOs for greenDAO. The constructor registers each DAO class,
 * which builds the configs that DaoSession later clones. createAllTables and dropAllTables go
 * through the same four DAOs, and OpenHelper calls them on create and upgrade. Adding a table
 * means adding its DAO to all three lists and to DaoSession.
 */
package com.tencent.qqhouse.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the chat database (schema version 3): knows the four DAOs and makes sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes OpenHelper run onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists true lets the call run on a database that already has some of the tables.
        UserDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        DialogDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        DialogDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registerDaoClass adds an entry to daoConfigMap; DaoSession gets a
        // NullPointerException for any DAO missing here.
        registerDaoClass(UserDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(DialogDao.class);
        registerDaoClass(MessageDao.class);
    }

    public DaoSession newSession() {
        // Uses a session identity scope, so within one session the same row loads as the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first use; an upgrade drops all tables and creates them again.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // oldVersion and newVersion are ignored: every upgrade drops all four tables, deleting
            // their rows, and then creates them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
