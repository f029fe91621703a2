/*
 * Sends one message that is already stored locally to the server, then brings the local database
 * in line with the reply. SendMessageTask builds this task after saving the message with send
 * status 1, and run issues the request with this object as its callback. A success reply stamps
 * the message with the server id and timestamp and marks it sent (status 2). Rejections such as
 * blacklisting, muting or dirty words remove the message and roll the dialog preview back to its
 * newest remaining message, while empty replies, unknown codes, errors and cancellation mark the
 * message failed (status 3). Every finished outcome except cookie expiry posts a
 * SendMessageResultEvent tagged with the account name, and each lowers the connection count that
 * the constructor raised.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.DialogDao;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.MessageDao;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.database.UserDao;
import com.tencent.qqhouse.im.event.SendMessageResultEvent;
import com.tencent.qqhouse.im.event.enums.RetCode;
import com.tencent.qqhouse.im.event.enums.Source;
import com.tencent.qqhouse.im.model.IMJsonParser;
import com.tencent.qqhouse.im.model.data.JsonPhotoMessage;
import com.tencent.qqhouse.im.model.net.IMSendMessage;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.impl.OkHttpManager;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     对消息进行网络发送
 *     * 1.网络发送失败，消息入库，消息状态为发送失败
 *     * 2.网络发送成功，服务器返回消息ID，然后入库
 *     * 3.消息入库成功后抛出事件
 * </pre>
 */
class SendMessageNetTask extends AsynTask implements HttpCallback {
    /**
     * Peer secret handed over by SendMessageTask; it is an empty string for group dialogs and is
     * only forwarded to the request builder.
     */
    private String mSecret;
    private Dialog2 mDialog;
    private Message2 mMessage;
    /**
     * True when the sending task created the dialog for this message; it is only echoed back in
     * each result event.
     */
    private boolean mIsFirstTalk;

    SendMessageNetTask(DatabaseManager.DatabaseConnection userDatabaseConnect,
                       String secret,
                       Dialog2 dialog,
                       Message2 message,
                       boolean isFirstTalk) {
        this.mUserDatabaseConnect = userDatabaseConnect;
        this.mDialog = dialog;
        this.mMessage = message;
        this.mSecret = secret;
        this.mIsFirstTalk = isFirstTalk;
        // Raises the connection count for the life of the task; every finishing callback path
        // lowers it again, so any new exit path must do the same.
        increaseDBConnectionCount();
    }

    @Override
    public void run() {
        int dialogType = mDialog.getType();
        int messageType = mMessage.getMsgType();
        String dialogId = mDialog.getDialogId();
        HttpRequest request = HouseRequestBuilder.buildImSendMessageRequest(dialogId, mSecret, mMessage, dialogType, messageType);
        // The reply is handled by this object's HttpCallback methods below.
        OkHttpManager.startOKHttpRequestInCurrentThread(request, this);
    }

    @Override
    protected String getTAG() {
        return "SendMessageNetTask";
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.IM_SEND_MESSAGE.equals(tag)) {
            IMSendMessage res = (IMSendMessage) data;
            IMSendMessage.InnerData info = res.getData();
            // A reply without a data block is treated like a network failure. Returning here
            // matters because onHttpRecvError already lowers the connection count, and falling
            // through would lower it a second time at the end.
            if (info == null) {
                onHttpRecvError(request, HttpCode.ERROR_NET_ACCESS, res.getRetmsg());
                return;
            }
            try {
                mMessage.delete();
                mDialog.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DaoSession session = mUserDatabaseConnect.getDaoSession();
            DialogDao dialogDao = session.getDialogDao();
            MessageDao messageDao = session.getMessageDao();
            UserDao userDao = session.getUserDao();
            SendMessageResultEvent event;
            int retCode = res.getRetcode();
            // Server return codes map to RetCode values for listeners; every rejection except 401
            // removes the pending message through deleteMessage, so it does not stay in the list
            // as unsent.
            switch (retCode) {
                case 404:
                    // 被对方拉黑名单
                    deleteMessage(dialogDao, messageDao);
                    event = new SendMessageResultEvent(RetCode.YOU_BLACK_BY_IT, Source.Network, mMessage, mDialog, mIsFirstTalk, false);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                case 405:
                    // 把对方拉入黑名单
                    deleteMessage(dialogDao, messageDao);
                    event = new SendMessageResultEvent(RetCode.IT_BLACK_BY_YOU, Source.Network, mMessage, mDialog, mIsFirstTalk, false);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                case 406:
                    // 状态错误  发送的群聊是退出或者解散
                    deleteMessage(dialogDao, messageDao);
                    event = new SendMessageResultEvent(RetCode.SEND_IN_QUIT_GROUP, Source.Network, mMessage, mDialog, mIsFirstTalk, false);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                // Cookie expiry leaves the stored message as it is and posts no result event; only
                // handleCookieTimeOut runs before the count is lowered.
                case 401:
                    // cookie 过期
                    handleCookieTimeOut();
                    break;
                case 302:
                    // 自己被禁言
                    User user = mMessage.getUser();
                    if (user != null) {
                        if (user.getStatus() == 0) {
                            user.setStatus(1);
                            userDao.update(user);
                        }
                    }
                    ImManager.getInstance().pushUserInfo();
                    deleteMessage(dialogDao, messageDao);
                    event = new SendMessageResultEvent(RetCode.USER_YOU_FORBIDDEN, Source.Network, mMessage, mDialog, mIsFirstTalk, false);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                case 403:
                    // 对方被禁言
                    User activeUser = userDao.load(mDialog.getToId());
                    if (activeUser != null) {
                        if (activeUser.getStatus() == 0) {
                            activeUser.setStatus(1);
                            userDao.update(activeUser);
                        }
                    }
                    deleteMessage(dialogDao, messageDao);
                    event = new SendMessageResultEvent(RetCode.USER_IT_FORBIDDEN, Source.Network, mMessage, mDialog, mIsFirstTalk, false);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                case 303:
                    // 脏字
                    deleteMessage(dialogDao, messageDao);
                    event = new SendMessageResultEvent(RetCode.HAS_DIRTY_WORD, Source.Network, mMessage, mDialog, mIsFirstTalk, false);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                case 0:
                    // 发送成功
                    if (mDialog.getLastMessageId().equals(mMessage.getId())) {
                        mDialog.setTimestamp(mMessage.getTimestamp());
                    }
                    // 这条消息是否带有会话的时间标签
                    boolean updateShowtime = mMessage.getTimestamp().equals(mDialog.getLastShowtimeLabelTime());
                    mMessage.setMessageId(info.getMessageid());
                    mMessage.setTimestamp(info.getTimestamp());
                    // Status 2 marks the message as sent; SendMessageTask stores 1 while sending,
                    // and the failure path stores 3.
                    mMessage.setSendStatus(2);
                    // Type 5 is the photo type: the server's photo data is merged into the stored
                    // JSON, so the content keeps both the local image and the network response.
                    if (mMessage.getMsgType() == 5) {
                        JsonPhotoMessage.NetJsonPhotoMessage content = info.getContent();
                        if (content != null) {
                            JsonPhotoMessage photoMessage = IMJsonParser.parseJson(mMessage.getContent(), JsonPhotoMessage.class);
                            photoMessage.setNetResponse(content);
                            mMessage.setContent(new Gson().toJson(photoMessage));
                        }
                    }
                    messageDao.update(mMessage);
                    // The dialog row is written only when something changed; a private dialog
                    // created for a first talk has no server dialog id yet and takes the one from
                    // the reply.
                    if (TextUtils.isEmpty(mDialog.getDialogId()) || updateShowtime) {
                        if (TextUtils.isEmpty(mDialog.getDialogId())) {
                            mDialog.setDialogId(info.getDialogid());
                        }
                        if (updateShowtime) {
                            mDialog.setLastShowtimeLabelTime(mMessage.getTimestamp());
                        }
                        dialogDao.update(mDialog);
                    }
                    IMLog.debug("消息发送成功,并入库...");
                    event = new SendMessageResultEvent(RetCode.SUCCESS, Source.Network, mMessage, mDialog, mIsFirstTalk, false);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                default:
                    onHttpRecvError(request, HttpCode.ERROR_NET_ACCESS, res.getRetmsg());
                    return;
            }
            // Reached by every switch branch that breaks, so each handled reply lowers the
            // connection count once.
            decreaseDBConnectionCount();
        }
    }

    /**
     * Removes the pending message by its local primary key, then finds the newest remaining
     * message of the same dialog by timestamp and makes it the dialog's preview content, timestamp
     * and message link. If the dialog has no messages left, the dialog row is left unchanged.
     */
    private void deleteMessage(DialogDao dialogDao, MessageDao messageDao) {
        // 删除数据库里刚入库的这条消息，
        messageDao.deleteByKey(mMessage.getId().longValue());
        // 需要修改会话数据库信息
        Message2 lastMessage2 = messageDao.queryBuilder().where(MessageDao.Properties.DialogId.eq(mDialog.getId()))
                .orderDesc(MessageDao.Properties.Timestamp).limit(1).unique();
        if (lastMessage2 != null) {
            mDialog.setContent(lastMessage2.getContent());
            mDialog.setTimestamp(lastMessage2.getTimestamp());
            mDialog.setMessage(lastMessage2);
            dialogDao.update(mDialog);
        }
    }

    /**
     * Failure path for network errors, cancellation, empty replies and unknown return codes. The
     * message stays stored with status 3 so it shows as failed, a FAILURE event is posted, and the
     * connection count is lowered.
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode code, String msg) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.IM_SEND_MESSAGE.equals(tag)) {
            try {
                mMessage.delete();
                mDialog.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MessageDao messageDao = mUserDatabaseConnect.getDaoSession().getMessageDao();
            mMessage.setSendStatus(3);
            messageDao.update(mMessage);
            IMLog.error(getTAG() + " onHttpRecvError : retCode = " + code + "; msg = " + msg);
            IMLog.error("发送消息失败");
            SendMessageResultEvent event;
            event = new SendMessageResultEvent(RetCode.FAILURE, Source.Network, mMessage, mDialog, mIsFirstTalk, false);
            event.setAccountId(mUserDatabaseConnect.getName());
            EventBus.getDefault().post(event);
            decreaseDBConnectionCount();
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // Cancellation is reported as a failure with SYSTEM_CANCELLED and an empty message.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }
}
