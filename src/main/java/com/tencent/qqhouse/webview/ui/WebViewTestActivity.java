/*
 * Test screen built on the web view base: it titles itself with its own class name and answers the
 * page calls by showing what they receive, a dialog listing the four share fields and a toast for
 * the requested back behavior.
 */
package com.tencent.qqhouse.webview.ui;

import android.view.View;

import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.TipsToast;

public class WebViewTestActivity extends WebViewBaseActivity {

    @Override
    protected void initViews() {
        super.initViews();
        setPageTitle(this.getClass().getSimpleName().toString());
    }

    public void setTitleBarVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the title bar gives up its layout space.
        titleBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void showShareInfo(String title, String dec, String iconUrl, String pageUrl) {
        MessageDialog dialog = new MessageDialog(this);
        String msg = "title :" + title + "\ndec :" + dec + "\niconUrl :" + iconUrl + "\npageUrl :" + pageUrl + "\n";
        dialog.setMessage(msg);
        dialog.show();
    }

    @Override
    public void setBackBehavior(int backMethodType) {
        // Only 0 and 1 raise a toast; any other value is ignored.
        switch (backMethodType) {
            case 0:
                TipsToast.getInstance().showSuccess("native 控制...");
                break;
            case 1:
                TipsToast.getInstance().showSuccess("直接退出...");
                break;
            default:
                break;
        }
    }
}
