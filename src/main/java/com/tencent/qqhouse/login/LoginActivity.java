/*
 * Runs the login screen. Tapping enter shows a loading dialog and asks QQLoginHelper to start
 * quick login, and the activity result for request codes 1201 or 1202 is handed back to the
 * helper. The helper answers on the EventBus. A success event stores the UserInfo and sends a
 * user-info HTTP request, whose reply becomes handler message 256 (success) or 257 (failure). The
 * handler then either caches name, mobile and user info and finishes with RESULT_OK, or clears the
 * cached user. The activity stays registered on the bus from onCreate to onDestroy so these events
 * can reach it.
 */
package com.tencent.qqhouse.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.FeedbackPrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.LoginLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.model.pojo.UserBase;
import com.tencent.qqhouse.model.pojo.UserData;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.LoadingDialogFragment;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * QQ login
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private TextView backButton;
    private TextView enterButton;
    /**
     * Filled by onHttpRecvOK just before message 256 is sent; the success branch of the handler
     * reads it.
     */
    private UserData userData;
    /**
     * Set from the LoginSuccessEvent before the user-info request goes out, so it is present when
     * the user-info reply leads to message 256.
     */
    private UserInfo userInfo;
    /**
     * Every outcome of the HTTP step is turned into a message code here: 256 finishes a successful
     * login and 257 reports a failure with a toast.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Needs both userData (from the user-info reply) and userInfo (from the login
                // event), which the earlier steps set in that order.
                case 256:
                    loadingDialog.dismissAllowingStateLoss();
                    String mobile = userData.getMobile();
                    String name = userData.getName();
                    // Reuses any cached NameAndMobile so only name and mobile are overwritten; a
                    // new one is created when nothing is cached.
                    NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
                    if (nameAndMobile == null) {
                        nameAndMobile = new NameAndMobile();
                    }
                    nameAndMobile.setName(name);
                    nameAndMobile.setMobile(mobile);
                    DataCache.saveNameAndMobile(nameAndMobile);
                    // Falls back to the server's username when the login SDK returned an empty
                    // nick.
                    if (TextUtils.isEmpty(userInfo.getNick())) {
                        userInfo.setNick(userData.getUsername());
                    }

                    // Saving after the nick fallback stores the final nick. The account is
                    // unchanged from QQLoginHelper's earlier save, so this updates that row rather
                    // than adding one.
                    UserInfoCache.getInstance().saveUserInfo(userInfo);
                    FeedbackPrefs.recordLoginHistory(userInfo.getUin());
                    if (userInfo != null) {
                        BossSDKManager.reportQQ(AppManager.getInstance().getContext(), userInfo.getUin());
                    }
                    ImManager.getInstance().onLogin(userData.getImInfo());
                    // login success
                    TipsToast.getInstance().showSuccess(getString(R.string.http_data_login_success));
                    LogUtils.logError(TAG, "=== login success QQ = "
                            + userInfo.getAccount() + "; mobile = " + mobile + ";");
                    // Sent only after the caches above are written, so receivers that read
                    // UserInfoCache see the new user.
                    LoginLocalBroadcastManager.getInstance().sendLogin();
                    // false means RESULT_OK is returned to the caller.
                    finishLogin(false);
                    break;
                case 258:
                    onLoginFailed(false);
                    break;
                // Failure with a toast; this is the code used by every failure path in this
                // activity.
                case 257:
                    onLoginFailed(true);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * dismiss the loading dialog and clear the cached user info after a failed login
     *
     * @param needShowToast need show toast
     */
    private void onLoginFailed(boolean needShowToast) {
        // dismissAllowingStateLoss lets this run even after the activity's state has been saved.
        loadingDialog.dismissAllowingStateLoss();
        // Removes the user that QQLoginHelper saved during the SDK step, so a login that fails
        // later does not leave a half-finished user in the cache.
        UserInfoCache.getInstance().clearUserInfo();
        if (needShowToast) {
            TipsToast.getInstance().showError(getString(R.string.http_data_login_failed));
        }
    }

    /**
     * Created in startLoginActivity; it must exist before any click, activity result or handler
     * message, all of which dismiss or show it.
     */
    private LoadingDialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views and the dialog must be found before bindListeners attaches listeners to them.
        startLoginActivity();
        bindListeners();
        // Registering here lets the subscriber methods below receive the helper's events.
        EventBus.getDefault().register(this);
    }

    private void startLoginActivity() {
        backButton = (TextView) findViewById(R.id.activity_login_back);
        enterButton = (TextView) findViewById(R.id.activity_login_enter);
        loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.dialog_login_msg));
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelLogin();
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The dialog stays up until the handler or onActivityResult dismisses it.
                loadingDialog.show(getSupportFragmentManager(), "");
                // The return value is only logged: -2000 is logged as the web path, -2001 as the
                // app path, and anything else as a failure.
                int ret = QQLoginHelper.getInstance().startQuickLogin(LoginActivity.this);
                if (-2000 == ret) {
                    LogUtils.logDebug(TAG, "quickLogin through web");
                } else if (-2001 == ret) {
                    LogUtils.logDebug(TAG, "quickLogin through qq");
                } else {
                    LogUtils.logError(TAG, "quickLogin failed ret:" + ret);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes belong to quick login; all other results go only to super.
        if ((requestCode == 1201) || (requestCode == 1202)) {
            if (RESULT_OK == resultCode) {
                // Any return other than -1001 is treated as failure here. On -1001 nothing is
                // sent, so the outcome has to arrive as a LoginSuccessEvent or LoginFailEvent.
                int ret = QQLoginHelper.getInstance().handleQuickLoginResult(data);
                if (-1001 != ret) {
                    LogUtils.logError(TAG, "onQuickLoginActivityResultData failed " + ret);
                    handler.sendEmptyMessage(257);
                }
            } else {
                // The user left the quick-login screen, so the activity finishes as cancelled and
                // shows no toast.
                loadingDialog.dismissAllowingStateLoss();
                finishLogin(true);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQQLoginSuccessEvent(QQLoginHelper.LoginSuccessEvent event) {
        this.userInfo = event.userInfo;
        // Passing this as the callback routes the reply to onHttpRecvOK, onHttpRecvError or
        // onHttpRecvCancelled.
        sendRequest(HouseRequestBuilder.buildUserInfoRequest(), this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQQLoginFailEvent(QQLoginHelper.LoginFailEvent event) {
        // The helper posts this for every SDK error, including ones that are followed by a
        // ReLoginEvent.
        handler.sendEmptyMessage(257);
    }

    /**
     * restart the login page on top of the task
     *
     * @param event relogin event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQQReLoginEvent(QQLoginHelper.ReLoginEvent event) {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP makes the new LoginActivity replace any instance already in the task, and
        // finish() then closes this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onHttpRecvOK(HttpRequest httpRequest, Object result) {
        super.onHttpRecvOK(httpRequest, result);
        HttpTagDispatch.HttpTag tag = httpRequest.getTag();
        // Only the user-info reply drives login; other tags are left to the base class.
        if (HttpTagDispatch.HttpTag.GET_USER_INFO.equals(tag)) {
            final UserBase userBase = (UserBase) result;
            // A status of 100 counts as success. A null body, null data or any other status sends
            // 257.
            if (userBase == null
                    || userBase.getData() == null
                    || userBase.getStatus() != 100) {
                handler.sendEmptyMessage(257);
            } else {
                // Assigned before the message is sent so the handler reads this reply's data.
                userData = userBase.getData();
                handler.sendEmptyMessage(256);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest httpRequest, HttpCode errorCode, String msg) {
        super.onHttpRecvError(httpRequest, errorCode, msg);
        HttpTagDispatch.HttpTag tag = httpRequest.getTag();
        if (HttpTagDispatch.HttpTag.GET_USER_INFO.equals(tag)) {
            handler.sendEmptyMessage(257);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest httpRequest) {
        super.onHttpRecvCancelled(httpRequest);
        // A cancelled request is treated like an error, so a cancelled user-info request also ends
        // in 257.
        onHttpRecvError(httpRequest, HttpCode.SYSTEM_CANCELLED, "");
    }

    @Override
    public void onBackPressed() {
        cancelLogin();
    }

    private void cancelLogin() {
        // Back and the back button both finish with RESULT_CANCELED.
        finishLogin(true);
    }

    private void finishLogin(boolean isCancel) {
        if (isCancel) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        finish();
        // Called right after finish() so the closing animation replaces the default one.
        overridePendingTransition(0, R.anim.push_out_to_bottom);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops bus events from reaching an activity that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
