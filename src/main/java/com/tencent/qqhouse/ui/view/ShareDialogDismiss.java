/*
 * Runnable that dismisses the given ShareDialog when run.
 */
package com.tencent.qqhouse.ui.view;

/**
 * 弹出窗口退出任务
 * 
 */
class ShareDialogDismiss implements Runnable {

    final ShareDialog dialog;

    ShareDialogDismiss(ShareDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The isShowing check makes a late run a no-op.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
