/*
 * Checks the server for a newer version and, depending on the reply, shows an optional or forced
 * upgrade dialog over the Activity that asked. checkUpgrade stores a weak reference to that
 * Activity and sends the request with this singleton as callback. onHttpRecvOK saves the reply
 * through UpgradePrefs, then picks a policy, and showUpgradeDialog reads the saved version back.
 * Confirming the dialog either installs an already verified APK or starts UpgradeProgressActivity.
 * Each reply, error or cancel for this request tag ends by letting a SettingActivity reset its
 * upgrading state.
 */
package com.tencent.qqhouse.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.a.FilePaths;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.ui.main.SettingActivity;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.upgrade.model.NewAPKInfo;
import com.tencent.qqhouse.upgrade.model.NewVersionResult;
import com.tencent.qqhouse.upgrade.multithreaddownload.UrlChecker;
import com.tencent.qqhouse.utils.AppInstallUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 版本检查为懒加载单例，通过{@link UpgradeChecker#checkUpgrade(Activity)}发起检查。
 */
public class UpgradeChecker implements HttpCallback {
    private static final String TAG = UpgradeChecker.class.getSimpleName();
    
    /**
     * 发起版本检查的Activity，返回结果后用于显示对话框。
     */
    private WeakReference<Activity> activityRef;

    /**
     * The JVM creates the single instance once, when Holder is first loaded by the first
     * getInstance call.
     */
    private static class Holder {
        private static UpgradeChecker INSTANCE = new UpgradeChecker();
    }

    public static UpgradeChecker getInstance() {
        return Holder.INSTANCE;
    }

    private UpgradeChecker() {

    }

    /**
     * A later call replaces the stored Activity, so the dialog for a reply goes to whichever
     * Activity asked last. The version string "3.6.5" sent here is the same one onHttpRecvOK
     * compares against.
     */
    public void checkUpgrade(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);

        RequestSender.send(HouseRequestBuilder.buildVersionUpgradeRequest("3.6.5", "android"), this);
    }

    /**
     * After clearing, activityRef.get() returns null, so a reply arriving later shows no dialog
     * and refreshSettings does nothing.
     */
    public void releaseActivity() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    /**
     * Takes a policy code from 0 to 3 and does nothing for any other value; codes 1 and 2 map
     * straight to the optional and forced dialog.
     */
    private void handleUpgradePolicy(int checkMode) {
        switch (checkMode) {
            case 0:
                // Code 0 only gives feedback to a check made from SettingActivity; a check from
                // any other Activity ends silently.
                if (activityRef.get() != null && activityRef.get() instanceof SettingActivity) {
                    TipsToast.getInstance().showSuccess(
                            AppManager.getInstance().getContext().getString(R.string.upgrade_recent_toast));
                }
                break;
            case 1:
                // 普通
                showUpgradeDialog(false);
                break;
            case 2:
                // 强制
                showUpgradeDialog(true);
                break;
            // The choice depends only on NetStatusReceiver.netStatus: the value 1 gives the forced
            // dialog, any other value the optional one.
            case 3:
                // 按网络状态决定是否强制升级
                if (NetStatusReceiver.netStatus == 1) {
                    showUpgradeDialog(true);
                } else {
                    showUpgradeDialog(false);
                }
                break;
        }
    }

    /**
     * The dialog is shown only if the saved version passes both the SDK limit and the device
     * whitelist, and there is a live Activity to attach it to.
     */
    private void showUpgradeDialog(final boolean force) {
        // Reads the version that onHttpRecvOK just saved, not the reply object, so saving must
        // happen before the policy is handled.
        final NewVersionResult.NewVersion recentVersion = UpgradePrefs.loadRecentVersion();
        if (recentVersion == null) {
            return;
        }

        // SDK版本
        boolean sdkVersionAllow = false;
        // An empty limit allows every device. A limit of "21" allows a device whose SDK level is
        // 21 or higher.
        String osversion = recentVersion.getOsversion();
        if (!TextUtils.isEmpty(osversion)) {
            try {
                int limitSdkVersion = Integer.valueOf(osversion);
                int currentSdkVersion = DeviceInfoUtils.getSdkVersion();
                if (currentSdkVersion >= limitSdkVersion) {
                    sdkVersionAllow = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A limit that is not a number, such as "5.0", does not block the upgrade.
                sdkVersionAllow = true;
            }
        } else {
            sdkVersionAllow = true;
        }

        // 白名单
        boolean whiteListAllow = false;
        // An empty whitelist allows every device; otherwise the device id must equal one entry,
        // ignoring case.
        String white = recentVersion.getWhitelist();
        if (!TextUtils.isEmpty(white)) {
            // Entries are separated by "-", so "abc-DEF" yields two entries and a device id "def"
            // matches the second.
            String[] whiteLists = white.split("-");

            for (String whiteList : whiteLists) {
                if (whiteList.equalsIgnoreCase(DeviceInfoUtils.getDeviceId())) {
                    whiteListAllow = true;
                    break;
                }
            }
        } else {
            whiteListAllow = true;
        }

        if (!sdkVersionAllow || !whiteListAllow) {
            return;
        }

        // With no live Activity, nothing is shown and the saved version stays for the next check.
        if (activityRef.get() != null) {
            // 来自主页
            if (activityRef.get() instanceof MainActivity) {
                // 不是强制升级就不用再来了
                if (!force) {
                    // On the main page an optional dialog appears only when this version name
                    // differs from the last recorded name. An empty version name returns false, so
                    // no optional dialog is shown there.
                    boolean firstDialogShow = UpgradePrefs.saveTipVersionName(recentVersion.getVersionname());
                    if (!firstDialogShow) {
                        return;
                    }
                }
            }

            // The key handler is overridden so a forced dialog never closes on Back, while an
            // optional dialog closes on any key.
            final MessageDialog dialog = new MessageDialog(activityRef.get()) {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    if (force) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (activityRef.get() != null) {
                                if (activityRef.get() instanceof MainActivity) {
                                    // 交给主页处理返回键
                                    activityRef.get().onKeyDown(keyCode, event);
                                } else {
                                    Toast.makeText(AppManager.getInstance().getContext(), "请更新至最新版本", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // 按返回关闭对话框
                        dismissSafely();
                    }
                    // Every key event is consumed, so the dialog's default Back handling never
                    // runs.
                    return true;
                }
            };
            dialog.setTitle(AppManager.getInstance().getContext().getString(R.string.upgrade_title, recentVersion.getTitle()));
            dialog.setMessage(AppManager.getInstance().getContext().getString(force ? R.string.upgrade_force_content : R.string.upgrade_content, recentVersion.getContent()));
            dialog.setMessageGravity(0);
            dialog.setCanceledOnTouchOutside(true);
            // Forced upgrades get no cancel button and cannot be cancelled, so the confirm button
            // is the only way out.
            if (force) {
                // 强制升级不响应返回
                dialog.setCancelable(false);
            } else {
                // 可选更新
                dialog.setCancelButton(AppManager.getInstance().getContext().getString(R.string.upgrade_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismissSafely();
                    }
                });
            }

            // 确定按钮
            dialog.setConfirmButton(AppManager.getInstance().getContext().getString(R.string.upgrade_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 升级地址
                    final String url = recentVersion.getUrl();
                    final String md5 = recentVersion.getMd5();
                    final String versionName = recentVersion.getVersionname();
                    // 不是强制更新立刻隐藏对话框
                    if (!force) {
                        dialog.dismissSafely();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // 从下载地址上截取到的文件名
                        String fileName;
                        // The file name is the text after the last "/", e.g. ".../files/app.apk"
                        // gives "app.apk"; a URL with no "/" uses a fixed default name.
                        int lastSeparator = url.lastIndexOf("/");
                        if (lastSeparator != -1) {
                            fileName = url.substring(lastSeparator + 1);
                        } else {
                            fileName = "QQHouse.apk";
                        }
                        // 文件所在文件夹
                        File fileParent = new File(FilePaths.cacheDir);
                        // 创建保存下载文件的目录
                        if (!fileParent.exists() && !fileParent.mkdirs()) {
                            LogUtils.logError(TAG, "File : " + fileParent.getAbsoluteFile() + " create fail...");
                            // If the cache directory cannot be created, the download is handed to
                            // any app that can view the URL instead of being saved locally.
                            if (activityRef.get() != null && !TextUtils.isEmpty(url)) {
                                try {
                                    // 跳转到浏览器下载
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    activityRef.get().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // The same parent path and file name go to UpgradeProgressActivity,
                            // which writes the download where this check looks next time.
                            String parentPath = fileParent.getPath();
                            // 文件路径 = 保存路径 + 文件名
                            String filePath = parentPath + File.separator + fileName;
                            // Reuses a complete earlier download instead of fetching it again.
                            boolean isDownloaded = isDownloadComplete(versionName, filePath, url);
                            if (isDownloaded) {
                                // 已下载，安装
                                if (activityRef.get() != null) {
                                    AppInstallUtil.installApk(activityRef.get(), filePath);
                                }
                            } else {
                                // 多线程方式
                                // 未完成下载，自下载
                                if (activityRef.get() != null) {
                                    startUpgradeProgress(activityRef.get(), parentPath, fileName, md5, url, versionName);
                                }
                            }
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Called after every result for this request, so SettingActivity can reset its upgrading state
     * even when no dialog appears.
     */
    private void refreshSettings() {
        if (activityRef.get() != null && activityRef.get() instanceof SettingActivity) {
            ((SettingActivity) activityRef.get()).resetUpgrading();
        }
    }

    /**
     * A download is treated as complete only if the APK info saved for this version matches the
     * file on disk in both size and MD5, and the URL check returns 0.
     */
    private boolean isDownloadComplete(String versionName, String filePath, String urlString) {
        // 已存在的version状态下检查已下载文件是否已经是完整的
        NewAPKInfo apkInfo = UpgradePrefs.loadApkInfo(versionName);
        // Without saved info the expected size is 0, so an existing file of any non-zero length
        // fails the size test.
        long serverApkSize = apkInfo != null ? apkInfo.getVersionSize() : 0;
        File file = new File(filePath);
        // The checker is closed straight after use, before the other tests are evaluated.
        UrlChecker urlChecker = new UrlChecker(activityRef.get());
        // 检测下载地址
        int state = urlChecker.checkUrl(urlString);
        urlChecker.close();
        return  apkInfo != null
                && file.exists()
                // 已下载的文件大小一致
                && file.length() == serverApkSize
                // 下载地址检查结果正常
                && state == 0
                // MD5一致
                && apkInfo.getMd5().equals(DeviceInfoUtils.getFileMd5(file.getAbsolutePath()));
    }

    /**
     * Passes everything the progress screen needs as Intent extras; see
     * UpgradeProgressActivity.createIntent.
     */
    private void startUpgradeProgress(Context context, String parentPath, String fileName, String md5, String url, String newVersionName) {
        context.startActivity(UpgradeProgressActivity.createIntent(context, parentPath, fileName, md5, url, newVersionName));
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        // Results for other request tags are ignored.
        if (HttpTagDispatch.HttpTag.VERSION_UPGRADE.equals(request.getTag())) {
            NewVersionResult newVersionResult = (NewVersionResult) result;
            NewVersionResult.NewVersion recentVersion = newVersionResult.getData();

            // If the server's version name equals the client version, nothing is saved and no
            // dialog or toast appears; only the settings state is reset.
            if (!"3.6.5".equals(recentVersion.getVersionname())) {
                // 保存最近一次服务器检查的版本信息，用于直接取用，不必再请求一次
                UpgradePrefs.saveRecentVersion(recentVersion);

                // 是否命中失效版本
                List<String> invalidversions = recentVersion.getInvalidversions();
                // If the client version appears in the invalid list, the forced dialog is used
                // whatever the server's force value says.
                for (String invalidversion : invalidversions) {
                    if ("3.6.5".equals(invalidversion)) {
                        handleUpgradePolicy(2);
                        return;
                    }
                }
                // 检查升级策略
                switch (recentVersion.getForce()) {
                    // A force value outside 0 to 3 saves the version but shows nothing.
                    case 0:
                        handleUpgradePolicy(0);
                        break;
                    case 1:
                        handleUpgradePolicy(1);
                        break;
                    case 2:
                        handleUpgradePolicy(2);
                        break;
                    case 3:
                        handleUpgradePolicy(3);
                        break;
                }
            }
            // Reached both when the versions match and after a policy has run, but not on the
            // invalid-version path, which returns early.
            refreshSettings();
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
        // A failed check shows nothing; it only resets the settings state.
        if (HttpTagDispatch.HttpTag.VERSION_UPGRADE.equals(request.getTag())) {
            refreshSettings();
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest httpRequest) {
        // A cancelled request is handled like an error, so SettingActivity is also reset.
        onHttpRecvError(httpRequest, HttpCode.SYSTEM_CANCELLED, "");
    }

}
