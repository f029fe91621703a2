/*
 * Runnable that dismisses the given OpenPlatformDialogEx when run.
 */
package com.tencent.qqhouse.ui.view;

/**
 * 弹出窗口退出任务
 * 
 */
class OpenPlatformDialogExDismiss implements Runnable {

    final OpenPlatformDialogEx dialog;

    OpenPlatformDialogExDismiss(OpenPlatformDialogEx dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The isShowing check makes a run after the dialog has closed do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
