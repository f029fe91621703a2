/*
 * Web page whose URL is built from the logged-in user's avatar, nickname and URL-encoded account.
 * It forwards the results of the device-info report request to its own handler as 8192 or 8193,
 * and hands file-chooser results back through two upload callbacks. onActivityResult reads those
 * callbacks together with cameraPhotoPath. Request code 2 answers the single-Uri callback and code
 * 1 answers the Uri array callback, and each callback is cleared after one answer.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.account.AccountManager;
import com.tencent.qqhouse.model.HttpResponse;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.utils.DebugLog;
import com.tencent.qqhouse.utils.UrlBuilder;

import java.net.URLEncoder;

public class YunTuCaoActivity extends WebViewBaseActivity {

    private ValueCallback<Uri> uploadCallback;

    private ValueCallback<Uri[]> uploadCallbackArray;

    private String cameraPhotoPath;

    final CharSequence[] items = {"", ""};
    
    LoadingDialog loadingDialog;
    
    /**
     * This handler is separate from the base messageHandler, so the report codes 8192 and 8193
     * never reach the base handleMessage.
     */
    WeakHandler handler = new WeakHandler(new YunTuCaoHandlerCallback(this));
    
    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitleTextResource(R.string.yun_tuc_cao);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Replaces the chrome client that the base class set in super.initListeners.
        webView.setWebChromeClient(new YunTuCaoChromeClient(this));
        titleBar.setOnClickListener(new YunTuCaoClickListener(this, 5));
    }

    /**
     * With no logged-in user, url keeps the value read from the intent. Otherwise it is rebuilt
     * from the user's details.
     */
    @Override
    protected void prepareUrl() {
        super.prepareUrl();

        if (AccountManager.getInstance().getUserInfo() != null) {
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            String icon = userInfo.getHeadurl();
            String nick = userInfo.getNick();
            String username = userInfo.getAccount();
            String encodedName = "";

            try {
                // If encoding fails, encodedName keeps its initial value and the URL is still
                // built.
                encodedName = URLEncoder.encode(username, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            url = UrlBuilder.buildUrl("1282", "", icon, nick, encodedName);
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTag tag = request.getTag();
        // Only REPORT_DEV_INFO responses are handled. Retcode 0 sends 8192, and a null result or
        // any other retcode sends 8193.
        if (HttpTag.REPORT_DEV_INFO.equals(tag)) {
            final HttpResponse httpResponse = (HttpResponse)result;
            // 8192: 上报成功, 8193: 上报失败
            if (httpResponse != null && httpResponse.getRetcode() == 0) {
                handler.sendEmptyMessage(8192);
            } else {
                handler.sendEmptyMessage(8193);
            }
        }
        
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode resultcode, String resultStr) {
        super.onHttpRecvError(request, resultcode, resultStr);
        HttpTag tag = request.getTag();
        // A network error on the report request always sends 8193.
        if (HttpTag.REPORT_DEV_INFO.equals(tag)) {
            handler.sendEmptyMessage(8193);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2) {
            if (null == uploadCallback) {
                return;
            }
            // A cancelled pick or a missing intent still answers the callback, with null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == 1) {
            if (null == uploadCallbackArray) {
                return;
            }

            Uri[] results = null;
            // check that the response is a good one
            if (resultCode == RESULT_OK) {
                // With RESULT_OK and no intent, the camera path is used if set; otherwise results
                // stays null.
                if (intent == null) {
                    // if there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null) {
                        DebugLog.logWithTag("camera_photo_path", cameraPhotoPath);
                        results = new Uri[] {Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    DebugLog.logWithTag("camera_dataString", dataString);
                    if (dataString != null) {
                        results = new Uri[] {Uri.parse(dataString)};
                    }
                }
            }

            // The callback is answered even when results is null, then cleared so a later result
            // cannot reach it again.
            uploadCallbackArray.onReceiveValue(results);
            uploadCallbackArray = null;
        }
        return;
    }

}
