/*
 * Keeps one open greenDAO database connection per name in a static map, and uses reference counts
 * to decide when a connection the manager has given up may really close. openDatabase creates and
 * opens a DatabaseConnection and stores it under its name. Callers fetch it with getDatabase, call
 * acquire before use and release after, and get DAO sessions from getDaoSession. closeDatabase
 * marks the connection unmanaged and drops it from the map, so the release that brings its count
 * to zero closes it. closeAll closes every stored connection at once, whatever its count.
 */
package com.tencent.qqhouse.im.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.utils.IMLog;

public final class DatabaseManager {

    /**
     * Static and concurrent, so every DatabaseManager instance shares the same connections, keyed
     * by database name.
     */
    private final static Map<String, DatabaseConnection> databases = new ConcurrentHashMap<String, DatabaseConnection>();

    /**
     * One SQLite file with its helper, DAO master and lazily created session. The open state, the
     * managed flag and the reference count together decide when it closes.
     */
    public static class DatabaseConnection {

        private DaoMaster daoMaster;
        private DaoSession daoSession;
        /**
         * Counts acquire and addReferences calls minus release calls; closeIfUnused closes only
         * when it is exactly 0.
         */
        private AtomicInteger refCount = new AtomicInteger(0);
        /**
         * Volatile, so openDatabase running on another thread sees the current open state.
         */
        private volatile boolean isOpen;
        private SQLiteDatabase sqliteDatabase;
        private SchemaOpenHelper helper;
        // Cleared when the manager gives the connection up; it then closes once no references remain.
        private boolean managed;
        private String name;

        public DatabaseConnection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Opens the writable database only once; a call on an already open connection does nothing
         * and returns true. On SQLiteException it prints the trace, leaves isOpen false and
         * returns false, so openDatabase does not store the connection.
         */
        private boolean open() {
            boolean ret = true;
            if (!isOpen) {
                try {
                    // The file name is the connection name plus "_db", and the context comes from
                    // the app-wide AppManager instance.
                    helper = new SchemaOpenHelper(AppManager.getInstance().getContext(), name + "_db", null);
                    sqliteDatabase = helper.getWritableDatabase();
                    daoMaster = new DaoMaster(sqliteDatabase);
                    isOpen = true;
                    managed = true;
                    refCount.set(0);
                    IMLog.info("IMDatabaseManager", helper.getDatabaseName() + " is open");
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
            return ret;
        }

        /**
         * Closes only when the manager has given the connection up and no references remain;
         * otherwise it just logs. Example: with a count of 2 at closeDatabase it logs, the first
         * release leaves 1 and logs again, and the second release reaches 0 and closes.
         */
        private void closeIfUnused() {
            if ((isOpen && !managed) && refCount.get() != 0) {
                 IMLog.info("IMDatabaseManager", helper.getDatabaseName() + " need safe close, but count = " + refCount.get());
            }
            if ((isOpen && !managed) && refCount.get() == 0) {
                IMLog.info("IMDatabaseManager", helper.getDatabaseName() + " is safeClose");
                // isOpen is cleared first, so a repeated call finds nothing to close.
                isOpen = false;
                sqliteDatabase.close();
                helper.close();
                clearReferences();
            }
        }

        /**
         * Closes whatever the managed flag and the reference count say; closeAll uses it.
         */
        private void forceClose() {
            if (isOpen) {
                IMLog.info("IMDatabaseManager", helper.getDatabaseName() + " is forceClose");
                isOpen = false;
                sqliteDatabase.close();
                helper.close();
                clearReferences();
            }
        }

        private void clearReferences() {
            daoMaster = null;
            daoSession = null;
            sqliteDatabase = null;
            helper = null;
        }

        public void acquire() {
            refCount.incrementAndGet();
        }

        public void release() {
            refCount.decrementAndGet();
            closeIfUnused();
        }

        /**
         * Adds the whole count in one step; a negative count lowers the total but, unlike release,
         * does not run closeIfUnused.
         */
        public void addReferences(int count) {
            refCount.getAndAdd(count);
        }

        private DaoMaster getDaoMaster() {
            return daoMaster;
        }

        /**
         * The session is created on the first call with IdentityScopeType.None, so loaded entities
         * are not cached by id; later calls reuse that same session. The connection must still be
         * open, because closing sets the master to null.
         */
        public DaoSession getDaoSession() {
            if (daoSession == null) {
                daoSession = getDaoMaster().newSession(IdentityScopeType.None);
            }
            return daoSession;
        }

    }

    /**
     * Returns true if the name already has an open connection, logging a debug message with its
     * count, or if a new connection opens. It returns false only when opening fails, and then
     * leaves the map unchanged.
     */
    public boolean openDatabase(String dbName) {
        boolean ret = false;
        if (databases.containsKey(dbName) && databases.get(dbName).isOpen) {
            IMLog.debug("IMDatabaseManager", "<\u6ce8\u610f> \u521d\u59cb\u5316\u6570\u636e\u5e93" + dbName + "_db \u5df2\u5b58\u5728,\u6570\u636e\u5e93\u5f15\u7528\u8ba1\u6570\u6709\u95ee\u9898!!! count = " + String.valueOf(databases.get(dbName).refCount));
            ret = true;
        } else {
            DatabaseConnection database = new DatabaseConnection(dbName);
            if (database.open()) {
                databases.put(dbName, database);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Null or unknown names are ignored. The entry is removed even while references keep the
     * connection open; it then closes on its final release, and an openDatabase with the same name
     * meanwhile creates a separate connection.
     */
    public void closeDatabase(String dbName) {
        if (dbName != null && databases.containsKey(dbName)) {
            DatabaseConnection database = databases.get(dbName);
            database.managed = false;
            database.closeIfUnused();
            databases.remove(dbName);
        }
    }

    /**
     * Entries are removed through the iterator, so the map empties as each connection closes;
     * references held by callers are not consulted.
     */
    public void closeAll() {
        Iterator<Map.Entry<String, DatabaseConnection>> iter = databases.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DatabaseConnection> entry = iter.next();
            entry.getValue().forceClose();
            iter.remove();
        }
    }

    /**
     * Returns null for a name that was never opened or has been closed through the manager.
     */
    public DatabaseConnection getDatabase(String dbName) {
        return databases.get(dbName);
    }
}
