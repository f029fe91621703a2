/*
 * Dismisses the held popup helper when run, but only if it is still showing.
 */
package com.tencent.qqhouse.ui.view;

class LoadingDialog$1 implements Runnable {
	final MapPopupHelper helper;

	LoadingDialog$1(MapPopupHelper helper) {
		this.helper = helper;
	}

	@Override
	public void run() {
		if (this.helper.isShowing())
			this.helper.dismiss();
	}
}
