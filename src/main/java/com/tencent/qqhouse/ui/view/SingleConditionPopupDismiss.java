/*
 * Runnable that dismisses the given single-condition popup unconditionally, whether or not it is
 * showing.
 */
package com.tencent.qqhouse.ui.view;

class SingleConditionPopupDismiss implements Runnable {

	final SingleConditionPopup singleConditionPopup;

	SingleConditionPopupDismiss(SingleConditionPopup singleConditionPopup) {
		super();
		this.singleConditionPopup = singleConditionPopup;
	}

	@Override
	public void run() {
		singleConditionPopup.dismiss();
	}
}
