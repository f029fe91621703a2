/*
 * Runnable that dismisses the given double-condition popup, but only while it is showing, so
 * running it late or twice does nothing.
 */
package com.tencent.qqhouse.ui.view;

class DoubleConditionPopupDismiss implements Runnable {

    final DoubleConditionPopup doubleConditionPopup;

    DoubleConditionPopupDismiss(DoubleConditionPopup doubleConditionPopup) {
        super();
        this.doubleConditionPopup = doubleConditionPopup;
    }

    @Override
    public void run() {
        if (doubleConditionPopup.isShowing()) {
            doubleConditionPopup.dismiss();
        }
    }
}
