/*
 * Shares a house page to WeChat friends, the WeChat timeline or QQ, and reports how each share
 * ended with a toast. onCreate creates and registers the WeChat API and passes it the launching
 * intent, and onNewIntent does the same with each later intent, so WeChat results reach onResp,
 * which shows the outcome and closes the activity. QQ results arrive through the IUiListener
 * callbacks because shareToQQ passes this activity as the listener. All three share paths build
 * their target link from ApiFactory's share URL for the given house id.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.api.ApiFactory;
import com.tencent.qqhouse.ui.view.ToastHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 项目名称：QQHouse
 * 类描述：第三方分享平台
 */
public class OpenPlatformActivity extends BaseActivity implements IWXAPIEventHandler, IUiListener {

    protected IWXAPI wxApi;
    private Tencent tencent;

    /**
     * 事务构造
     *
     * @param type 类型
     */
    private String buildTransaction(final String type) {
        // Unique id per request: the type prefix followed by the current time in milliseconds, so
        // "webpage" at time 12345 gives "webpage12345"; a null type gives the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信消息分享
     *
     * @param title       标题
     * @param description 描述
     * @param thumbBmp    缩略图
     */
    public void shareWebpageToWeixin(String title, String description, Bitmap thumbBmp, String houseId) {
        WXWebpageObject wxWebpag = new WXWebpageObject();
        wxWebpag.webpageUrl = ApiFactory.getInstance().getShareUrl(houseId);
        WXMediaMessage msg = new WXMediaMessage(wxWebpag);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // No scene is set, so the request keeps the SDK's default scene; the timeline variant sets
        // it explicitly.
        wxApi.sendReq(req);
    }

    /**
     * QQ消息分享
     *
     * @param title    标题
     * @param summary  描述
     * @param imageUrl 图片Url
     */
    public void shareToQQ(String title, String summary, String imageUrl, String houseId) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("imageUrl", imageUrl);
        params.putString("targetUrl", ApiFactory.getInstance().getShareUrl(houseId));
        params.putString("summary", summary);
        params.putString("site", "");
        params.putString("appName", getString(R.string.app_name));
        // This activity is the listener, so onComplete, onError or onCancel receives the QQ
        // result.
        tencent.shareToQQ(OpenPlatformActivity.this, params, this);
    }

    public boolean isWeixinInstalled() {
        // Needs wxApi, which exists only after onCreate.
        return wxApi.isWXAppInstalled();
    }

    /**
     * 微信消息分享
     *
     * @param title       标题
     * @param description 描述
     * @param thumbBmp    缩略图
     */
    public void shareWebpageToTimeline(String title, String description, Bitmap thumbBmp, String houseId) {
        // Built like the request in shareWebpageToWeixin, but sent to the timeline scene.
        WXWebpageObject wxWebpag = new WXWebpageObject();
        wxWebpag.webpageUrl = ApiFactory.getInstance().getShareUrl(houseId);
        WXMediaMessage msg = new WXMediaMessage(wxWebpag);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(final BaseResp resp) {
        // Only ERR_OK shows a plain toast; cancel, denied and every other code show an error
        // toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                ToastHelper.getInstance().show(getString(R.string.errcode_success));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastHelper.getInstance().showError(getString(R.string.errcode_cancel));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastHelper.getInstance().showError(getString(R.string.errcode_deny));
                break;
            default:
                ToastHelper.getInstance().showError(getString(R.string.errcode_unknown));
                break;
        }
        // The activity closes after any WeChat response, whatever the result.
        finish();
    }

    /**
     * A cancelled QQ share shows no toast.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(JSONObject arg0) {
        // The response JSON is not read; any completion counts as success.
        ToastHelper.getInstance().show(getString(R.string.errcode_success));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wxApi must exist before handleIntent and before any share or isWeixinInstalled call;
        // true asks the SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        // Handles the launching intent, so a WeChat callback that starts this activity reaches
        // onResp.
        wxApi.handleIntent(getIntent(), this);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    @Override
    public void onError(UiError arg0) {
        ToastHelper.getInstance().showError(getString(R.string.errcode_failed));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current before the new intent goes to the WeChat API.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


}
