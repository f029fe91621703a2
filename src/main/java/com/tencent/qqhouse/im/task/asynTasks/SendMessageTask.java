/*
 * Prepares an outgoing message locally and hands it to the network. When the chat is new, run
 * first creates a dialog: a group dialog, or a private dialog after inserting or refreshing the
 * peer User row. It then stores the message with send status 1 and a show-time flag, updates the
 * dialog preview, and posts a SUCCESS event with Source.Database, so the message can appear before
 * the server answers. Non-photo messages go straight to a queued SendMessageNetTask; photo
 * messages (type 5) are compressed and uploaded first, and only a successful upload queues that
 * task. The fields mDialog, mMessage and secret are set in run and read later by the upload
 * callback.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.DialogDao;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.MessageDao;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.database.UserDao;
import com.tencent.qqhouse.im.event.SendMessageResultEvent;
import com.tencent.qqhouse.im.event.enums.RetCode;
import com.tencent.qqhouse.im.event.enums.Source;
import com.tencent.qqhouse.im.model.IMJsonParser;
import com.tencent.qqhouse.im.model.data.JsonPhotoMessage;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.utils.IMUserUtils;
import com.tencent.qqhouse.image.ImageSaver;
import com.tencent.qqhouse.model.pojo.UploadImageData;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *   发消息的时候回调处理的事务：
 *  * 1.将消息入库，状态为发送中
 *  * 2.本地数据库处理成功后抛出事件
 *  * 3.网络发送消息
 * </pre>
 */
public class SendMessageTask extends AsynTask {

    /**
     * Peer secret for private chats, filled in run from the peer User row; group sends keep the
     * empty string and pass it on as it is.
     */
    private String secret = "";
    private Dialog2 mDialog;
    private Message2 mMessage;
    /**
     * mGroup is set only by the group constructor and mIMUserNet only by the user constructor; the
     * other constructors leave them null.
     */
    private Group2 mGroup;
    private User mCurUser;
    private IMUserNet mIMUserNet;
    private boolean mIsFirstTalk;
    private boolean mIsGroup;

    /**
     * Sending in an existing dialog: dialog type 1 marks a group, and any other type a private
     * chat.
     */
    public SendMessageTask(DatabaseManager.DatabaseConnection userDatabaseConnect, Dialog2 dialog, Message2 message, User user) {
        this.mDialog = dialog;
        this.mUserDatabaseConnect = userDatabaseConnect;
        this.mMessage = message;
        this.mCurUser = user;
        mIsFirstTalk = false;
        mIsGroup = dialog.getType() == 1;
        increaseDBConnectionCount();
    }


    /**
     * First message to a group that has no local dialog yet; run creates the dialog from the
     * group.
     */
    public SendMessageTask(DatabaseManager.DatabaseConnection userDatabaseConnect, Group2 group, Message2 message, User user) {
        this.mUserDatabaseConnect = userDatabaseConnect;
        this.mGroup = group;
        this.mMessage = message;
        this.mCurUser = user;
        mIsFirstTalk = true;
        mIsGroup = true;
        increaseDBConnectionCount();
    }

    /**
     * First message to a user given as a network record; run inserts or updates that user and
     * creates a type 2 dialog.
     */
    public SendMessageTask(DatabaseManager.DatabaseConnection userDatabaseConnect, IMUserNet imUserNet, Message2 message, User user) {
        this.mUserDatabaseConnect = userDatabaseConnect;
        this.mIMUserNet = imUserNet;
        this.mMessage = message;
        this.mCurUser = user;
        mIsFirstTalk = true;
        mIsGroup = false;
        increaseDBConnectionCount();
    }

    @Override
    public void run() {
        DaoSession daoSession = mUserDatabaseConnect.getDaoSession();
        if (mIsFirstTalk) {
            Dialog2 dialog = new Dialog2();
            if (mIsGroup) {
                dialog.setTitle(mGroup.getTitle());
                dialog.setType(1);
                dialog.setToId(mGroup.getId());
                dialog.setDialogId(mGroup.getGroupId());
            } else {
                UserDao userDao = daoSession.getUserDao();
                boolean finded = false;
                // Looks up the peer by server UserId, so a known user is updated in place and
                // keeps its local id instead of being inserted a second time.
                User user = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(mIMUserNet.getUserId())).unique();
                long id = 0;
                if (null != user) {
                    finded = true;
                    id = user.getId();
                } else {
                    user = new User();
                }
                user.setUserId(mIMUserNet.getUserId());
                user.setAvatar(mIMUserNet.getAvatar());
                user.setSecret(mIMUserNet.getSecret());
                user.setNickName(mIMUserNet.getNickName());
                user.setTel(mIMUserNet.getTel());
                user.setIsAgent(IMUserUtils.hasRcId(mIMUserNet));
                user.setIsOnline(IMUserUtils.isOnline(mIMUserNet));
                user.setStatus(mIMUserNet.getStatus());
                user.setIsBlack(IMUserUtils.isBlacklisted(mIMUserNet));
                if (finded) {
                    userDao.update(user);
                } else {
                    // insert returns the new row key, which becomes the dialog's toId.
                    id = userDao.insert(user);
                }
                dialog.setAvatar(user.getAvatar());
                dialog.setTitle(user.getNickName());
                dialog.setToId(id);
                dialog.setType(2);
            }
            dialog.setContent(mMessage.getContent());
            // A new dialog starts with no unread messages and label time 0; the label time is
            // replaced below, because a first talk always shows a time label.
            dialog.setUnReadCount(0L);
            dialog.setLastShowtimeLabelTime(0L);
            dialog.setSetReadMessageId(0L);
            DialogDao dialogDao = daoSession.getDialogDao();
            // Reloading by the inserted key returns the stored entity, which the later setMessage
            // and update calls work on.
            mDialog = dialogDao.load(dialogDao.insert(dialog));
        }

        // Private chats need the peer's secret for the send request; it is read from the User row
        // that the dialog's toId points to.
        if (!mIsGroup) {
            UserDao userDao = daoSession.getUserDao();
            User toUser = userDao.load(mDialog.getToId());
            secret = toUser.getSecret();
        }

        // Timestamps are in seconds. Example: a last label at 1000 and now at 1700 give a gap of
        // 700 > 600, so this message shows a label and becomes the new label time; at 1500 the gap
        // of 500 shows none.
        long nowTimestamp = System.currentTimeMillis() / 1000;
        // 距上次显示时间标签超过 600 秒时再次显示
        if (mIsFirstTalk) {
            mMessage.setShowtime(true);
            mDialog.setLastShowtimeLabelTime(nowTimestamp);
        } else if (nowTimestamp - mDialog.getLastShowtimeLabelTime() > 600L) {
            mMessage.setShowtime(true);
            mDialog.setLastShowtimeLabelTime(nowTimestamp);
        } else {
            mMessage.setShowtime(false);
        }
        mMessage.setIsSelf(true);
        // Status 1 means sending; SendMessageNetTask later sets 2 on success, and 3 is set on
        // failure.
        mMessage.setSendStatus(1);
        mMessage.setUser(mCurUser);
        mMessage.setDialog(mDialog);
        mMessage.setIsRead(true);
        mMessage.setTimestamp(nowTimestamp);
        MessageDao messageDao = daoSession.getMessageDao();
        long id = messageDao.insert(mMessage);
        // Reloaded by its new key, so mMessage is the stored entity that the later tasks update
        // and delete by id.
        mMessage = messageDao.load(id);
        mDialog.setMessage(mMessage);
        mDialog.setContent(mMessage.getContent());
        mDialog.setTimestamp(mMessage.getTimestamp());
        if (mIsGroup) {
            if (TextUtils.isEmpty(mDialog.getDialogId())) {
                mDialog.setDialogId(mGroup.getGroupId());
            }
        }
        DialogDao dialogDao = daoSession.getDialogDao();
        dialogDao.update(mDialog);
        // This event fires before any network call, from Source.Database, so listeners can show
        // the pending message at once; the network result follows as a second event.
        SendMessageResultEvent event = new SendMessageResultEvent(RetCode.SUCCESS, Source.Database, mMessage, mDialog, mIsFirstTalk, false);
        event.setAccountId(mUserDatabaseConnect.getName());
        EventBus.getDefault().post(event);

        // Type 5 photo messages need their image uploaded before the message itself is sent.
        if (mMessage.getMsgType() == 5) {
            final MessageDao messageDaoF = messageDao;
            JsonPhotoMessage photoMessage = IMJsonParser.parseJson(mMessage.getContent(), JsonPhotoMessage.class);
            final String imageUrl = photoMessage.getLocalImage().getUrl();
            String compressImagePath = "";
            try {
                compressImagePath = ImageSaver.compressImage(imageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If compression throws or yields no path, the uncompressed local image is uploaded
            // instead.
            if (TextUtils.isEmpty(compressImagePath)) {
                compressImagePath = imageUrl;
            }
            postPhoto(compressImagePath, messageDaoF, photoMessage, mMessage);
        } else {
            // The net task is built, and so calls increaseDBConnectionCount, before this task
            // calls decreaseDBConnectionCount.
            ImManager.getInstance().getMessageTaskManager().addTaskSingle(new SendMessageNetTask(mUserDatabaseConnect, secret, mDialog, mMessage, mIsFirstTalk));
            decreaseDBConnectionCount();
        }
    }

    @Override
    protected String getTAG() {
        return "SendMessageTask";
    }

    /**
     * Uploads the image and, on success, writes the server resource id into the message JSON
     * before queuing the network send. On failure the message is marked status 3 and a FAILURE
     * event is posted. In both cases this task's connection count is lowered inside the callback,
     * not in run.
     */
    private void postPhoto(String compressImagePath, final MessageDao messageDaoF, final JsonPhotoMessage photoMessageF, final Message2 messageF) {
        HttpRequest request = HouseRequestBuilder.buildPostPhotoRequest(compressImagePath, messageF);
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onHttpRecvOK(HttpRequest request, Object data) {
                UploadImageData imageData = (UploadImageData) data;
                // A non-zero code in the upload reply is handled as a server error and carries the
                // reply's message.
                if (imageData.getCode() != 0) {
                    onHttpRecvError(request, HttpCode.ERROR_SERVER_ERROR, imageData.getMsg());
                    return;
                }
                LogUtils.logWarn(getTAG(), "图片发送成功...");
                photoMessageF.setImageResourceId(imageData.getData().getResourceid());
                messageF.setContent(new Gson().toJson(photoMessageF));
                messageDaoF.update(messageF);
                // secret and mDialog are the values run left in the task fields.
                ImManager.getInstance().getMessageTaskManager().addTaskSingle(new SendMessageNetTask(mUserDatabaseConnect, secret, mDialog, messageF, mIsFirstTalk));
                decreaseDBConnectionCount();
            }

            @Override
            public void onHttpRecvError(HttpRequest request, HttpCode code, String msg) {
                LogUtils.logWarn(getTAG(), "图片发送失败...");
                messageF.setSendStatus(3);
                messageDaoF.update(messageF);
                SendMessageResultEvent errorEvent = new SendMessageResultEvent(RetCode.FAILURE, Source.Network, messageF, mDialog, mIsFirstTalk, false);
                errorEvent.setAccountId(mUserDatabaseConnect.getName());
                EventBus.getDefault().post(errorEvent);
                decreaseDBConnectionCount();
            }

            @Override
            public void onHttpRecvCancelled(HttpRequest request) {
                onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "system cancel");
            }
        };
        RequestSender.send(request, httpCallback, false, false);
    }

}
