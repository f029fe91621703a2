/*
 * Runs a sign-in page: a header for signing in and showing an activity bulletin sits above a list
 * of suggested houses for the current city. onCreate builds the views, wires the listeners, then
 * sends the suggest and bulletin requests. When the saved city equals the located city, it also
 * starts a location fix. Network results arrive in onHttpRecvOK and onHttpRecvError, which store
 * data in fields and post message codes to a handler. The handler switches the loading view, the
 * list and the footer between loading, error, empty and filled states. Signing in needs a
 * logged-in user; otherwise the login screen opens, and its result resumes the sign-in.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.baidu.location.BDLocation;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.HouseHasReadLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.ActivityBulletin;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.model.pojo.SignInResponseInfo;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewHouseAdapter;
import com.tencent.qqhouse.ui.view.GradeAndLotteryRuleDialog;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.SignInHeaderView;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到抽奖页面
 */
public class SignInActivity extends BaseActivity implements LocationManageUtil.LocationCallback {
    /**
     * Read once in initData; requestHouseSuggest sends nothing while it is null.
     */
    private City city;
    private HouseTitleBar titleBar;
    private PullRefreshListView listView;
    private LoadingView footerLoadingView;
    private LoadingView loadingView;
    private SignInHeaderView signInHeader;
    /**
     * Created in initViews and also handed to the read-state receiver in bindListeners.
     */
    NewHouseAdapter adapter;
    /**
     * Holds the last non-empty suggest result in server order. Item clicks index into it, and
     * fillAdapterHouses copies it into the adapter.
     */
    private List<SearchHouse> houses = new ArrayList<SearchHouse>();
    private GradeAndLotteryRuleDialog ruleDialog;
    private LoadingDialog loadingDialog;
    /**
     * True only when both the cached city and the located city exist and have equal ids. It
     * decides whether the list waits for a location result and whether distances are shown.
     */
    private boolean isCityMatched;
    /**
     * Set by onLocationResult on any result, successful or not; it stays false when no location is
     * started.
     */
    private boolean isLocationReceived;
    /**
     * Checkbox state from the header's last sign-in tap. It is sent with the sign-in request,
     * including the one repeated after login.
     */
    private boolean isLocationChecked;

    /**
     * Meaningful only once isLocationSuccess is true.
     */
    private double longitude;
    private double latitude;
    private boolean isLocationSuccess;

    /**
     * Set when a non-empty suggest response is stored and cleared once the list is filled, so a
     * later 258 from a location result does not refill the list.
     */
    private boolean isDataLoaded;

    // 用户查看房源点击量
    private int clickCount = 0;

    private ActivityBulletin.InternData activityBulletinData;

    private HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiver houseHasReadReceiver;

    /**
     * Network and location callbacks post these message codes instead of changing views
     * themselves; markSigned on the header is the one view change made directly in onHttpRecvOK.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 相似推荐楼盘数据下载成功
                case 258:
                    // In the same city the list waits for both the house data and a location
                    // result. Code 258 is posted by the suggest response and by every location
                    // result, so whichever arrives second fills the list.
                    if (isCityMatched) {
                        if (isDataLoaded && isLocationReceived) {
                            isDataLoaded = false;
                            loadingView.setState(4);
                            loadingView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            footerLoadingView.setState(4);
                            footerLoadingView.setVisibility(View.GONE);
                            fillAdapterHouses();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }

                    // 城市不一致,则无需获取定位信息
                    if (isDataLoaded) {
                        isDataLoaded = false;
                        loadingView.setState(4);
                        loadingView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        footerLoadingView.setState(4);
                        footerLoadingView.setVisibility(View.GONE);
                        fillAdapterHouses();
                        adapter.notifyDataSetChanged();
                    }
                    break;

                // 无网络连接
                case 261:
                    // Whole-page error with the no-connection code. Its retry button re-sends both
                    // the bulletin and suggest requests.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    footerLoadingView.setState(4);
                    footerLoadingView.setVisibility(View.GONE);
                    break;

                // 推荐楼盘列表为空
                case 259:
                    loadingView.setState(4);
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // The footer loading view shows state 1 in place of rows; its own retry button
                    // re-sends only the suggest request.
                    footerLoadingView.setVisibility(View.VISIBLE);
                    footerLoadingView.setState(1);
                    break;

                // 请求超时
                case 262:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    footerLoadingView.setState(4);
                    footerLoadingView.setVisibility(View.GONE);
                    break;

                // 整页加载中
                case 256:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    listView.setVisibility(View.GONE);
                    break;

                // 推荐楼盘重新加载中
                case 257:
                    loadingView.setState(4);
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    footerLoadingView.setVisibility(View.VISIBLE);
                    footerLoadingView.setState(3);
                    break;

                // 显示处理中对话框
                case 1001:
                    // The isShowing check keeps a second sign-in tap from re-showing a dialog that
                    // is already open.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.showMessage(getString(R.string.dialog_msg_processing));
                    }
                    break;

                // 关闭处理中对话框
                case 1002:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    break;

                // 活动公告数据获取成功
                case 260:
                    signInHeader.setData(activityBulletinData);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // initViews must run before bindListeners, because the read-state receiver is built with
        // the adapter and the listeners attach to views that initViews creates.
        initViews();
        bindListeners();
        initData();
    }

    private void initData() {
        // Shows the whole-page loading state first. If there is no current city, nothing below
        // sends a request, so that state remains.
        handler.sendEmptyMessage(256);
        city = DataCache.getCurrentCity();
        if (city != null) {
            if (LocationManageUtil.getInstance().getCity() != null) {
                // Example: cached id equals located id, so location starts and the list waits for
                // its result. Different ids, or no located city, fill the list as soon as suggest
                // data arrives, without distances.
                isCityMatched = city.getCityid().equals(LocationManageUtil.getInstance().getCity().getCityid());
                if (isCityMatched) {
                    LocationManageUtil.getInstance().setCallback(this);
                    LocationManageUtil.getInstance().startLocation();
                }
            } else {
                isCityMatched = false;
            }
            // Both requests are sent whether or not the cities match.
            requestHouseSuggest();
            requestBulletin();
        }

    }

    private void bindListeners() {
        houseHasReadReceiver = new HouseHasReadLocalBroadcastManager.HouseHasReadBroadcastReceiver(adapter);
        HouseHasReadLocalBroadcastManager.getInstance().
                registerReceiver(houseHasReadReceiver);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        signInHeader.setOnSignInListener(new SignInHeaderView.OnSignInListener() {
            @Override
            public void onSignIn(boolean isChecked) {
                isLocationChecked = isChecked;
                // A null user leads to openLogin(0); onActivityResult with request code 0 then
                // sends the sign-in after login.
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    handler.sendEmptyMessage(1001);
                    requestSignIn();
                } else {
                    openLogin(0);
                }
            }
        });

        signInHeader.setOnHelpClickListener(new SignInHeaderView.OnHelpClickListener() {
            @Override
            public void onHelpClick() {
                ruleDialog.show();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                        "checkin_house_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                //用户查看相似推荐楼盘详情的点击量+1
                clickCount++;
                // 列表前有两个头部视图
                if (position - 2 >= 0
                        && (position - 2) <= houses.size()) {
                    SearchHouse house = houses.get(position - 2);
                    if (house != null) {
                        openHouseDetail(house.getFid());
                    }
                }
            }
        });

        footerLoadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the suggest request is retried here; the footer shows its loading state
                // meanwhile.
                handler.sendEmptyMessage(257);
                requestHouseSuggest();
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both requests are re-sent, since a failure of either one shows this whole-page
                // error.
                handler.sendEmptyMessage(256);
                requestBulletin();
                requestHouseSuggest();
            }
        });
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        titleBar.setTitleText(getResources().getString(R.string.activity_sign_in_title));
        listView = (PullRefreshListView) findViewById(R.id.lv_sign_in);
        listView.setHasHeader(false);
        listView.setHasFooter(false);
        listView.initHeaderFooter();
        signInHeader = new SignInHeaderView(this);
        listView.addHeaderView(signInHeader);
        footerLoadingView = new LoadingView(this);
        FrameLayout footerView = new FrameLayout(this);
        footerView.addView(footerLoadingView);
        // The footer loading view is added as a second header, not a real footer, so it shows
        // above the house rows; this is why item positions are shifted by two.
        listView.addHeaderView(footerView);
        footerLoadingView.setVisibility(View.GONE);
        // Sized as the screen height minus 370 dp converted to pixels. getLayoutParams is non-null
        // here because addView gave the child default params from the FrameLayout.
        footerLoadingView.getLayoutParams().height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.dp2px(370);
        loadingView = (LoadingView) findViewById(R.id.loading);
        adapter = new NewHouseAdapter(this, listView);
        listView.setAdapter(adapter);
        ruleDialog = new GradeAndLotteryRuleDialog(this, GradeAndLotteryRuleDialog.Type.ALL);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result except RESULT_CANCELED counts. Request code 0 is the login opened from the
        // sign-in tap, so the sign-in is sent with the stored isLocationChecked and the bulletin
        // is reloaded.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0:
                    handler.sendEmptyMessage(1001);
                    requestSignIn();
                    requestBulletin();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        // The click count report is sent before finish, on both the back button and the title
        // bar's back.
        reportClickCount();
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    private void requestHouseSuggest() {
        // 没有城市,则无法获取推荐楼盘列表
        if (city != null) {
            // The second argument is 1 on every call, including retries.
            RequestSender.send(HouseRequestBuilder.buildBigDataSuggestRequest(city.getCityid(), 1), this);
        }
    }

    private void requestSignIn() {
        RequestSender.send(HouseRequestBuilder.buildSignInRequest(isLocationChecked), this);
    }

    private void reportClickCount() {
        // Example: three item taps before leaving send "3"; the response is ignored in
        // onHttpRecvOK.
        RequestSender.send(HouseRequestBuilder.buildReportHouseNumRequest(clickCount + ""), this);
    }

    private void requestBulletin() {
        RequestSender.send(HouseRequestBuilder.buildActivityBulletinRequest(), this);
    }

    /**
     * 打开登录页面
     */
    public void openLogin(int requestCode) {
        startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    public void onHttpRecvOK(HttpRequest httpRequest, Object result) {
        super.onHttpRecvOK(httpRequest, result);
        HttpTag httpTag = httpRequest.getTag();

        //推荐楼盘接口
        if (HttpTag.BIG_DATA_SUGGEST.equals(httpTag)) {
            SearchHouseList data = (SearchHouseList) result;
            if (data != null && data.getData() != null && data.getData().length > 0) {
                SearchHouse[] houseArr = data.getData();
                // Each non-empty response replaces the stored list. An empty or null one leaves
                // the previous houses in place and only posts 259.
                houses.clear();
                for (int i = 0; i < houseArr.length; i++) {
                    houses.add(houseArr[i]);
                }
                if (!isDataLoaded) {
                    isDataLoaded = true;
                }
                handler.sendEmptyMessage(258);
            } else {
                handler.sendEmptyMessage(259);
            }
        }
        //请求签到接口
        else if (HttpTag.SIGN_IN.equals(httpTag)) {
            SignInResponseInfo data = (SignInResponseInfo) result;
            handler.sendEmptyMessage(1002);
            // Status is checked first, so code 888 only matters when status is neither 0 nor 1. A
            // null body closes the dialog with no toast.
            if (data != null && data.getData() != null) {
                int status = data.getData().getStatus();
                int code = data.getData().getCode();
                if (status == 0) {
                    signInHeader.markSigned(true, true);
                } else if (status == 1) {
                    TipsToast.getInstance().showSmile("重复签到");
                } else if (code == 888) {
                    TipsToast.getInstance().showSmile("抱歉，您的设备今日已签到");
                }else {
                    TipsToast.getInstance().showSmile("签到失败");
                }
            }
        }
        //抽奖须知接口
        else if (HttpTag.ACTIVITY_BULLETIN.equals(httpTag)) {
            ActivityBulletin data = (ActivityBulletin) result;
            if (data != null && data.getData() != null) {
                // The header is updated through message 260 rather than here.
                activityBulletinData = data.getData();
                handler.sendEmptyMessage(260);
            }
        }
        else if(HttpTag.REPORT_HOUSE_NUM.equals(httpTag)){
            //成功上报
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest httpRequest, HttpCode errorCode, String msg) {
        super.onHttpRecvError(httpRequest, errorCode, msg);
        HttpTag httpTag = httpRequest.getTag();
        // A failed bulletin request shows the same whole-page error as a failed suggest request,
        // hiding the list. Any error other than no connection is shown as a timeout.
        if (HttpTag.BIG_DATA_SUGGEST.equals(httpTag) || HttpTag.MAP_SEARCH_HOUSE.equals(httpTag)
                || HttpTag.ACTIVITY_BULLETIN.equals(httpTag)){
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)){
                handler.sendEmptyMessage(261);
            }else {
                handler.sendEmptyMessage(262);
            }
        }
        else if (HttpTag.SIGN_IN.equals(httpTag)) {
            // Together with the success branch, this means both a success and an error response
            // remove the processing dialog.
            handler.sendEmptyMessage(1002);
            TipsToast.getInstance().showSmile("签到失败，请检查网络连接是否正常");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest httpRequest) {
        super.onHttpRecvCancelled(httpRequest);
    }

    private void fillAdapterHouses() {
        if (houses != null) {
            // A new list is built on each fill and handed to the adapter; the SearchHouse objects
            // themselves are not passed on.
            List<CommonHouse> cHouses = new ArrayList<CommonHouse>();
            for (SearchHouse house : houses) {
                CommonHouse cHouse = new CommonHouse();
                cHouse.setFid(house.getFid());
                cHouse.setFname(house.getFname());
                cHouse.setFaddress(house.getFaddress());
                cHouse.setFcover(house.getFcover());
                cHouse.setFprice(house.getFpricedisplaystr());
                cHouse.setFsellstatus(house.getFsellstatus());
                cHouse.setPrice_pre(house.getPrice_pre());
                cHouse.setPrice_unit(house.getPrice_unit());
                cHouse.setPrice_value(house.getPrice_value());
                cHouse.setHas_agent(house.getHas_agent());
                cHouse.setHui(house.getHui());
                cHouse.setFregion(house.getFregion());
                cHouse.setBookmark(house.getBookmark());
                cHouse.setWii(house.getWii());
                // Distance needs all three conditions. For example, a matched city whose location
                // fix failed gets no distance text on any row. Longitude is passed before latitude
                // for both points.
                if (isCityMatched && isLocationSuccess && MapUtils.isValidLatLng(house.getLng(), house.getLat())) {
                    cHouse.setDistance(MapUtils.getDistanceText(longitude, latitude, Double.valueOf(house.getLng()),
                            Double.valueOf((house.getLat()))));
                }

                cHouses.add(cHouse);
            }
            adapter.setData(cHouses);
        }
    }

    @Override
    public void onLocationResult(LocationManageUtil.LocResultType locResultType, BDLocation bdLocation, String cityName) {
        // This is set before the result is checked. A failed fix also posts 258, so the list
        // still fills, without distances.
        isLocationReceived = true;
        // Only a successful fix stores coordinates and sets isLocationSuccess; a failure leaves
        // both as they were.
        if (locResultType == LocationManageUtil.LocResultType.LOC_SUCCESS) {
            longitude = bdLocation.getLongitude();
            latitude = bdLocation.getLatitude();
            isLocationSuccess = true;
        }
        // If the house data is already loaded, this message is what fills the list, with
        // distances after a successful fix.
        handler.sendEmptyMessage(258);

    }

    /**
     * 打开楼盘详情页
     */
    private void openHouseDetail(String fid) {
        Intent intent = new Intent(this, HouseDetailActivity.class);
        intent.putExtra("house_id", fid);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialogs from staying attached to a destroyed activity window.
        if (ruleDialog != null) {
            ruleDialog.dismissSafely();
        }
        if (loadingDialog != null) {
            loadingDialog.dismissSafely();
        }
        // Releases the receiver registered in bindListeners.
        HouseHasReadLocalBroadcastManager.getInstance().
                unregisterReceiver(houseHasReadReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The header's inform runs only while the page is in front: it is stopped on pause and
        // restarted on resume when shown.
        if (signInHeader.isInformShown()) {
            signInHeader.stopInform();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (signInHeader.isInformShown()) {
            signInHeader.startInform();
        }
    }
}
