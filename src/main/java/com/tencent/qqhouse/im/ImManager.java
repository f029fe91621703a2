/*
 * Keeps the IM session in step with the app's login state. On startup and on each login or logout,
 * it sets IMService.ImSession.userId to the logged-in account or "Anonymous", opens that account's
 * database and loads the stored User through the prefs mapping from username to userId. When a
 * user is logged in but no mapping exists, it requests user info from the server; the HTTP
 * callback turns the IM info into a User, saves it and records the mapping. Login and logout
 * switch the database and session under a ReentrantLock. They then release it, restart message
 * handling (which takes the same lock) and post EventBus events.
 */
package com.tencent.qqhouse.im;

import android.text.TextUtils;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.event.ItemListResultEvent;
import com.tencent.qqhouse.im.event.UnmatchedEvent;
import com.tencent.qqhouse.im.event.UserOperationEvent;
import com.tencent.qqhouse.im.manager.AtYouGroupIdsManager;
import com.tencent.qqhouse.im.manager.UnreadManager;
import com.tencent.qqhouse.im.model.IMModelConverter;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;
import com.tencent.qqhouse.im.task.IMDatabaseAccessor;
import com.tencent.qqhouse.im.task.IMTaskDispatcher;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.pojo.UserBase;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.view.TipsToast;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that is also the HttpCallback for its own user-info requests, so responses come back
 * to onHttpRecvOK.
 */
public class ImManager implements HttpCallback {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final ImManager INSTANCE = new ImManager();
    }

    private final DatabaseManager dbHelper;
    private final IMTaskDispatcher messageTaskManager;
    private final IMDatabaseAccessor userInfoTaskManager;
    // 登录状态锁
    private Lock lock;

    /**
     * Private, so the holder's INSTANCE is the only object; the three helpers live as long as it
     * does.
     */
    private ImManager() {
        dbHelper = new DatabaseManager();
        messageTaskManager = new IMTaskDispatcher();
        userInfoTaskManager = new IMDatabaseAccessor();
        lock = new ReentrantLock();

    }

    public static ImManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The order matters: the database and the prefs lookup are both keyed by ImSession.userId, so
     * the user name must be set first. The server fetch is posted one second later rather than run
     * here.
     */
    public void init() {
        // 初始化用户id
        updateCurrentUserName();
        // 初始化db
        initDatabase();
        // 判断当前缓存和User是否对应
        loadUserInfo();
        // 延迟从服务器拉取用户IM信息
        AppManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchUserInfoIfNeeded();
            }
        }, 1000L);
        // 初始化 AtYouGroupIdsManager
        AtYouGroupIdsManager.INSTANCE.init();
    }

    // 更新用户名 (Anonymous)
    private void updateCurrentUserName() {
        // Example: no cached UserInfo, or an empty account, gives "Anonymous"; a logged-in account
        // "abc" gives "abc".
        IMService.ImSession.userId = (UserInfoCache.getInstance().getUserInfo() != null && !TextUtils
                .isEmpty(UserInfoCache.getInstance().getUserInfo().getAccount())) ? UserInfoCache.getInstance()
                .getUserInfo().getAccount() : "Anonymous";
        IMLog.debug("当前用户名为: " + IMService.ImSession.userId);
    }

    // 打开对应数据库
    private void initDatabase() {
        // Even when opening fails and the error toast is shown, the next step still stores
        // whatever getDatabase returns for this userId.
        if (!dbHelper.openDatabase(IMService.ImSession.userId)) {
            TipsToast.getInstance().showError("数据库初始化错误");
        } else {
            IMLog.debug("初始化该用户数据库 success");
        }
        // 保存这个数据库对象
        IMService.ImSession.dataAccess = dbHelper.getDatabase(IMService.ImSession.userId);
    }

    // 根据缓存的userId从数据库取出当前用户对象
    private void loadUserInfo() {
        // Prefs map a username (or "Anonymous") to the IM userId. When nothing is stored,
        // messageDao is not assigned here.
        String userId = ImPrefsStore.getUserIdByUsername(IMService.ImSession.userId);
        if (!TextUtils.isEmpty(userId)) {
            IMService.ImSession.messageDao = userInfoTaskManager.getUserByAccount(userId);// 刷新登录msgDo
            if (IMService.ImSession.messageDao != null) {
                IMLog.debug("当前用户User对象是:" + IMService.ImSession.messageDao.toString());
            } else {
                IMLog.warn("当前用户 userId 不为空, 但db取不到User对象");
            }
        } else {
            IMLog.warn("没有找到当前用户的User对象");
        }
    }

    // 尚在登录状态时候重新创建初始化时,从网络取缓存
    private void fetchUserInfoIfNeeded() {
        // Requests only for a logged-in user with no stored userId mapping; the reply is handled
        // in onHttpRecvOK.
        if (UserInfoCache.getInstance().getUserInfo() != null
                && TextUtils.isEmpty(ImPrefsStore.getUserIdByUsername(IMService.ImSession.userId))) {
            RequestSender.send(HouseRequestBuilder.buildUserInfoRequest(), this);
        }
    }

    /**
     * Same request as fetchUserInfoIfNeeded, but only tried while ImSession is not ready.
     */
    void refreshUserInfo() {
        if (!IMService.ImSession.isReady()) {
            if (UserInfoCache.getInstance().getUserInfo() != null
                    && TextUtils.isEmpty(ImPrefsStore.getUserIdByUsername(IMService.ImSession.userId))) {
                IMLog.error("登录态用户取不到IMInfo信息,有网时进行重新拉取处理");
                RequestSender.send(HouseRequestBuilder.buildUserInfoRequest(), this);
            }
        }
    }

    // 未登录时候保存后台的IM对象,当没在登录时候生成对应的IM对象(Anonymous)
    public void handleAnonymousUser(IMUserNet json) {
        // The anonymous IM info is cached even while logged in, so handleCachedAnonymousUser can
        // rebuild the anonymous User after logout.
        ImPrefsStore.saveAnonymousImInfo(json);// 保存对应的sn(缓存)
        if (UserInfoCache.getInstance().getUserInfo() == null) {// 没有在登录时候处理
            if (json != null) {// 保存Im的对象到db
                User msgDo = IMModelConverter.toUserEntity(json);
                userInfoTaskManager.saveUser(msgDo);
                // 保存username,userId 到缓存
                ImPrefsStore.saveUserIdByUsername("Anonymous", msgDo.getUserId());
            }
            // 重新刷新获取当前可用对应的数据库对于的msgDo
            loadUserInfo();
        }
    }

    // 成功登录后刷新用户状态
    private void handleLoggedInUser(IMUserNet json) {
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        // Saves only when the cached account still equals the session's userId. A reply for an
        // account that has since been switched away is dropped, though loadUserInfo is skipped
        // too.
        if (userInfo != null && userInfo.getAccount().equals(IMService.ImSession.userId)) {
            if (json != null) {
                User msgDo = IMModelConverter.toUserEntity(json);
                userInfoTaskManager.saveUser(msgDo);
                // 刷新缓存当前用户对应的userID
                ImPrefsStore.saveUserIdByUsername(userInfo.getAccount(), msgDo.getUserId());
            }
            loadUserInfo();
        }
    }

    // 退出后保存Anonymous的User
    private void handleCachedAnonymousUser() {
        // 载入缓存的Anonymous信息,将对应的User信息保存到数据库
        if (UserInfoCache.getInstance().getUserInfo() == null) {
            if (ImPrefsStore.getAnonymousImInfo() != null) {
                User msgDo = IMModelConverter.toUserEntity(ImPrefsStore.getAnonymousImInfo());
                userInfoTaskManager.saveUser(msgDo);
                // 保存username,userId
                ImPrefsStore.saveUserIdByUsername("Anonymous", msgDo.getUserId());
            }
            loadUserInfo();// 刷新对象当前对应的用户
        }
    }

    // 登录后初始化消息处理
    void initMessageHandling(boolean skipReset) {
        // Shares the lock with the switch sections of onLogin and onLogout, so messages are not
        // handled while the database and session are being swapped.
        lock.lock();
        try {
            if (!IMService.ImSession.isReady())
                return;
            IMLog.debug("initHandleMessages");
            // Both callers in this class pass false, so read-state reset and resend always run
            // before the list is loaded from the network.
            if (!skipReset) {
                messageTaskManager.resetMessageRead();
                messageTaskManager.resendMessages();
            }
            messageTaskManager.loadMessageListFromNet();
        } finally {// 处理完消息之后解除锁
            lock.unlock();
        }
    }

    public void onLogin(IMUserNet json) {

        // The event carries the account id from before the switch, captured before userId is
        // changed below.
        UnmatchedEvent event = new UnmatchedEvent();
        event.setAccountId(IMService.ImSession.userId);
        lock.lock();
        try {
            // 1.1登录成功后关闭数据库,切换到对应用户名的数据库
            dbHelper.closeDatabase(IMService.ImSession.userId);
            IMService.ImSession.clearState();
            // 1.2登录成功后更新当前用户名,和数据库数据
            updateCurrentUserName();
            initDatabase();
            // 1.3刷入用户的Imserver对象状态,将这个对象重新值给ImService
            handleLoggedInUser(json);
        } finally {
            lock.unlock();
        }
        // Runs after unlock; initMessageHandling then takes the lock again on its own.
        UnreadManager.getInstance().onLogin();
        // 2.开始处理信息
        initMessageHandling(false);
        EventBus.getDefault().post(event);
        postAccountSwitched(UserOperationEvent.OperationType.Login);
    }

    public void onLogout() {

        UnmatchedEvent event = new UnmatchedEvent();
        event.setAccountId(IMService.ImSession.userId);
        lock.lock();
        try {
            // 1.1退出登录后关闭数据库
            dbHelper.closeDatabase(IMService.ImSession.userId);
            IMService.ImSession.clearState();
            updateCurrentUserName();
            initDatabase();
            // After logout there is no cached UserInfo, so userId should be "Anonymous"; a
            // mismatch is only logged.
            if (!"Anonymous".contentEquals(IMService.ImSession.userId)) {
                IMLog.error("退出登录后CurUserName不是Anonymous!!!");
            }
            // With no anonymous mapping yet, the User is rebuilt from the cached anonymous info;
            // otherwise the existing mapping is loaded.
            if (TextUtils.isEmpty(ImPrefsStore.getUserIdByUsername(IMService.ImSession.userId))) {
                handleCachedAnonymousUser();// 数据库保存相关信息
            } else {
                loadUserInfo();// 拿出对应的msgDo
            }
        } finally {
            lock.unlock();
        }
        UnreadManager.getInstance().onLogout();
        // 3.为了拉取Anonymous的MessageList
        initMessageHandling(false);
        EventBus.getDefault().post(event);
        postAccountSwitched(UserOperationEvent.OperationType.Logout);

    }

    // 通知消息列表账号已切换, 带上新账号的会话
    private void postAccountSwitched(UserOperationEvent.OperationType type) {
        UserOperationEvent event = new UserOperationEvent(type);
        // Read after the switch, so the dialogs belong to the new account. A null result leaves
        // the event's items unset.
        ItemListResultEvent dialogs = userInfoTaskManager.getDialogList();
        if (dialogs != null) {
            event.setItems(dialogs.getItems());
        }
        event.setAccountId(IMService.ImSession.userId);
        EventBus.getDefault().post(event);
    }

    // 更新IM基本信息完成回调
    @Override
    public void onHttpRecvOK(final HttpRequest request, Object value) {
        // Only GET_USER_INFO replies are handled. Status 100 with non-null data counts as success,
        // and null IM info is ignored.
        HttpTagDispatch.HttpTag tag = request.getTag();
        // 处理Http回调
        if (HttpTagDispatch.HttpTag.GET_USER_INFO.equals(tag)) {
            UserBase respond = (UserBase) value;
            // 获取从网络拿到的实体类User对象
            if (respond != null && respond.getData() != null && respond.getStatus() == 100) {
                IMUserNet json = respond.getData().getImInfo();
                if (json != null) {
                    handleLoggedInUser(json);// 创建本地的缓存USer并保存到本地数据库
                }
            } else {
                IMLog.error("IM getUserInfo wrong");
            }
        }
    }

    /**
     * Errors and cancellations are ignored; the fetch is only tried again when refreshUserInfo
     * runs.
     */
    @Override
    public void onHttpRecvError(final HttpRequest request, final HttpCode error, final String msg) {

    }

    @Override
    public void onHttpRecvCancelled(final HttpRequest request) {

    }

    /**
     * Closes every open database, clears the session and shuts down the message dispatcher.
     */
    public void clearCache() {
        dbHelper.closeAll();
        IMService.ImSession.clearState();
        messageTaskManager.shutdown();
    }

    public boolean isCurrentUser(final String user) {
        // With no User loaded, any user counts as current; otherwise the argument is compared with
        // the loaded User's userId.
        return IMService.ImSession.messageDao == null ? true : user.equals(IMService.ImSession.messageDao.getUserId());
    }


    public IMTaskDispatcher getMessageTaskManager() {
        return messageTaskManager;
    }

    public IMDatabaseAccessor getUserInfoTaskManager() {
        return userInfoTaskManager;
    }

    public void pushUserInfo() {
        if (IMService.ImSession.messageDao != null) {
            // getInstance() returns this same object, so this writes the session's User back
            // through the accessor.
            getInstance().getUserInfoTaskManager().updateUser(IMService.ImSession.messageDao);
        }
    }
}
