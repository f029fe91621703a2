/*
 * Shows one button that either opens a download URL or launches an app, depending on whether the
 * package in packageName is installed. The constructor inflates the layout and registers a
 * receiver for package added and removed broadcasts. It then queries the install state to set the
 * button label and binds one click listener to both the button and the container.
 * receiverRegistered makes register and unregister calls pair up across attach and detach.
 * Reattaching queries the state again, because changes made while detached are not seen.
 */
package com.tencent.qqhouse.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqhouse.R;

public class AppDownloadView extends LinearLayout{

	private Context context;
	private Button downloadButton;
	private PackageChangeReceiver packageReceiver;
	private IntentFilter packageFilter;
	/**
	 * The constructor already registers the receiver, so the first onAttachedToWindow skips
	 * registering; only attaches after a detach register it again.
	 */
	private boolean receiverRegistered = false;

	private boolean isInstalled = false;

	private String packageName = "com.tencent.qqhouse";
	/**
	 * While this is empty, a click when the app is not installed shows an error toast instead of
	 * starting an activity.
	 */
	private String downloadUrl = "";

	public AppDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		refreshState();
		bindClickListeners();
	}

	/**
	 * 初始化一些东西
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.layout_app_download, this);
		this.downloadButton = (Button) findViewById(R.id.btn_app_download);

		packageReceiver = new PackageChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		// The receiver is registered on the constructor's context, and onDetachedFromWindow
		// unregisters it from that same context.
		context.registerReceiver(packageReceiver, filter);
		packageFilter = filter;
		receiverRegistered = true;
	}

	/**
	 * 查询是否已经安装
	 */
	private void refreshState() {
		PackageInfo packageInfo = null;
		try {
			// A NameNotFoundException leaves packageInfo null, and null is treated as not
			// installed.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) { }
		if (packageInfo == null) {
			isInstalled = false;
			downloadButton.setText(context.getString(R.string.btn_click_to_download));
		} else {
			isInstalled = true;
			downloadButton.setText(context.getString(R.string.btn_start_app));
		}
	}

	/**
	 * 按钮跳转
	 */
	private void bindClickListeners() {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isInstalled is read at click time, so the same listener follows the latest state
				// without being rebound.
				if (!isInstalled) {
					if (!TextUtils.isEmpty(downloadUrl)) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(downloadUrl));
						context.startActivity(intent);
					} else {
						TipsToast.getInstance().showError(context.getString(R.string.msg_download_url_empty));
					}
				} else {
					// getLaunchIntentForPackage returns null when the package has no launcher
					// entry, and in that case the click does nothing.
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					if (intent != null) {
						context.startActivity(intent);
					}
				}
			}
		};
		downloadButton.setOnClickListener(onClickListener);
		this.setOnClickListener(onClickListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!receiverRegistered) {
			context.registerReceiver(packageReceiver, packageFilter);
			receiverRegistered = true;
			// Broadcasts sent while detached were missed, so the state is queried again.
			refreshState();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (receiverRegistered) {
			context.unregisterReceiver(packageReceiver);
			receiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	class PackageChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				String packageName = intent.getDataString();
				// The broadcast data string has the form "package:" followed by the package name,
				// so the prefix is added before comparing.
				if (("package:" + AppDownloadView.this.packageName).equals(packageName)) {
					// refreshState sets isInstalled again from the package manager, so the value
					// set here is only a first guess.
					isInstalled = true;
					refreshState();
					bindClickListeners();
				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				String packageName = intent.getDataString();
				if (("package:" + AppDownloadView.this.packageName).equals(packageName)) {
					isInstalled = false;
					refreshState();
					bindClickListeners();
				}
			}
		}
	}

}
