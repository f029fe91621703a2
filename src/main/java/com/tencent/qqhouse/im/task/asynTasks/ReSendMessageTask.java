/*
 * Retries every stored message whose send status is 3 (failed) and that is flagged as read, for
 * the account bound to the database connection. run groups those messages by dialog, marks each as
 * sending (1), announces it on the EventBus, and then either uploads a photo first or sends the
 * message directly. The HTTP callbacks on this same object finish the work: they write status 2 on
 * success or 3 on failure, or they delete the message for the refusals the server reports. The
 * database connection count is raised once per message in run and lowered as each request ends, so
 * the connection stays in use until every retry is done.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import android.text.TextUtils;
import android.util.LongSparseArray;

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
import com.tencent.qqhouse.image.ImageSaver;
import com.tencent.qqhouse.model.pojo.UploadImageData;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.impl.OkHttpManager;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 处理用户重发所有Dialog中的发送失败的消息.
 */
public class ReSendMessageTask extends AsynTask implements HttpCallback {

    /**
     * Failed messages grouped by their dialog id, one FIFO queue per dialog; run fills it and then
     * drains it one dialog at a time, removing a dialog's entry once its queue has been polled
     * empty.
     */
    private LongSparseArray<Queue<Message2>> mFailMessageQueueMap;

    public ReSendMessageTask(DatabaseManager.DatabaseConnection databaseConnection) {
        mFailMessageQueueMap = new LongSparseArray<Queue<Message2>>();
        this.mUserDatabaseConnect = databaseConnection;
    }


    @Override
    public void run() {
        DaoSession daoSession = mUserDatabaseConnect.getDaoSession();
        MessageDao messageDao = daoSession.getMessageDao();
        // Status 3 is the failed-send state this task retries (status 1 is set below for sending
        // and 2 on success); only messages with IsRead true are picked up.
        List<Message2> failSendMessages = messageDao.queryBuilder().where(MessageDao.Properties.SendStatus.eq(Integer.valueOf(3)),
                MessageDao.Properties.IsRead.eq(Boolean.TRUE)).list();
        int failMessageSize = failSendMessages.size();
        if (failMessageSize == 0) {
            IMLog.debug(getTAG() + " 所有Dialog中没有发送失败的消息");
            return;
        } else {
            // One connection reference per message: each is released later when its request ends,
            // by the onEnd callback in sendMessageNet or, for a failed photo upload, in
            // onHttpRecvError. With no failed messages nothing is raised, so the early return
            // leaves the count untouched.
            increaseDBConnectionCount(failMessageSize);
            IMLog.debug(getTAG() + " 重发所有Dialog中发送失败的消息");
        }

        // 将所有发送失败的消息分Dialog存进对应的Dialog Queue中
        for (Message2 message : failSendMessages) {
            long dialogId = message.getDialogId();
            // Creates the dialog's queue on first sight, so three failed messages in dialogs 7, 7
            // and 9 give two queues holding two and one messages, each in query order.
            if (mFailMessageQueueMap.get(dialogId) == null) {
                Queue<Message2> messageQueue = new ConcurrentLinkedQueue<Message2>();
                mFailMessageQueueMap.put(dialogId, messageQueue);
            }
            mFailMessageQueueMap.get(dialogId).offer(message);
        }
        // Always takes the entry at index 0; once that queue is empty it is removed, so the next
        // dialog moves into index 0, and the loop ends when no dialogs remain.
        while (mFailMessageQueueMap.size() > 0) {
            // 依次发送Dialog中发送失败的消息
            Queue<Message2> messageQueue = mFailMessageQueueMap.valueAt(0);
            while(!messageQueue.isEmpty()) {
                Message2 message = messageQueue.poll();
                Dialog2 dialog = message.getDialog();

                // 先将消息状态置为发送中并保存, 再通知界面.
                message.setSendStatus(1);
                messageDao.update(message);
                // If this message is the one the dialog shows as its latest, the dialog's cached
                // copy gets the same sending status so the posted event carries a consistent
                // dialog.
                if (dialog.getMessage().getId().equals(message.getId())) {
                    dialog.getMessage().setSendStatus(1);
                }
                String accountId = mUserDatabaseConnect.getName();
                // Posted with Source.Database and RetCode.SUCCESS to report the local switch to
                // sending before any network request starts.
                SendMessageResultEvent event = new SendMessageResultEvent(RetCode.SUCCESS, Source.Database, message, dialog, false, true);
                event.setAccountId(accountId);
                EventBus.getDefault().post(event);

                // 类型为2的Dialog需带上对方用户的密钥
                String secret = "";
                // For type 2 dialogs the secret comes from the other user's row, loaded by the
                // dialog's toId; other types send an empty secret.
                if (dialog.getType() == 2) {
                    UserDao userDao = daoSession.getUserDao();
                    User user = userDao.load(dialog.getToId());
                    secret = user.getSecret();
                }
                // Removal happens once the last message of this dialog has been polled; the inner
                // loop still ends normally because it holds its own reference to the queue.
                if (messageQueue.isEmpty()) {
                    mFailMessageQueueMap.removeAt(0);
                }

                boolean isPhotoResource = false;
                String localImagePath = "";
                if (message.getMsgType() == 5) {
                    JsonPhotoMessage photoMessage = IMJsonParser.parseJson(message.getContent(), JsonPhotoMessage.class);
                    // A photo message needs an upload exactly when it has no image resource id
                    // yet; messages of other types never take the upload branch.
                    isPhotoResource = TextUtils.isEmpty(photoMessage.getImageResourceId());
                    // 图片消息第一次发送的时候没有资源id, 需先上传图片.
                    localImagePath = photoMessage.getLocalImage().getUrl();
                }
                if (isPhotoResource) {
                    String filePath = "";
                    try {
                        // Compression failures are swallowed and an empty result falls back to the
                        // original local path, so the upload still happens with the uncompressed
                        // file.
                        filePath = ImageSaver.compressImage(localImagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(filePath)) {
                        filePath = localImagePath;
                    }
                    HttpRequest postPhotoRequest = HouseRequestBuilder.buildPostPhotoRequest(filePath, message);
                    // The upload answer arrives in onHttpRecvOK with tag POST_PHOTO, which stores
                    // the resource id and then calls sendMessageNet for the actual send.
                    RequestSender.send(postPhotoRequest, this, false, false);
                } else {
                    sendMessageNet(dialog, secret, message);
                }
            }
        }
    }


    /**
     * Builds the IM send request from the dialog's server id, the secret, the message and both
     * type codes, and runs it on the calling thread with this object as the result callback. The
     * extra callback only releases one connection reference in onEnd, balancing the per-message
     * increase made in run.
     */
    private void sendMessageNet(Dialog2 dialog, String secret, Message2 message) {
        HttpRequest sendMessage = HouseRequestBuilder.buildImSendMessageRequest(dialog.getDialogId(),
                secret, message, dialog.getType(), message.getMsgType());
        OkHttpManager.startOKHttpRequestInCurrentThread(sendMessage, this, new com.tencent.qqhouse.network.business.HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(float progress, long total, long current) {

            }

            @Override
            public Object parseResponse(com.tencent.qqhouse.network.base.HttpRequest request, Response response) {
                return null;
            }

            @Override
            public void onEnd() {
                decreaseDBConnectionCount();
            }
        });
    }

    @Override
    protected String getTAG() {
        return "ReSendMessageTask";
    }



    @Override
    public void onHttpRecvOK(HttpRequest httpRequest, Object response) {
        // The request's extra info is the Message2 it was built for, which is how each response
        // finds its message.
        HttpTagDispatch.HttpTag tag = httpRequest.getTag();
        Message2 message = (Message2) httpRequest.getExtraInfo();
        if (HttpTagDispatch.HttpTag.IM_SEND_MESSAGE.equals(tag)) {
            // 发送消息
            IMSendMessage resultMessage = (IMSendMessage) response;
            IMSendMessage.InnerData innerData = resultMessage.getData();
            // A response without data is treated like a network error, so the message is stored as
            // failed again.
            if (innerData == null) {
                onHttpRecvError(httpRequest, HttpCode.ERROR_NET_ACCESS, resultMessage.getRetmsg());
                return;
            }

            DaoSession daoSession = mUserDatabaseConnect.getDaoSession();
            DialogDao dialogDao = daoSession.getDialogDao();
            MessageDao messageDao = daoSession.getMessageDao();
            UserDao userDao = daoSession.getUserDao();

            Dialog2 dialog = message.getDialog();

            try {
                message.delete();
                dialog.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the sent message is the dialog's latest one, the dialog summary (content,
            // timestamp, message link) is refreshed from it and saved.
            if (dialog.getMessage().getId().equals(message.getId())) {
                dialog.setMessage(message);
                dialog.setContent(message.getContent());
                dialog.setTimestamp(message.getTimestamp());
                dialogDao.update(dialog);
            }

            int retcode = resultMessage.getRetcode();

            // Server result codes: 0 stores the server's message id and timestamp with status 2;
            // 302, 303, 403, 404, 405 and 406 delete the local message and post the matching
            // RetCode; 401 goes to the cookie time-out handling; anything else is handled as a
            // failure through onHttpRecvError.
            switch (retcode) {
                case 0: {
                    // The flag is taken before the timestamp is overwritten. It is 1 when this
                    // message's local timestamp equals the dialog's last time-label time, so that
                    // label can follow the message to its server timestamp. For example, a local
                    // time of 1000 equal to a label time of 1000, with a server time of 1005,
                    // moves the label to 1005.
                    int timestamp = message.getTimestamp().equals(dialog.getLastShowtimeLabelTime()) ? 1 : 0;
                    message.setMessageId(innerData.getMessageid());
                    message.setTimestamp(Long.valueOf(innerData.getTimestamp()));
                    message.setSendStatus(2);
                    messageDao.update(message);
                    // The dialog is written only if something changed: a dialog that had no server
                    // id yet takes the one returned, and a moved time label is saved.
                    if (TextUtils.isEmpty(dialog.getDialogId()) || timestamp == 1) {
                        if (TextUtils.isEmpty(dialog.getDialogId())) {
                            dialog.setDialogId(innerData.getDialogid());
                        }
                        if (timestamp == 1) {
                            dialog.setLastShowtimeLabelTime(message.getTimestamp());
                        }
                        dialogDao.update(dialog);
                    }
                    String accountId = mUserDatabaseConnect.getName();
                    SendMessageResultEvent sendMessageResultEvent =
                            new SendMessageResultEvent(RetCode.SUCCESS, Source.Network, message, dialog, false, true);
                    sendMessageResultEvent.setAccountId(accountId);
                    EventBus.getDefault().post(sendMessageResultEvent);
                    break;
                }
                case 302: {
                    // Here the affected user is the message's own user; status 0 is switched to 1
                    // before user info is pushed, and a null user is skipped.
                    User user = message.getUser();
                    if (user != null && user.getStatus() == 0) {
                        user.setStatus(1);
                        userDao.update(user);
                    }
                    ImManager.getInstance().pushUserInfo();
                    deleteMessage(message, dialog, dialogDao, messageDao);
                    SendMessageResultEvent event = new SendMessageResultEvent(RetCode.USER_YOU_FORBIDDEN, Source.Network, message, dialog, false, true);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                }
                case 303: {
                    deleteMessage(message, dialog, dialogDao, messageDao);
                    SendMessageResultEvent event = new SendMessageResultEvent(RetCode.HAS_DIRTY_WORD, Source.Network, message, dialog, false, true);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                }
                case 401:
                    handleCookieTimeOut();
                    break;
                case 403: {
                    // Unlike 302, the user marked here is the other side of the dialog, loaded by
                    // toId.
                    User user = userDao.load(dialog.getToId());
                    if (user != null && user.getStatus() == 0) {
                        user.setStatus(1);
                        userDao.update(user);
                    }
                    deleteMessage(message, dialog, dialogDao, messageDao);
                    SendMessageResultEvent event = new SendMessageResultEvent(RetCode.USER_IT_FORBIDDEN, Source.Network, message, dialog, false, true);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                }
                case 404: {
                    deleteMessage(message, dialog, dialogDao, messageDao);
                    SendMessageResultEvent event = new SendMessageResultEvent(RetCode.YOU_BLACK_BY_IT, Source.Network, message, dialog, false, true);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                }
                case 405: {
                    deleteMessage(message, dialog, dialogDao, messageDao);
                    SendMessageResultEvent event = new SendMessageResultEvent(RetCode.IT_BLACK_BY_YOU, Source.Network, message, dialog, false, true);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                }
                case 406: {
                    deleteMessage(message, dialog, dialogDao, messageDao);
                    SendMessageResultEvent event = new SendMessageResultEvent(RetCode.SEND_IN_QUIT_GROUP, Source.Network, message, dialog, false, true);
                    event.setAccountId(mUserDatabaseConnect.getName());
                    EventBus.getDefault().post(event);
                    break;
                }
                default:
                    onHttpRecvError(httpRequest, HttpCode.ERROR_NET_ACCESS, resultMessage.getRetmsg());
                    break;
            }
        } else if (HttpTagDispatch.HttpTag.POST_PHOTO.equals(tag)) {

            DaoSession daoSession = mUserDatabaseConnect.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();

            UploadImageData resultMessage = (UploadImageData) response;
            // A nonzero upload code is handled as a server error, which marks the message failed
            // and releases its connection reference.
            if (resultMessage.getCode() != 0) {
                onHttpRecvError(httpRequest, HttpCode.ERROR_SERVER_ERROR, resultMessage.getMsg());
                return;
            }

            LogUtils.logWarn(getTAG(), "图片发送成功...");
            // The resource id is written into the photo JSON and saved before sending, so a later
            // retry that finds the id skips the upload.
            JsonPhotoMessage photoMessage = IMJsonParser.parseJson(message.getContent(), JsonPhotoMessage.class);
            photoMessage.setImageResourceId(resultMessage.getData().getResourceid());
            String content = new Gson().toJson(photoMessage);
            message.setContent(content);
            messageDao.update(message);

            Dialog2 dialog = message.getDialog();
            // 类型为2的Dialog需带上对方用户的密钥
            String secret = "";
            if (dialog.getType() == 2) {
                UserDao userDao = daoSession.getUserDao();
                User user = userDao.load(dialog.getToId());
                secret = user.getSecret();
            }
            // From here the send follows the same path as a message that needs no upload, and its
            // onEnd releases this message's connection reference.
            sendMessageNet(dialog, secret, message);
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest httpRequest, HttpCode httpCode, String msg) {
        HttpTagDispatch.HttpTag tag = httpRequest.getTag();
        Object object = httpRequest.getExtraInfo();
        // Both request kinds end the same way: the message goes back to status 3, the dialog
        // summary is refreshed if this was its latest message, and a FAILURE event is posted.
        if (HttpTagDispatch.HttpTag.IM_SEND_MESSAGE.equals(tag) ||
                HttpTagDispatch.HttpTag.POST_PHOTO.equals(tag)) {
            DaoSession daoSession = mUserDatabaseConnect.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            DialogDao dialogDao = daoSession.getDialogDao();

            Message2 message = (Message2) object;
            Dialog2 dialog = message.getDialog();

            try {
                message.delete();
                dialog.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            message.setSendStatus(3);
            messageDao.update(message);
            if (dialog.getMessage().getId().equals(message.getId())) {
                dialog.setMessage(message);
                dialog.setContent(message.getContent());
                dialog.setTimestamp(message.getTimestamp());
                dialogDao.update(dialog);
            }
            String accountId = mUserDatabaseConnect.getName();
            SendMessageResultEvent event = new SendMessageResultEvent(RetCode.FAILURE, Source.Network, message, dialog, false, true);
            event.setAccountId(accountId);
            EventBus.getDefault().post(event);

            // Only the upload path releases the connection reference here; a send request's
            // reference belongs to the onEnd callback set in sendMessageNet.
            if (HttpTagDispatch.HttpTag.POST_PHOTO.equals(tag)) {
                LogUtils.logWarn(getTAG(), "图片发送失败...");
                decreaseDBConnectionCount();
            }

            IMLog.error(getTAG() + " onHttpRecvError : retCode = " + httpCode + "; msg = " + msg);
            IMLog.error(getTAG() + "重新发送dialogId = " + dialog.getDialogId() + "; message pk = " + message.getId() + " 的消息失败!!!");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest httpRequest) {
        // Cancellation is treated as a failure with code SYSTEM_CANCELLED.
        onHttpRecvError(httpRequest, HttpCode.SYSTEM_CANCELLED, "onNewHttpRecvCancelled");
    }

    /**
     * Deletes the message row, then finds the newest remaining message of the dialog by timestamp
     * and makes it the dialog's content, timestamp and message. If the dialog has no messages
     * left, or its row can no longer be loaded, the dialog is left unchanged.
     */
    private void deleteMessage(Message2 message, Dialog2 dialog, DialogDao dialogDao, MessageDao messageDao) {
        messageDao.delete(message);
        // 删除后以Dialog中最新的一条消息更新Dialog
        Message2 lastMessage = messageDao.queryBuilder()
                .where(MessageDao.Properties.DialogId.eq(dialog.getId()))
                .orderDesc(MessageDao.Properties.Timestamp).limit(1).unique();
        if (lastMessage != null) {
            Dialog2 dialog2 = dialogDao.load(dialog.getId());
            if (dialog2 != null) {
                dialog.setContent(lastMessage.getContent());
                dialog.setTimestamp(lastMessage.getTimestamp());
                dialog.setMessage(lastMessage);
                dialogDao.update(dialog);
            }
        }

    }
}
