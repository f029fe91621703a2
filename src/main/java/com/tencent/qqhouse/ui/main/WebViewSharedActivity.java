/*
 * Adds sharing to the base web page. initViews shows a share button on the title bar and builds an
 * OpenPlatformDialog. initListeners, which onCreate calls later, wires the share button and the
 * dialog to their listeners. setShareInfo stores the title, summary, image and link, and
 * startWXEntry passes such values to WXEntryActivity as intent extras.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;

import com.tencent.qqhouse.ui.view.OpenPlatformDialog;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

public class WebViewSharedActivity extends WebViewBaseActivity {

    OpenPlatformDialog openPlatformDialog;

    String shareTitle;

    String shareSummary;

    String shareImgUrl;

    String shareUrl;

    @Override
    protected void initViews() {
        super.initViews();
        titleBar.setShareVisible(true);
        // The dialog must exist here because initListeners, called after initViews, sets its
        // listener.
        openPlatformDialog = new OpenPlatformDialog(this, 1);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        webView.setWebChromeClient(new SharedChromeClient(this));
        titleBar.setShareListener(new ShareClickListener(this));
        openPlatformDialog.setListener(new ShareDialogListener(this));
    }


    /**
     * Each argument goes into its own extra, so a null value is passed as a null extra.
     */
    final void startWXEntry(String shareType, String shareTitle, String shareSummary, String icon,
                            String url) {
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("share_type", shareType);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_summary", shareSummary);
        intent.putExtra("share_img_url", icon);
        intent.putExtra("share_url", url);
        startActivity(intent);

    }

    /**
     * The share fields stay null until this is called.
     */
    public void setShareInfo(String shareTitle, String shareDesc, String shareIconUrl, String shareUrl) {
        this.shareTitle = shareTitle;
        this.shareSummary = shareDesc;
        this.shareImgUrl = shareIconUrl;
        this.shareUrl = shareUrl;
    }

}
