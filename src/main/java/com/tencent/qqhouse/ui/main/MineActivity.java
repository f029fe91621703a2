/*
 * Runs the user's "mine" page: binds its views and click listeners, registers a receiver for login
 * and logout broadcasts, and shows the current nick and avatar. Menu items that need an account
 * open their screen directly when a user is logged in; otherwise they start login with a request
 * code that onActivityResult maps back to the same screen. refreshUserInfo requests server data by
 * device id, onRequestSucceeded stores it in userData and posts message 1 to the handler, and
 * applyUserInfo reads userData to update the avatar, nick, coin count, cached name and mobile, and
 * then broadcasts success. onResume posts message 2 when a user is logged in.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.api.ApiRequestFactory;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.command.ImageCommand;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.CommandResult;
import com.tencent.qqhouse.model.ImageType;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.model.pojo.UserBase;
import com.tencent.qqhouse.model.pojo.UserData;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.task.TaskExecutor;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.user.UserManager;
import com.tencent.qqhouse.utils.AppCacheUtil;
import com.tencent.qqhouse.utils.BitmapUtil;
import com.tencent.qqhouse.utils.DeviceUtils;

public class MineActivity extends BaseActivity implements View.OnClickListener {

    ImageView avatarView;
    TextView nameView;
    private ImageButton settingButton;

    private RelativeLayout requestGroupItem;
    private RelativeLayout collectItem;
    private RelativeLayout alreadyGroupItem;
    private RelativeLayout appCommendItem;
    private RelativeLayout qbItem;

    TextView qcoinView;

    private AccountBroadcastReceiver accountReceiver;

    /**
     * Written by onRequestSucceeded and read by applyUserInfo; it stays null until the first
     * successful user info response.
     */
    private UserData userData;

    private String totalQcoin;

    /**
     * Receives message 1 when user data arrives, 2 from onResume for a logged-in user, and 3 when
     * the server's name or mobile differs from the cached pair.
     */
    Handler handler = new MineHandler(this);

    //load user avatar bitmap.
    private Bitmap loadAvatarBitmap(String url) {
        ImageCommand command = new ImageCommand();

        // Caching is switched off, so the avatar is fetched again on every call.
        command.setCacheEnabled(false);
        command.setUrl(url);

        // The command result is read straight from the return value; a failed load or missing
        // bitmap yields null.
        CommandResult result = TaskExecutor.execute(command, this);
        if (result.isSuccess() && result.getBitmap() != null) {
            return result.getBitmap();
        } else {
            return null;
        }
    }

    //bind views
    private void bindViews() {
        avatarView = (ImageView) findViewById(R.id.img_user_avatar);
        nameView = (TextView) findViewById(R.id.txt_user_name);
        settingButton = (ImageButton) findViewById(R.id.btn_setting);
        qcoinView = (TextView) findViewById(R.id.qcoin_total);
        requestGroupItem = (RelativeLayout) findViewById(R.id.item_request_group);
        collectItem = (RelativeLayout) findViewById(R.id.item_collect);
        alreadyGroupItem = (RelativeLayout) findViewById(R.id.item_already_group);
        appCommendItem = (RelativeLayout) findViewById(R.id.item_app_commend);
        qbItem = (RelativeLayout) findViewById(R.id.item_my_Qbi);
    }

    //start login activity.
    private void startLoginForResult(int requestID) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestID);
        getParent().overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    // set me page's buttons listeners.
    private void setClickListeners() {
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        requestGroupItem.setOnClickListener(this);
        collectItem.setOnClickListener(this);
        alreadyGroupItem.setOnClickListener(this);
        appCommendItem.setOnClickListener(this);
        qbItem.setOnClickListener(this);
    }

    //init receiver which receive EXIT_ACCOUNT or LOGIN_SUCCESS.And show user name and avatar when the user has logined.
    private void initReceiverAndUser() {
        accountReceiver = new AccountBroadcastReceiver(this);
        IntentFilter accountFilter = new IntentFilter();
        accountFilter.addAction("com.tencent.qqhouse.action.EXIT_ACCOUNT");
        accountFilter.addAction("com.tencent.qqhouse.action.LOGIN_SUCCESS");
        // Only broadcasts from senders holding this permission reach the receiver; onDestroy
        // unregisters it.
        registerReceiver(accountReceiver, accountFilter, "com.tencent.qqhouse.permission.RECEIVE_BROADCAST", null);

        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user != null) {
            nameView.setText(user.getNick());
            String headUrl = user.getHeadurl();
            if (!TextUtils.isEmpty(headUrl)) {
                // An avatar is loaded only when the head URL is non-empty; a logged-out user gets
                // an empty image.
                Bitmap bitmap = loadAvatarBitmap(headUrl);
                avatarView.setImageBitmap(BitmapUtil.toRoundedBitmap(bitmap));
            }
        } else {
            avatarView.setImageBitmap(null);
        }
    }

    //get the user data by the device id.such as user name,avatar ,qcoins.
    final void refreshUserInfo() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user != null) {
            nameView.setText(user.getNick());
            // The response arrives in onRequestSucceeded tagged GET_USER_INFO.
            TaskExecutor.execute(ApiRequestFactory.getInstance().getUserInfoByDevice(DeviceUtils.getDeviceId()), this);
        }
    }

    //use the user data which have get from server to refresh the user's page in UI.
    final void applyUserInfo() {
        if (userData != null) {
            String mobile = userData.getMobile();
            String name = userData.getName();
            NameAndMobile nameAndMobile = AppCacheUtil.getNameAndMobile();
            boolean isNewMobile = false;
            if (nameAndMobile != null) {
                String oldName = nameAndMobile.getName();
                String oldMobile = nameAndMobile.getMobile();
                // A change is flagged only when both new values are non-empty; for example, a
                // cached pair "A"/"x" against a server pair "A"/"y" sets isNewMobile, while an
                // empty server mobile never does.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mobile)) {
                    if (!name.equals(oldName) || !mobile.equals(oldMobile)) {
                        isNewMobile = true;
                    }
                }
            } else {
                // On the first run the server pair is cached as is, possibly with empty values,
                // and no change message is sent.
                nameAndMobile = new NameAndMobile();
                nameAndMobile.setName(name);
                nameAndMobile.setMobile(mobile);
                AppCacheUtil.cacheNameAndMobile(nameAndMobile);
            }

            if (isNewMobile) {
                //name or mobile differs from the cached one.
                handler.sendEmptyMessage(3);
            }
            String avatar = userData.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                Bitmap bitmap = loadAvatarBitmap(avatar);
                avatarView.setImageBitmap(BitmapUtil.toRoundedBitmap(bitmap));
            }
            UserInfo info = UserManager.getInstance().getUserInfo();
            if (info != null) {
                // The head URL is replaced with the server avatar even when that is empty.
                info.setHeadurl(avatar);

                //set nick as user name when user not set anything in the nick area.
                if (TextUtils.isEmpty(info.getNick())) {
                    String userName = userData.getUsername();
                    info.setNick(userName);
                    nameView.setText(userName);
                } else {
                    nameView.setText(info.getNick());
                }
            }

            // Stores the updated info back into UserManager; info is null here when no user is
            // logged in.
            UserManager.getInstance().setUserInfo(info);

            totalQcoin = userData.getTotalqcoin();
            // Inserts totalQcoin into the mine_my_Qbi_tips string and makes the coin line visible.
            qcoinView.setText(String.format(getString(R.string.mine_my_Qbi_tips), totalQcoin));
            qcoinView.setVisibility(View.VISIBLE);

            Intent intent = new Intent("com.tencent.qqhouse.action.GET_USERINFO_SUCCESS");
            // Sent with the same permission string, so only receivers holding it get the success
            // notice.
            sendBroadcast(intent, "com.tencent.qqhouse.permission.RECEIVE_BROADCAST");
        }
    }

    private void openRequestGroup() {
        Intent intent = new Intent(this, RequestGroupActivity.class);
        // Request code 105 comes back to onActivityResult, which then switches the parent to tab 0
        // and opens the new-house list.
        startActivityForResult(intent, 105);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    private void openCollect() {
        Intent intent = new Intent(this, CollectActivity.class);
        startActivityForResult(intent, 106);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    private void openAlreadyGroup() {
        Intent intent = new Intent(this, AlreadyGroupActivity.class);
        startActivityForResult(intent, 107);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    private void openNewHouse() {
        Intent intent = new Intent(this, NewHouseActivity.class);
        // These extras ask NewHouseActivity for its new-house search-result mode.
        intent.putExtra("is_search_result", true);
        intent.putExtra("is_new_house", true);
        intent.putExtra("title_mode", "new_house");
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    private void openGroup() {
        Intent intent = new Intent(this, GroupActivity.class);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    private void openAppRecommend() {
        Intent intent = new Intent(this, AppRecommActivity.class);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    private void openMyQb() {
        Intent intent = new Intent(this, MyQBActivity.class);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    //request user info from server by the cached name and mobile number.
    final void requestUserInfoByMobile() {
        NameAndMobile nameAndMobile = AppCacheUtil.getNameAndMobile();
        // Nothing is requested when no name and mobile pair has been cached.
        if (nameAndMobile != null) {
            TaskExecutor.execute(ApiRequestFactory.getInstance().getUserInfoByMobile(nameAndMobile), this);

        }
    }

    @Override
    public void onRequestSucceeded(HttpTag tag, Object target, Object data) {
        // Only GET_USER_INFO is handled; a response without data leaves userData as it was and
        // posts nothing.
        if (HttpTag.GET_USER_INFO.equals(tag)) {
            UserBase user = (UserBase) data;
            if (user != null && user.getData() != null) {
                userData = user.getData();
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onImageLoaded(ImageType byType, Object target, Bitmap data, String imageUrl) {
        // Only small-image loads update the avatar, rounded the same way as the synchronous loads.
        if (ImageType.SMALL_IMAGE.equals(byType)) {
            avatarView.setImageBitmap(BitmapUtil.toRoundedBitmap(data));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results open nothing, including a cancelled login.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // Codes 101, 102, 103 and 109 come from onClick's login requests and open the screen
            // the user originally tapped; 100, from tapping the name or avatar, has no case here.
            case 101:
                openRequestGroup();
                break;
            case 102:
                openCollect();
                break;
            case 103:
                openAlreadyGroup();
                break;
            // Codes 105 and 106 come back from the request-group and collect screens; the parent
            // is cast to MainActivity and switched to tab 0 before the new-house list opens.
            case 105:
                ((MainActivity) getParent()).selectTab(0);
                openNewHouse();
                break;
            case 107:
                // Code 107 reacts only to RESULT_OK; any other non-cancelled code does nothing.
                if (resultCode == RESULT_OK) {
                    ((MainActivity) getParent()).selectTab(0);
                    openGroup();
                }
                break;
            case 106:
                ((MainActivity) getParent()).selectTab(0);
                openNewHouse();
                break;
            // After openMyQb control falls into default, which only breaks.
            case 109:
                openMyQb();
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The name and avatar start login only for a logged-out user, and the early return keeps
        // them out of the item checks below.
        if (nameView == v || avatarView == v) {
            if (UserManager.getInstance().getUserInfo() == null) {
                startLoginForResult(100);
            }
            return;
        }
        if (settingButton == v) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            if (getParent() != null) {
                getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
            }
            // Each item click reports a named user event whether or not the user is logged in.
            BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "mypage_set_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        } else if (requestGroupItem == v) {
            // Logged-in users open the screen at once; otherwise login starts with the code
            // onActivityResult uses to open it afterwards.
            if (UserManager.getInstance().getUserInfo() != null) {
                openRequestGroup();
            } else {
                startLoginForResult(101);
            }
            BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "mypage_gethousedroupbaoming_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        } else if (collectItem == v) {
            if (UserManager.getInstance().getUserInfo() != null) {
                openCollect();
            } else {
                startLoginForResult(102);
            }
            BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "mypage_myfavourate_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        } else if (alreadyGroupItem == v) {
            if (UserManager.getInstance().getUserInfo() != null) {
                openAlreadyGroup();
            } else {
                startLoginForResult(103);
            }
            BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "mypage_housegroupbaoming_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        } else if (appCommendItem == v) {
            openAppRecommend();
            BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "mypage_apprecommend_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        } else if (qbItem == v) {
            if (UserManager.getInstance().getUserInfo() != null) {
                openMyQb();
            } else {
                startLoginForResult(109);
            }
            BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "mypage_myQbi_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        bindViews();
        setClickListeners();
        // Views must be bound before listeners are set and before initReceiverAndUser writes the
        // nick and avatar.
        initReceiverAndUser();
    }

    @Override
    protected void onDestroy() {
        if (accountReceiver != null) {
            unregisterReceiver(accountReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is notified on each resume only while a user is logged in.
        if (UserManager.getInstance().getUserInfo() != null) {
            handler.sendEmptyMessage(2);
        }
    }
}
