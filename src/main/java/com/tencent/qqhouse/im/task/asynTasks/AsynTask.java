/*
 * Background database tasks run as threads. Each subclass stores a user database connection and
 * holds a reference on it from construction until its work ends. All of the reference helpers
 * below do nothing when no connection is set.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.login.QQLoginHelper;

public abstract class AsynTask extends Thread {

    /**
     * Subclass constructors must set this before calling increaseDBConnectionCount. While it is
     * null, acquiring and releasing are silently skipped.
     */
    protected DatabaseManager.DatabaseConnection mUserDatabaseConnect;

    protected abstract String getTAG();

    protected void decreaseDBConnectionCount() {
        if (mUserDatabaseConnect != null) {
            mUserDatabaseConnect.release();
        }
    }

    protected void increaseDBConnectionCount() {
        if (mUserDatabaseConnect != null) {
            mUserDatabaseConnect.acquire();
        }
    }

    protected void increaseDBConnectionCount(int count) {
        if (mUserDatabaseConnect != null) {
            mUserDatabaseConnect.addReferences(count);
        }
    }

    public boolean validateDBConnect() {
        return mUserDatabaseConnect != null;
    }

    void handleCookieTimeOut() {
        QQLoginHelper.getInstance().clearLoginState();
    }
}
