/*
 * Retries the server-side mark-as-read call for every dialog whose stored SetReadMessageId is not
 * 0. run loads those dialogs and sends one request per dialog, and the HTTP callbacks on this
 * object clear the stored id when the answer has retcode 0. mFailDialogNum counts the dialogs
 * still outstanding: each skip, success, refusal or error lowers it. The single connection
 * reference taken in the constructor is released when it reaches 0.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import android.text.TextUtils;

import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.DialogDao;
import com.tencent.qqhouse.im.model.net.IMSetMessageRead;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;

import java.util.List;

public class ReSetMessageReadTask extends AsynTask implements HttpCallback {

    /**
     * Outstanding dialog count; for example, with three dialogs, one skipped for a missing id and
     * two answered, it goes 3, 2, 1, 0 and the release happens on the last step.
     */
    private int mFailDialogNum;

    public ReSetMessageReadTask(DatabaseManager.DatabaseConnection databaseConnection) {
        mUserDatabaseConnect = databaseConnection;
        // Taken once for the whole task, not per dialog; run releases it at once when there is
        // nothing to retry.
        increaseDBConnectionCount();
    }

    @Override
    public void run() {
        DaoSession daoSession = mUserDatabaseConnect.getDaoSession();
        DialogDao dialogDao = daoSession.getDialogDao();
        List<Dialog2> dialogList = dialogDao.queryBuilder().where(DialogDao.Properties.SetReadMessageId.notEq(Integer.valueOf(0))).list();

        mFailDialogNum = dialogList.size();
        if (mFailDialogNum == 0) {
            decreaseDBConnectionCount();
            IMLog.debug(getTAG() + " 所有Dialog中没有设置已读失败的消息");
            IMLog.info(getTAG(), " 所有Dialog中没有设置已读失败的消息");
            return;
        }

        IMLog.debug(getTAG() + " 重新设置所有Dialog中设置已读失败的消息");
        IMLog.info(getTAG(), " 重新设置所有Dialog中设置已读失败的消息");
        for (Dialog2 dialog : dialogList) {
            request(dialog);
        }
    }

    /**
     * 请求服务器将指定Dialog的消息设为已读
     *
     * @param dialog 设置已读失败的Dialog
     */

    private void request(Dialog2 dialog) {
        String dialogId = dialog.getDialogId();
        String msgId = String.valueOf(dialog.getSetReadMessageId());
        // A dialog without a server id, or whose stored id is 0, cannot be sent; it still counts
        // as finished, so if it is the last outstanding dialog the connection reference is
        // released here.
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(msgId) || msgId.equals("0")) {
            mFailDialogNum--;
            if (mFailDialogNum == 0) {
                decreaseDBConnectionCount();
            }
            IMLog.error(getTAG() + " <必须解决> 设置消息已读请求失败!!! dialogId = " + dialogId + "; last messageId = " + msgId);
            return;
        }
        // The dialog is passed as extra info so the callbacks know which row to clear.
        HttpRequest request = HouseRequestBuilder.buildImSetMessageReadRequest(dialogId, msgId, dialog);
        IMLog.info(getTAG(), String.format("Dialog id = %1$s, msgId = %2$s, setReadMessage to Server", dialogId, msgId));
        RequestSender.send(request, this);
    }

    @Override
    protected String getTAG() {
        return "ReSetMessageReadTask";
    }

    @Override
    public void onHttpRecvOK(HttpRequest httpRequest, Object response) {
        HttpTagDispatch.HttpTag tag = httpRequest.getTag();
        Object object = httpRequest.getExtraInfo();
        if (HttpTagDispatch.HttpTag.IM_SET_MESSAGE_READ.equals(tag)) {
            IMSetMessageRead resultMessage = (IMSetMessageRead) response;
            if (resultMessage.getRetcode() == 0) {
                Dialog2 dialog = (Dialog2) object;
                DaoSession daoSession = mUserDatabaseConnect.getDaoSession();
                DialogDao dialogDao = daoSession.getDialogDao();

                // The dialog is reloaded from the database before SetReadMessageId is reset to 0,
                // which takes it out of the next run's query.
                Dialog2 dialog1 = dialogDao.load(dialog.getId());
                dialog1.setSetReadMessageId(0L);
                dialogDao.update(dialog1);

                mFailDialogNum--;
                if (mFailDialogNum == 0) {
                    decreaseDBConnectionCount();
                    IMLog.debug(getTAG() + "dialogId = " + dialog1.getDialogId() + "; reset 设置已读失败的消息 Success !!!");
                    IMLog.info(getTAG(), "dialogId = " + dialog1.getDialogId() + "; reset 设置已读失败的消息 Success !!!");
                }
            } else {
                // A nonzero retcode leaves SetReadMessageId in place, so the dialog is retried by
                // a later run.
                mFailDialogNum--;
                if (mFailDialogNum == 0) {
                    decreaseDBConnectionCount();
                }
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest httpRequest, HttpCode httpCode, String msg) {
        HttpTagDispatch.HttpTag tag = httpRequest.getTag();
        Object object = httpRequest.getExtraInfo();
        if (HttpTagDispatch.HttpTag.IM_SET_MESSAGE_READ.equals(tag)) {
            Dialog2 dialog = (Dialog2) object;
            mFailDialogNum--;
            if (mFailDialogNum == 0) {
                decreaseDBConnectionCount();
            }
            IMLog.error(getTAG() + " onHttpRecvError : retCode = " + httpCode + "; msg = " + msg);
            IMLog.error(getTAG() + "dialogId = " + dialog.getDialogId() + "; reset 设置已读失败的消息 Failure !!!");
            IMLog.warn(getTAG(), "dialogId = " + dialog.getDialogId() + "; reset 设置已读失败的消息 Failure !!!");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest httpRequest) {
        // Cancellation counts as an error, so it also lowers the outstanding count.
        onHttpRecvError(httpRequest, HttpCode.SYSTEM_CANCELLED, "onNewHttpRecvCancelled");
    }
}
