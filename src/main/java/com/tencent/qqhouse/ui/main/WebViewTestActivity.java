/*
 * Test page that shows its own class name as the title, replaces the base back-mode switch with
 * toasts and can show share values in a dialog. Because setBackMode only toasts here,
 * useWebHistory keeps its default and back presses still walk the web history.
 */
package com.tencent.qqhouse.ui.main;

import com.tencent.qqhouse.ui.view.AlertDialog;
import com.tencent.qqhouse.ui.view.ToastManager;

public class WebViewTestActivity extends WebViewBaseActivity {

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(this.getClass().getSimpleName().toString());

    }

    public void setCloseVisible(boolean isCloseVisible) {
        titleBar.setCloseVisible(isCloseVisible);
    }

    /**
     * Each value goes on its own labeled line. A null argument is appended as the text "null" by
     * StringBuffer.
     */
    public void showInfoDialog(String title, String dec, String sharIcon, String sharUrl) {
        AlertDialog alertDialog = new AlertDialog(this);
        StringBuffer buffer = new StringBuffer();
        buffer.append("title :");
        buffer.append(title);
        buffer.append("\n");
        buffer.append("dec :");
        buffer.append(dec);
        buffer.append("\n");
        buffer.append("iconUrl :");
        buffer.append(sharIcon);
        buffer.append("\n");
        buffer.append("pageUrl :");
        buffer.append(sharUrl);
        buffer.append("\n");

        alertDialog.setMessage(buffer.toString());
        alertDialog.show();
    }

    /**
     * Only shows a toast for modes 0 and 1 and never calls super, so for example setBackMode(1)
     * leaves useWebHistory true.
     */
    @Override
    public void setBackMode(int mode) {

        switch (mode) {
            case 0: {
                ToastManager.getInstance().showInfoToast("native 控制...");
            }
                break;

            case 1: {
                ToastManager.getInstance().showInfoToast("");
            }
                break;
            default:
                break;
        }
    }
}
