/*
 * Deletes one dialog and all of its messages from the user's database on a background thread. It
 * then posts a DialogEvent carrying the dialog and the connection's name as account id.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.MessageDao;
import com.tencent.qqhouse.im.event.DialogEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.DeleteQuery;

public class DeleteDialogTask extends AsynTask {
    private Dialog2 mDialog = null;

    public DeleteDialogTask(DatabaseManager.DatabaseConnection userConnect, Dialog2 dialog) {
        mUserDatabaseConnect = userConnect;
        mDialog = dialog;
        // Takes a reference so the connection stays usable until run() releases it as its last
        // step.
        increaseDBConnectionCount();
    }

    @Override
    protected String getTAG() {
        return "DeleteDialogTask";
    }

    @Override
    public void run() {
        DaoSession session = mUserDatabaseConnect.getDaoSession();

        DeleteQuery<Message2> deleteQuery = session.getMessageDao().queryBuilder()
                .where(MessageDao.Properties.DialogId.eq(mDialog.getId())).buildDelete();

        // Messages are removed first, in one bulk delete matched on the dialog's row id. Entities
        // already cached in the session are not detached.
        deleteQuery.executeDeleteWithoutDetachingEntities();
        session.getDialogDao().delete(mDialog);

        DialogEvent event = new DialogEvent(mDialog);
        event.setAccountId(mUserDatabaseConnect.getName());
        EventBus.getDefault().post(event);

        decreaseDBConnectionCount();
    }
}
