/*
 * Drives the settings screen: it finds its views, wires click and switch listeners, then shows the
 * version, account and switch state read from preferences and the user cache. Work that crosses
 * threads or waits on the network goes through a handler keyed by integer codes. Cache clearing
 * posts 4097, which shows a loading dialog, deletes files on a new thread and ends with 4098.
 * Logout sends a request whose success, error or cancellation all post 4099 to reset the account
 * row. The news switch owns one bit of a shared flags value and the message switch a separate
 * boolean; both are persisted and applied to the push manager only when their state actually
 * changes.
 */
package com.tencent.qqhouse.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.a.FilePaths;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.listener.MultiClickListener;
import com.tencent.qqhouse.listener.ThrottledClickListener;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.QQLoginHelper;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.PushManager2;
import com.tencent.qqhouse.managers.localBoradcastManagers.LoginLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.GuideViewWrapper;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.SlideSwitch;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.upgrade.UpgradeChecker;
import com.tencent.qqhouse.upgrade.UpgradePrefs;
import com.tencent.qqhouse.upgrade.model.NewVersionResult;
import com.tencent.qqhouse.utils.FileIoUtil;
import com.tencent.qqhouse.utils.RemoteConfigHelper;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
    private HouseTitleBar titleBar;
    //清除缓存
    private RelativeLayout clearCacheItem;
    private RelativeLayout accountItem;
    //版本信息
    private RelativeLayout versionItem;
    private RelativeLayout recommendedItem;
    private RelativeLayout guideItem;
    private SlideSwitch newsSwitch;
    private SlideSwitch messageSwitch;
    private TextView versionText;
    private TextView upgradeText;
    /**
     * True from the moment an upgrade check starts until resetUpgrading is called, so further taps
     * on the version row are ignored meanwhile.
     */
    private boolean upgrading;

    private CustomImageView userHeadImage;
    private TextView accountText;
    private TextView logoutText;
    private TextView loginText;
    /**
     * Persisted settings bit field; only bit 0, the news push switch, is changed here, and all
     * other bits are written back unchanged.
     */
    private long settingsFlags;
    /**
     * Last known message switch state, used by the listener to skip callbacks that do not change
     * anything.
     */
    private boolean messageEnabled;

    private LoadingDialog loadingDialog;

    private ImageView tokenButton;

    /**
     * Refreshes the account row when a login broadcast arrives, for example after returning from
     * LoginActivity; registered in bindListeners and unregistered in onDestroy.
     */
    private LoginLocalBroadcastManager.LoginBroadcastReceiver loginReceiver = new LoginLocalBroadcastManager.LoginBroadcastReceiver() {

        @Override
        protected void onLogin() {
            refreshAccount();
        }

        @Override
        protected void onLogout() {

        }
    };

    /**
     * Message codes: 4097 start cache clear, 1001 show loading dialog, 1002 dismiss it, 4098 cache
     * cleared, 4099 logged out. Returning true marks every message as handled.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // clear cache requested
                case 4097:
                    // The show request is queued, so it runs after this message returns, while
                    // clearCache has already handed the deletion to another thread.
                    handler.sendEmptyMessage(1001);
                    clearCache();
                    break;
                // show loading dialog
                case 1001:
                    // The isShowing check keeps a second clear request from reopening a dialog
                    // that is already visible.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.showMessage(getString(R.string.dialog_clean_ing));
                    }
                    break;
                // dismiss loading dialog
                case 1002:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    break;
                // cache cleared
                case 4098:
                    // Dismisses the loading dialog that 1001 opened before the success toast is
                    // shown.
                    handler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showSuccess(getString(R.string.dialog_clean_success));
                    break;
                // logged out
                case 4099:
                    // Dismisses the "正在退出" dialog from logout, then applies the same logged-out
                    // view state as the null-user branch of refreshAccount and clears the stored
                    // login state.
                    handler.sendEmptyMessage(1002);
                    accountText.setText("");
                    userHeadImage.setActualResUri(R.drawable.settings_default_head);
                    logoutText.setVisibility(View.GONE);
                    loginText.setVisibility(View.VISIBLE);
                    QQLoginHelper.getInstance().clearLoginState();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Order matters: bindListeners and showVersion use the view fields that initViews assigns.
        initViews();
        bindListeners();
        showVersion();
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.activity_setting_title_bar);
        titleBar.setTitleTextResource(R.string.title_setting);
        clearCacheItem = (RelativeLayout) findViewById(R.id.item_clear_cache);
        accountItem = (RelativeLayout) findViewById(R.id.item_account);
        versionItem = (RelativeLayout) findViewById(R.id.item_version);
        recommendedItem = (RelativeLayout) findViewById(R.id.item_recommended);
        guideItem = (RelativeLayout) findViewById(R.id.item_guide);
        newsSwitch = (SlideSwitch) findViewById(R.id.slh_news);
        messageSwitch = (SlideSwitch) findViewById(R.id.slh_message);
        versionText = (TextView) findViewById(R.id.msg_version);
        upgradeText = (TextView) findViewById(R.id.msg_upgrade);
        userHeadImage = (CustomImageView) findViewById(R.id.img_user_head);
        accountText = (TextView) findViewById(R.id.txt_user_account);
        logoutText = (TextView) findViewById(R.id.txt_exit_account);
        loginText = (TextView) findViewById(R.id.txt_login_account);
        // One dialog instance is reused for both cache clearing and logout.
        loadingDialog = new LoadingDialog(this);
        tokenButton = (ImageView) findViewById(R.id.caidan_token);
    }

    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        clearCacheItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the handler rather than calling clearCache directly, so the dialog
                // and the clear follow the message sequence described on the handler.
                handler.sendEmptyMessage(4097);
            }
        });
        messageSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onSwitchOn() {
                // Only a real change writes the preference and updates the push manager; a repeat
                // on-callback does nothing.
                if (!messageEnabled) {
                    messageEnabled = true;
                    DevicePrefs.setMessageSwitch(true);
                    PushManager2.getInstance().setImPushEnabled(true);
                }
            }

            @Override
            public void onSwitchOff() {
                if (messageEnabled) {
                    messageEnabled = false;
                    DevicePrefs.setMessageSwitch(false);
                    PushManager2.getInstance().setImPushEnabled(false);
                }
            }
        });
        // lowest bit of the settings flags is the news push switch
        newsSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onSwitchOn() {
                // Setting bit 0 by addition is valid only because the bit is clear here. Example:
                // flags 6 (binary 110) become 7 (111); switching off from 7 gives 6 again.
                if ((settingsFlags & 1L) == 0L) {
                    settingsFlags += 1L;
                    DevicePrefs.setSettingSwitch(settingsFlags);
                    // The updated flags are persisted, handed to the remote config fetch and
                    // reflected in the push manager, in that order.
                    RemoteConfigHelper.getInstance().fetchKftConfig(settingsFlags);
                    PushManager2.getInstance().setNewsPushEnabled(true);
                }
            }

            @Override
            public void onSwitchOff() {
                if ((settingsFlags & 1L) == 1L) {
                    settingsFlags -= 1L;
                    DevicePrefs.setSettingSwitch(settingsFlags);
                    RemoteConfigHelper.getInstance().fetchKftConfig(settingsFlags);
                    PushManager2.getInstance().setNewsPushEnabled(false);
                }
            }
        });
        accountItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {

                // With no cached user the row opens the login screen from the bottom; with a user
                // it asks for logout confirmation.
                if (UserInfoCache.getInstance().getUserInfo() == null) {
                    Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_in_from_bottom, 0);
                } else {
                    showLogoutDialog();
                }
            }
        });
        versionItem.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Guards against starting overlapping upgrade checks while a check is still
                // running.
                if (!upgrading) {
                    upgrading = true;
                    UpgradeChecker.getInstance().checkUpgrade(SettingActivity.this);
                }
            }
        });
        recommendedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AppRecommActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
            }
        });
        guideItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the guide overlay; onBackPressed hides it again instead of leaving the
                // screen.
                GuideViewWrapper.getInstance().setShown(true);
            }
        });
        // Hidden entry built with a count of 5; its confirmed click shows the device push token in
        // a dialog.
        tokenButton.setOnClickListener(new MultiClickListener(5) {
            @Override
            public void onClickConfirmed(View v) {
                final MessageDialog dialog = new MessageDialog(SettingActivity.this);
                // The token is captured once, and the copy button later puts that same string on
                // the clipboard.
                final String token = XGPushConfig.getToken(SettingActivity.this);
                dialog.setMessage("信鸽Token\n" + token);
                dialog.setConfirmButton("复制到剪贴板", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData data = ClipData.newPlainText("Xinge_Token", token);
                        manager.setPrimaryClip(data);
                        dialog.dismissSafely();
                    }
                });
                dialog.show();
            }
        });
        LoginLocalBroadcastManager.getInstance().registerReceiver(loginReceiver);
    }

    /**
     * Public so code outside this class can re-enable the version row once an upgrade check has
     * finished.
     */
    public void resetUpgrading() {
        upgrading = false;
    }

    private void showVersion() {
        // Current version is fixed here, and the version label reads "v3.6.5".
        String currentVersion = "3.6.5";
        versionText.setText(String.format("v%1$s", currentVersion));
        NewVersionResult.NewVersion version = UpgradePrefs.loadRecentVersion();
        // The upgrade badge appears only when a stored recent version exists, has a non-zero force
        // value and its name differs from the current one by string equality. Example: stored
        // "3.7.0" with force 1 shows the badge; the same version with force 0 shows the
        // latest-version text.
        if (version != null && version.getForce() != 0 && !currentVersion.equals(version.getVersionname())) {
            upgradeText.setText(getString(R.string.msg_upgrade_version, version.getVersionname()));
            upgradeText.setBackgroundResource(R.drawable.version_bg);
            upgradeText.setTextColor(0xFFFFFFFF);
            upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            upgradeText.setText(getString(R.string.msg_latest_version));
            upgradeText.setTextColor(ContextCompat.getColor(this, R.color.msg_color));
            upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // Account and switch state are loaded here, so onCreate ends with the whole screen
        // populated.
        refreshAccount();
        refreshSwitches();
    }

    private void refreshAccount() {
        //账号设置
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            accountText.setText(userInfo.getNick());
            String headImageUrl = userInfo.getHeadurl();
            // When the URL is empty the head image is not touched, so whatever it showed before
            // stays in place.
            if (!TextUtils.isEmpty(headImageUrl)) {
                userHeadImage.setImageUrl(headImageUrl, R.drawable.settings_default_head);
            }
            logoutText.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
        } else {
            accountText.setText("");
            userHeadImage.setActualResUri(R.drawable.settings_default_head);
            logoutText.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
        }
    }

    private void refreshSwitches() {
        // Both fields are loaded before the switches are set, so the listeners' change checks
        // compare against stored values.
        settingsFlags = DevicePrefs.getSettingSwitch();
        messageEnabled = DevicePrefs.getMessageSwitch();
        if (messageEnabled) {
            messageSwitch.setState(true);
        } else {
            messageSwitch.setState(false);
        }
        // Only bit 0 decides the news switch; for example, flags 6 show it off and flags 7 show it
        // on.
        if ((settingsFlags & 1L) == 1L) {
            newsSwitch.setState(true);
        } else {
            newsSwitch.setState(false);
        }
    }

    private void clearCache() {

        // File deletion and the disk cache clear run off the calling thread; the handler message
        // 4098 reports completion.
        TaskRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                FileIoUtil.deleteDirectory(FilePaths.dataDir);
                ImageLoader.getInstance().clearDiskCache();
                // Posted from the worker thread once both deletions return; the handler then
                // dismisses the dialog and shows the success toast.
                handler.sendEmptyMessage(4098);
            }
        });
    }

    private void showLogoutDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(R.string.dialog_are_you_sure_logout));
        dialog.setConfirmButton(getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is dismissed before logout shows the loading dialog.
                dialog.dismissSafely();
                logout();
            }
        });
        dialog.setCancelButton(getString(R.string.dialog_btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissSafely();
            }
        });
        dialog.show();
    }

    private void logout() {
        // The loading dialog stays up until message 4099 dismisses it after any network outcome.
        loadingDialog.showMessage("正在退出");
        HttpRequest httpRequest = HouseRequestBuilder.buildLogoutRequest();
        // This activity is the callback, so the result arrives in onHttpRecvOK, onHttpRecvError or
        // onHttpRecvCancelled.
        RequestSender.send(httpRequest, this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the guide overlay if it is showing; only a second back finishes the
        // activity.
        if (GuideViewWrapper.getInstance().isShown()) {
            GuideViewWrapper.getInstance().setShown(false);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle events to the shared guide wrapper so it can follow this screen's
        // visibility.
        GuideViewWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GuideViewWrapper.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in bindListeners, so it stops receiving broadcasts
        // once the activity is destroyed.
        LoginLocalBroadcastManager.getInstance().unregisterReceiver(loginReceiver);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object obj) {
        super.onHttpRecvOK(request, obj);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        // Only the LOGOUT tag is handled here; other requests rely on the base class.
        if (HttpTagDispatch.HttpTag.LOGOUT.equals(httpTag)) {
            handler.sendEmptyMessage(4099);
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode code, String errorMsg) {
        super.onHttpRecvError(request, code, errorMsg);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        if (HttpTagDispatch.HttpTag.LOGOUT.equals(httpTag)) {
            // A failed logout request still clears the local login state, the same as a successful
            // one.
            handler.sendEmptyMessage(4099);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        // A cancellation is treated as an error with SYSTEM_CANCELLED, so a cancelled logout also
        // ends in message 4099.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }
}
