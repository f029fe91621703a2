/*
 * Shows the signed-in user's profile and account counts, a header of account entries, and a list
 * of suggested houses for the selected city. initViews binds the views, and initListeners wires
 * clicks and registers three local broadcast receivers, which onDestroy unregisters. Broadcasts
 * and HTTP replies never update views directly: they store data in fields (userData, searchHouses,
 * city, isSameCity) and post a message code to the handler, which fetches user info, fills the
 * counts, shows the logged-out state or rebuilds the list. Entries that need an account start
 * LoginActivity with a FROM_ request code, and onActivityResult uses that code to open the chosen
 * page once login returns RESULT_OK.
 */
package com.tencent.qqhouse.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.CitySwitchLocalBroadcastManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.HouseHasReadLocalBroadcastManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiver;
import com.tencent.qqhouse.managers.localBoradcastManagers.LoginLocalBroadcastManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.LoginLocalBroadcastManager.LoginBroadcastReceiver;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.model.pojo.UserBase;
import com.tencent.qqhouse.model.pojo.UserData;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.ui.adapter.NewHouseAdapter;
import com.tencent.qqhouse.ui.main.AlreadyGroupActivity;
import com.tencent.qqhouse.ui.main.AppRecommActivity;
import com.tencent.qqhouse.ui.main.CollectActivity;
import com.tencent.qqhouse.ui.main.GroupActivity;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.MyLotteryAndGradeActivity;
import com.tencent.qqhouse.ui.main.MyQBActivity;
import com.tencent.qqhouse.ui.main.NewHouseActivity;
import com.tencent.qqhouse.ui.main.RequestGroupActivity;
import com.tencent.qqhouse.ui.main.ScanHistoryActivity;
import com.tencent.qqhouse.ui.main.SettingActivity;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.MapUtils;
import com.tencent.qqhouse.webview.ui.YunTuCaoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment {

    // 常量
    private static final int MODE_LOTTERY = 0; // 我的抽奖
    /**
     * Mode values travel as the lottery_or_grade extra to MyLotteryAndGradeActivity: 0 opens the
     * lottery view and 1 opens the grade view.
     */
    private static final int MODE_GRADE = 1; // 我的评分
    /**
     * Request codes 100 to 107 go to startLoginForResult, and onActivityResult maps each one back
     * to the page the user tapped. FROM_USER_AVATAR has no case there, so a login started from the
     * avatar just returns to this page.
     */
    private static final int FROM_USER_AVATAR = 100; // 从头像进入
    private static final int FROM_MY_Qbi = 101; // 从我的嵌币进入
    private static final int FROM_COLLECT = 102; // 从我的收藏进入
    private static final int FROM_REQUEST_GROUP = 103; // 从我的申请进入
    private static final int FROM_ALREADY_GROUP = 104; // 从已经报名进入
    private static final int FROM_TU_CAO = 105; // 从吐槽进入
    private static final int FROM_MY_GRADE = 106; // 从我的评分进入
    private static final int FROM_MY_LOTTERY = 107; // 从我的抽奖进入
    /**
     * Codes 201 to 203 are request codes for pages that were opened after login. They share one
     * switch with the 100-range codes in onActivityResult, so the values must stay distinct.
     */
    private static final int TO_COLLECT = 201; // 前往收藏
    private static final int TO_REQUEST_GROUP = 202; // 前往申请记录
    private static final int TO_ALREADY_GROUP = 203; // 前往已经报名

    // 申明主线程要处理的事情
    private static final int MAIN_SHOW_USER_INFO = 4096;
    /**
     * These message codes are handled by the handler below. MAIN_LOGIN only re-posts
     * MAIN_SHOW_USER_INFO, so a login broadcast and onResume refresh the profile along the same
     * path.
     */
    private static final int MAIN_FILL_USER_INFO = 4097;
    private static final int MAIN_LOGIN = 4098;
    private static final int MAIN_LOGOUT = 4099;
    private static final int MAIN_BIG_DATA_SUGGEST = 4100;

    // 成员变量
    private CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver citySwitchReceiver;
    private LoginLocalBroadcastManager.LoginBroadcastReceiver loginReceiver;
    private HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiver houseHasReadReceiver;
    /**
     * Receivers and HTTP callbacks post one of the MAIN_ codes here instead of touching views
     * themselves, so every view update goes through this switch.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MAIN_SHOW_USER_INFO:
                    requestUserInfo();
                    break;

                case MAIN_FILL_USER_INFO:
                    // Fragment.getString throws IllegalStateException when the fragment is not
                    // attached to an activity, and the catch drops that refresh.
                    // requestBigDataSuggest sits inside the same try, so it is skipped too when
                    // fillUserInfo throws.
                    try {
                        fillUserInfo();
                        requestBigDataSuggest();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case MAIN_LOGIN:
                    // Posting again instead of calling requestUserInfo directly queues the request
                    // behind any messages that are already pending.
                    handler.sendEmptyMessage(MAIN_SHOW_USER_INFO);
                    break;

                case MAIN_LOGOUT:
                    showLoggedOutState();
                    break;

                case MAIN_BIG_DATA_SUGGEST:
                    // searchHouses was refilled before this code was posted. updateHouseAdapter
                    // converts it to rows, then the tip becomes visible and the list redraws.
                    updateHouseAdapter();
                    bigDataTipText.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }
    });

    private UserData userData;
    /**
     * Set by gotoLogin. It is true only when the selected city's id equals the located city's id,
     * and it gates the distance text in updateHouseAdapter.
     */
    private boolean isSameCity;
    /**
     * Taken from DataCache in initData and replaced on each city switch. When it is null, no
     * suggestion request is sent.
     */
    private City city;
    /**
     * Holds the latest suggestions. It is cleared and refilled only by a reply with at least one
     * house, so an empty reply keeps the previous list.
     */
    private List<SearchHouse> searchHouses = new ArrayList<SearchHouse>();

    // 用户信息区域
    private RelativeLayout userAvatarArea;
    private TextView userNameText;
    private CustomImageView avatarImage;
    private TextView settingButton;

    // 用户功能板块
    private RelativeLayout qbItem; // QB
    private TextView qcoinTotalText; // 嵌币
    private RelativeLayout gradeItem; // 评分
    private TextView gradeTotalText; // 评分
    private RelativeLayout lotteryItem; // 摇奖
    private TextView lotteryTotalText; // 摇奖
    private TextView collectText; // 收藏
    private TextView alreadyGroupText; // 已报名
    private TextView requestGroupText; // 我的申请
    private RelativeLayout appCommendItem; // 应用推荐
    private RelativeLayout tuCaoItem; // 吐槽
    private RelativeLayout scanHistoryItem; // 浏览历史
    private TextView bigDataTipText;

    // 热门楼盘
    private ListView listView;
    private NewHouseAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initViews() {
        // 用户信息区域
        avatarImage = (CustomImageView) findView(R.id.img_user_avatar);
        avatarImage.setBorder(-1, 1.5f);
        userNameText = (TextView) findView(R.id.txt_user_name);
        userAvatarArea = (RelativeLayout) findView(R.id.user_avatar_area);
        settingButton = (TextView) findView(R.id.btn_setting);

        // 用户功能板块
        View layout = LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_mine_header, null);
        // The header is inflated with no parent and added to the list, so the account rows scroll
        // with the houses. Its children are looked up on layout, not through findView.
        listView = (ListView) findView(R.id.fragment_mine_listView);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        listView.addHeaderView(layout);
        adapter = new NewHouseAdapter(getContext(), listView);
        listView.setAdapter(adapter);

        qbItem = (RelativeLayout) layout.findViewById(R.id.item_my_Qbi);
        qcoinTotalText = (TextView) layout.findViewById(R.id.qcoin_total);
        gradeItem = (RelativeLayout) layout.findViewById(R.id.item_my_grade);
        lotteryItem = (RelativeLayout) layout.findViewById(R.id.item_my_lottery);
        gradeTotalText = (TextView) layout.findViewById(R.id.grade_total);
        lotteryTotalText = (TextView) layout.findViewById(R.id.lottery_total);
        collectText = (TextView) layout.findViewById(R.id.item_collect);
        requestGroupText = (TextView) layout.findViewById(R.id.item_request_group);
        alreadyGroupText = (TextView) layout.findViewById(R.id.item_already_group);
        appCommendItem = (RelativeLayout) layout.findViewById(R.id.item_app_commend);
        scanHistoryItem = (RelativeLayout) layout.findViewById(R.id.item_scan_history);
        tuCaoItem = (RelativeLayout) layout.findViewById(R.id.item_tu_cao);
        bigDataTipText = (TextView) layout.findViewById(R.id.fragment_mine_big_data_tip);
    }

    @Override
    protected void initListeners() {
        // 用户信息区域
        View.OnClickListener userAvatarListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login opens only when nobody is signed in. With a cached user, tapping the name
                // or avatar does nothing.
                if (UserInfoCache.getInstance().getUserInfo() == null) {
                    startLoginForResult(FROM_USER_AVATAR);
                }
            }
        };
        userNameText.setOnClickListener(userAvatarListener);
        userAvatarArea.setOnClickListener(userAvatarListener);

        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);

                // Every tracked click reports a named custom event, built with the user-triggered
                // flag.
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_set_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 我的嵌币
        qbItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every login-gated entry follows the same pattern: it opens directly when cached
                // user info exists, and otherwise starts login with its FROM_ code so that
                // onActivityResult can reopen it afterwards.
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openQBPage();
                } else {
                    startLoginForResult(FROM_MY_Qbi);
                }

                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_myQbi_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 我的评分
        gradeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openLotteryOrGrade(MODE_GRADE);
                } else {
                    startLoginForResult(FROM_MY_GRADE);
                }

                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_myintegration_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 我的抽奖
        lotteryItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openLotteryOrGrade(MODE_LOTTERY);
                } else {
                    startLoginForResult(FROM_MY_LOTTERY);
                }

                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_mylottery_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 我的收藏
        collectText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openCollect();
                } else {
                    startLoginForResult(FROM_COLLECT);
                }

                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_myfavourate_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 浏览历史
        scanHistoryItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browsing history opens without a login check, and so does app recommendation
                // below.
                openScanHistory();

                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_skimhistory_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 我的申请
        requestGroupText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openRequestGroup();
                } else {
                    startLoginForResult(FROM_REQUEST_GROUP);
                }

                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_gethousedroupbaoming_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 已经报名
        alreadyGroupText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openAlreadyGroup();
                } else {
                    startLoginForResult(FROM_ALREADY_GROUP);
                }

                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_housegroupbaoming_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 应用推荐
        appCommendItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppRecommend();
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_apprecommend_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        });

        // 吐槽
        tuCaoItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other entries, the event here is reported before the login check.
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mypage_tucao_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openTuCao();
                } else {
                    startLoginForResult(FROM_TU_CAO);
                }
            }
        });

        // 登录
        loginReceiver = new LoginBroadcastReceiver() {
            @Override
            protected void onLogout() {
                // Both callbacks only post a code, and the handler does the view work.
                handler.sendEmptyMessage(MAIN_LOGOUT);
            }

            @Override
            protected void onLogin() {
                handler.sendEmptyMessage(MAIN_LOGIN);
            }
        };
        // Each receiver registered in this method is unregistered in onDestroy.
        LoginLocalBroadcastManager.getInstance().registerReceiver(loginReceiver);

        // 点击热门楼盘
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "mine_data_newhouse_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // Positions include the header row. A header added with addHeaderView(view) has
                // null data, so getItem returns null for it, and the null check skips that row.
                // Any other item must be a CommonHouse for this cast.
                CommonHouse item = (CommonHouse) parent.getAdapter()
                        .getItem(position);
                if (item != null) {
                    openHouseDetail(item.getFid());
                }
            }
        });

        // 浏览房源
        houseHasReadReceiver = new HouseHasReadBroadcastReceiver(adapter);
        HouseHasReadLocalBroadcastManager.getInstance().registerReceiver(houseHasReadReceiver);

        // 切换城市
        citySwitchReceiver = new CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver() {
            @Override
            protected void onCitySwitched(City city) {
                // MineFragment.this is required because the parameter shadows the field. gotoLogin
                // recomputes isSameCity before the new request, so distances in the coming reply
                // follow the new city.
                MineFragment.this.city = city;
                gotoLogin();
                requestBigDataSuggest();
            }
        };
        CitySwitchLocalBroadcastManager.getInstance().registerReceiver(citySwitchReceiver);
    }

    @Override
    protected void initData() {
        // 获取用户信息
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            // A signed-in user's nickname and avatar show at once; if the head URL is empty, the
            // avatar is left unchanged. Without a user, the default avatar is set.
            userNameText.setText(userInfo.getNick());
            String avatarUrl = userInfo.getHeadurl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarImage.setImageUrl(avatarUrl, R.drawable.toxiang_moren);
            }
        } else {
            avatarImage.setActualResUri(R.drawable.toxiang_moren);
        }

        // city must be set before gotoLogin, which compares it with the located city.
        city = DataCache.getCurrentCity();
        gotoLogin();
    }

    // 判断当前城市是否为定位所在城市
    private void gotoLogin() {
        // When city is null, isSameCity keeps its previous value, which is false until it is first
        // set.
        if (city != null) {
            if (LocationManageUtil.getInstance().getCity() != null) {
                // For example, a selected id and a located id that are equal give true, and
                // distances are then shown. If no location city is known, the result is false and
                // no distances appear.
                isSameCity = city.getCityid().equals(LocationManageUtil.getInstance().getCity().getCityid());
            } else {
                isSameCity = false;
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh reloads only the suggestions; user info is refetched in onResume and on login.
        requestBigDataSuggest();
    }

    private void requestBigDataSuggest() {
        if (city != null) {
            // The reply comes back through onHttpRecvOK with the BIG_DATA_SUGGEST tag. The 2 is
            // passed to the builder as it stands.
            RequestSender.send(
                    HouseRequestBuilder.buildBigDataSuggestRequest(city.getCityid(), 2),
                    this);
        }
    }

    private void requestUserInfo() {
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            // The cached nickname shows immediately, and the counts follow when the GET_USER_INFO
            // reply arrives.
            userNameText.setText(userInfo.getNick());
            RequestSender.send(HouseRequestBuilder.buildUserInfoRequest(), this);
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object response) {
        super.onHttpRecvOK(request, response);
        HttpTag tag = request.getTag();
        // Replies are told apart by the tag of their request. UPDATE_USER and LOGOUT replies are
        // only logged.
        if (HttpTag.GET_USER_INFO.equals(tag)) {
            UserBase user = (UserBase) response;
            // userData is stored before the message is posted, so the handler reads the new value.
            // A null body or null data leaves the previous counts on screen.
            if (user != null && user.getData() != null) {
                userData = user.getData();
                handler.sendEmptyMessage(MAIN_FILL_USER_INFO);
            }
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            LogUtils.logWarn("=== user info update success !!! ===");
        } else if (HttpTag.LOGOUT.equals(tag)) {
            LogUtils.logWarn("=== log out success !!! ===");
        } else if (HttpTag.BIG_DATA_SUGGEST.equals(tag)) {
            SearchHouseList bigDataList = (SearchHouseList) response;
            if (bigDataList != null && bigDataList.getData() != null
                    && bigDataList.getData().length > 0) {
                SearchHouse[] houses = bigDataList.getData();
                // Clearing and copying keeps the same list object, which the handler reads later.
                searchHouses.clear();
                for (int i = 0; i < houses.length; i++) {
                    searchHouses.add(houses[i]);
                }
                handler.sendEmptyMessage(MAIN_BIG_DATA_SUGGEST);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode resultCode, String resultMessage) {
        super.onHttpRecvError(request, resultCode, resultMessage);
        HttpTag tag = request.getTag();
        // Failures and cancellations are only logged, and the page keeps its last state.
        // BIG_DATA_SUGGEST failures are not even logged here.
        if (HttpTag.GET_USER_INFO.equals(tag)) {
            LogUtils.logVerbose("=== user info get error !!! ===");
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            LogUtils.logVerbose("=== user info update error !!! ===");
        } else if (HttpTag.LOGOUT.equals(tag)) {
            LogUtils.logVerbose("=== log out error !!! ===");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_USER_INFO.equals(tag)) {
            LogUtils.logVerbose("=== user info get cancel !!! ===");
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            LogUtils.logVerbose("=== user info update cancel !!! ===");
        } else if (HttpTag.LOGOUT.equals(tag)) {
            LogUtils.logVerbose("=== log out cancel !!! ===");
        }
    }

    private void fillUserInfo() {
        // Without a fetched userData, nothing changes, so the labels keep whatever they showed
        // before.
        if (userData != null) {
            // 用户信息头像和name
            UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
            if (userInfo != null) {
                // The avatar is reloaded from the cached head URL, with the default image given as
                // the fallback resource.
                avatarImage.setImageUrl(userInfo.getHeadurl(), R.drawable.toxiang_moren);
                // When the cached nickname is empty, the server username becomes the nickname, is
                // shown, and is written back through saveUserInfo below.
                if (TextUtils.isEmpty(userInfo.getNick())) {
                    String username = userData.getUsername();
                    userInfo.setNick(username);
                    userNameText.setText(username);
                } else {
                    userNameText.setText(userInfo.getNick());
                }
            }
            UserInfoCache.getInstance().saveUserInfo(userInfo);

            // 嵌币
            String qcoinTotal = userData.getTotalqcoin();
            // The Q coin label stays as it was when the value is empty, while grade and lottery
            // fall back to showing 0.
            if (!TextUtils.isEmpty(qcoinTotal)) {
                // The value is substituted into the tips string. For example, a total of "35"
                // gives the tip text with 35 in place of the format argument.
                String qcoinTotalStr = String.format(
                        getString(R.string.mine_my_Qbi_tips), qcoinTotal);
                qcoinTotalText.setText(qcoinTotalStr);
                qcoinTotalText.setVisibility(View.VISIBLE);
            }

            // 评分
            String gradeTotal = userData.getTotalscores();
            if (!TextUtils.isEmpty(gradeTotal)) {
                String gradeTotalStr = String.format(
                        getString(R.string.mine_my_grade_tips), gradeTotal);
                gradeTotalText.setText(gradeTotalStr);
                gradeTotalText.setVisibility(View.VISIBLE);
            } else {
                // An empty grade total is shown as "0" instead of hiding the label.
                String gradeTotalStr = String.format(getString(R.string.mine_my_grade_tips), "0");
                gradeTotalText.setText(gradeTotalStr);
                gradeTotalText.setVisibility(View.VISIBLE);
            }

            // 抽奖
            String lotteryTotal = userData.getPrizetimes();
            if (!TextUtils.isEmpty(lotteryTotal)) {
                String lotteryTotalStr = String.format(
                        getString(R.string.mine_my_lottery_tips), lotteryTotal);
                lotteryTotalText.setText(lotteryTotalStr);
                lotteryTotalText.setVisibility(View.VISIBLE);
            } else {
                // As with grade, an empty prize count shows as "0", so this label is always
                // visible after a fill.
                String lotteryTotalStr = String.format(getString(R.string.mine_my_lottery_tips), "0");
                lotteryTotalText.setText(lotteryTotalStr);
                lotteryTotalText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showLoggedOutState() {
        // 退出登录动作
        userNameText.setText(getString(R.string.mine_click_login));
        // The header resets to the login prompt and the default avatar, and the three count labels
        // are hidden. userData is not cleared, but it only reaches the screen again through a new
        // fill after the next user-info reply.
        avatarImage.setActualResUri(R.drawable.toxiang_moren);
        qcoinTotalText.setVisibility(View.GONE);
        gradeTotalText.setVisibility(View.GONE);
        lotteryTotalText.setVisibility(View.GONE);
        // Suggestions are requested again after logout, using the current city.
        requestBigDataSuggest();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            // Each resume with a signed-in user refetches user info, so counts changed on other
            // pages show up on return.
            handler.sendEmptyMessage(MAIN_SHOW_USER_INFO);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginLocalBroadcastManager.getInstance().unregisterReceiver(loginReceiver);
        HouseHasReadLocalBroadcastManager.getInstance().unregisterReceiver(houseHasReadReceiver);
        CitySwitchLocalBroadcastManager.getInstance().unregisterReceiver(citySwitchReceiver);
    }

    private void startLoginForResult(int type) {
        Intent it = new Intent(getActivity(), LoginActivity.class);
        // The request code decides what onActivityResult opens after the login page finishes.
        startActivityForResult(it, type);
        // The transition is set right after starting, so it applies to the login page's entry.
        getActivity().overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    private void openQBPage() {
        Intent it = new Intent(getActivity(), MyQBActivity.class);
        startActivity(it);
    }

    private void openScanHistory() {
        Intent it = new Intent(getActivity(), ScanHistoryActivity.class);
        startActivity(it);
    }

    private void openLotteryOrGrade(int type) {
        Intent it = new Intent(getActivity(), MyLotteryAndGradeActivity.class);
        // The extra carries MODE_LOTTERY (0) or MODE_GRADE (1).
        it.putExtra("lottery_or_grade", type);
        // This is started through the activity, not for a result, so nothing comes back to
        // onActivityResult from this page.
        getActivity().startActivity(it);
    }

    private void openCollect() {
        Intent it = new Intent(getActivity(), CollectActivity.class);
        // A RESULT_OK return with TO_COLLECT switches the main screen to tab 0 and opens the
        // new-house list.
        startActivityForResult(it, TO_COLLECT);
    }

    private void openRequestGroup() {
        Intent it = new Intent(getActivity(), RequestGroupActivity.class);
        startActivityForResult(it, TO_REQUEST_GROUP);
    }

    private void openAlreadyGroup() {
        Intent it = new Intent(getActivity(), AlreadyGroupActivity.class);
        startActivityForResult(it, TO_ALREADY_GROUP);
    }

    private void openAppRecommend() {
        Intent it = new Intent(getActivity(), AppRecommActivity.class);
        startActivity(it);
    }

    private void openTuCao() {
        Intent it = new Intent(getActivity(), YunTuCaoActivity.class);
        startActivity(it);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, so closing login or the target page without that result
        // leaves this page unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case FROM_MY_Qbi:
                    // 我的嵌币
                    openQBPage();
                    break;

                case FROM_COLLECT:
                    // 我的收藏
                    openCollect();
                    break;

                case FROM_REQUEST_GROUP:
                    // 我的申请
                    openRequestGroup();
                    break;

                case FROM_ALREADY_GROUP:
                    // 已经报名
                    openAlreadyGroup();
                    break;

                case FROM_TU_CAO:
                    // 吐槽
                    openTuCao();
                    break;

                case FROM_MY_GRADE:
                    // 我的评分
                    openLotteryOrGrade(MODE_GRADE);
                    break;

                case FROM_MY_LOTTERY:
                    // 我的抽奖
                    openLotteryOrGrade(MODE_LOTTERY);
                    break;
                
                case TO_COLLECT:
                case TO_REQUEST_GROUP:
                    ((MainActivity) getActivity()).setCurrentTab(0);
                    openNewHouse();
                    break;

                case TO_ALREADY_GROUP:
                    ((MainActivity) getActivity()).setCurrentTab(0);
                    // A RESULT_OK return from the signed-up page selects tab 0 and opens the group
                    // page instead of the new-house list.
                    openGroup();
                    break;
            }
        }
    }

    private void openNewHouse() {
        Intent intent = new Intent(getActivity(), NewHouseActivity.class);
        // title_mode is set to new_house for the opened list.
        intent.putExtra("title_mode", "new_house");
        startActivity(intent);
    }

    private void openGroup() {
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        startActivity(intent);
    }

    private void openHouseDetail(String fid) {
        Intent intent = new Intent(getActivity(), HouseDetailActivity.class);
        // house_id carries the fid of the clicked row.
        intent.putExtra("house_id", fid);
        startActivity(intent);
    }

    private void updateHouseAdapter() {
        // New CommonHouse rows are built each time, so the adapter receives its own list and never
        // searchHouses itself.
        if (searchHouses != null) {
            List<CommonHouse> houseList = new ArrayList<CommonHouse>();
            for (SearchHouse searchHouse : searchHouses) {
                CommonHouse commonHouse = new CommonHouse();
                commonHouse.setFid(searchHouse.getFid());
                commonHouse.setFname(searchHouse.getFname());
                commonHouse.setFaddress(searchHouse.getFaddress());
                commonHouse.setFcover(searchHouse.getFcover());
                commonHouse.setFprice(searchHouse.getFpricedisplaystr());
                commonHouse.setFsellstatus(searchHouse.getFsellstatus());
                commonHouse.setPrice_pre(searchHouse.getPrice_pre());
                commonHouse.setPrice_unit(searchHouse.getPrice_unit());
                commonHouse.setPrice_value(searchHouse.getPrice_value());
                commonHouse.setHas_agent(searchHouse.getHas_agent());
                commonHouse.setHui(searchHouse.getHui());
                commonHouse.setFregion(searchHouse.getFregion());
                commonHouse.setBookmark(searchHouse.getBookmark());
                commonHouse.setWii(searchHouse.getWii());

                // Distance is set only when the cities match, both device coordinates are nonzero,
                // and the house's lng and lat pass isValidLatLng. For example, with a located
                // latitude of 0, every row is left without a distance.
                if (isSameCity && LocationManageUtil.getInstance().getLatitude() != 0 && LocationManageUtil.getInstance().getLongitude() != 0
                        && MapUtils.isValidLatLng(searchHouse.getLng(), searchHouse.getLat())) {
                    // Both points are passed longitude first. A house without coordinates gets no
                    // distance.
                    commonHouse.setDistance(MapUtils.getDistanceText(LocationManageUtil.getInstance().getLongitude(), LocationManageUtil.getInstance().getLatitude(),
                            Double.valueOf(searchHouse.getLng()), Double.valueOf(searchHouse.getLat())));
                }
                houseList.add(commonHouse);
            }
            // setData replaces the rows, and the handler calls notifyDataSetChanged right after
            // this returns.
            adapter.setData(houseList);
        }
    }
}
