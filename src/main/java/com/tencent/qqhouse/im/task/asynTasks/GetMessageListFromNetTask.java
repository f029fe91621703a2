/*
 * Pulls the signed-in user's new IM messages from the server page by page and merges each page
 * into the local database, starting after the message id stored for that user. run() sends the
 * first request with this task as callback. onHttpRecvOK upserts groups and users, then messages
 * and their dialogs, inside one transaction; while the server reports more pages it requests the
 * next one after the highest id seen. The same instance carries state across pages: the touched
 * dialog ids, the mentioned group ids and the previous page's highest id. On the final page it
 * stores the new last id, posts one event listing the updated dialogs and caches the mention ids;
 * the ending paths call afterNetworkHandle to release the connection count taken in the
 * constructor.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import android.text.TextUtils;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.DialogDao;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.GroupDao;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.MessageDao;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.database.UserDao;
import com.tencent.qqhouse.im.event.ItemsAndIdsEvent;
import com.tencent.qqhouse.im.manager.AtYouGroupIdsManager;
import com.tencent.qqhouse.im.model.IMModelConverter;
import com.tencent.qqhouse.im.model.net.IMGroupNet;
import com.tencent.qqhouse.im.model.net.IMMessageList;
import com.tencent.qqhouse.im.model.net.IMMessageNet;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.model.ui.IMItem;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;
import com.tencent.qqhouse.im.utils.AtUserUtils;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.network.impl.OkHttpManager;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取消息专用
 */
public class GetMessageListFromNetTask extends AsynTask implements HttpCallback {
    /**
     * Shared by all instances: set when a pull starts from id "0", so a second task started
     * meanwhile returns at once; afterNetworkHandle clears it.
     */
    private static boolean isInit = false;
    /**
     * Dialog ids whose preview row was updated, gathered over all pages of this pull without
     * duplicates and posted once at the end.
     */
    private List<String> dialogIds = new ArrayList<String>();
    /**
     * Ids of group dialogs whose message content mentions the current user, gathered over all
     * pages and handed to the mention cache on the final page.
     */
    private Set<String> mAtYouGroupIds = new HashSet<String>();
    /**
     * Highest message id of the previous page of this pull, "0" before any page.
     */
    private String mPullLastId = "0";

    /**
     * Takes one count on the database connection; run's early return or afterNetworkHandle gives
     * it back.
     */
    public GetMessageListFromNetTask(DatabaseManager.DatabaseConnection mDbConnect) {
        this.mUserDatabaseConnect = mDbConnect;
        increaseDBConnectionCount();
    }

    @Override
    public void run() {
        // Id of the newest message already stored for this user; "0" means nothing has been pulled
        // yet.
        String lastId = ImPrefsStore.getLastIdByUsername(IMService.ImSession.userId);
        // The guard covers only the initial pull, since isInit is set only on this path.
        if (lastId.equals("0")) {
            if (isInit) {
                //仅仅第一次加载，防止重复线程，开启多次请求
                LogUtils.logDebug(getTAG(), "正在初始化拉取消息 last message id = " + lastId);
                // Balances the count taken in the constructor because no request will follow.
                decreaseDBConnectionCount();
                return;
            } else {
                LogUtils.logDebug(getTAG(), "初始化拉取消息 last message id = " + lastId);
                isInit = true;
            }
        }
        HttpRequest request = HouseRequestBuilder.buildImGetMessageListRequest(lastId);
        // This task is the callback, so the response arrives in onHttpRecvOK or onHttpRecvError of
        // this same instance.
        OkHttpManager.startOKHttpRequestInCurrentThread(request, this);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        HttpTag httpTag = request.getTag();
        // Responses with any other tag are treated as a data error and end the pull.
        if (HttpTag.IM_GET_MESSAGE_LIST.equals(httpTag)) {         // 后台拉取未读消息
            IMLog.info(getTAG(), "接收到后台消息接口返回");
            IMMessageList messageList = (IMMessageList) result;
            // validate turns away a page that is empty yet claims more; with no messages the
            // page's highest id would come back as "0", and the next request would start over from
            // the beginning.
            if (messageList != null && messageList.getRetcode() == 0 && validate(messageList)) {

                final List<IMMessageNet> messages = messageList.getData().getMessages();
                final List<IMUserNet> users = messageList.getData().getUsers();
                final List<IMGroupNet> groups = messageList.getData().getGroups();
                final int more = messageList.getData().getMore();
                // All lookups and writes below use the per-account session held by this task's
                // connection.
                DaoSession dao = mUserDatabaseConnect.getDaoSession();
                final UserDao userDao = dao.getUserDao();
                final MessageDao messageDao = dao.getMessageDao();
                final DialogDao dialogDao = dao.getDialogDao();
                final GroupDao groupDao = dao.getGroupDao();
                String lastId = "0";
                try {
                    // The page is written in one greenDAO transaction, so an exception thrown
                    // inside leaves none of this page's rows committed and the catch below ends
                    // the pull.
                    lastId = dao.callInTx(new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            String lastId = "0";

                            // Groups and users are upserted first because the message loop looks
                            // them up by id to fill new dialogs; a row missing there would be null
                            // when a dialog is built.
                            for (IMGroupNet imGroupNet : groups) {
                                Group2 group = IMModelConverter.toGroupEntity(imGroupNet);
                                // Upsert keyed on the server group id: insert when absent,
                                // otherwise copy the fresh fields onto the stored row and update
                                // it.
                                Group2 groupInDb = groupDao.queryBuilder().where(GroupDao.Properties.GroupId.eq(group.getGroupId())).unique();
                                if (groupInDb == null) {
                                    groupDao.insert(group);
                                } else {
                                    IMModelConverter.copyGroupEntity(group, groupInDb);
                                    groupDao.update(groupInDb);
                                }
                            }

                            for (IMUserNet imUserNet : users) {
                                User user = IMModelConverter.toUserEntity(imUserNet);
                                User userInDb = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(user.getUserId())).unique();
                                if (userInDb == null) {
                                    userDao.insert(user);
                                } else {
                                    IMModelConverter.copyUserEntity(user, userInDb);
                                    userDao.update(userInDb);
                                }
                            }
                            // Per-page caches keyed by server id; containsKey is used so a lookup
                            // that found no row is cached as null and not repeated.
                            HashMap<String, Dialog2> dialogMap = new HashMap<String, Dialog2>();
                            HashMap<String, User> userMap = new HashMap<String, User>();
                            HashMap<String, Group2> groupMap = new HashMap<String, Group2>();
                            // Messages are merged in server order, which decides the unread count
                            // and time-label results on the dialog object shared by messages of
                            // the same dialog.
                            for (IMMessageNet message : messages) {
                                //朔源群id，解析 at 我 的情况
                                if(message.getDialogType() == 1
                                        && AtUserUtils.isMentioningSelf(message.getContent())){
                                    mAtYouGroupIds.add(message.getDialogId());
                                }
                                // dialog表
                                Group2 group = null;
                                User friend = null;
                                // Type 2 resolves the peer through the recipient id and type 1 the
                                // group through the dialog id; any other type leaves both null.
                                if (message.getDialogType() == 2) {
                                    String userId = message.getToUserId();
                                    if (userMap.containsKey(userId)) {
                                        friend = userMap.get(userId);
                                    } else {
                                        friend = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(userId)).unique();
                                        userMap.put(userId, friend);
                                    }
                                } else if (message.getDialogType() == 1) {
                                    if (groupMap.containsKey(message.getDialogId())) {
                                        group = groupMap.get(message.getDialogId());
                                    } else {
                                        group = groupDao.queryBuilder().where(GroupDao.Properties.GroupId.eq(message.getDialogId())).unique();
                                        groupMap.put(message.getDialogId(), group);
                                    }
                                }

                                // message表
                                String fromUserId = message.getFromUserId();
                                User fromUser;
                                // The sender row becomes the message's user and, for incoming
                                // messages, the peer of a newly created dialog.
                                if (userMap.containsKey(fromUserId)) {
                                    fromUser = userMap.get(fromUserId);
                                } else {
                                    fromUser = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(fromUserId)).unique();
                                    userMap.put(fromUserId, fromUser);
                                }

                                Dialog2 dialog;
                                if (dialogMap.containsKey(message.getDialogId())) {
                                    dialog = dialogMap.get(message.getDialogId());
                                } else {
                                    // A dialog row is created the first time a dialog id is seen;
                                    // its peer and group references come from the rows upserted
                                    // above.
                                    dialog = dialogDao.queryBuilder().where(DialogDao.Properties.DialogId.eq(message.getDialogId())).unique();
                                    if (dialog == null) {
                                        Dialog2 dialogTmp = new Dialog2();
                                        dialogTmp.setDialogId(message.getDialogId());
                                        dialogTmp.setLastShowtimeLabelTime(0L);
                                        // Source type 1 is an outgoing message (isSelf is set true
                                        // below), so the peer is the recipient; source type 2 is
                                        // incoming, so the peer is the sender. Groups take their
                                        // title either way.
                                        if (message.getSourceType() == 1) {
                                            if (message.getDialogType() == 2) {
                                                // toId holds the local row id, not the server user
                                                // id; the final page looks the peer or group up by
                                                // this id.
                                                dialogTmp.setToId(friend.getId());
                                                dialogTmp.setAvatar(friend.getAvatar());
                                                dialogTmp.setTitle(friend.getNickName());
                                            } else if (message.getDialogType() == 1) {
                                                dialogTmp.setToId(group.getId());
                                                dialogTmp.setTitle(group.getTitle());
                                            }
                                        } else if (message.getSourceType() == 2) {
                                            if (message.getDialogType() == 2) {
                                                dialogTmp.setToId(fromUser.getId());
                                                dialogTmp.setAvatar(fromUser.getAvatar());
                                                dialogTmp.setTitle(fromUser.getNickName());
                                            } else if (message.getDialogType() == 1) {
                                                dialogTmp.setToId(group.getId());
                                                dialogTmp.setTitle(group.getTitle());
                                            }
                                        }

                                        dialogTmp.setType(message.getDialogType());
                                        dialogTmp.setSetReadMessageId(0L);

                                        // insert returns the new row id; loading it back yields
                                        // the entity with that id set, which the message link
                                        // below uses.
                                        long dialogRowid = dialogDao.insert(dialogTmp);
                                        dialog = dialogDao.load(dialogRowid);
                                    }

                                    dialogMap.put(message.getDialogId(), dialog);
                                }
                                Message2 messageTmp;
                                boolean isNewMessage;
                                // Message upsert keyed on the server message id, so a message
                                // delivered again updates its row instead of adding a duplicate.
                                messageTmp = messageDao.queryBuilder().where(MessageDao.Properties.MessageId.eq(message.getMessageId())).unique();
                                if (messageTmp == null) {
                                    messageTmp = new Message2();
                                    isNewMessage = true;
                                } else {
                                    isNewMessage = false;
                                }
                                messageTmp.setMessageId(message.getMessageId());

                                // Incoming messages are marked not the user's own with send status
                                // 0; the user's own messages get send status 2.
                                if (message.getSourceType() == 2) {
                                    messageTmp.setIsSelf(false);
                                    messageTmp.setSendStatus(0);
                                } else if (message.getSourceType() == 1) {
                                    messageTmp.setIsSelf(true);
                                    messageTmp.setSendStatus(2);
                                }
                                messageTmp.setContent(message.getContent());
                                messageTmp.setTimestamp(message.getTimestamp());
                                // 处理未读计数
                                if (dialog.getUnReadCount() == null) {
                                    // Newly created dialogs start with no count, so it is set to 0
                                    // before any increment.
                                    dialog.setUnReadCount(0L);
                                }
                                // Read state 2 means read and 1 unread; only an unread message
                                // that is new raises the count, so a redelivered one is not
                                // counted twice. Example: count 3, one new unread and one already
                                // stored unread message give 4.
                                if (message.getIsRead() == 2) {
                                    messageTmp.setIsRead(true);
                                } else if (message.getIsRead() == 1) {
                                    messageTmp.setIsRead(false);
                                    if (isNewMessage) {
                                        dialog.setUnReadCount(dialog.getUnReadCount() + 1);
                                    }
                                }
                                messageTmp.setDialog(dialog);
                                messageTmp.setUser(fromUser);

                                // Existing messages keep the time-label flag they already have.
                                if (!isNewMessage) {
                                    //更新，未创建ShowTime
                                } else {
                                    // A time label is shown when more than 600 has passed since
                                    // the dialog's last label. Example: last label at 1000,
                                    // message at 1500 gives 500, no label; message at 1700 gives
                                    // 700, label, and the mark moves to 1700. New dialogs start
                                    // the mark at 0.
                                    if (messageTmp.getTimestamp() - dialog.getLastShowtimeLabelTime() > 600L) {
                                        messageTmp.setShowtime(true);
                                        dialog.setLastShowtimeLabelTime(messageTmp.getTimestamp());
                                    } else {
                                        messageTmp.setShowtime(false);
                                    }
                                }

                                messageTmp.setMsgType(message.getMsgType());
                                if (isNewMessage)
                                    messageDao.insert(messageTmp);
                                else
                                    messageDao.update(messageTmp);

                                // Ids are compared as numbers, so "105" beats "98" though it sorts
                                // lower as text; a non-numeric id throws NumberFormatException,
                                // which aborts the transaction.
                                lastId = Long.valueOf(message.getMessageId()) > Long.valueOf(lastId) ? message.getMessageId() : lastId;

                                //Boss打点：收到空消息
                                if (TextUtils.isEmpty(message.getContent())) {
                                    // Reports the empty message with its dialog and message ids;
                                    // the message itself is still stored above.
                                    Properties prop = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.SYSTEM);
                                    prop.put("groupid", message.getDialogId());
                                    prop.put("messageid", message.getMessageId());
                                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "im_empty_message", prop);
                                }
                                
                                //Boss打点：收到无法识别的消息类型
                                if(message.getMsgType() < 1 || message.getMsgType() > 4){
                                	// Types 1 to 4 are the recognised range; any other type is
                                	// reported but still stored.
                                	Properties prop = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.SYSTEM);
                                	prop.put("groupid", message.getDialogId());
                                	prop.put("messageid", message.getMessageId());
                                	prop.put("messagetype", message.getMsgType());
                                	BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "im_unsupport_message", prop);
                                }

                            }

                            // Each dialog touched on this page takes its preview from its newest
                            // stored message, ordered by timestamp then message id so ties go to
                            // the higher id; this update also writes the unread count and label
                            // mark changed in the loop.
                            for (Dialog2 dialog : dialogMap.values()) {
                                Message2 lastMessage = messageDao.queryBuilder().where(MessageDao.Properties.DialogId.eq(dialog.getId()))
                                        .orderDesc(MessageDao.Properties.Timestamp, MessageDao.Properties.MessageId).limit(1).unique();
                                // Without a stored message the dialog is skipped: it is neither
                                // updated nor listed, so its in-memory count and label changes are
                                // not written. Only one-to-one dialogs log a warning.
                                if (lastMessage == null) {
                                    if(dialog.getType().intValue() == 2) {
                                        IMLog.warn("lastMessage is NULL !!! dialogId = " + dialog.getDialogId());
                                    }
                                    continue;
                                }
                                dialog.setContent(lastMessage.getContent());
                                dialog.setTimestamp(lastMessage.getTimestamp());
                                dialog.setMessage(lastMessage);
                                dialogDao.update(dialog);
                                // Dialogs already listed from an earlier page of the same pull are
                                // not added again.
                                if (!dialogIds.contains(dialog.getDialogId())) {
                                    dialogIds.add(dialog.getDialogId());
                                }
                            }
                            return lastId;
                        }
                    });
                } catch (Exception e) {
                    // Ends the pull without storing a new last id, so the next run asks again from
                    // the old one.
                    e.printStackTrace();
                    LogUtils.logError(getTAG(), " 消息列表内容解析错误");
                    afterNetworkHandle();
                    return;
                }

                // more is 1 while the server has further pages; the next request starts after this
                // page's highest id, and this task is the callback again so its gathered fields
                // carry over.
                if (more == 1) {
                    //再次更新
                    LogUtils.logDebug(getTAG(), "再次拉取消息 last message id = " + lastId);
                    // Kept in case the final page turns out empty.
                    mPullLastId = lastId;
                    HttpRequest requestPullMore = HouseRequestBuilder.buildImGetMessageListRequest(lastId);
                    OkHttpManager.startOKHttpRequestInCurrentThread(requestPullMore, this);
                } else if (more == 0) {
                    // lastId is persisted only on the final page and only when the pull had
                    // messages. An error therefore leaves the stored id unchanged.
                    if (messages.isEmpty()) {
                        // An empty final page would leave "0" here, so the previous page's highest
                        // id is used. Example: page one ends at id 120, page two is empty, so 120
                        // is stored.
                        lastId = mPullLastId;
                    }
                    // Nothing is stored or posted when the whole pull brought no messages, that is
                    // when the first page was final and empty and mPullLastId is still "0".
                    if (!messages.isEmpty() || !"0".equals(mPullLastId)) {
                        ImPrefsStore.saveLastIdByUsername(IMService.ImSession.userId, lastId);

                        List<IMItem> imItems = new ArrayList<IMItem>();
                        // 更新每一个dialog
                        for (String dialogId : dialogIds) {
                            // Dialogs are read back after the transaction so the items reflect the
                            // committed rows.
                            Dialog2 dialog = dialogDao.queryBuilder().where(DialogDao.Properties.DialogId.eq(dialogId)).build().unique();
                            IMItem dialogItem = new IMItem();
                            dialogItem.setType(IMItem.ItemType.NormalDialog);
                            dialogItem.setDialog(dialog);
                            // Group dialogs carry the group's silent flag, others the user's
                            // blacklist flag; both rows are found by the local row id kept in
                            // toId.
                            if (dialog.getType() == 1) {
                                Group2 group = groupDao.queryBuilder().where(GroupDao.Properties.Id.eq(dialog.getToId())).unique();
                                dialogItem.setSilent(group.getIsSilent());
                            } else {
                                User user = userDao.queryBuilder().where(UserDao.Properties.Id.eq(dialog.getToId())).unique();
                                dialogItem.setBlack(user.getIsBlack());
                            }
                            imItems.add(dialogItem);
                            IMLog.info(dialogItem.toString());
                        }
                        // Post更新事件
                        ItemsAndIdsEvent itemsAndIdsEvent = new ItemsAndIdsEvent(dialogIds, imItems);
                        itemsAndIdsEvent.setAccountId(mUserDatabaseConnect.getName());
                        EventBus.getDefault().post(itemsAndIdsEvent);
                        
                        //新@消息解析保存
                        AtYouGroupIdsManager.INSTANCE.cache(mAtYouGroupIds);

                        IMLog.debug(getTAG() + " 所有新消息拉取完毕");
                        LogUtils.logDebug(getTAG(), "所有新消息拉取完毕");
                    } else {
                        LogUtils.logDebug(getTAG(), "后台无新消息");
                    }
                    //after message handle
                    afterNetworkHandle();
                }
            } else {
                // A null result, a non-zero retcode or a page failing validate ends the pull with
                // nothing stored.
                afterNetworkHandle();
                IMLog.info(getTAG(), "接收到后台消息接口返回 --> 数据错误");
            }
        } else {
            afterNetworkHandle();
            IMLog.info(getTAG(), "接收到后台消息接口返回 --> 数据错误");
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode retCode, String msg) {
        HttpTag httpTag = request.getTag();
        // Failures for other tags are ignored here.
        if (HttpTag.IM_GET_MESSAGE_LIST.equals(httpTag)) {             // 后台拉取未读消息
            afterNetworkHandle();
            IMLog.error(getTAG() + " onHttpRecvError : retCode = " + retCode + "; msg = " + msg);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // A cancelled request ends the pull the same way as a failure, with an empty message.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }

    @Override
    protected String getTAG() {
        return "GetMessageListFromNetTask";
    }

    private void afterNetworkHandle() {
        // Clearing the flag lets a later run starting from "0" pull again, whether this pull
        // succeeded or failed.
        isInit = false;
        decreaseDBConnectionCount();
    }

    private boolean validate(IMMessageList messageList) {
        List<IMMessageNet> messages = messageList.getData().getMessages();
        List<IMUserNet> users = messageList.getData().getUsers();
        List<IMGroupNet> groups = messageList.getData().getGroups();
        int more = messageList.getData().getMore();
        // False only for a page with no messages, users or groups that still reports more pages;
        // an empty final page passes.
        return !(messages.isEmpty() && users.isEmpty() && groups.isEmpty() && more == 1);
    }
}
