/*
 * Shows one group-purchase route, passed in the intent as "group", with its name, sign-up count,
 * deadline and days left, region, description and participating houses, plus map, call and sign-up
 * buttons. A sign-up goes through SignUpDialog and then takes one of two request paths. With no
 * logged-in user it is a mobile sign-up. Otherwise it is a logged-in sign-up, preceded by a
 * user-info update when the user changed their phone details. Network callbacks turn each result
 * into handler messages, which drive the loading dialog, the success or failure feedback and the
 * sign-up button state. Two local broadcast receivers react to logout and to a successful sign-up
 * for this route; they are registered in onCreate and unregistered in onDestroy.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.event.UserOperationEvent;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.cacheManagers.GroupCacheManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.LoginLocalBroadcastManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.RouteSignUpBroadcastManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.model.pojo.Group;
import com.tencent.qqhouse.model.pojo.GroupHouse;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewHouseAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.SignUpDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 新房集团团批详情
 */
public class GroupDetailActivity extends BaseActivity {

    /**
     * Set only from the "group" intent extra in parseIntent. The click handlers, the receivers and
     * the request builders all read it.
     */
    private Group group; // 集团团批详情对象
    /**
     * Current city, read from DataCache in fillData. Its city id goes into both sign-up requests,
     * and neither request is sent while it is null.
     */
    private City city;

    private HouseTitleBar titleBar; // 标题栏

    private TextView mapView; // 地图按钮
    private TextView telView; // 电话按钮
    private TextView signUpView; // 报名按钮

    private TextView routeNameView; // 团批活动名称
    private TextView signNumView; // 已经报名人数
    private TextView deadlineView; // 截止日期
    private TextView regionView; // 活动区域
    private TextView infoView; // 活动说明
    private LinearLayout houseContainer; // 参与楼盘容器

    /**
     * Shown by message 1001 and dismissed by message 1002 and in onDestroy.
     */
    private LoadingDialog loadingDialog;// 网络加载过程中的Progress dialog

    /**
     * Both receivers are created in registerReceivers, and these same instances are passed to
     * unregisterReceiver in onDestroy.
     */
    private LoginLocalBroadcastManager.LoginBroadcastReceiver loginReceiver; // 用户登录状态变化接收器
    private RouteSignUpBroadcastManager.RouteSignUpSuccessBroadcastReceiver routeSignUpReceiver; // 集团团批新增报名变化接收器

    /**
     * 根据不同的Message执行相应操作
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message codes: 1001 and 1002 show and hide the loading dialog, 4096 and 4097 handle
            // the outcome of a sign-up request, and 4098 and 4099 switch the sign-up button to
            // signed-up (disabled) or signable (enabled). Every message is reported as handled by
            // returning true.
            switch (msg.what) {

                case 1001:
                    // 显示加载进度框
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case 1002:
                    // 隐藏加载进度框
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    break;
                // Reached after a status-100 response to either sign-up request. The button text
                // and sign-up count are not changed here. They change in routeSignUpReceiver when
                // a success broadcast for this rid arrives. Cache status 1 is the same value
                // fillData tests to show the signed-up button when the detail is opened again.
                case 4096:
                    // 新建团批报名成功
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_baomingsuccess_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    handler.sendEmptyMessage(1002);
                    showSignUpSuccessDialog();

                    // 更新详情中的报名状态
                    GroupCacheManager.getInstance().updateSignupStatus(group.getRid(), 1);

                    // 更新全局报名状态
                    RouteSignUpBroadcastManager.getInstance().sendSignUpSuccess(group.getRid());

                    // 发送更新用户行为数据
                    UserOperationEvent userOperationEvent = new UserOperationEvent(UserOperationEvent.OperationType.SignInSuccess);
                    // Notifies any subscriber of UserOperationEvent on the default EventBus that a
                    // SignInSuccess operation happened.
                    EventBus.getDefault().post(userOperationEvent);
                    break;
                // Sent for non-100 responses and also for HTTP errors and cancellations of any of
                // the three requests. It always hides the loading dialog first.
                case 4097:
                    // 新建团批报名失败
                    handler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showError(getString(R.string.msg_signup_failed));
                    break;
                case 4098:
                    // 显示已报名
                    signUpView.setText(R.string.btn_already_signup);
                    signUpView.setEnabled(false);
                    signUpView.setClickable(false);
                    break;
                case 4099:
                    // 显示可报名
                    signUpView.setText(R.string.btn_to_signup);
                    signUpView.setEnabled(true);
                    signUpView.setClickable(true);
                    break;

            }
            return true;
        }
    });

    /**
     * 生命周期
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_detail);
        // The layout is set before initViews looks up the views, and parseIntent runs before
        // fillData, which reads group. If the "group" extra is missing, finish() is requested but
        // the remaining setup steps still run, so fillData checks group again.
        initViews();
        parseIntent(getIntent());
        bindListeners();
        registerReceivers();
        fillData();

    }

    /**
     * 初始化UI
     */
    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.activity_group_detail_title_bar);
        titleBar.setTitleTextResource(R.string.title_group);
        mapView = (TextView) findViewById(R.id.activity_group_detail_map);
        telView = (TextView) findViewById(R.id.activity_group_detail_tel);
        signUpView = (TextView) findViewById(R.id.activity_group_detail_sign);
        routeNameView = (TextView) findViewById(R.id.activity_group_detail_route_name);
        signNumView = (TextView) findViewById(R.id.activity_group_detail_route_sign_number);
        deadlineView = (TextView) findViewById(R.id.activity_group_detail_route_deadline);
        regionView = (TextView) findViewById(R.id.activity_group_detail_route_region);
        infoView = (TextView) findViewById(R.id.activity_group_detail_route_info);
        houseContainer = (LinearLayout) findViewById(R.id.activity_group_detail_route_house_container);

        // 设置网络加载进度条
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * 解析Intent，获取Activity之间传递的参数
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            // The same "group" key is used when the object is passed on to GroupMapActivity.
            group = (Group) intent.getSerializableExtra("group");
        }
        if (group == null) {
            finish();
        }
    }

    /**
     * UI事件绑定
     */
    private void bindListeners() {
        // 后退按钮
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 地图按钮
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroupdetail_map_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                Intent intent = new Intent(GroupDetailActivity.this, GroupMapActivity.class);
                intent.putExtra("group", group);
                startActivity(intent);
            }
        });

        // 电话按钮
        telView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroupdetail_call_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // With an empty phone the tap only records the tracking event and shows no dialog.
                // With the placeholder text, the dialog shows "cannot dial" with only a cancel
                // button.
                if (!TextUtils.isEmpty(group.getSellphone())) {
                    final MessageDialog dialog = new MessageDialog(GroupDetailActivity.this);
                    if (isValidPhone(group.getSellphone())) {
                        // Commas are shown as "转" in the prompt only; the number that is dialed
                        // keeps its commas.
                        String phone = group.getSellphone().replace(",", "转");
                        dialog.setMessage(getString(R.string.new_house_confirm_call) + phone);
                        dialog.setConfirmButton(getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissSafely();
                                // For dialing, the number is trimmed and its dashes are removed,
                                // e.g. " 400-800-1234,5" dials "4008001234,5".
                                String phone = group.getSellphone().trim().replace("-", "");
                                try {
                                    // Any exception from the dial call is caught and printed, so a
                                    // failed call does not crash the activity.
                                    DeviceInfoUtils.callPhone(GroupDetailActivity.this, phone);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        dialog.setMessage("无法拨打\n" + group.getSellphone());
                    }
                    dialog.setCancelButton(getString(R.string.btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissSafely();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // 报名按钮
        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroupdetail_baoming_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // Login is forced only when no user is logged in and the cached sign-up type is
                // "1". Otherwise anonymous users go straight to the dialog and sign up by mobile.
                // Request code 206 is matched in onActivityResult to reopen the dialog after
                // login.
                if (UserInfoCache.getInstance().getUserInfo() == null && "1".equals(DataCache.getSignUpType())) {
                    goToLogin(206);
                } else {
                    showSignUpDialog();
                }
            }
        });

    }

    /**
     * 注册接收器监听用户登录状态变化和团批报名成功
     */

    private void registerReceivers() {

        // 监听用户登录状态变化的接收器
        loginReceiver = new LoginLocalBroadcastManager.LoginBroadcastReceiver() {
            @Override
            protected void onLogout() {
                // 用户退出之后，恢复报名按钮
                if (group != null && group.getSignuptimeend() == 0) {
                    // The button is reset to signable only while signuptimeend is 0; routes whose
                    // sign-up has ended keep the ended state. signupstatus is not checked here.
                    handler.sendEmptyMessage(4099);
                }
            }

            @Override
            protected void onLogin() {
                // 用户登录后不作显示变化
            }
        };
        LoginLocalBroadcastManager.getInstance().registerReceiver(loginReceiver);

        // 监听团批报名成功的接收器
        routeSignUpReceiver = new RouteSignUpBroadcastManager.RouteSignUpSuccessBroadcastReceiver() {
            @Override
            protected void onSignUpSuccess(Context context, Intent intent) {
                // The route id arrives under the "group_id" key, and only broadcasts for this
                // activity's rid change the UI.
                String routeId = intent.getStringExtra("group_id");
                if (group.getRid().equals(routeId)) {
                    handler.sendEmptyMessage(4098);
                    // The count shown is signednum parsed as an int plus one, e.g. "12" displays
                    // 13. The value stored in group is not changed, so a repeated broadcast still
                    // displays 13.
                    signNumView.setText(Html.fromHtml(String.format(getString(R.string.group_detail_route_sign_num),
                            String.format("<font color=\"#FF842A\">%1$s</font>", Integer.parseInt(group.getSignednum()) + 1))));
                }
            }
        };
        RouteSignUpBroadcastManager.getInstance().registerReceiver(routeSignUpReceiver);
    }

    /**
     * 绑定数据
     */
    private void fillData() {

        // city may be null. In that case sign-up requests are skipped later, while the details are
        // still displayed.
        city = DataCache.getCurrentCity();
        // 初始化UI
        if (group == null) {
            // Second null check, because a missing extra in parseIntent only requested finish()
            // and did not stop onCreate.
            LogUtils.logError("GroupDetailActivity mGroup is NULL !");
            finish();
        } else {
            // Each highlighted value is wrapped in a font tag with colour #FF842A. It is inserted
            // into the string resource's format placeholder and rendered through Html.fromHtml.
            routeNameView.setText(Html.fromHtml(String.format(getString(R.string.group_detail_route_name),
                    String.format("<font color=\"#FF842A\">%1$s</font>", group.getName()))));
            signNumView.setText(Html.fromHtml(String.format(getString(R.string.group_detail_route_sign_num),
                    String.format("<font color=\"#FF842A\">%1$s</font>", group.getSignednum()))));

            // The deadline template takes two arguments: the MM月dd日 date and the highlighted day
            // count. Both become empty strings when deadtime is not a number.
            deadlineView.setText(Html.fromHtml(String.format(getString(R.string.group_detail_route_dead_time),
                    formatDeadlineDate(group.getDeadtime()), String.format("<font color=\"#FF842A\">%1$s</font>", daysUntilDeadline(group.getDeadtime())))));
            regionView.setText(String.format(getString(R.string.group_detail_route_region), group.getRegion()));
            infoView.setText(group.getInfo());

            // 根据报名状态设置报名按钮
            if (group.getSignupstatus() == 0 && group.getSignuptimeend() == 0) {
                handler.sendEmptyMessage(4099);
            } else if (1 == group.getSignupstatus()) {
                handler.sendEmptyMessage(4098);
            } else {
                signUpView.setText(R.string.btn_signup_end);
                signUpView.setEnabled(false);
                signUpView.setClickable(false);
            }

            // 参与楼盘列表
            List<CommonHouse> houseList = new ArrayList<CommonHouse>();
            // Each GroupHouse is copied field by field into a CommonHouse so that NewHouseAdapter
            // can render it. has_agent and hui are fixed at 0, and wii is set to an empty string.
            for (GroupHouse house : group.getHouses()) {
                CommonHouse houseTemp = new CommonHouse();
                houseTemp.setFid(house.getId());
                houseTemp.setFname(house.getName());
                houseTemp.setFaddress(house.getAddress());
                houseTemp.setFcover(house.getFcover());
                houseTemp.setFprice(house.getNewprice());
                houseTemp.setFsellstatus(house.getSellstatus());
                houseTemp.setPrice_pre(house.getPrice_pre());
                houseTemp.setPrice_unit(house.getPrice_unit());
                houseTemp.setPrice_value(house.getPrice_value());
                houseTemp.setHas_agent(0);
                houseTemp.setHui(0);
                houseTemp.setFregion(house.getRegion());
                houseTemp.setBookmark(house.getBookmark());
                houseTemp.setWii("");
                houseList.add(houseTemp);
            }

            // The adapter is used only as a view factory. getView is called for each index with no
            // convertView and no parent, and each result is added to the LinearLayout, so every
            // house keeps its own view and no view is recycled.
            NewHouseAdapter houseAdapter = new NewHouseAdapter(this, null);
            houseAdapter.setData(houseList);

            for (int i = 0; i < houseList.size(); i++) {
                final CommonHouse commonHouse = houseList.get(i);
                View itemView = houseAdapter.getView(i, null, null);
                // Colour 0 makes the item background fully transparent.
                itemView.findViewById(R.id.item_new_house_background).setBackgroundColor(0);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroupdetail_house_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        Intent intent = new Intent(GroupDetailActivity.this, HouseDetailActivity.class);
                        // Only the house id is passed on, under the "house_id" key.
                        intent.putExtra("house_id", commonHouse.getFid());
                        startActivity(intent);
                    }
                });
                houseContainer.addView(itemView);

                // 最后一个条目之下不需要画分隔线
                ImageView divider = new ImageView(GroupDetailActivity.this);
                divider.setBackgroundColor(getResources().getColor(R.color.list_divider_line));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfoUtils.dp2px(0.7f));
                lp.setMargins(DeviceInfoUtils.dp2px(10), 0, DeviceInfoUtils.dp2px(10), 0);
                if ((i != houseList.size() - 1)) {
                    houseContainer.addView(divider, lp);
                }
            }
        }

    }

    /**
     * 将时间戳转化为日期
     *
     * @param timestampDate 时间戳
     * @return 日期
     */
    private String formatDeadlineDate(String timestampDate) {
        // Returns "" when the timestamp is not a parsable long. The timestamp is in seconds and is
        // multiplied by 1000 for SimpleDateFormat, which uses the default locale and time zone.
        String deadlineDate = "";
        try {
            long deadline = Long.valueOf(timestampDate);
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
            deadlineDate = sdf.format(deadline * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deadlineDate;
    }

    /**
     * 距离时间截至日期还剩几天
     *
     * @param timestampDate 截至日期的时间戳
     * @return 剩余天数
     */
    private String daysUntilDeadline(String timestampDate) {
        String daysString = "";
        try {
            long nowMillisTime = Calendar.getInstance().getTimeInMillis();
            // The remaining time is clamped at 0, so a past deadline shows "0". Whole days come
            // from integer division, e.g. 2.5 days left (216,000,000 ms / 86,400,000) shows "2". A
            // non-numeric timestamp returns "".
            long diffMillis = Math.max(0, Long.valueOf(timestampDate) * 1000 - nowMillisTime);
            long diffDays = diffMillis / (1000 * 60 * 60 * 24);
            daysString = String.valueOf(diffDays);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return daysString;
    }

    /**
     * 检查电话的合法性
     *
     * @param phone 待检查的电话
     * @return 如果合法返回 true
     */
    private boolean isValidPhone(String phone) {
        // Besides empty strings, only this exact placeholder text is rejected; any other non-empty
        // string counts as valid.
        return !TextUtils.isEmpty(phone) && !"售楼电话：暂无资料".equals(phone);
    }

    /**
     * 显示报团成功对话框
     */
    private void showSignUpSuccessDialog() {
        // The sign-up response can arrive after the user has left the page, so no dialog is shown
        // once the activity is finishing.
        if (!isFinishing()) {
            final MessageDialog dialogSignUpSuccess = new MessageDialog(this);
            dialogSignUpSuccess.setSuccess(true);
            dialogSignUpSuccess.setMessage(getString(R.string.msg_signup_group_success));
            dialogSignUpSuccess.setConfirmButton(getString(R.string.dialog_btn_know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogSignUpSuccess.dismissSafely();
                }
            });

            dialogSignUpSuccess.show();
        }
    }

    /**
     * 显示报名对话框
     */
    private void showSignUpDialog() {
        SignUpDialog dialog = new SignUpDialog(this);
        dialog.setOnMobileChangeListener(new SignUpDialog.OnMobileChangeListener() {
            /**
             * 报名对话框确认后回调
             * @param changed true - 用户修改了电话信息， false - 用户未修改电话信息
             */
            @Override
            public void onMobileChanged(boolean changed) {
                // Which request path runs depends on the login state when the dialog is confirmed,
                // not when it was opened. Name and mobile are read back from DataCache.
                NameAndMobile nameAndMobile = DataCache.getNameAndMobile();

                // 用户未登录，则提交手机报名
                if (UserInfoCache.getInstance().getUserInfo() == null) {
                    signUpRoute(nameAndMobile);
                }
                // 用户修改电话信息，则更新用户信息后再提交报名
                else if (changed) {
                    updateUserInfo();
                }
                // 用户未修改电话信息，则登录报名
                else {
                    signUpRouteLoggedIn();
                }
            }
        });
        dialog.show();
    }

    /**
     * 发送手机报名请求
     */
    private void signUpRoute(NameAndMobile nameAndMobile) {
        // Loading is shown only when a request is actually sent; with a null city or group nothing
        // happens. The group's kftid is sent as the user id argument.
        if (city != null && group != null) {
            handler.sendEmptyMessage(1001);
            String cityId = city.getCityid();
            String routeId = group.getRid();
            String userId = group.getKftid();
            HttpRequest httpRequest = HouseRequestBuilder.buildMobileSignupRoutesRequest(cityId, routeId, userId, nameAndMobile);
            RequestSender.send(httpRequest, this);
        }
    }

    /**
     * 发送登录报名请求
     */
    private void signUpRouteLoggedIn() {
        if (city != null && group != null) {
            // Re-reads DataCache, so after an update-user call it sends the same name and mobile
            // that updateUserInfo submitted.
            NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
            handler.sendEmptyMessage(1001);
            String cityId = city.getCityid();
            String routeId = group.getRid();
            String userId = group.getKftid();
            HttpRequest httpRequest = HouseRequestBuilder.buildSignupRoutesRequest(cityId, routeId, userId, nameAndMobile);
            RequestSender.send(httpRequest, this);
        }
    }

    /**
     * 发送更新用户信息请求
     */
    private void updateUserInfo() {
        // No loading message is sent here. The progress dialog appears only when the follow-up
        // logged-in sign-up starts from onHttpRecvOK. The second builder argument is null.
        HttpRequest httpRequest = HouseRequestBuilder.buildUpdateUserRequest(DataCache.getNameAndMobile(), null);
        RequestSender.send(httpRequest, this);
    }

    /**
     * 当用户在报名时未登录时，跳转到登录界面
     */
    public void goToLogin(int requestCode) {
        // The result comes back in onActivityResult. The login screen slides in from the bottom,
        // and this activity has no exit animation.
        startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 用户在未登录时打开报名界面，成功登录后弹出报名对话框让用户输入或更新信息
        if (resultCode != RESULT_CANCELED) {
            if (resultCode == RESULT_OK) {
                if (requestCode == 206) {
                    showSignUpDialog();
                }
            }
        }
    }

    /**
     * 销毁资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 隐藏加载进度框
        if (loadingDialog != null) {
            // The progress dialog is dismissed here so it is not left open over a destroyed
            // activity while a request is still pending.
            loadingDialog.dismissSafely();
        }
        LoginLocalBroadcastManager.getInstance().unregisterReceiver(loginReceiver);
        RouteSignUpBroadcastManager.getInstance().unregisterReceiver(routeSignUpReceiver);
    }

    /**
     * 返回
     */
    @Override
    public void onHttpRecvOK(HttpRequest request, Object businessObject) {
        super.onHttpRecvOK(request, businessObject);
        // Responses are routed by request tag, and status 100 counts as success for all three. A
        // successful UPDATE_USER does not end the flow. It chains into the logged-in sign-up,
        // whose response arrives here again under SIGNUP_ROUTES.
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.MOBILE_SIGNUP_ROUTES.equals(tag)) {
            // 手机报名结果
            BaseResponse baseResponse = (BaseResponse) businessObject;
            if (baseResponse != null && baseResponse.getStatus() == 100) {
                handler.sendEmptyMessage(4096);
            } else {
                handler.sendEmptyMessage(4097);
            }
        } else if (HttpTagDispatch.HttpTag.SIGNUP_ROUTES.equals(tag)) {
            // 登录报名结果
            BaseResponse baseResponse = (BaseResponse) businessObject;
            if (baseResponse != null && baseResponse.getStatus() == 100) {
                handler.sendEmptyMessage(4096);
            } else {
                handler.sendEmptyMessage(4097);
            }
        } else if (HttpTagDispatch.HttpTag.UPDATE_USER.equals(tag)) {
            // 更新用户信息结果
            BaseResponse baseResponse = (BaseResponse) businessObject;
            if (baseResponse != null && baseResponse.getStatus() == 100) {
                // 发送登录报名
                signUpRouteLoggedIn();
            } else {
                handler.sendEmptyMessage(4097);
            }
        }
    }

    /**
     * 返回错误
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
        super.onHttpRecvError(request, errorCode, msg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        // Errors and cancellations of both sign-up requests and the user update report failure,
        // which also hides the progress dialog.
        if (HttpTagDispatch.HttpTag.MOBILE_SIGNUP_ROUTES.equals(tag)) {
            handler.sendEmptyMessage(4097);
        } else if (HttpTagDispatch.HttpTag.SIGNUP_ROUTES.equals(tag) || HttpTagDispatch.HttpTag.UPDATE_USER.equals(tag)) {
            handler.sendEmptyMessage(4097);
        }
    }

    /**
     * 返回取消
     */
    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag tag = request.getTag();
        // Cancellations are handled the same way as errors: the progress dialog is hidden and the
        // sign-up-failed toast is shown.
        if (HttpTagDispatch.HttpTag.MOBILE_SIGNUP_ROUTES.equals(tag)) {
            handler.sendEmptyMessage(4097);
        } else if (HttpTagDispatch.HttpTag.SIGNUP_ROUTES.equals(tag) || HttpTagDispatch.HttpTag.UPDATE_USER.equals(tag)) {
            handler.sendEmptyMessage(4097);
        }
    }

}
