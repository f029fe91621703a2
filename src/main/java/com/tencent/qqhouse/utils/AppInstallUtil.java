/*
 * Helpers that hand work to the system through intents. One opens the package installer on an APK
 * file path, or shows a warning toast when the file is missing. The other asks the home-screen
 * launcher to place an app shortcut, doing so once and recording that in the default shared
 * preferences.
 */
package com.tencent.qqhouse.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.ui.view.TipsToast;

import java.io.File;

public class AppInstallUtil {
	public static void installApk(Context context, String apkPath) {
		File file = new File(apkPath);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
			intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, apkPath);
			context.startActivity(intent);
		} else {
            // The warning text is resolved through the AppManager context rather than the caller's
            // context, and nothing is started.
            TipsToast.getInstance().showWarning(AppManager.getInstance().getContext().getString(R.string.file_not_exists));
        }
	}

	public static void createShortcut(Context context) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag is written only after both broadcasts are sent, so later calls do nothing even
		// if the launcher ignored the request.
		if (!mSharedPreferences.getBoolean("IsShortCutExistsNew", false)) {
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			// The shortcut opens whatever class the passed context is, so the caller must pass the
			// activity the shortcut should launch.
			shortcutIntent.setClassName(context, context.getClass().getName());
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			Intent addShortcutIntent = new Intent();
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.app_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			addShortcutIntent.putExtra("duplicate", false);
			// The same extras are sent first with the uninstall action, which removes a matching
			// shortcut, and then with the install action, so repeated runs do not stack icons.
			addShortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
			context.sendOrderedBroadcast(addShortcutIntent, null);
			addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			context.sendOrderedBroadcast(addShortcutIntent, null);
			// 记住快捷方式已建
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean("IsShortCutExistsNew", true);
			mEditor.apply();
		}

	}
}
