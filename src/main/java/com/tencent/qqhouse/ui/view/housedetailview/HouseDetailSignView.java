/*
 * Drives the sign-up card of a house detail screen: a discount or group-buy row, a viewing-tour
 * row and a promotional wii row, each filled from the HouseInfo given to setData. A click opens a
 * sign-up, privilege or coupon dialog or a web page, or starts login first; the resume methods
 * later re-enter the same flows. Sign-ups are sent as HouseRequestBuilder requests whose results
 * arrive in the HttpCallback methods, which branch on the request tag and read the signupType
 * field to know which flow was running. Logged-in users get their signed state from a server
 * status request, logged-out users from SignupRecordPrefs entries matched against the cached name
 * and mobile. Result UI is posted through the WeakHandler from setHandler, which must be set
 * before any sign-up starts.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.SignupRecordPrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.event.UserOperationEvent;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.QQLoginHelper;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.BossSDKManager.IsAuto;
import com.tencent.qqhouse.managers.cacheManagers.GroupCacheManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.RouteSignUpBroadcastManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseInfoDiscount;
import com.tencent.qqhouse.model.pojo.HouseInfoKft;
import com.tencent.qqhouse.model.pojo.HouseInfoWii;
import com.tencent.qqhouse.model.pojo.HouseSignUpStatus;
import com.tencent.qqhouse.model.pojo.HouseSignUpStatusResult;
import com.tencent.qqhouse.model.pojo.HouseWiiExtraInfo;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.view.CouponDialog;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.PrivilegeSignupDialog;
import com.tencent.qqhouse.ui.view.SignUpDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;
import com.tencent.qqhouse.webview.ui.WebViewSharedActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 楼盘详情报名
 */
public class HouseDetailSignView extends AbsHouseDetailView implements HttpCallback {
    /**
     * Latest sign-up status request; replaced on each requestSignupStatus call.
     */
    private HttpRequest signStatusRequest;

    /**
     * Set by setData and read by the click handlers and request builders, so every click flow
     * assumes setData has already run.
     */
    private HouseInfo houseInfo;
    /**
     * Copied from houseInfo in setData; keys the SignupRecordPrefs entries that stand in for
     * server state while logged out.
     */
    private String houseId;
    /**
     * Current city read from DataCache in setData; every request needs its id, and each sign-up
     * method returns without sending when it is null.
     */
    private City city;
    private LinearLayout privilegeContainer;
    /**
     * Supplied by setHandler; it gets message 1001 before each sign-up request is sent and 1002
     * when a result is shown, and result UI runs on it through post.
     */
    private WeakHandler handler;

    /**
     * Chosen in setData from the discount text; it picks both the click flow of the privilege row
     * and the strings used by updatePrivilegeState.
     */
    private Type type;
    /**
     * Flow of the request in flight, written before each request because the callbacks receive
     * only the request and must still know which labels, counters and toasts to use.
     */
    private SignupType signupType;
    /**
     * Its signupnum feeds the count text in both HOUSE and DISCOUNT modes of the privilege row.
     */
    private HouseInfoDiscount discountInfo;

    /**
     * Each is assigned when its request is built: houseSignupRequest by updateUserInfo,
     * kftSignupRequest by signupHouse, routeSignupRequest by both mobile sign-up methods.
     */
    private HttpRequest houseSignupRequest, kftSignupRequest, routeSignupRequest;


    private TextView privilegeTitle;
    private TextView privilegeEndTime;
    private TextView getPrivilegeText;
    private TextView privilegeCount;


    private ImageView fireIcon0;
    private ImageView fireIcon1;
    private ImageView fireIcon2;
    private ImageView fireIcon3;
    private ImageView fireIcon4;
    /**
     * Icons of the privilege row; filled in setData and onSignupSuccess from the viewing-tour
     * sign-up count.
     */
    private List<ImageView> privilegeFireIcons;

    private RelativeLayout kanfangtuanContainer;
    private TextView kanfangtuanTitle;
    private TextView kanfangtuanCount;

    private ImageView fireIcon5;
    private ImageView fireIcon6;
    private ImageView fireIcon7;
    private ImageView fireIcon8;
    private ImageView fireIcon9;
    /**
     * Icons of the wii row, driven by the wii apply count.
     */
    private List<ImageView> kanYaoFireIcons;

    private RelativeLayout kanYaoContainer;
    private TextView kanYaoTitle;
    private TextView kanYaoCount;
    private Button kanYaoButton;
    /**
     * Page opened by openWiiPage; set before any login redirect so resumeWiiSignup can still open
     * it once login returns.
     */
    private String webUrl;
    private Button houseGroupButton;

    /**
     * Viewing-tour data; an empty kft id hides the whole tour row in setData.
     */
    private HouseInfoKft kftInfo;

    public HouseDetailSignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HouseDetailSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HouseDetailSignView(Context context) {
        super(context);
    }

    /**
     * 初始化view
     */
    @Override
    void initLayout() {
        // The layout is attached to this view, which is what lets initViews find its children;
        // initViews depends on this running first.
        LayoutInflater.from(activity).inflate(R.layout.view_housedetail_sign, this, true);
    }

    /**
     * 查询组件
     */
    @Override
    void initViews() {

        // Every view used later is looked up here; bindListeners and setData dereference these
        // fields, so this has to run before either of them.
        privilegeContainer = ((LinearLayout) findViewById(R.id.ll_getPrivilege_container));
        privilegeTitle = ((TextView) findViewById(R.id.tv_title));
        privilegeEndTime = ((TextView) findViewById(R.id.tv_endtime));
        getPrivilegeText = ((TextView) findViewById(R.id.tv_get));
        privilegeCount = ((TextView) findViewById(R.id.tv_get_num));

        kanfangtuanContainer = ((RelativeLayout) findViewById(R.id.ll_kanfangtuan_container));
        kanfangtuanTitle = ((TextView) findViewById(R.id.txt_kanfangtuan_title));
        kanfangtuanCount = ((TextView) findViewById(R.id.txt_kanfangtuan_nums));
        houseGroupButton = (Button) findViewById(R.id.btn_kanfangtuan);

        fireIcon0 = (ImageView) findViewById(R.id.fire_0);
        fireIcon1 = (ImageView) findViewById(R.id.fire_1);
        fireIcon2 = (ImageView) findViewById(R.id.fire_2);
        fireIcon3 = (ImageView) findViewById(R.id.fire_3);
        fireIcon4 = (ImageView) findViewById(R.id.fire_4);

        // List order matters: showFireIcons lights icons from index 0 upward, so fire_0 is always
        // the first to appear.
        privilegeFireIcons = new ArrayList<ImageView>();
        privilegeFireIcons.add(fireIcon0);
        privilegeFireIcons.add(fireIcon1);
        privilegeFireIcons.add(fireIcon2);
        privilegeFireIcons.add(fireIcon3);
        privilegeFireIcons.add(fireIcon4);

        fireIcon5 = (ImageView) findViewById(R.id.fire_5);
        fireIcon6 = (ImageView) findViewById(R.id.fire_6);
        fireIcon7 = (ImageView) findViewById(R.id.fire_7);
        fireIcon8 = (ImageView) findViewById(R.id.fire_8);
        fireIcon9 = (ImageView) findViewById(R.id.fire_9);

        // Same ordering rule for the wii row: fire_5 lights first, fire_9 last.
        kanYaoFireIcons = new ArrayList<ImageView>();
        kanYaoFireIcons.add(fireIcon5);
        kanYaoFireIcons.add(fireIcon6);
        kanYaoFireIcons.add(fireIcon7);
        kanYaoFireIcons.add(fireIcon8);
        kanYaoFireIcons.add(fireIcon9);

        kanYaoContainer = (RelativeLayout) findViewById(R.id.ll_kan_yao_container);
        kanYaoTitle = (TextView) findViewById(R.id.tv_kan_yao_title);
        kanYaoCount = (TextView) findViewById(R.id.tv_kan_yao_nums);
        kanYaoButton = (Button) findViewById(R.id.btn_kan_yao);

    }

    /**
     * 添加监听器
     */
    @Override
    void bindListeners() {
        // In DISCOUNT mode the click reports an event and opens the privilege dialog; in HOUSE
        // mode it opens the HOUSE sign-up dialog. When no user is cached and DataCache's sign-up
        // type equals "1", login starts instead with request code 204 or 205; with any other value
        // the dialog opens even logged out and its callback takes the mobile sign-up path. A null
        // type does nothing.
        privilegeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Type.DISCOUNT.equals(type)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                      "housedetail_getdiscount_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
                    if (UserInfoCache.getInstance().getUserInfo() == null && "1".equals(DataCache.getSignUpType())) {
                        activity.startLogin(204);
                    } else {
                        showPrivilegeDialog();
                    }
                } else if (Type.HOUSE.equals(type)) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                      "housedetail_gethousegroup_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
                    if (UserInfoCache.getInstance().getUserInfo() == null && "1".equals(DataCache.getSignUpType())) {
                        activity.startLogin(205);
                    } else {
                        showSignUpDialog(SignupType.HOUSE);
                    }
                }
            }
        });
        // Same login gate as the privilege row, using request code 206, before opening the ROUTE
        // sign-up dialog.
        houseGroupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                        "housedetail_housegroup_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
                if (UserInfoCache.getInstance().getUserInfo() == null && "1".equals(DataCache.getSignUpType())) {
                    activity.startLogin(206);
                } else {
                    showSignUpDialog(SignupType.ROUTE);
                }
            }
        });

        // Resolves webUrl first, then requires a logged-in user; a logged-out user is sent to
        // login with code 202 while webUrl stays set for resumeWiiSignup. Nothing happens when
        // houseInfo or its wii is missing.
        kanYaoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (houseInfo != null && houseInfo.getWii() != null) {
                    boolean qqOrVideoQuan = false;
                    // For "quan": both qq and video links present opens the coupon dialog and
                    // returns so the user picks one; exactly one link uses that link; neither
                    // falls back to the wii url. Example: qq link "a", video link empty gives
                    // webUrl "a".
                    if ("quan".equals(houseInfo.getWii().getType())) {
                        HouseInfoWii wii = houseInfo.getWii();
                        if (wii != null) {
                            HouseWiiExtraInfo extraInfo = wii.getExtraInfo();
                            String qqQuan = extraInfo != null ? extraInfo.getQq_vip() : null;
                            String videoQuan = extraInfo != null ? extraInfo.getVideo_vip() : null;
                            if (!TextUtils.isEmpty(qqQuan) && !TextUtils.isEmpty(videoQuan)) {
                                // 显示优惠券dialog
                                showCouponDialog(wii);
                                return;
                            } else if (!TextUtils.isEmpty(qqQuan) && TextUtils.isEmpty(videoQuan)) {
                                webUrl = qqQuan;
                                qqOrVideoQuan = true;
                            } else if (TextUtils.isEmpty(qqQuan) && !TextUtils.isEmpty(videoQuan)) {
                                webUrl = videoQuan;
                                qqOrVideoQuan = true;
                            } else {
                                webUrl = wii.getUrl();
                                qqOrVideoQuan = true;
                            }
                        }
                    }
                    // Any wii type other than "quan" always opens the wii's own url.
                    if (!qqOrVideoQuan) {
                        webUrl = houseInfo.getWii().getUrl();
                    }
                    if (UserInfoCache.getInstance().getUserInfo() != null) {
                        openWiiPage();
                    } else {
                        activity.startLogin(202);
                    }
                }
            }
        });
    }

    /**
     * Expects a HouseInfo whose discount and kft are non-null, since both are used without checks.
     * Sign-up counts must be empty or integer strings, otherwise Integer.valueOf throws
     * NumberFormatException.
     */
    public void setData(Object object) {
        houseInfo = (HouseInfo) object;
        kftInfo = houseInfo.getKft();
        discountInfo = houseInfo.getDiscount();
        houseId = houseInfo.getId();
        city = DataCache.getCurrentCity();

        // The short discount text picks the mode: non-empty and containing neither "待定" nor "无"
        // gives DISCOUNT, anything else gives HOUSE group-buy. For example "9.5折" gives DISCOUNT,
        // while an empty string or "待定" gives HOUSE.
        String discount = houseInfo.getDiscount().getShortdiscount();
        if (!TextUtils.isEmpty(discount) && !discount.contains("待定") && !discount.contains("无")) {
            type = Type.DISCOUNT;
            privilegeTitle.setText(houseInfo.getDiscount().getShortdiscount());
            // An empty end time shows a default wording; otherwise the end-time prefix is followed
            // by the raw end-time text.
            if (TextUtils.isEmpty(houseInfo.getDiscount().getEndtime())) {
                privilegeEndTime.setText(activity.getString(R.string.txt_discount_default));
            } else {
                privilegeEndTime.setText(activity.getString(R.string.txt_discountendtime) + houseInfo.getDiscount().getEndtime());
            }
            privilegeCount.setText(String.format(activity.getString(R.string.house_detail_getPrivilege_num), houseInfo.getDiscount().getSignupnum()));
        } else {
            type = Type.HOUSE;
            privilegeTitle.setText(activity.getString(R.string.house_detail_group_signup));
            privilegeEndTime.setText(R.string.house_detail_group_signup_tips);
            privilegeCount.setText(String.format(activity.getString(R.string.house_detail_getSign_num), discountInfo.getSignupnum()));
        }
        // Starts from the unsigned label; the login-dependent block below may then switch it to
        // signed.
        updatePrivilegeState(type, false);

        // 看房团
        if (TextUtils.isEmpty(kftInfo.getKftId())) {
            kanfangtuanContainer.setVisibility(GONE);
        } else {
            // The tour row is shown only when a kft id exists; its count text reuses the wii count
            // format string.
            kanfangtuanContainer.setVisibility(VISIBLE);
            kanfangtuanTitle.setText(String.format(activity.getString(R.string.house_detail_kanfangtuan_pre), kftInfo.getTitle()));
            kanfangtuanCount.setText(String.format(activity.getString(R.string.house_detail_kan_yao_num), kftInfo.getSignUpNum()));
            // The tour count lights the privilege row's icon list, not the wii list; an empty
            // count means zero icons.
            showFireIcons(TextUtils.isEmpty(kftInfo.getSignUpNum()) ? 0 : Integer.valueOf(kftInfo.getSignUpNum()), privilegeFireIcons);
        }

        // Logged out, signed state is inferred locally: the house counts as signed only when the
        // record saved for houseId equals the cached mobile, the tour only when it was marked for
        // houseId and a cached name and mobile exist. Logged in, the server answer is applied in
        // onHttpRecvOK.
        if (UserInfoCache.getInstance().getUserInfo() == null) {
            // 未登录
            NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
            // 打折优惠
            if (nameAndMobile != null && SignupRecordPrefs.getHouseRecord(houseId).equals(nameAndMobile.getMobile())) {
                updatePrivilegeState(type, true);
            } else {
                updatePrivilegeState(type, false);
            }

            // 看房团
            if (nameAndMobile != null && SignupRecordPrefs.isRouteRecorded(houseId)) {
                updateRouteButton(true);
            } else {
                updateRouteButton(false);
            }
        } else {
            // 已经登录了
            requestSignupStatus(houseId);
        }

        // The wii row appears only when the wii has a non-empty title; the five known types each
        // set their own left icon, and any other type keeps the layout's icon but still gets its
        // title and fire icons.
        HouseInfoWii wii = houseInfo.getWii();
        if (wii != null && !TextUtils.isEmpty(wii.getTitle())) {
            kanYaoContainer.setVisibility(VISIBLE);
            if ("kan".equals(wii.getType())) {
                //看
                Drawable drawable = getResources().getDrawable(R.drawable.ic_kan_houseinfo);
                // setCompoundDrawables draws with the bounds as given, so they are set to the
                // drawable's minimum size first; without bounds the icon would not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                kanYaoTitle.setCompoundDrawables(drawable, null, null, null);
                kanYaoCount.setText(String.format(activity.getString(R.string.house_detail_kan_yao_num), wii.getApply_count()));
            } else if ("moneytree".equals(wii.getType())) {
                //摇
                Drawable drawable = getResources().getDrawable(R.drawable.ic_yao_houseinfo);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                kanYaoTitle.setCompoundDrawables(drawable, null, null, null);
                kanYaoCount.setText(String.format(activity.getString(R.string.house_detail_kan_yao_num), wii.getApply_count()));
            } else if ("yao".equals(wii.getType())) {
                //roll我
                Drawable drawable = getResources().getDrawable(R.drawable.ic_yao2);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                kanYaoTitle.setCompoundDrawables(drawable, null, null, null);
                kanYaoCount.setText(String.format(activity.getString(R.string.house_detail_kan_yao_num), wii.getApply_count()));
            } else if ("quan".equals(wii.getType())) {
                //优惠券
                Drawable drawable = getResources().getDrawable(R.drawable.ic_quan_houseinfo);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                kanYaoTitle.setCompoundDrawables(drawable, null, null, null);
                kanYaoCount.setText(String.format(activity.getString(R.string.house_detail_kan_yao_num), wii.getApply_count()));
            } else if ("qiang".equals(wii.getType())) {
                //抢
                Drawable drawable = getResources().getDrawable(R.drawable.ic_xq_qiang);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                kanYaoTitle.setCompoundDrawables(drawable, null, null, null);
                kanYaoCount.setText(String.format(activity.getString(R.string.house_detail_kan_yao_num), wii.getApply_count()));
            }

            // An empty apply count counts as zero and lights no icons.
            showFireIcons(TextUtils.isEmpty(wii.getApply_count()) ? 0 : Integer.valueOf(wii.getApply_count()), kanYaoFireIcons);

            // The title is set after the drawable; setText leaves compound drawables in place.
            kanYaoTitle.setText(wii.getTitle());
        } else {
            kanYaoContainer.setVisibility(GONE);
        }
    }

    /**
     * Maps a count to icons in steps of 20: below 20 gives 0, 20 to 39 gives 1, up to 100 or more
     * giving 5. Example: 45 lights the first two icons, negatives light none. Icons are only
     * switched on; those past showCount keep whatever visibility they already have.
     */
    private void showFireIcons(int signupNum, List<ImageView> fireIcons) {
        int showCount = 0;
        if (signupNum < 20) {
            showCount = 0;
        } else if (signupNum >= 20 && signupNum < 40) {
            showCount = 1;
        } else if (signupNum >= 40 && signupNum < 60) {
            showCount = 2;
        } else if (signupNum >= 60 && signupNum < 80) {
            showCount = 3;
        } else if (signupNum >= 80 && signupNum < 100) {
            showCount = 4;
        } else if (signupNum >= 100) {
            showCount = 5;
        }

        for (int i = 0; i < showCount; i++) {
            fireIcons.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row label from mode and signed flag; a null type leaves the label unchanged.
     */
    private void updatePrivilegeState(Type type, boolean isSigned) {
        if (type == Type.HOUSE) {
            if (isSigned) {
                getPrivilegeText.setText(activity.getString(R.string.house_detail_getSign_already));
            } else {
                getPrivilegeText.setText(activity.getString(R.string.house_detail_getSign));
            }
        } else if (type == Type.DISCOUNT) {
            if (isSigned) {
                getPrivilegeText.setText(activity.getString(R.string.house_detail_getPrivilege_already));
            } else {
                getPrivilegeText.setText(activity.getString(R.string.house_detail_getPrivilege));
            }
        }
    }

    /**
     * A signed tour disables the button, so this screen offers no second tour sign-up until the
     * state is reset to unsigned.
     */
    private void updateRouteButton(boolean isSigned) {
        if (isSigned) {
            houseGroupButton.setText(activity.getString(R.string.house_detail_getSign_already));
            houseGroupButton.setEnabled(false);
        } else {
            houseGroupButton.setText(activity.getString(R.string.btn_immediately_signup));
            houseGroupButton.setEnabled(true);
        }
    }

    /**
     * Skipped silently without a city or house id. The guard checks the argument while the request
     * uses the houseId field; both callers pass that field, so the two agree.
     */
    private void requestSignupStatus(String houseId) {
        if (null == city || TextUtils.isEmpty(houseId)) {
            return;
        }

        signStatusRequest = HouseRequestBuilder.buildHouseSignupStatusRequest(city.getCityid(), this.houseId);

        // The answer arrives tagged GET_HOUSE_SIGNUP_STATUS in onHttpRecvOK.
        activity.sendRequest(signStatusRequest, this);
    }

    /**
     * First step of the logged-in flow when a dialog reports verified: it sends the cached name
     * and mobile, and on status 100 onHttpRecvOK chains to signupHouse or signupRoute according to
     * the stored signupType. No 1001 message is sent here; the chained call sends it.
     */
    private void updateUserInfo(SignupType signupType) {
        this.signupType = signupType;

        houseSignupRequest = HouseRequestBuilder.buildUpdateUserRequest(DataCache.getNameAndMobile(), null);
        activity.sendRequest(houseSignupRequest, this);
    }

    /**
     * Logged-in house sign-up, used for both HOUSE and DISCOUNT; with missing data it returns
     * without any toast or message. The result comes back tagged SIGNUP_HOUSE.
     */
    private void signupHouse(NameAndMobile nameAndMobile, SignupType signupType) {
        if (houseInfo == null || city == null || nameAndMobile == null) {
            return;
        }

        handler.sendEmptyMessage(1001);
        this.signupType = signupType;
        kftSignupRequest = HouseRequestBuilder.buildSignupHouseRequest(city.getCityid(), houseInfo.getId(), nameAndMobile);
        activity.sendRequest(kftSignupRequest, this);
    }

    /**
     * Logged-out house sign-up by mobile; on success onHttpRecvOK saves the mobile against houseId
     * so later checks treat the house as signed.
     */
    private void mobileSignupHouse(NameAndMobile nameAndMobile, SignupType signupType) {
        if (houseInfo == null || city == null || nameAndMobile == null) {
            return;
        }

        handler.sendEmptyMessage(1001);

        this.signupType = signupType;
        routeSignupRequest = HouseRequestBuilder.buildMobileSignupHouseRequest(city.getCityid(), houseInfo.getId(), nameAndMobile);
        activity.sendRequest(routeSignupRequest, this);
    }

    /**
     * Logged-in tour sign-up needing the kft route and id; it is sent through RequestSender.send
     * rather than the activity, and its result is tagged SIGNUP_ROUTES.
     */
    private void signupRoute(NameAndMobile nameAndMobile, SignupType signupType) {
        if (city == null || nameAndMobile == null || kftInfo == null) {
            return;
        }

        handler.sendEmptyMessage(1001);
        this.signupType = signupType;
        RequestSender.send(HouseRequestBuilder.buildSignupRoutesRequest(city.getCityid(), kftInfo.getKftRouteId(), kftInfo.getKftId(), nameAndMobile), this);
    }

    /**
     * Logged-out tour sign-up by mobile; on success onHttpRecvOK marks the tour as recorded for
     * houseId.
     */
    private void mobileSignupRoute(NameAndMobile nameAndMobile, SignupType signupType) {
        if (houseInfo == null || city == null || nameAndMobile == null) {
            return;
        }

        handler.sendEmptyMessage(1001);
        this.signupType = signupType;
        routeSignupRequest = HouseRequestBuilder.buildMobileSignupRoutesRequest(city.getCityid(), kftInfo.getKftRouteId(), kftInfo.getKftId(), nameAndMobile);
        activity.sendRequest(routeSignupRequest, this);
    }

    /**
     * Does nothing when webUrl is empty. Types moneytree, kan, yao and qiang open
     * WebViewSharedActivity; quan and any other type open WebViewCommonActivity. Only moneytree,
     * kan and quan report a click event. It reads houseInfo's wii, so the wii must be present.
     */
    private void openWiiPage() {
        if (!TextUtils.isEmpty(webUrl)) {
            final Intent intent;
            if ("moneytree".equals(houseInfo.getWii().getType())) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                  "housedetail_yaofangbaoming_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
                intent = new Intent(activity, WebViewSharedActivity.class);
            } else if ("kan".equals(houseInfo.getWii().getType())) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                  "housedetail_kanfangbaoming_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
                intent = new Intent(activity, WebViewSharedActivity.class);
            } else if ("quan".equals(houseInfo.getWii().getType())) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                  "housedetail_qqhuiyuanbaoming_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
                intent = new Intent(activity, WebViewCommonActivity.class);
            } else if ("yao".equals(houseInfo.getWii().getType())) {
                intent = new Intent(activity, WebViewSharedActivity.class);
            } else if ("qiang".equals(houseInfo.getWii().getType())) {
                intent = new Intent(activity, WebViewSharedActivity.class);
            } else {
                intent = new Intent(activity, WebViewCommonActivity.class);
            }

            final Bundle bundle = new Bundle();
            bundle.putString("webview_load_url", webUrl);
            bundle.putBoolean("webview_user_syn", true);

            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
    }

    /**
     * Title is the prefix string, the short discount text, then the closing string. In the
     * callback a logged-out user whose recorded mobile matches goes straight to the result dialog
     * without a request, flagged as duplicate so no counters or tracking change; other logged-out
     * users use mobileSignupHouse. Logged-in users go through updateUserInfo when verified,
     * otherwise straight to signupHouse.
     */
    private void showPrivilegeDialog() {
        final PrivilegeSignupDialog dialog = new PrivilegeSignupDialog(activity);
        StringBuilder privilegeStringBuilder = new StringBuilder();
        privilegeStringBuilder.append(activity.getString(R.string.dialog_get_privilege_pre));
        if (!TextUtils.isEmpty(discountInfo.getShortdiscount()) || !discountInfo.getShortdiscount().contains("待定") || !discountInfo.getShortdiscount().contains("无")) {
            privilegeStringBuilder.append(houseInfo.getDiscount().getShortdiscount());
        }
        privilegeStringBuilder.append(activity.getString(R.string.dialog_get_privilege_end2));
        dialog.setTitle(privilegeStringBuilder.toString());
        dialog.setVerifiedListener(new PrivilegeSignupDialog.OnVerifiedListener() {
            @Override
            public void onVerified(boolean verified) {
                // Name and mobile are read when the callback fires, so they reflect what DataCache
                // holds at that moment, not when the dialog opened.
                NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
                if (UserInfoCache.getInstance().getUserInfo() == null) {
                    if (nameAndMobile != null && SignupRecordPrefs.getHouseRecord(houseId).equals(nameAndMobile.getMobile())) {
                        signupType = SignupType.DISCOUNT;
                        showSignupResultDialog(true, signupType);
                    } else {
                        mobileSignupHouse(nameAndMobile, SignupType.DISCOUNT);
                    }
                } else {
                    if (verified) {
                        updateUserInfo(SignupType.DISCOUNT);
                    } else {
                        signupHouse(nameAndMobile, SignupType.DISCOUNT);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Same branching as the privilege dialog, for HOUSE or ROUTE. A logged-out ROUTE sign-up
     * already recorded for houseId does nothing at all: no request, no dialog, no toast.
     */
    private void showSignUpDialog(final SignupType signupType) {
        final SignUpDialog dialog = new SignUpDialog(activity);
        dialog.setOnMobileChangeListener(new SignUpDialog.OnMobileChangeListener() {
            @Override
            public void onMobileChanged(boolean verified) {
                NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
                if (UserInfoCache.getInstance().getUserInfo() == null) {
                    // 未登录
                    if (SignupType.ROUTE.equals(signupType)) {
                        if (!SignupRecordPrefs.isRouteRecorded(houseId)) {
                            // Qualified with the outer class because the parameter of the same
                            // name shadows the field.
                            HouseDetailSignView.this.signupType = SignupType.ROUTE;
                            mobileSignupRoute(nameAndMobile, signupType);
                        }
                    } else if (SignupType.HOUSE.equals(signupType)) {
                        if (nameAndMobile != null && SignupRecordPrefs.getHouseRecord(houseId).equals(nameAndMobile.getMobile())) {
                            HouseDetailSignView.this.signupType = SignupType.HOUSE;
                            showSignupResultDialog(true, signupType);
                        } else {
                            mobileSignupHouse(nameAndMobile, SignupType.HOUSE);
                        }
                    }
                } else {
                    if (verified) {
                        updateUserInfo(signupType);
                    } else {
                        if (SignupType.ROUTE.equals(signupType)) {
                            signupRoute(nameAndMobile, signupType);
                        } else if (SignupType.HOUSE.equals(signupType)) {
                            signupHouse(nameAndMobile, signupType);
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Each choice replaces webUrl with its link when extra info exists, then opens the page or
     * starts login with code 202, and dismisses the dialog in both cases.
     */
    private void showCouponDialog(final HouseInfoWii houseInfoWii) {
        final CouponDialog couponDialog = new CouponDialog(activity);
        couponDialog.setListener(new CouponDialog.CouponDialogListener() {
            @Override
            public void onQqVipClick() {
                if (houseInfoWii.getExtraInfo() != null) {
                    webUrl = houseInfoWii.getExtraInfo().getQq_vip();
                }
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openWiiPage();
                } else {
                    activity.startLogin(202);
                }
                couponDialog.dismissSafely();
            }

            @Override
            public void onVideoVipClick() {
                if (houseInfoWii.getExtraInfo() != null) {
                    webUrl = houseInfoWii.getExtraInfo().getVideo_vip();
                }
                if (UserInfoCache.getInstance().getUserInfo() != null) {
                    openWiiPage();
                } else {
                    activity.startLogin(202);
                }
                couponDialog.dismissSafely();
            }
        });
        if (!couponDialog.isShowing()) {
            couponDialog.show();
        }
    }

    /**
     * The resume methods re-run the click flows without the click event reporting and login gate
     * that the listeners apply.
     */
    public void resumeWiiSignup() {
        openWiiPage();
    }

    public void resumeDiscountSignup() {
        showPrivilegeDialog();
    }

    public void resumeHouseSignup() {
        showSignUpDialog(SignupType.HOUSE);
    }

    public void resumeRouteSignup() {
        showSignUpDialog(SignupType.ROUTE);
    }

    /**
     * Re-queries the server state; a no-op when city or houseId is missing.
     */
    public void refreshSignupStatus() {
        requestSignupStatus(houseId);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object object) {
        HttpTag tag = request.getTag();
        if (object != null) {
            BaseResponse baseResponse = (BaseResponse) object;
            // Any response with status 102 while a user is cached clears the login state and opens
            // LoginActivity sliding in from the bottom, then returns; no tag is handled and no
            // 1002 message is sent.
            if (baseResponse.getStatus() == 102 && UserInfoCache.getInstance().getUserInfo() != null) {
                QQLoginHelper.getInstance().clearLoginState();
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_in_from_bottom, 0);
                return;
            }
        }
        if (HttpTag.GET_HOUSE_SIGNUP_STATUS.equals(tag)) {
            HouseSignUpStatusResult result = (HouseSignUpStatusResult) object;
            if (result != null && result.getData() != null) {
                HouseSignUpStatus houseSignUpStatus = result.getData();
                // Only the value 1 counts as signed; any other value resets the button to its
                // enabled, unsigned state.
                if (houseSignUpStatus.getKftstatus() == 1) {
                    updateRouteButton(true);
                } else {
                    updateRouteButton(false);
                }

                if (houseSignUpStatus.getGroupbuystatus() == 1) {
                    // Uses the current type, so the same server flag labels either the group
                    // sign-up or the discount depending on what setData chose.
                    updatePrivilegeState(type, true);
                } else {
                    updatePrivilegeState(type, false);
                }

            }
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            BaseResponse response = (BaseResponse) object;
            NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
            // Status 100 counts as success across all tags; a null response or any other status
            // shows the failure toast for the stored signupType.
            if (response != null && response.getStatus() == 100) {
                // HOUSE and DISCOUNT both chain to the house sign-up and keep their own type;
                // ROUTE chains to the tour sign-up.
                if (SignupType.HOUSE.equals(signupType) || SignupType.DISCOUNT.equals(signupType)) {
                    signupHouse(nameAndMobile, signupType);
                } else if (SignupType.ROUTE.equals(signupType)) {
                    signupRoute(nameAndMobile, SignupType.ROUTE);
                }
            } else {
                showSignupFailed(signupType);
            }
        } else if (HttpTag.SIGNUP_HOUSE.equals(tag)) {
            BaseResponse response = (BaseResponse) object;
            if (response != null && response.getStatus() == 100) {
                // Retcode 21 marks a repeat sign-up: the duplicate flag skips counters, the event
                // and tracking, but the success dialog is still shown.
                if (response.getRetcode() == 21) {  // 重复报名
                    LogUtils.logWarn("=================== signuphouse ---> 重复报名 ====================");
                    onSignupSuccess(true, signupType);
                } else {
                    onSignupSuccess(false, signupType);
                }
            } else {
                showSignupFailed(signupType);
            }
        } else if (HttpTag.MOBILE_SIGNUP_HOUSE.equals(tag)) {
            BaseResponse response = (BaseResponse) object;
            if (response != null && response.getStatus() == 100) {
                // On success the cached mobile is saved under houseId, which setData and the
                // dialogs later compare to treat the house as signed while logged out.
                onSignupSuccess(false, signupType);

                NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
                SignupRecordPrefs.saveHouseRecord(houseId, nameAndMobile.getMobile());
            } else {
                showSignupFailed(signupType);
            }
        } else if (HttpTag.SIGNUP_ROUTES.equals(tag)) {
            BaseResponse response = (BaseResponse) object;
            if (response != null && response.getStatus() == 100) {
                // Same repeat-sign-up rule for logged-in tour sign-ups; the ROUTE type is passed
                // directly rather than read from the field.
                if (response.getRetcode() == 21) {
                    // 重复报名
                    LogUtils.logWarn("=================== ERROR!!! signuproute ---> 重复报名 ====================");
                    onSignupSuccess(true, SignupType.ROUTE);
                } else {
                    onSignupSuccess(false, SignupType.ROUTE);
                }
            } else {
                showSignupFailed(SignupType.ROUTE);
            }
        } else if (HttpTag.MOBILE_SIGNUP_ROUTES.equals(tag)) {
            BaseResponse response = (BaseResponse) object;
            if (response != null && response.getStatus() == 100) {
                // Marking the tour lets a logged-out setData disable the button and lets the
                // sign-up dialog skip a second request.
                SignupRecordPrefs.markRouteRecord(houseId);
                onSignupSuccess(false, SignupType.ROUTE);
            } else {
                showSignupFailed(SignupType.ROUTE);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
        // Errors on the status request are only logged; a failure at any sign-up step shows the
        // toast for the stored signupType and leaves the UI as it was.
        HttpTag tag = request.getTag();
        if (HttpTag.GET_HOUSE_SIGNUP_STATUS.equals(tag)) {
            LogUtils.logVerbose("============================= ERROR: housesignupstatus is ERROR! =============================");
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            showSignupFailed(signupType);
        } else if (HttpTag.SIGNUP_HOUSE.equals(tag)) {
            showSignupFailed(signupType);
        } else if (HttpTag.MOBILE_SIGNUP_HOUSE.equals(tag)) {
            showSignupFailed(signupType);
        } else if (HttpTag.SIGNUP_ROUTES.equals(tag)) {
            showSignupFailed(signupType);
        } else if (HttpTag.MOBILE_SIGNUP_ROUTES.equals(tag)) {
            showSignupFailed(signupType);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // Cancellation is handled exactly like an error.
        HttpTag tag = request.getTag();
        if (HttpTag.GET_HOUSE_SIGNUP_STATUS.equals(tag)) {
            LogUtils.logVerbose("============================= ERROR: housesignupstatus is ERROR! =============================");
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            showSignupFailed(signupType);
        } else if (HttpTag.SIGNUP_HOUSE.equals(tag)) {
            showSignupFailed(signupType);
        } else if (HttpTag.MOBILE_SIGNUP_HOUSE.equals(tag)) {
            showSignupFailed(signupType);
        } else if (HttpTag.SIGNUP_ROUTES.equals(tag)) {
            showSignupFailed(signupType);
        } else if (HttpTag.MOBILE_SIGNUP_ROUTES.equals(tag)) {
            showSignupFailed(signupType);
        }
    }

    /**
     * Must be called before any sign-up or result handling, since those paths use the handler
     * without a null check.
     */
    public void setHandler(WeakHandler handler) {
        this.handler = handler;
    }

    /**
     * Runs through the handler: it sends 1002, then a toast chosen by type; a null type sends only
     * the message.
     */
    private void showSignupFailed(final SignupType signupType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1002);
                if (SignupType.DISCOUNT.equals(signupType)) {
                    TipsToast.getInstance().showError(activity.getString(R.string.msg_getprivilege_failed));
                } else if (SignupType.HOUSE.equals(signupType) || SignupType.ROUTE.equals(signupType)) {
                    TipsToast.getInstance().showError(activity.getString(R.string.msg_signup_failed));
                }
            }
        });
    }

    /**
     * 用户报名过，展示成功的页面
     */
    private void onSignupSuccess(final boolean isDuplication, final SignupType signupType) {
        // For a new sign-up this posts a UserOperationEvent on the default EventBus and updates
        // the row's label and count. Counts are recomputed from the value loaded by setData, not
        // accumulated: tour count "39" shows 40 and lights two icons, an empty count shows 1.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1002);
                if (!isDuplication) {
                    final UserOperationEvent msg = new UserOperationEvent(UserOperationEvent.OperationType.SignInSuccess);
                    EventBus.getDefault().post(msg);
                    if (SignupType.ROUTE.equals(signupType)) {
                        updateRouteButton(true);
                        int signCount = 1;
                        // An empty tour count makes this the first sign-up, so the displayed count
                        // is 1.
                        if (!TextUtils.isEmpty(kftInfo.getSignUpNum())) {
                            signCount = Integer.valueOf(kftInfo.getSignUpNum()).intValue() + 1;
                        }
                        kanfangtuanCount.setText(String.format(activity.getString(
                                R.string.house_detail_kan_yao_num), String.valueOf(signCount)));
                        showFireIcons(signCount, privilegeFireIcons);

                        //更新看房团状态
                        GroupCacheManager.getInstance().updateSignupStatus(kftInfo.getKftRouteId(), 1);
                        // Along with the GroupCacheManager update above, which stores status 1 for
                        // the route id, this sends the route id through
                        // RouteSignUpBroadcastManager.
                        RouteSignUpBroadcastManager.getInstance().sendSignUpSuccess(kftInfo.getKftRouteId());
                    } else if (SignupType.DISCOUNT.equals(signupType)) {
                        updatePrivilegeState(Type.DISCOUNT, true);
                        // Example: discount signupnum "9" displays 10, an empty value displays 1.
                        int signupCount = TextUtils.isEmpty(discountInfo.getSignupnum()) ? 1 : Integer
                                .valueOf(discountInfo.getSignupnum()) + 1;
                        privilegeCount.setText(String.format(activity.getString(
                                R.string.house_detail_getPrivilege_num), String.valueOf(signupCount)));
                    } else if (SignupType.HOUSE.equals(signupType)) {
                        updatePrivilegeState(Type.HOUSE, true);
                        int signupCount = TextUtils.isEmpty(discountInfo.getSignupnum()) ? 1 : Integer
                                .valueOf(discountInfo.getSignupnum()) + 1;
                        privilegeCount.setText(String.format(activity.getString(
                                R.string.house_detail_getSign_num), String.valueOf(signupCount)));
                    }
                }
                showSignupResultDialog(isDuplication, signupType);
            }
        });
    }

    /**
     * The boolean is the duplicate flag. The message depends on the flow; only new sign-ups report
     * a SYSTEM event, duplicates are just logged, and a null flow shows the dialog without a
     * message.
     */
    private void showSignupResultDialog(boolean type, SignupType signupType) {
        final MessageDialog dialog = new MessageDialog(activity);
        // Success styling is used for duplicates too.
        dialog.setSuccess(true);

        if (SignupType.ROUTE.equals(signupType)) {
            dialog.setMessage(activity.getString(R.string.msg_signup_group_success));
            if (!type) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                    "housedetail_housegroupsuccess_clicknum", BossSDKManager.buildReportProperties(IsAuto.SYSTEM));
            } else {
                LogUtils.logWarn("============ 重复报名:看房团! ============");
            }
        } else if (SignupType.DISCOUNT.equals(signupType)) {
            dialog.setMessage(activity.getString(R.string.msg_getprivilege_success_end3));
            if (!type) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                  "housedetail_getdiscountsuccess_clicknum", BossSDKManager.buildReportProperties(IsAuto.SYSTEM));
            } else {
                LogUtils.logWarn("============ 重复报名:打折优惠! ============");
            }
        } else if (SignupType.HOUSE.equals(signupType)) {
            dialog.setMessage(activity.getString(R.string.msg_signup_success));
            if (!type) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                    "housedetail_gethousegroupsuccess_clicknum", BossSDKManager.buildReportProperties(IsAuto.SYSTEM));
            } else {
                LogUtils.logWarn("============ 重复报名:团购报名! ============");
            }
        }

        dialog.setConfirmButton(activity.getString(R.string.dialog_btn_know), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissSafely();
            }
        });

        // Skipping the show while the activity finishes keeps the dialog from attaching to a
        // closing window.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Flow of a sign-up: DISCOUNT and HOUSE both use house sign-up requests and differ only in
     * labels, toasts and tracking, while ROUTE uses tour requests.
     */
    private enum SignupType {
        DISCOUNT,
        HOUSE,
        ROUTE
    }

    /**
     * Display mode of the privilege row, chosen in setData from the discount text.
     */
    private enum Type {
        DISCOUNT,
        HOUSE;
    }
}
