/*
 * Downloads a new APK with MultiThreadDownloader and shows its progress, then checks the file's
 * MD5 and installs it. The downloader listener only posts messages to the handler: 100 updates the
 * progress, 101 verifies and installs, 102 shows a failure toast. On completion it saves the APK
 * size and MD5 through UpgradePrefs, so UpgradeChecker can later reuse the file instead of
 * downloading again. The downloading flag decides whether Back asks for confirmation.
 */
package com.tencent.qqhouse.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.upgrade.model.NewAPKInfo;
import com.tencent.qqhouse.upgrade.multithreaddownload.MultiThreadDownloader;
import com.tencent.qqhouse.utils.AppInstallUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StatusBarUtil;

import java.io.File;

public class UpgradeProgressActivity extends FragmentActivity {
    private TextView percentText;
    private ProgressBar progressBar;
    private MultiThreadDownloader downloader;
    /**
     * Set by the first progress message and cleared by completion or failure, so Back asks for
     * confirmation only between those points.
     */
    private boolean downloading;// 是否在下载（按返回时判断是否弹出提示用户）
    
    /**
     * Filled from the Intent in onCreate; the handler uses them to find and check the finished
     * file.
     */
    private String parentPath;
    private String fileName;
    private String md5;

    /**
     * All UI updates and the install step run here, triggered by message codes posted from the
     * download listener.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries a percentage from 0 to 100, shown both on the bar and as text.
                case 100:
                    progressBar.setProgress(msg.arg1);
                    percentText.setText(msg.arg1 + "%");
                    if (!downloading) {
                        downloading = true;
                    }
                    break;
                // A finished file whose MD5 does not match the expected value is turned into a
                // failure message, not installed. A missing file neither installs nor shows a
                // toast.
                case 101:
                    // 安装APK
                    File file = new File(parentPath + File.separator + fileName);
                    if (file.exists()) {
                        if (md5.equals(DeviceInfoUtils.getFileMd5(file.getAbsolutePath()))) {
                            AppInstallUtil.installApk(UpgradeProgressActivity.this, file.getAbsolutePath());
                        } else {
                            handler.sendEmptyMessage(102);
                        }
                    }
                    if (downloading) {
                        downloading = false;
                    }
                    break;
                // Only shows a toast. The screen stays open and nothing is deleted.
                case 102:
                    // 下载失败
                    TipsToast.getInstance().showError(getString(R.string.msg_upgrade_failed));
                    if (downloading) {
                        downloading = false;
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * The extra keys used here must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, String parentPath,
                                      String fileName, String md5,
                                      String url, String newVersionName) {
        Intent intent = new Intent(new Intent(context, UpgradeProgressActivity.class));
        intent.putExtra("fileParentPath", parentPath);
        intent.putExtra("fileName", fileName);
        intent.putExtra("md5", md5);
        intent.putExtra("url", url);
        intent.putExtra("newVersionName", newVersionName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_progress);
        StatusBarUtil.setTranslucentStatus(this, true);
        progressBar = (ProgressBar) findViewById(R.id.activity_upgrade_progress_bar);
        percentText = (TextView) findViewById(R.id.activity_upgrade_percentile);

        Intent intent = getIntent();
        parentPath = intent.getStringExtra("fileParentPath");
        fileName = intent.getStringExtra("fileName");
        md5 = intent.getStringExtra("md5");
        String url = intent.getStringExtra("url");
        final String versionName = intent.getStringExtra("newVersionName");
        
        // If any of the four extras is empty, no download is started and the failure toast appears
        // at once; downloader then stays null.
        boolean parentValid = !TextUtils.isEmpty(parentPath);
        boolean fileNameValid = !TextUtils.isEmpty(fileName);
        boolean md5Valid = !TextUtils.isEmpty(md5);
        boolean urlValid = !TextUtils.isEmpty(url);
        if (!(parentValid && fileNameValid && md5Valid && urlValid)) {
            handler.sendEmptyMessage(102);
        } else {
            // The same md5 extra is stored later with the APK size, which is what
            // UpgradeChecker.isDownloadComplete compares against.
            downloader = new MultiThreadDownloader(2, parentPath, fileName, url, this);
            downloader.setDownloadListener(new MultiThreadDownloader.DownloadListener() {
                int lastPercent;
                @Override
                public void onStart(int downloadSize, int totalSize) {
                    // Resuming a partial download can start above 0, e.g. 300 of 1200 bytes
                    // already on disk reports 25%.
                    lastPercent = toPercent(downloadSize, totalSize);
                    Message progress = Message.obtain();
                    progress.what = 100;
                    progress.arg1 = lastPercent;
                    handler.sendMessage(progress);
                }

                @Override
                public void onProgress(int fileSize, int downloadSize) {
                	int percent = toPercent(fileSize, downloadSize);
                    Message progress = Message.obtain();
                    progress.what = 100;
                    progress.arg1 = percent;
                    handler.sendMessage(progress);
                    lastPercent = percent;
                }

                @Override
                public void onComplete(int apkSize) {
                    // Records the size reported by the downloader, so a later size check in
                    // UpgradeChecker compares against this value.
                    NewAPKInfo apkInfo = new NewAPKInfo();
                    apkInfo.setVersionName(versionName);
                    apkInfo.setVersionSize(apkSize);
                    apkInfo.setMd5(md5);
                    UpgradePrefs.saveApkInfo(apkInfo);
                    handler.sendEmptyMessage(101);
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(102);
                }
            });
            downloader.start();
        }
    }

    /**
     * A download size of 0 gives 0 and a size equal to the total gives exactly 100. Otherwise the
     * result is rounded down, e.g. 512 of 2048 gives 25.
     */
    private int toPercent(int downloadSize, int totalSize) {
    	int percent = 0;
    	if (downloadSize == 0) {
    		percent = 0;
    	} else if (downloadSize == totalSize) {
    		percent = 100;
    	} else {
    		// The product is widened to long so that sizes above about 21 million bytes do not
    		// overflow int when multiplied by 100.
    		percent = (int) ((long) downloadSize * 100 / totalSize);
    	}
		return percent;
	}

	/**
	 * While downloading, Back asks first. Only the stop button stops the downloader and closes the
	 * screen; the other button or a touch outside just closes the dialog and the download goes on.
	 */
	@Override
    public void onBackPressed() {
        if (!downloading) {
            super.onBackPressed();
        } else {
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage("您将停止下载最新版本,是否停止?");
            dialog.setConfirmText("继续下载");
            dialog.setCancelButton("停止下载", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloader != null) {
                        downloader.stop();
                    }
                    dialog.dismissSafely();
                    finish();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Stops the download whenever the screen goes away, not only through the stop button. The null
     * check covers the case where the extras were invalid and no downloader was made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloader != null) {
            downloader.stop();
        }
    }
}
