/*
 * Debug screen that shows device details, the push token, build and install times and the current
 * server settings, and lets a tester switch the backend server, the IM server and the push key
 * type, clear caches or crash logs, open an H5 test page or the wireless settings. Each switch
 * writes both a static flag on HouseRequestBuilder, which the running process reads, and a
 * DebugPrefs value. onCreate finds the views, binds listeners, then fills the text from the
 * current flags. Cache clearing and crash-log clearing each run on a new thread and lock on the
 * DebugActivity class, so the two never overlap.
 */
package com.tencent.qqhouse.ui.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.a.FilePaths;
import com.tencent.qqhouse.c.DebugPrefs;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.c.CacheStore;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.managers.PushManager;
import com.tencent.qqhouse.managers.CrashHandler;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.FileIoUtil;
import com.tencent.qqhouse.utils.RemoteConfigHelper;
import com.tencent.qqhouse.webview.ui.WebViewTestActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 测试选项Activity
 */
public class DebugActivity extends BaseActivity {

    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";
    /**
     * Index 0 is the production server and 1 the test server; both dialog listeners map which by
     * this order.
     */
    private final CharSequence[] serverTypes = {"正式服务器", "测试服务器"};

    private Button backButton;
    private RelativeLayout tokenItem;
    private RelativeLayout serverItem;
    private RelativeLayout crashLogItem;
    private RelativeLayout h5Item;
    private RelativeLayout networkItem;
    private RelativeLayout crashTriggerItem;
    private RelativeLayout imHttpsItem;
    private RelativeLayout xingeEnvItem;
    private RelativeLayout smoothMonitorItem;

    private TextView hardInfoText;
    private TextView systemVersionText;
    private TextView screenInfoText;
    private TextView tokenText;
    private TextView installTimeText;
    private TextView serverText;
    private TextView buildTimeText;
    private TextView imHttpsText;
    private TextView xingeKeyText;

    /**
     * Zero means not fetched yet; a getter that returns 0 is queried again on the next call.
     */
    private long buildTime = 0;
    private long installTime = 0;

    /**
     * Kept in a field so the long-press copy uses the same value shown on screen.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        initViews();
        bindListeners();
        fillInfo();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        hardInfoText = (TextView) findViewById(R.id.input_hard_information);
        systemVersionText = (TextView) findViewById(R.id.input_system_version);
        screenInfoText = (TextView) findViewById(R.id.input_screen_information);
        tokenText = (TextView) findViewById(R.id.txt_xinge_mobile_registration);
        tokenItem = (RelativeLayout) findViewById(R.id.item_xinge_mobile_registration);
        serverItem = (RelativeLayout) findViewById(R.id.item_server);
        installTimeText = (TextView) findViewById(R.id.input_app_install_time);
        serverText = (TextView) findViewById(R.id.txt_server);
        buildTimeText = (TextView) findViewById(R.id.input_app_build_time);
        crashLogItem = (RelativeLayout) findViewById(R.id.item_crash_log_clear);
        h5Item = (RelativeLayout) findViewById(R.id.item_test_H5);
        networkItem = (RelativeLayout) findViewById(R.id.item_test_network_status);
        crashTriggerItem = (RelativeLayout) findViewById(R.id.item_crash_trigger);
        imHttpsItem = (RelativeLayout) findViewById(R.id.item_im_https);
        // The IM text is looked up inside its own row rather than the whole layout.
        imHttpsText = (TextView) imHttpsItem.findViewById(R.id.txt_im_https);
        xingeEnvItem = (RelativeLayout) findViewById(R.id.item_xinge_env_change);
        xingeKeyText = (TextView) findViewById(R.id.xinge_key_type_txt);
        smoothMonitorItem = (RelativeLayout) findViewById(R.id.item_smooth_monitor);
    }

    private void fillInfo() {
        hardInfoText.setText("型号=" + DeviceInfoUtils.getDeviceModelName() + " 厂商=" + DeviceInfoUtils.getManufacturer());
        systemVersionText.setText(DeviceInfoUtils.getOsVersion());
        screenInfoText.setText("w=" + DeviceInfoUtils.getScreenWidth() + " h=" + DeviceInfoUtils.getScreenHeight() + " dpi=" + DeviceInfoUtils.getDensityDpi() + "(" + DeviceInfoUtils.getDensityBucket() + ")");
        token = XGPushConfig.getToken(this);
        tokenText.setText(token);
        // The flags read in opposite senses: isDebugBuild true shows test, while isReleaseServer
        // true shows production.
        if (HouseRequestBuilder.isDebugBuild) {
            serverText.setText(String.format(getString(R.string.debug_server), "测试"));
        } else {
            serverText.setText(String.format(getString(R.string.debug_server), "正式"));
        }
        buildTimeText.setText(formatTime(DATE_PATTERN, getBuildTime()));
        installTimeText.setText(formatTime(DATE_PATTERN, getInstallTime()));
        if (HouseRequestBuilder.isReleaseServer) {
            imHttpsText.setText(getString(R.string.debug_im_https, getString(R.string.release)));
        } else {
            imHttpsText.setText(getString(R.string.debug_im_https, getString(R.string.test)));
        }
        // A true key type shows test, false shows production.
        xingeKeyText.setText(DebugPrefs.getXgKeyType() ? R.string.test : R.string.release);
    }

    /**
     * 初始化View点击或长按事件监听
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Long press copies the token to the clipboard under the label "Xinge_Token"; the lint
        // suppression covers the android.content ClipboardManager API.
        tokenItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Xinge_Token", token));
                TipsToast.getInstance().showSuccess("Token 复制成功");
                return true;
            }
        });

        serverItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(DebugActivity.this)
                        .setTitle("选择服务器类型")
                        .setItems(serverTypes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Production sets isDebugBuild and the stored server state false,
                                // test sets both true; clearCache then runs for either choice,
                                // dropping data cached from the previous server.
                                if (which == 0) {
                                    serverText.setText(String.format(getString(R.string.debug_server), "正式"));
                                    HouseRequestBuilder.isDebugBuild = false;
                                    DebugPrefs.setServerState(false);
                                } else if (which == 1) {
                                    serverText.setText(String.format(getString(R.string.debug_server), "测试"));
                                    HouseRequestBuilder.isDebugBuild = true;
                                    DebugPrefs.setServerState(true);
                                }
                                clearCache();
                            }
                        })
                        .show();
                return true;
            }
        });

        imHttpsItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(DebugActivity.this)
                        .setTitle("选择IM HTTP类型")
                        .setItems(serverTypes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Production stores true in both isReleaseServer and
                                // setImTestState, test stores false; unlike the server switch, no
                                // cache is cleared.
                                if (which == 0) {
                                    imHttpsText.setText(getString(R.string.debug_im_https, getString(R.string.release)));
                                    HouseRequestBuilder.isReleaseServer = true;
                                    DebugPrefs.setImTestState(true);
                                } else if (which == 1) {
                                    imHttpsText.setText(getString(R.string.debug_im_https, getString(R.string.test)));
                                    HouseRequestBuilder.isReleaseServer = false;
                                    DebugPrefs.setImTestState(false);
                                }
                            }
                        })
                        .show();
                return true;
            }
        });

        crashLogItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The crash-log directory is deleted off the main thread and a toast confirms it.
                clearCrashLog();
                return true;
            }
        });

        h5Item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugActivity.this, WebViewTestActivity.class);
                // Loads a JS bridge test page bundled in the app's assets.
                intent.putExtra("webview_load_url", "file:///android_asset/H5_test/jsbridgetest.html");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
            }
        });

        networkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                // The resolveActivity check avoids ActivityNotFoundException when no activity
                // handles the wireless settings action.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        crashTriggerItem.setOnClickListener(new View.OnClickListener() {
            // Tapping calls hashCode on null, which throws a NullPointerException on the main
            // thread.
            @Override
            public void onClick(View v) {
                ((Object) null).hashCode();
            }
        });
        xingeEnvItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DebugActivity.this);
                String[] items = {getString(R.string.release), getString(R.string.test)};
                builder
                        .setTitle("选择信鸽key类型")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Production stores false and test stores true; push is then
                                // unregistered and registered again, and the remote config is
                                // fetched anew using the current setting switch.
                                if (i == 0) {
                                    xingeKeyText.setText(R.string.release);
                                    DebugPrefs.setXgKeyType(false);
                                } else if (i == 1) {
                                    xingeKeyText.setText(R.string.test);
                                    DebugPrefs.setXgKeyType(true);
                                }
                                PushManager.INSTANCE.unregisterXG();
                                PushManager.INSTANCE.registerXG();
                                RemoteConfigHelper.getInstance().fetchKftConfig(DevicePrefs.getSettingSwitch());
                            }
                        }).show();
                return true;
            }
        });
        smoothMonitorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back finishes without the custom exit animation used elsewhere.
        finish();
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Deletes the data directory, clears the image memory cache and clears CacheStore on a new
        // thread, holding the class lock shared with clearCrashLog.
        TaskRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                synchronized (DebugActivity.class) {
                    FileIoUtil.deleteDirectory(FilePaths.dataDir);
                    ImageLoader.getInstance().clearMemoryCache();
                    CacheStore.clear();
                }
            }
        });
    }

    /**
     * 清除Crash Log
     */
    private void clearCrashLog() {
        // 线程安全
        TaskRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                synchronized (DebugActivity.class) {
                    FileIoUtil.deleteDirectory(CrashHandler.CRASH_DIR);
                    // The toast is handed to AppManager.post instead of being shown from this
                    // worker thread.
                    AppManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            TipsToast.getInstance().showSuccess("~~clear完成~~");
                        }
                    });
                }
            }
        });
    }

    /**
     * The dex timestamp is fetched once and cached in buildTime.
     */
    private long getBuildTime() {
        if (buildTime == 0) {
            buildTime = DeviceInfoUtils.getDexTimestamp();
        }

        return buildTime;
    }

    /**
     * The install time is fetched once and cached in installTime.
     */
    private long getInstallTime() {
        if (installTime == 0) {
            installTime = DeviceInfoUtils.getAppInstallTime();
        }

        return installTime;
    }

    private String formatTime(String pattern, long installTime) {
        // A new formatter is built per call with the default locale; the long goes through
        // DateFormat.format(Object) as epoch milliseconds, so 0 formats as the epoch in the local
        // time zone. The parameter named installTime also receives the build time.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(installTime);
    }
}
