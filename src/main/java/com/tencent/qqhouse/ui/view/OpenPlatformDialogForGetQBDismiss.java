/*
 * Runnable that dismisses the given OpenPlatformDialogForGetQB when run.
 */
package com.tencent.qqhouse.ui.view;

/**
 * 弹出窗口退出任务
 * 
 */
class OpenPlatformDialogForGetQBDismiss implements Runnable {

    final OpenPlatformDialogForGetQB dialog;

    OpenPlatformDialogForGetQBDismiss(OpenPlatformDialogForGetQB dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The isShowing check makes a run after the dialog has already closed do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
