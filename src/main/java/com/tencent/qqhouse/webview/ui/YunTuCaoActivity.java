/*
 * Hosts a feedback web page whose URL, for a logged-in user, is built from the head URL, nickname
 * and URL-encoded account. A progress chrome client drives the progress bar and routes the page's
 * file inputs to a system picker; the picked URI comes back in onActivityResult and is handed to
 * the stored WebView callback. A confirmed multi-tap on the title bar offers two reports. A
 * device-info request's HTTP result is turned into handler messages that show and hide the submit
 * dialog and toast the outcome. The other choice shares the online log.
 */
package com.tencent.qqhouse.webview.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.FeedbackPrefs;
import com.tencent.qqhouse.listener.MultiClickListener;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.OnlineLogManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.UrlBuilder;

import java.io.File;
import java.net.URLEncoder;

public class YunTuCaoActivity extends WebViewBaseActivity {

    /**
     * 提交中对话框
     */
    private LoadingDialog loadingDialog;

    /**
     * 上报选项
     */
    private final CharSequence[] reportOptions = { "上报DevInfo", "微信反馈LOG" };

    /**
     * Request codes tell onActivityResult which chooser path started the pick and so which pending
     * callback to answer.
     */
    private final static int REQUEST_FILE_PICKER = 2;
    private final static int REQUEST_FILE_PICKER_ANDROID_5 = 1;
    /**
     * Pending chooser callbacks, stored when the picker opens and set to null once answered, so a
     * result is delivered at most once.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    private String cameraPhotoPath;

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setTitleTextResource(R.string.yun_tuc_cao);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // Replaces the base chrome client so progress and file choosing are both handled in this
        // class.
        webView.setWebChromeClient(new ProgressChromeClient());
        // The dialog opens from onClickConfirmed of a MultiClickListener built with 5, not from
        // every single tap.
        titleBar.setOnClickListener(new MultiClickListener(5) {
            @Override
            public void onClickConfirmed(View v) {
                new AlertDialog.Builder(YunTuCaoActivity.this)
                        .setTitle("选择上报类型")
                        .setItems(reportOptions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // The submit dialog is shown before the request is sent; 8192
                                    // or 8193 later hides it through 1002.
                                    uiHandler.sendEmptyMessage(1001);
                                    RequestSender.send(HouseRequestBuilder.buildReportDevInfoRequest(FeedbackPrefs.getReportParams()), YunTuCaoActivity.this);
                                } else if (which == 1) {
                                    // If the log file is missing, the choice does nothing, with no
                                    // toast.
                                    if (new File(OnlineLogManager.logPath).exists()) {
                                        OnlineLogManager.getInstance().shareLog(YunTuCaoActivity.this);
                                        TipsToast.getInstance().showSmile("正在打开微信日志反馈...");
                                    }
                                }
                            }
                        }).setCancelable(true).show();
            }
        });
    }

    // 1001 显示提交框，1002 隐藏提交框，8192 上报成功，8193 上报失败
    private final WeakHandler uiHandler = new WeakHandler(
            new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The result cases do not dismiss directly; they post 1002, so hiding the
                    // dialog always goes through that one case.
                    switch (msg.what) {
                        case 8192: {
                            uiHandler.sendEmptyMessage(1002);
                            TipsToast.getInstance().showSuccess(getString(R.string.dialog_send_success));
                            // Saved login history is cleared only after a successful report.
                            FeedbackPrefs.clearLoginHistory();
                        }
                        break;
                        case 8193: {
                            uiHandler.sendEmptyMessage(1002);
                            TipsToast.getInstance().showError(getString(R.string.dialog_send_failed));
                        }
                        break;
                        case 1001:
                            // The isShowing check keeps a repeated 1001 from reopening a dialog
                            // that is already up.
                            if (loadingDialog != null && !loadingDialog.isShowing()) {
                                loadingDialog.showMessage(getString(R.string.dialog_submit_msg));
                            }
                            break;
                        case 1002:
                            if (loadingDialog != null) {
                                loadingDialog.dismissSafely();
                            }
                            break;
                        default:
                            break;
                    }
                    // Every message, known or not, is reported as handled.
                    return true;
                }
            });

    @Override
    protected void onExtraSetup() {
        super.onExtraSetup();
        // With no cached user the url is left as the base class set it.
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
            String headUrl = userInfo.getHeadurl();
            String nickName = userInfo.getNick();
            String user = userInfo.getAccount();
            String encodedUser = "";
            try {
                // An encoding failure is caught and the support URL is still built, without the
                // encoded account.
                encodedUser = URLEncoder.encode(user, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = UrlBuilder.buildSupportUrl("YOUR_TUCAO_PRODUCT_ID",
                    "YOUR_TUCAO_SECRET", headUrl, nickName, encodedUser);
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        final HttpTagDispatch.HttpTag tag = request.getTag();
        // Only the device-info tag is acted on; other requests get the base handling alone.
        if (HttpTagDispatch.HttpTag.REPORT_DEV_INFO.equals(tag)) {
            BaseResponse response = (BaseResponse) result;
            // A null response or any nonzero retcode counts as a failed report.
            if (response != null && response.getRetcode() == 0) {
                uiHandler.sendEmptyMessage(8192);
            } else {
                uiHandler.sendEmptyMessage(8193);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode resultCode, String errorMsg) {
        super.onHttpRecvError(request, resultCode, errorMsg);
        final HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.REPORT_DEV_INFO.equals(tag)) {
            // Transport errors take the same failure path as a bad retcode.
            uiHandler.sendEmptyMessage(8193);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
    }

    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar is hidden and onProgressComplete runs; the progress value is still
            // set afterwards.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
                onProgressComplete(view);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }

        // The page's file input: the pick comes back through onActivityResult.
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // Returning true tells the WebView the callback will be answered, which
            // onActivityResult does.
            uploadMessageArray = callback;
            startActivityForResult(params.createIntent(), REQUEST_FILE_PICKER_ANDROID_5);
            return true;
        }

        // Called instead by the WebView before Android 5.0.
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            uploadMessage = callback;
            // Any MIME type is offered; acceptType and capture are not used.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            startActivityForResult(intent, REQUEST_FILE_PICKER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_PICKER) {
            // A result with no pending callback is dropped.
            if (null == uploadMessage) {
                return;
            }

            // A cancelled pick or missing data delivers null, which still completes the page's
            // request.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            // Cleared so a second result with this code is ignored by the null check above.
            uploadMessage = null;

        } else if (requestCode == REQUEST_FILE_PICKER_ANDROID_5) {
            if (uploadMessageArray == null)
                return;

            Uri[] results = null;

            // A non-OK result leaves results null and the page gets an empty answer.
            if (resultCode == RESULT_OK) {
                // With no intent data the answer falls back to cameraPhotoPath when that is set.
                if (data == null) {
                    // 通过拍照获取文件
                    if (cameraPhotoPath != null) {
                        LogUtils.logWarn("camera_photo_path", cameraPhotoPath);
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    // 通过文件选取, 从dataString获得文件地址
                    String dataString = data.getDataString();
                    LogUtils.logWarn("camera_dataString", dataString);
                    // A null data string also delivers null.
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }
    }

    @Override
    protected boolean handleUrlOverride(WebView view, String url) {
        try {
            if (url.startsWith("weixin://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        // Every other URL is left to the base class.
        return super.handleUrlOverride(view, url);
    }
}
