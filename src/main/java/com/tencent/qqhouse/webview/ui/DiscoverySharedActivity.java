/*
 * Hosts a web page with a browser-style bottom bar (back, forward, refresh, close) and, depending
 * on an integer mode passed in the intent, a share dialog. The two static starters build the
 * intent. The base class's onCreate then runs initViews, readIntent, initWebComponents,
 * bindListeners and loadInitialUrl in that order, so readIntent can use the title bar and
 * bindListeners can see whether readIntent created shareDialog. Share choices read the live page
 * title and URL and hand them to WXEntryActivity, the system browser or the IM share screen. The
 * back key closes the screen outright; page history is walked only through the bottom bar.
 */
package com.tencent.qqhouse.webview.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.ui.IMShareDialogActivity;
import com.tencent.qqhouse.listener.StringSelectListener;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

public class DiscoverySharedActivity extends WebViewBaseActivity {

    private Button backButton;
    private Button nextButton;
    private Button refreshButton;
    private Button closeButton;

    private ShareDialog shareDialog;

    private String shareTitle;
    private String shareSummary;
    private String shareUrl;
    private NewsData newsData;

    private LoadingDialog loadingDialog;
    /**
     * Mode from the intent: 1 and 3 show sharing, 2 hides sharing and keeps the title blank, and 0
     * finishes the screen; only mode 3 also carries newsData.
     */
    private int type;

    /**
     * The mode is passed through as given; a value outside 0 to 3 takes the default branch in
     * readIntent, so no share dialog is created and share visibility is left as the base set it.
     */
    public static void startWithUrl(Context context, String url, int type) {
        Intent i = new Intent(context, DiscoverySharedActivity.class);
        i.putExtra("webview_load_url", url);
        i.putExtra("type_discovery_shared_activity", type);
        context.startActivity(i);
    }

    public static void startWithNews(Context context, NewsData newsData) {
        Intent i = new Intent(context, DiscoverySharedActivity.class);
        i.putExtra("webview_load_url", newsData.getPageurl());
        // Mode 3 is fixed here and the page URL comes from the news item, which travels as a
        // Serializable extra for readIntent to restore.
        i.putExtra("type_discovery_shared_activity", 3);
        i.putExtra("news_data", newsData);
        context.startActivity(i);
    }

    @Override
    protected void handleWebMessage(Message msg) {
        // The base codes 0 and 1 (content shown, load error) are handled first; 1001 and 1002 are
        // codes known only to this subclass.
        super.handleWebMessage(msg);
        switch (msg.what) {
            case 1001: // show the waiting dialog
                // The isShowing check keeps a second 1001 from re-showing a dialog that is already
                // visible.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.showMessage(getString(R.string.dialog_wait_msg));
                }
                break;
            case 1002: // dismiss the waiting dialog
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.webview_navigation_bar).setVisibility(View.VISIBLE);
        backButton = (Button) findViewById(R.id.btn_broswer_back);
        nextButton = (Button) findViewById(R.id.btn_broswer_next);
        refreshButton = (Button) findViewById(R.id.btn_broswer_refresh);
        closeButton = (Button) findViewById(R.id.btn_broswer_close);
        // Both start disabled because a fresh WebView has no history; onPageFinish updates them
        // after each page loads.
        backButton.setEnabled(false);
        nextButton.setEnabled(false);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void readIntent(Intent $intent) {
        super.readIntent($intent);
        // Defaults to 0 when the extra is absent, which takes the finish branch below.
        type = $intent.getIntExtra("type_discovery_shared_activity", 0);
        switch (type) {
            case 1:
                shareDialog = new ShareDialog(this, 1);
                titleBar.setShareVisible(true);
                break;
            case 2:
                // Mode 2 clears any title the base set from webview_title, and onProgressComplete
                // leaves it blank.
                titleBar.setTitleText("");
                titleBar.setShareVisible(false);
                break;
            case 3:
                shareDialog = new ShareDialog(this, 2);
                titleBar.setShareVisible(true);
                newsData = (NewsData) $intent.getSerializableExtra("news_data");
                break;
            case 0:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onProgressComplete(WebView view) {
        super.onProgressComplete(view);
        // Mode 2 keeps the blank title set in readIntent; every other mode shows the loaded page's
        // document title once progress reaches 100.
        if (type != 2) {
            titleBar.setTitleText(view.getTitle());
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.stopLoading();
                    webView.goBack();
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.stopLoading();
                    webView.goForward();
                }
            }
        });
        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reload is skipped until the WebView has a URL to reload.
                if (!TextUtils.isEmpty(webView.getUrl())) {
                    webView.reload();
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        titleBar.setShareListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });


        // Types 1 and 3 make the share dialog; type 2, 0 (finishing) and an unknown one have none.
        if (shareDialog != null) {
            shareDialog.setShareListener(new StringSelectListener() {

                @Override
                public void onSelected(String res) {
                    // Title and URL are re-read from the live page on every selection, so a share
                    // after in-page navigation uses the current page; nothing happens while no URL
                    // is loaded.
                    if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                        shareTitle = webView.getTitle();
                        shareSummary = webView.getTitle();
                        shareUrl = webView.getUrl();
                        if ("WEIXIN".equals(res)) {
                            // Mode 3 blanks the title for WEIXIN but the summary for the other
                            // share targets; for example, a news page titled "Sale" sends title ""
                            // and summary "Sale" to WEIXIN, but title "Sale" and summary "" to QQ.
                            if (type == 3) {
                                shareTitle = "";
                            }
                            // Every share target also receives the same fixed logo image URL as
                            // its icon.
                            launchShareEntry("WEIXIN", shareTitle, shareSummary,
                                    "http://static.example/img/share_logo.png", shareUrl);
                        } else if ("QQZONE".equals(res)) {
                            if (type == 3) {
                                shareSummary = "";
                            }
                            launchShareEntry("QQZONE", shareTitle, shareSummary,
                                    "http://static.example/img/share_logo.png", shareUrl);
                        } else if ("FRIENDS".equals(res)) {
                            if (type == 3) {
                                shareSummary = "";
                            }
                            launchShareEntry("FRIENDS", shareTitle, shareSummary,
                                    "http://static.example/img/share_logo.png", shareUrl);
                        } else if ("QQ".equals(res)) {
                            if (type == 3) {
                                shareSummary = "";
                            }
                            launchShareEntry("QQ", shareTitle, shareSummary,
                                    "http://static.example/img/share_logo.png", shareUrl);
                        } else if ("BROWSER".equals(res)) {
                            if (!TextUtils.isEmpty(shareUrl)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(shareUrl));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    // When no app can open the URL a tip is shown instead; any
                                    // other exception is only logged.
                                    TipsToast.getInstance().showSuccess(
                                            DiscoverySharedActivity.this
                                                    .getString(R.string.browser_tip));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if ("SHARE_TO_IM".equals(res)) {
                            // newsData is assigned only by the mode 3 branch of readIntent.
                            IMShareDialogActivity.startWithNews(DiscoverySharedActivity.this, newsData);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void handleBack() {
        // Unlike the base, the system and title-bar back keys never walk page history; only the
        // bottom bar's back button does.
        closeActivity();
    }

    @Override
    protected boolean handleUrlOverride(WebView view, String url) {
        // Returning false makes ActivityWebViewClient defer to BaseWebViewClient's own
        // shouldOverrideUrlLoading, so the base's tel: and app-scheme handling is not used on this
        // screen.
        return false;
    }

    @Override
    protected void onPageFinish(WebView view, String url) {
        super.onPageFinish(view, url);
        if (webView != null) {
            // webView is set to null in the base onDestroy, hence the check before querying its
            // history.
            backButton.setEnabled(webView.canGoBack());
            nextButton.setEnabled(webView.canGoForward());
        }
    }

    /**
     * The type parameter shadows the mode field; here it is the share target name put into the
     * share_type extra.
     */
    private void launchShareEntry(String type, String title, String summary, String iconUrl,
            String targetUrl) {
        Intent entryIntent = new Intent(this, WXEntryActivity.class);
        entryIntent.putExtra("share_type", type);
        entryIntent.putExtra("share_title", title);
        entryIntent.putExtra("share_summary", summary);
        entryIntent.putExtra("share_img_url", iconUrl);
        entryIntent.putExtra("share_url", targetUrl);
        startActivity(entryIntent);
    }
}
