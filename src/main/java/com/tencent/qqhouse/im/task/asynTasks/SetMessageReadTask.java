/*
 * Marks a dialog's unread messages as read in the local database, posts the result, and then
 * reports the last read message id to the server. run does the local work inside one transaction
 * and, when it finds a message id, calls request, which sends the report with this task as the
 * callback. The dialog travels with the request as its extra info, so onHttpRecvOK can reload the
 * stored dialog and clear the pending id once the server accepts it. The constructor raises the
 * shared database connection count. decreaseDBConnectionCount releases it on whichever path ends
 * the work: nothing unread, no message id, a request not sent, or a server reply with this task's
 * tag.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import android.text.TextUtils;

import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.DialogDao;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.MessageDao;
import com.tencent.qqhouse.im.event.ResultWithDialogEvent;
import com.tencent.qqhouse.im.event.enums.RetCode;
import com.tencent.qqhouse.im.model.net.IMSetMessageRead;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Holds the dialog for both run and request; the DAO updates write its changed fields back to the
 * database.
 */
public class SetMessageReadTask extends AsynTask implements HttpCallback {

    private Dialog2 mDialog;

    /**
     * The count raised here stays held until the local update finishes, or until the server reply
     * arrives when a request is sent.
     */
    public SetMessageReadTask(DatabaseManager.DatabaseConnection userDatabaseConnect, Dialog2 dialog) {
        mUserDatabaseConnect = userDatabaseConnect;
        mDialog = dialog;
        increaseDBConnectionCount();
    }

    @Override
    protected String getTAG() {
        return SetMessageReadTask.class.getSimpleName();
    }

    @Override
    public void run() {
        final DaoSession daoSession = mUserDatabaseConnect.getDaoSession();
        // The dialog update and the message updates commit together. The event post and the
        // network send also start from inside this Runnable.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                DialogDao dialogDao = daoSession.getDialogDao();

                if (!mDialog.getUnReadCount().equals(0L)) {
                    String lastMessageId;
                    // If the dialog's latest message is already read, the id comes from the newest
                    // unread message that does not have send status -1, picked by descending Id
                    // with limit 1. Otherwise the latest message's own id is used.
                    if (mDialog.getMessage().getIsRead()) {
                        Message2 lastMessage = daoSession.getMessageDao().queryBuilder()
                                .where(MessageDao.Properties.DialogId.eq(mDialog.getId()),
                                        MessageDao.Properties.IsRead.eq(false),
                                        MessageDao.Properties.SendStatus.notEq(-1))
                                .orderDesc(MessageDao.Properties.Id).limit(1).unique();

                        if (lastMessage != null) {
                            lastMessageId = lastMessage.getMessageId();
                        } else {
                            lastMessageId = "";
                        }
                    } else {
                        lastMessageId = mDialog.getMessage().getMessageId();
                    }

                    // A blank or non-numeric id leaves 0. For example, an id of "abc" gives 0, so
                    // request later sees "0" and sends nothing.
                    Long lastReadMessageId = 0L;
                    try {
                        if (!TextUtils.isEmpty(lastMessageId)) {
                            lastReadMessageId = Long.valueOf(lastMessageId);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The id saved here is the one request reports to the server. The unread count
                    // is zeroed before the individual messages are updated.
                    mDialog.setSetReadMessageId(lastReadMessageId);
                    mDialog.setUnReadCount(0L);
                    dialogDao.update(mDialog);

                    // 更新未读消息
                    MessageDao messageDao = daoSession.getMessageDao();
                    QueryBuilder<Message2> queryBuilder = messageDao.queryBuilder();
                    List<Message2> messageList = new ArrayList<Message2>();

                    // Only the unread messages of this dialog whose MessageId compares at or below
                    // lastMessageId are marked read. With a blank id the list stays empty.
                    if (!TextUtils.isEmpty(lastMessageId)) {
                        messageList = queryBuilder.where(MessageDao.Properties.DialogId.eq(mDialog.getId()),
                                MessageDao.Properties.IsRead.eq(false), MessageDao.Properties.MessageId.le(
                                        lastMessageId)).list();
                    } else {
                        IMLog.warn(getTAG() + " WARNING: dialog unReadCount = " + mDialog.getUnReadCount()
                                + "; but setReadMessageId = NULL...");
                        IMLog.debug(getTAG(), "WARNING: dialog unReadCount = " + mDialog.getUnReadCount()
                                + "; but setReadMessageId = NULL...");
                    }

                    for (Message2 message : messageList) {
                        message.setIsRead(true);
                        messageDao.update(message);
                    }

                    // The event carries the number of messages this run marked read, which is 0
                    // when no id was found.
                    ResultWithDialogEvent event = new ResultWithDialogEvent(RetCode.SUCCESS, mDialog,
                            messageList.size());
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);

                    // Once request is called it takes over releasing the connection count, either
                    // directly or through the HTTP callbacks.
                    if (!TextUtils.isEmpty(lastMessageId)) {
                        request(mDialog);
                    } else {
                        decreaseDBConnectionCount();
                    }
                } else {
                    decreaseDBConnectionCount();
                    IMLog.debug(getTAG() + " has no unRead messages...");
                    IMLog.info(getTAG(), "Dialog id = " + mDialog.getId() + ", has no unRead messages...");
                }
            }
        });
    }

    /**
     * Sends the dialog's server-side id and the saved read id. It passes the dialog itself so the
     * callback can find it again.
     */
    private void request(Dialog2 dialog) {
        String imId = dialog.getDialogId();
        String msgId = String.valueOf(dialog.getSetReadMessageId());

        // A saved id of 0 turns into the string "0" and blocks the send, as does a blank dialog
        // id. Either case releases the count here.
        if (!TextUtils.isEmpty(imId) && !msgId.equals(String.valueOf(0))) {
            RequestSender.send(HouseRequestBuilder.buildImSetMessageReadRequest(imId, msgId, dialog), this);
            IMLog.info(getTAG(), String.format("Dialog id = %1$s, msgId = %2$s, setReadMessage to Server", imId,
                    msgId));
        } else {
            decreaseDBConnectionCount();
            IMLog.error(getTAG() + " <必须解决> 设置消息已读请求失败!!! dialogId = " + imId + "; last messageId = " + msgId);
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        Object extra = request.getExtraInfo();

        // Replies with any other tag are ignored and do not release the count.
        if (HttpTagDispatch.HttpTag.IM_SET_MESSAGE_READ.equals(tag)) {
            IMSetMessageRead imSetMessageRead = (IMSetMessageRead) result;
            if (imSetMessageRead != null && imSetMessageRead.getRetcode() == 0) {
                Dialog2 dialog = (Dialog2) extra;
                long dialogId = dialog.getId();
                Long messageId = dialog.getSetReadMessageId();

                DialogDao dialogDao = mUserDatabaseConnect.getDaoSession().getDialogDao();
                // Reloads the stored dialog to see whether another run saved a newer read id in
                // the meantime. For example, if 105 was sent but 110 is now stored, the ids differ
                // and 110 is kept so it can still be reported.
                Dialog2 curDialog = dialogDao.load(dialogId);
                // 仅当期间没有新的已读标记时才清除
                if (messageId.equals(curDialog.getSetReadMessageId())) {
                    curDialog.setSetReadMessageId(0L);
                    dialogDao.update(curDialog);
                }

                decreaseDBConnectionCount();
                IMLog.info(getTAG(), " Dialog id = " + dialogId + ", 设置消息已读 Success !!!");
                IMLog.debug(getTAG() + " Dialog id = " + dialogId + ", 设置消息已读 Success !!!");
            } else {
                // A null result or a nonzero retcode only releases the count and leaves the saved
                // read id in place.
                decreaseDBConnectionCount();
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode httpCode, String msg) {
        HttpTagDispatch.HttpTag tag = request.getTag();

        if (HttpTagDispatch.HttpTag.IM_SET_MESSAGE_READ.equals(tag)) {
            decreaseDBConnectionCount();

            IMLog.warn(getTAG(), " onHttpRecvError : retCode = " + httpCode + "; msg = " + msg);
            IMLog.error(getTAG() + " onHttpRecvError : retCode = " + httpCode + "; msg = " + msg);
            IMLog.warn(getTAG(), "设置消息已读 Failure !!!");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // A cancellation goes through the error path with SYSTEM_CANCELLED and an empty message.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }
}
