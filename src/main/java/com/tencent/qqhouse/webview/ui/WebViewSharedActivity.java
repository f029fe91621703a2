/*
 * Web page screen with a share button. Its share content is either pushed in through
 * setShareContent or, when any part of that is empty, taken from the current page title and URL.
 * Choosing a target in the share dialog records a JSON description of the share in shareJson and
 * starts WXEntryActivity; when a ShareSuccessEvent later arrives on EventBus, that JSON is sent
 * back to the page as a shareSucceed DOM event. Any URL override clears the pushed content, so it
 * applies only to the page that set it. The activity registers with EventBus in bindListeners and
 * unregisters in onDestroy.
 */
package com.tencent.qqhouse.webview.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.listener.StringSelectListener;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WebViewSharedActivity extends WebViewBaseActivity {
    private ShareDialog shareDialog;

    private String shareTitle;
    private String shareSummary;
    private String shareImageUrl;
    private String shareUrl;
    /**
     * Read only in initViews and onProgressComplete, so a setShareEnabled call takes effect when
     * the next page finishes loading.
     */
    private boolean shareEnabled = true;
    private String shareJson;
    /**
     * Format template: %1$s is replaced by shareJson, so evt.data becomes that JSON object literal
     * on a bubbling, non-cancelable shareSucceed event.
     */
    private String shareSucceedScript = "(function(){  var evt = document.createEvent('HTMLEvents');" +
            "  evt.initEvent('shareSucceed', true, false);  evt.data = %1$s;  document.dispatchEvent(evt);" +
            "})();";

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setShareVisible(shareEnabled);
        shareDialog = new ShareDialog(this, 1);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        titleBar.setShareListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });

        shareDialog.setShareListener(new StringSelectListener() {

            @Override
            public void onSelected(String res) {
                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                    // Pushed content is used only when all four fields are non-empty; if any one
                    // is empty, all four are replaced by the page title (as both title and
                    // summary), a fixed logo image URL and the page URL.
                    if (TextUtils.isEmpty(shareTitle) || TextUtils.isEmpty(shareSummary)
                            || TextUtils.isEmpty(shareImageUrl) || TextUtils.isEmpty(shareUrl)) {
                        shareTitle = webView.getTitle();
                        shareSummary = webView.getTitle();
                        shareImageUrl = "http://static.example/img/share_logo.png";
                        shareUrl = webView.getUrl();
                    }
                    // Choices other than these five are ignored.
                    if ("WEIXIN".equals(res)) {
                        launchShare("WEIXIN", shareTitle, shareSummary, shareImageUrl, shareUrl);
                    } else if ("FRIENDS".equals(res)) {
                        launchShare("FRIENDS", shareTitle, shareSummary, shareImageUrl, shareUrl);
                    } else if ("BROWSER".equals(res)) {
                        if (!TextUtils.isEmpty(shareUrl)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(shareUrl));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                TipsToast.getInstance().showSuccess(
                                        WebViewSharedActivity.this.getString(R.string.browser_tip));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if ("QQ".equals(res)) {
                        launchShare("QQ", shareTitle, shareSummary, shareImageUrl, shareUrl);
                    } else if ("QQZONE".equals(res)) {
                        launchShare("QQZONE", shareTitle, shareSummary, shareImageUrl, shareUrl);
                    }
                }
            }
        });
        // Registered here and unregistered in onDestroy, so share-success events reach this screen
        // for its whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void closeActivity() {
        super.closeActivity();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void launchShare(String type, String title, String summary, String iconUrl, String targetUrl) {
        JSONObject json = new JSONObject();
        // WEIXIN and any unlisted type keep platform 0; for example, QQ yields a JSON object with
        // platform "1" plus url, title and desc, the platform stored as a string.
        int platform = 0;
        switch (type) {
            case "WEIXIN":
                break;
            case "FRIENDS":
                platform = 2;
                break;
            case "QQ":
                platform = 1;
                break;
            case "QQZONE":
                platform = 3;
                break;
        }
        try {
            json.put("platform", String.valueOf(platform));
            json.put("url", targetUrl);
            json.put("title", title);
            json.put("desc", summary);
            // shareJson is set only here and is not cleared after the event fires, so it always
            // describes the most recent share.
            shareJson = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent entryIntent = new Intent(this, WXEntryActivity.class);
        entryIntent.putExtra("share_type", type);
        entryIntent.putExtra("share_title", title);
        entryIntent.putExtra("share_summary", summary);
        entryIntent.putExtra("share_img_url", iconUrl);
        entryIntent.putExtra("share_url", targetUrl);
        startActivity(entryIntent);
    }

    /**
     * The values persist until the next handleUrlOverride call clears them, and all four must be
     * non-empty to be used.
     */
    public void setShareContent(String title, String summary, String imageUrl, String url) {
        shareTitle = title;
        shareSummary = summary;
        shareImageUrl = imageUrl;
        shareUrl = url;
    }

    @Override
    protected void onProgressComplete(WebView view) {
        super.onProgressComplete(view);
        titleBar.setShareVisible(shareEnabled);
        titleBar.setTitleText(view.getTitle());
    }

    public void setShareEnabled(boolean enable) {
        shareEnabled = enable;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShareSuccessEvent(ShareSuccessEvent event) {
        // Nothing is sent to the page until a share has been launched from this screen; the script
        // then runs in the current page through a javascript: URL.
        if (!TextUtils.isEmpty(shareJson)) {
            String js = String.format(shareSucceedScript, shareJson);
            webView.loadUrl("javascript: " + js);
        }
    }

    public static class ShareSuccessEvent {

    }

    @Override
    protected boolean handleUrlOverride(WebView view, String url) {
        // Clearing before delegating means a navigation caught by the client drops content set by
        // the previous page, so the next share falls back to the page title and URL.
        shareTitle = "";
        shareSummary = "";
        shareImageUrl = "";
        shareUrl = "";
        return super.handleUrlOverride(view, url);
    }

}
