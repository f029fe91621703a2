/*
 * Wraps the wtlogin SDK's WtloginHelper in a lazily built singleton that uses one fixed app id.
 * startQuickLogin and handleQuickLoginResult launch the quick-login screen and pass its result
 * back. The listener set up in the constructor then either saves a new UserInfo and posts
 * LoginSuccessEvent, or posts LoginFailEvent, and for errors that util.shouldKick accepts it also
 * clears the account's stored data and posts ReLoginEvent. refreshLoginState checks the cached
 * user against the SDK's last login and local ticket, and asks for a new ticket without password
 * once the ticket is more than a day old. The answer either updates the cached user or clears all
 * login state.
 */
package com.tencent.qqhouse.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.LoginLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.utils.LogUtils;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

import org.greenrobot.eventbus.EventBus;

/**
 * QQ login helper
 */
public class QQLoginHelper {
    /**
     * Carries the UserInfo built in saveLoginUserInfo; its package-private field is read directly
     * by LoginActivity.
     */
    public static class LoginSuccessEvent{
        UserInfo userInfo;
    }

    public static class LoginFailEvent{}

    public static class ReLoginEvent{}

    private static final String TAG = QQLoginHelper.class.getSimpleName();
    /**
     * Passed to every SDK call here, so login, ticket lookup and clearing all refer to the same
     * app.
     */
    private static int appId = 638009104;

    private WtloginHelper wtLoginHelper;

    /**
     * Runs once, on the first getInstance call, and needs the AppManager context to be available
     * by then.
     */
    private QQLoginHelper() {
        wtLoginHelper = new WtloginHelper(AppManager.getInstance().getContext());
        wtLoginHelper.SetImgType(4);
        wtLoginHelper.SetTestHost(0, "");
        wtLoginHelper.SetListener(new WtloginListener() {

            @Override
            public void onQuickLogin(String mUin, WtloginHelper.QuickLoginParam paramQuickLogin,
                                     int errCode, ErrMsg errMsg) {
                // A non-zero errCode is a failed quick login, and LoginFailEvent is posted before
                // any kick handling.
                if (errCode != 0) {
                    EventBus.getDefault().post(new LoginFailEvent());
                    // Only errors accepted by util.shouldKick wipe the account's stored login data
                    // and send the user back to a fresh login page; other errors are only logged.
                    if (util.shouldKick(errCode)) {
                        // clear the stored login data of this account
                        wtLoginHelper.ClearUserLoginData(mUin, appId);
                        // relogin through login page
                        EventBus.getDefault().post(new ReLoginEvent());
                    } else {
                        String errStr = "uin:" + mUin + " login failed, ret error code: " + errCode;
                        LogUtils.logError(TAG, errStr);
                    }
                    LogUtils.logError(TAG, "qq login in failure...");
                } else {
                    // On success the user is saved and LoginSuccessEvent is posted from
                    // saveLoginUserInfo.
                    saveLoginUserInfo(mUin, paramQuickLogin.userSigInfo);
                    LogUtils.logDebug(TAG, "qq login in success...");
                }
            }


            @Override
            public void OnGetStWithoutPasswd(String uin, long sdk_appid, long appid,
                                             int main_sigmap, long sub_sigmap, WUserSigInfo userSig,
                                             int errCode, ErrMsg errMsg) {
                // A failed refresh always clears the app's login state; the SDK's stored data is
                // wiped only for errors accepted by shouldKick.
                if (errCode != 0) {
                    if (util.shouldKick(errCode)) {
                        wtLoginHelper.ClearUserLoginData(uin, appId);
                    }
                    clearLoginState();
                    LogUtils.logError(TAG, "qq login refresh failure...");
                } else {
                    saveRefreshedUserInfo(uin, userSig);
                    LogUtils.logDebug(TAG, "qq login refresh success...");
                }
            }
        });
    }

    /**
     * The holder class is initialised on first access, so the helper is built lazily and only
     * once.
     */
    private static final class SingletonHolder {
        private static final QQLoginHelper instance = new QQLoginHelper();
    }

    public static QQLoginHelper getInstance() {
        return SingletonHolder.instance;
    }

    public WtloginHelper getWtLoginHelper() {
        return wtLoginHelper;
    }

    /**
     * Built fresh for each call, so starting quick login, handling its result and refreshing all
     * use the same appid and sigMap.
     */
    private WtloginHelper.QuickLoginParam buildQuickLoginParam() {
        WtloginHelper.QuickLoginParam param = new WtloginHelper.QuickLoginParam();
        param.titleBackgroundColor = "#1ab1cd";
        param.titleTextColor = "#ffffff";
        param.appid = appId;
        param.sigMap = 0x12c0;
        return param;
    }

    /**
     * Treats a ticket as expired after one day. For example, with _create_time 1000, expireTime is
     * 87400; a current time of 90000 is expired and 50000 is not. A current time of 900, earlier
     * than creation, only logs and keeps expired true, so a clock set back still forces a refresh.
     */
    private boolean isTicketExpired(long _create_time) {
        boolean expired = true;

        long currentTime = System.currentTimeMillis() / 1000;
        long expireTime = _create_time + 3600 * 24;
        if (currentTime > expireTime) {
            expired = true;
        } else if (currentTime < _create_time) {
            Log.i(TAG, "time for system may be  modified manually expireTime " + expireTime + "|current " + currentTime);
        } else {
            expired = false;
        }
        return expired;
    }

    /**
     * Does nothing when no user is cached. A missing or mismatched ticket clears all login state.
     * A valid ticket younger than a day leaves everything as it is.
     */
    public void refreshLoginState() {
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            LogUtils.logDebug(TAG, "refresh qq login status...");
            WloginLastLoginInfo wloginLastLoginInfo = wtLoginHelper.GetLastLoginInfo();
            // An empty account is handled the same as having no last-login info.
            if (wloginLastLoginInfo == null || wloginLastLoginInfo.mAccount.length() <= 0) {
                LogUtils.logError(TAG, "qq refresh wtLogin ticket is NULL...");
                clearLoginState();
                return;
            }
            Ticket mUserStTicket = wtLoginHelper.GetLocalTicket(wloginLastLoginInfo.mAccount, appId, 64);
            // The SDK's last account must equal the cached user's account; otherwise the cached
            // user belongs to a different login and is dropped.
            if (mUserStTicket == null || !wloginLastLoginInfo.mAccount.equals(userInfo.getAccount())) {
                LogUtils.logError(TAG, "qq refresh wtLogin ticket and UserInfo is NOT consistent...");
                clearLoginState();
                return;
            }
            WtloginHelper.QuickLoginParam quickLoginParam = buildQuickLoginParam();
            if (isTicketExpired(mUserStTicket._create_time)) {
                // The answer arrives asynchronously in OnGetStWithoutPasswd in the listener above.
                wtLoginHelper.GetStWithoutPasswd(wloginLastLoginInfo.mAccount, appId, appId, 1L, quickLoginParam.sigMap, quickLoginParam.userSigInfo);
            }
        }
    }

    public void clearLoginState() {
        UserInfoCache.getInstance().clearUserInfo();
        // CookieSyncManager.createInstance must come before CookieSyncManager.getInstance, which
        // throws if no instance was created.
        CookieSyncManager.createInstance(AppManager.getInstance().getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie(); // Removes session cookie
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // clear im login state
        ImManager.getInstance().onLogout();
        // Sent last, after the cache, cookies and IM state are cleared.
        LoginLocalBroadcastManager.getInstance().sendLogout();
    }

    /**
     * save user info  after refreshing login
     */
    private void saveRefreshedUserInfo(String uin, WUserSigInfo wUserSigInfo) {
        // Updates the cached user in place and keeps its account, so saveUserInfo updates its row.
        // If the cache has been emptied in the meantime, nothing is saved.
        WloginSimpleInfo basicUserInfo = new WloginSimpleInfo();
        wtLoginHelper.GetBasicUserInfo(uin, basicUserInfo);
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            userInfo.setUin("" + (basicUserInfo._uin));
            userInfo.setLuin("" + (basicUserInfo._uin));
            // The ticket signatures are stored as strings built with the platform's default
            // charset.
            userInfo.setLskey(new String(WtloginHelper.GetTicketSig(wUserSigInfo, 512)));
            userInfo.setSkey(new String(WtloginHelper.GetTicketSig(wUserSigInfo, 4096)));
            userInfo.setNick(new String(basicUserInfo._nick));
            userInfo.setHeadurl(new String(basicUserInfo._img_url));

            UserInfoCache.getInstance().saveUserInfo(userInfo);
        }
    }

    /**
     * start quicklogin activity available on mobile QQ app
     *
     * @param context activity context
     * @return result
     */
    int startQuickLogin(Activity context) {
        // Returns the SDK's code; LoginActivity only logs it.
        return wtLoginHelper.quickLogin(context, appId, 1, "", buildQuickLoginParam());
    }

    int handleQuickLoginResult(Intent data) {
        // Uses a freshly built param with the same appid and sigMap as startQuickLogin.
        return wtLoginHelper.onQuickLoginActivityResultData(buildQuickLoginParam(), data);
    }

    /**
     * save basic user info after logining success
     * post wt login success event to bus
     *
     * @param uin login account
     * @param wUserSigInfo signatures of the login
     */
    private void saveLoginUserInfo(String uin, WUserSigInfo wUserSigInfo) {
        WloginSimpleInfo basicUserInfo = new WloginSimpleInfo();
        wtLoginHelper.GetBasicUserInfo(uin, basicUserInfo);
        // The account is set from the uin argument, which is the key UserInfoCache stores the row
        // under.
        UserInfo userInfo = new UserInfo();
        userInfo.setAccount(uin);
        userInfo.setUin("" + (basicUserInfo._uin));
        userInfo.setLuin("" + (basicUserInfo._uin));
        userInfo.setLskey(new String(WtloginHelper.GetTicketSig(wUserSigInfo, 512)));
        userInfo.setSkey(new String(WtloginHelper.GetTicketSig(wUserSigInfo, 4096)));
        userInfo.setNick(new String(basicUserInfo._nick));
        userInfo.setHeadurl(new String(basicUserInfo._img_url));

        // Saved before the event is posted, so the cache already holds this user when
        // LoginActivity handles the event.
        UserInfoCache.getInstance().saveUserInfo(userInfo);

        LoginSuccessEvent event = new LoginSuccessEvent();
        event.userInfo = userInfo;
        // LoginActivity's subscribers use ThreadMode.MAIN, so the event is delivered to them on
        // the main thread whatever thread posts it.
        EventBus.getDefault().post(event);
    }

}
