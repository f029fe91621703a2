/*
 * Loads, for one dialog, the messages from other users whose timestamp is later than a given
 * value, in ascending time order, and posts them in a result event together with the dialog. The
 * event carries the connection's account name and the caller's hash code as its priority. The
 * constructor takes a database connection count that run gives back after posting.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.MessageDao;
import com.tencent.qqhouse.im.event.GetMessageListFromDBResultEvent;
import com.tencent.qqhouse.im.event.enums.RetCode;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.Property;

public class GetNewMessageListFromDBTask extends AsynTask {

    private Dialog2 mDialog;
    /**
     * Exclusive lower bound: only messages with a strictly later timestamp are returned.
     */
    private Long mTimeStamp;
    /**
     * Copied into the result event's priority field.
     */
    private int mHashCode;

    public GetNewMessageListFromDBTask(DatabaseManager.DatabaseConnection mDatabaseConnect, Dialog2 dialog, Long timestamp, int hashcode) {
        this.mUserDatabaseConnect = mDatabaseConnect;
        mDialog = dialog;
        mTimeStamp = timestamp;
        mHashCode = hashcode;
        increaseDBConnectionCount();
    }

    @Override
    public void run() {
        // IsSelf false leaves out the user's own messages; the dialog is matched by its local row
        // id.
        List<Message2> messageList = mUserDatabaseConnect.getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.DialogId.eq(mDialog.getId()),
                        MessageDao.Properties.Timestamp.gt(mTimeStamp),
                        MessageDao.Properties.IsSelf.eq(false))
                .orderAsc(new Property[]{MessageDao.Properties.Timestamp}).list();
        // The dialog is reloaded from its row after the query and passed in the event.
        mDialog.delete();
        GetMessageListFromDBResultEvent resultEvent = new GetMessageListFromDBResultEvent(RetCode.SUCCESS, 2, messageList, mDialog);
        resultEvent.setAccountId(mUserDatabaseConnect.getName());
        resultEvent.priority = mHashCode;
        EventBus.getDefault().post(resultEvent);
        decreaseDBConnectionCount();
    }

    @Override
    protected String getTAG() {
        return "GetNewMessageListFromDBTask";
    }

}
