/*
 * Downloads the file at url on a background thread through CheckVersionUtil.downloadFile and
 * stores the outcome in the util's result field. It then dismisses the util's dialog and reports
 * to its handler: message 0 when the result is null or the download throws, 1 otherwise.
 */
package com.tencent.qqhouse.utils;

class CheckVersionUtil$4 extends Thread {
    final CheckVersionUtil checkVersionUtil;
    final String url;

    CheckVersionUtil$4(CheckVersionUtil checkVersionUtil, String url) {
        this.checkVersionUtil = checkVersionUtil;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            this.checkVersionUtil.result = CheckVersionUtil.downloadFile(checkVersionUtil, url, checkVersionUtil.dialog);
            this.checkVersionUtil.dialog.dismiss();
            if (this.checkVersionUtil.result == null) {
                this.checkVersionUtil.handler.sendEmptyMessage(0);
                return;
            } else {
                this.checkVersionUtil.handler.sendEmptyMessage(1);
                return;
            }
        } catch (Exception e) {
            this.checkVersionUtil.dialog.dismiss();
            this.checkVersionUtil.handler.sendEmptyMessage(0);
        }
    }
}
