/*
 * Base activity for the app's screens. It reports page lifecycle to debug logs and the BossSDK
 * analytics manager, and notes in onStop when there is no active session. The next onStart then
 * refreshes the login state, and the next onResume reports a city event once. Requests sent
 * through sendRequest are tracked and cancelled in onDestroy. getPushContent reads custom push
 * content from an XG push click or from the "push_result" intent extra. As an HttpCallback, a
 * status of 102 while a user is cached clears the login and opens the login screen.
 */
package com.tencent.qqhouse.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.QQLoginHelper;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DebugLogUtils;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StatusBarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BaseActivity extends FragmentActivity implements HttpCallback {

    /**
     * Set during construction by calling an overridable method, so a subclass override runs before
     * the subclass's own fields are initialized and must not depend on them. The value goes to
     * StatusBarUtil in onStart.
     */
    private boolean trackPage = shouldTrackPage();

    public boolean getNeedsResumeRefresh() {
        return needsResumeRefresh;
    }

    // 标识应用是否曾切到后台
    private boolean needsResumeRefresh = false;

    protected boolean shouldTrackPage() {
        return true;
    }

    // 请求数组，在onDestroy时取消其中的请求。
    private List<HttpRequest> pendingRequests = new ArrayList<>();

    /**
     * The login screen slides in from the bottom; 0 gives the current screen no exit animation.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtils.onPageStart(this);
        DebugLogUtils.onPageStart(this);
        AppManager.getInstance().setCurrentKey(getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatusBarUtil.setTranslucentStatus(this, trackPage);
        // onStart does not clear the flag, so the onResume that follows also sees it true and
        // resets it.
        if (needsResumeRefresh) {
            QQLoginHelper.getInstance().refreshLoginState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BossSDKManager.onResume(this);
        // The city event is sent only when a current city is cached; the id listener is refreshed
        // either way.
        if (needsResumeRefresh) {
            needsResumeRefresh = false;
            City city = DataCache.getCurrentCity();
            if (city != null) {
                Properties properties = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.SYSTEM);
                properties.setProperty("cityid", city.getCityid());
                BossSDKManager.trackCustomEvent(this, "home_clicknum", properties);
            }
            BossSDKManager.getInstance().refreshOmgIdListener();
        }
        DebugLogUtils.onPageResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BossSDKManager.onPause(this);
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When DeviceInfoUtils reports no active session, the next onStart and onResume treat the
        // activity as coming back to the front.
        if (!DeviceInfoUtils.hasActiveSession()) {
            BossSDKManager.setCallType(BossSDKManager.CallType.self);
            needsResumeRefresh = true;
        }
    }

    public void sendRequest(HttpRequest request, HttpCallback callback) {
        // The list is null after onDestroy; later requests are still sent but no longer tracked
        // for cancellation.
        if (pendingRequests != null) {
            pendingRequests.add(request);
        }
        RequestSender.send(request, callback);
    }

    @Override
    protected void onDestroy() {
        // Every tracked request is cancelled, including those already finished, since entries are
        // never removed when a request completes.
        for (HttpRequest request : pendingRequests) {
            if (null != request) {
                RequestSender.cancel(request);
            }
        }
        pendingRequests.clear();
        pendingRequests = null;
        super.onDestroy();
        DebugLogUtils.onPageEnd(this);
        DebugLogUtils.onPageEnd(this);
    }

    /**
     * A click result takes priority: if one exists but its content is empty, null is returned
     * without checking the intent. An empty string counts as no content.
     */
    protected String getPushContent() {
        // 接收推送消息
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        String customContent = null;
        if (click != null) {
            customContent = click.getCustomContent();
            if (customContent != null && customContent.length() != 0) {
                return customContent;
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Serializable serializable = intent.getSerializableExtra("push_result");
                if (serializable instanceof XGPushClickedResult) {
                    XGPushClickedResult clickedResult = (XGPushClickedResult) serializable;
                    customContent = clickedResult.getCustomContent();
                }
                if (customContent != null && customContent.length() != 0) {
                    return customContent;
                }
            }
        }
        return null;
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (null != data) {
            BaseResponse response = (BaseResponse) data;
            if (response.getRetcode() != 0) {
                LogUtils.logDebug(tag + " <--> status : " + response.getStatus() + " msg : " + response.getRetmsg());
            }
            if (response.getStatus() == 102 && UserInfoCache.getInstance().getUserInfo() != null) {
                QQLoginHelper.getInstance().clearLoginState();
                startLoginActivity();
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {

    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {

    }
}
