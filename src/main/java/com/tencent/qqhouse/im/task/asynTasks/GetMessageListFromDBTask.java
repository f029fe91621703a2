/*
 * Reads one page of a dialog's messages and posts them oldest first in a
 * GetMessageListFromDBResultEvent. The event is tagged with the account name and uses the caller's
 * hashCode as its priority. The constructor chooses the mode: 0 loads the newest messages, 1 pages
 * back from a given message, and 3 loads the messages strictly between two given ones by row id.
 * The event also reports whether the page holds at least as many messages as its count query
 * found.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.MessageDao;
import com.tencent.qqhouse.im.event.GetMessageListFromDBResultEvent;
import com.tencent.qqhouse.im.event.enums.RetCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GetMessageListFromDBTask extends AsynTask {
    /**
     * The query mode, which is also passed unchanged in the result event. Both constructors
     * overwrite the initial -1.
     */
    private int mGetMessageListFromDBResultEventType = -1;
    private Dialog2 mDialog;
    private int mLimit;
    private Message2 mCurMessage;
    private Message2 mMinMessage;
    private int mHashCode;

    public GetMessageListFromDBTask(DatabaseManager.DatabaseConnection userConnect, Dialog2 dialog, int limit, Message2 curMessage, int hashCode) {
        mUserDatabaseConnect = userConnect;
        mDialog = dialog;
        mLimit = limit;
        mCurMessage = curMessage;
        mHashCode = hashCode;

        // Without an anchor message the task loads the latest page (mode 0). With an anchor it
        // pages back from it (mode 1).
        if (mCurMessage == null) {
            mGetMessageListFromDBResultEventType = 0;
        } else {
            mGetMessageListFromDBResultEventType = 1;
        }

        increaseDBConnectionCount();
    }

    /**
     * Range constructor: mode 3 applies no limit. mCurMessage holds the upper bound and
     * mMinMessage holds the lower bound.
     */
    public GetMessageListFromDBTask(DatabaseManager.DatabaseConnection userConnect,
                                    Dialog2 dialog, Message2 maxMessage, Message2 minMessage, int hashCode) {
        mUserDatabaseConnect = userConnect;
        mDialog = dialog;
        mCurMessage = maxMessage;
        mMinMessage = minMessage;
        mHashCode = hashCode;
        mGetMessageListFromDBResultEventType = 3;

        increaseDBConnectionCount();
    }

    @Override
    protected String getTAG() {
        return "GetMessageListFromDBTask";
    }

    @Override
    public void run() {
        DaoSession session = mUserDatabaseConnect.getDaoSession();
        MessageDao messageDao = session.getMessageDao();
        List<Message2> messages = new ArrayList<Message2>();
        long totalCount = 0;

        switch (mGetMessageListFromDBResultEventType) {

            //倒序获取,最后反转
            case 0: {
                // Orders newest first by timestamp, with messageId and then row id as
                // tie-breakers, so the limit keeps the latest mLimit messages.
                messages = messageDao.queryBuilder()
                        .where(MessageDao.Properties.DialogId.eq(mDialog.getId()))
                        .orderDesc(MessageDao.Properties.Timestamp, MessageDao.Properties.MessageId
                                , MessageDao.Properties.Id)
                        .limit(mLimit)
                        .list();

                // Counts all of the dialog's messages. With a limit of 20 and 35 stored, the page
                // holds 20 < 35 and so reports more remaining. With 12 stored, the page holds 12
                // and reports complete.
                totalCount = messageDao.queryBuilder()
                        .where(MessageDao.Properties.DialogId.eq(mDialog.getId()))
                        .buildCount().count();
                break;
            }

            // Only messages with a timestamp strictly below the anchor's qualify, so messages
            // sharing its timestamp are left out. They are ordered newest first by row id, then
            // messageId.
            case 1: {
                //加载比当前message时间戳小的消息，以id为准，倒序，获取mLimit条
                messages = messageDao.queryBuilder()
                        .where(MessageDao.Properties.DialogId.eq(mDialog.getId())
                                , MessageDao.Properties.Timestamp.lt(mCurMessage.getTimestamp())
                        )
                        .orderDesc(MessageDao.Properties.Id
                                , MessageDao.Properties.MessageId
                        )
                        .limit(mLimit)
                        .list();

                // Uses the same timestamp bound as the page query, so it counts every message
                // older than the anchor.
                totalCount = messageDao.queryBuilder()
                        .where(MessageDao.Properties.DialogId.eq(mDialog.getId())
                                , MessageDao.Properties.Timestamp.lt(mCurMessage.getTimestamp())
                        ).buildCount().count();
                break;
            }

            case 3: {
                //加载id介于最小与当前message之间的消息，以id为准，倒序
                messages = messageDao.queryBuilder()
                        .where(MessageDao.Properties.DialogId.eq(mDialog.getId())
                                , MessageDao.Properties.Id.gt(mMinMessage.getId())
                                , MessageDao.Properties.Id.lt(mCurMessage.getId()))
                        .orderDesc(MessageDao.Properties.Id, MessageDao.Properties.MessageId)
                        .list();
                totalCount = messageDao.queryBuilder()
                        .where(MessageDao.Properties.DialogId.eq(mDialog.getId())
                                , MessageDao.Properties.Timestamp.lt(mCurMessage.getTimestamp())
                        ).buildCount().count();
                break;
            }

            default:
                break;
        }
        // Every branch returns newest first, so reversing puts the oldest message at index 0.
        Collections.reverse(messages);
        // Any exception from delete() is printed and swallowed, so the result is still posted.
        try {
            mDialog.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The completeness flag is messages.size() >= totalCount, which is also true when both are
        // zero.
        GetMessageListFromDBResultEvent event = new GetMessageListFromDBResultEvent(RetCode.SUCCESS,
                mGetMessageListFromDBResultEventType, messages, messages.size() >= totalCount, mDialog);
        event.setAccountId(mUserDatabaseConnect.getName());
        event.priority = mHashCode;
        EventBus.getDefault().post(event);
        decreaseDBConnectionCount();
    }
}
