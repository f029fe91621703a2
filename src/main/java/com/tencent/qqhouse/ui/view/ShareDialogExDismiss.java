/*
 * Runnable that dismisses the given ShareDialogEx when run.
 */
package com.tencent.qqhouse.ui.view;

/**
 * 弹出窗口退出任务
 * 
 */
class ShareDialogExDismiss implements Runnable {

    final ShareDialogEx dialog;

    ShareDialogExDismiss(ShareDialogEx dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The isShowing check makes a late run do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
