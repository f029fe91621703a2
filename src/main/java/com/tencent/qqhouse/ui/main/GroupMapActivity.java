/*
 * Shows a group house-viewing event on a Baidu map: each of the group's houses gets a labelled
 * marker, and there is a sign-up button and a countdown to the group's deadline. onCreate builds
 * the views, binds the listeners and then calls initGroup. initGroup reads the Group from the
 * intent, sets the sign-up state, starts the countdown and requests the data on services around
 * each house. Network callbacks post message codes to the handler, which draws markers, ticks the
 * countdown and reports sign-up results. Tapping a house marker highlights it and adds service
 * markers around it; tapping a service marker shows its straight-line distance to that house.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.cacheManagers.GroupCacheManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.RouteSignUpBroadcastManager;
import com.tencent.qqhouse.map.info.AroundServiceInfoWindow;
import com.tencent.qqhouse.map.info.HouseInfoWindow;
import com.tencent.qqhouse.map.overlay.OverlayManager2;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.Around;
import com.tencent.qqhouse.model.pojo.AroundList;
import com.tencent.qqhouse.model.pojo.AroundService;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Group;
import com.tencent.qqhouse.model.pojo.GroupHouse;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.SignUpDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.MapUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupMapActivity extends BaseActivity {

    /**
     * Millisecond sizes that updateCountdown uses to split the time left into days, hours, minutes
     * and seconds.
     */
    private static long msPerDay = 24 * 60 * 60 * 1000;
    private static long msPerHour = 60 * 60 * 1000;
    private static long msPerMinute = 60 * 1000;
    private static long msPerSecond = 1000;

    private MapView mapView;
    private BaiduMap baiduMap;

    private Button backButton;
    private Button mapBackButton;
    private TextView titleNameView;
    private TextView titleTimeView;

    private TextView numText;
    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;

    /**
     * The group's deadline as epoch seconds, parsed from group.getDeadtime(); updateCountdown
     * multiplies it by 1000 before comparing it with the current time in milliseconds.
     */
    private long deadlineSeconds;

    private Button signUpButton;
    private ViewGroup alreadySignUpView;

    private Group group;
    private City city;

    private LoadingView loadingView;

    private LoadingDialog progressDialog;
    private SignUpDialog signUpDialog;

    /**
     * Inflated again for every house in showHouseMarkers; each inflated view is turned into a
     * bitmap icon right away, so only the last one stays referenced.
     */
    private TextView houseMarkerView;
    private RelativeLayout housePopupView;
    private RelativeLayout servicePopupView;

    /**
     * Around data from the around-house request, keyed by house id (SearchHouse fid); stays null
     * until that request succeeds, so house taps then add no service markers.
     */
    private HashMap<String, Around> aroundHouses;
    private TextView distanceText;
    private HorizontalScrollView distanceContainer;
    /**
     * Bitmap icons created for house markers and service markers, kept so that they can be
     * recycled when service markers are cleared and in onDestroy.
     */
    private Set<BitmapDescriptor> houseIcons = new HashSet<BitmapDescriptor>();
    private Set<BitmapDescriptor> aroundIcons = new HashSet<BitmapDescriptor>();

    /**
     * The single highlighted (blue) icon for the last tapped house; the previous one is recycled
     * before it is replaced.
     */
    private BitmapDescriptor popupIcon;
    /**
     * Draws whatever getOverlayOptions returns, which is the overlays list, and routes marker taps
     * to onMarkerClick.
     */
    private OverlayManager2 markerManager;
    /**
     * The current list of marker options on the map: the house markers, then any service markers
     * for the tapped house; it is rebuilt before each addOverlays call.
     */
    private List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    /**
     * House markers built once on the first showHouseMarkers call; the index stored in each
     * marker's bundle equals its position in this list, which onMarkerClick relies on when it
     * calls overlays.set.
     */
    private List<OverlayOptions> houseOverlays = new ArrayList<OverlayOptions>();
    /**
     * SearchHouse copies of the group's houses; these are what the marker bundles carry and what
     * the popups and detail screens receive.
     */
    private List<SearchHouse> searchHouses = new ArrayList<SearchHouse>();

    /**
     * Registered only when the group is still open for sign-up (see initGroup); it stays null
     * otherwise.
     */
    private RouteSignUpBroadcastManager.RouteSignUpSuccessBroadcastReceiver signUpReceiver;

    // 1: countdown tick, 2: around data loaded, 3/4: sign-up success/failure, 1001/1002: show/dismiss progress dialog
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        // Every code is consumed (returns true), including unknown codes that fall to default.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sign-up succeeded: close the progress dialog, confirm to the user, swap the
                // button for the already-signed-up view, and broadcast the group rid so that other
                // listeners can update.
                case 3: {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_baomingsuccess_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                    handler.sendEmptyMessage(1002);
                    showSignUpSuccessDialog();
                    signUpButton.setVisibility(View.GONE);
                    alreadySignUpView.setVisibility(View.VISIBLE);
                    RouteSignUpBroadcastManager.getInstance().sendSignUpSuccess(group.getRid());
                }
                break;
                // Shared failure path for server rejections, network errors and cancelled sign-up
                // or user-update requests.
                case 4: {
                    handler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showError(getString(R.string.msg_signup_failed));
                }
                break;
                // Countdown tick; updateCountdown reposts code 1 after one second, so the tick
                // repeats until finishWithCleanup removes it.
                case 1:
                    updateCountdown();
                    break;
                // Posted when the around request finishes with success, error or cancel, and by
                // the map back button; in each case the loading view is hidden and the house-only
                // marker view is rebuilt.
                case 2:
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(4);
                    if (group != null && group.getHouses() != null) {
                        // Marker drawing is wrapped so that bad coordinate strings or map errors
                        // are printed instead of ending the activity.
                        try {
                            showHouseMarkers();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The isShowing check keeps repeated 1001 messages from showing the dialog again.
                case 1001:
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case 1002:
                    if (progressDialog != null) {
                        progressDialog.dismissSafely();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

    });

    /**
     * Order matters: initViews must run first so that the views exist, bindListeners needs
     * baiduMap and the buttons, and initGroup sets their state and starts requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_map);

        initViews();
        bindListeners();
        initGroup();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        mapBackButton = (Button) findViewById(R.id.btn_map_back);
        // Hidden until the map finishes a movement; it then lets the user return to the house
        // overview.
        mapBackButton.setVisibility(View.INVISIBLE);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        titleTimeView = (TextView) findViewById(R.id.txt_title_time);
        titleNameView = (TextView) findViewById(R.id.txt_title_name);
        distanceContainer = (HorizontalScrollView) findViewById(R.id.distance_container);
        distanceText = (TextView) findViewById(R.id.txt_distance);
        numText = (TextView) findViewById(R.id.txt_num);
        dayText = (TextView) findViewById(R.id.txt_day);
        hourText = (TextView) findViewById(R.id.txt_hour);
        minuteText = (TextView) findViewById(R.id.txt_minute);
        secondText = (TextView) findViewById(R.id.txt_second);

        signUpButton = (Button) findViewById(R.id.btn_signup);
        alreadySignUpView = (ViewGroup) findViewById(R.id.btn_already_signup);
        // Both dialogs are created once and reused; showSignUpDialog only re-attaches its
        // listener.
        progressDialog = new LoadingDialog(this);
        signUpDialog = new SignUpDialog(this);

        mapView = (MapView) findViewById(R.id.mapview_house);
        MapUtils.configureMapView(mapView);
        baiduMap = mapView.getMap();

        // The popup layouts are inflated once and reused for every info window.
        housePopupView = (RelativeLayout) View.inflate(this, R.layout.dlg_house_popup, null);
        servicePopupView = (RelativeLayout) View.inflate(this, R.layout.dlg_service_popup, null);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCleanup();
            }
        });
        mapBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides itself and posts code 2, which clears service markers and the popup icon
                // and restores the cached house markers.
                mapBackButton.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(2);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_mapbaoming_clicknum",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                // A login is required only when no user is cached and the sign-up type from
                // DataCache is "1"; otherwise the sign-up dialog opens directly.
                if ((UserInfoCache.getInstance().getUserInfo() == null) && "1".equals(DataCache.getSignUpType())) {
                    // Request code 206 is matched in onActivityResult, which reopens the sign-up
                    // dialog after a successful login.
                    startLoginForResult(206);
                } else {
                    showSignUpDialog();
                }
            }

        });

        // The callback reads markerManager only when it fires, and the field is assigned a few
        // lines below in this same method.
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                markerManager.zoomToFit();
            }
        });

        // onMarkerClick tells the two marker kinds apart by the "house_marker_type" flag that
        // showHouseMarkers (true) and the service loop below (false) put in each marker bundle.
        markerManager = new OverlayManager2(baiduMap) {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                boolean isHouseMarker = bundle.getBoolean("house_marker_type");
                if (isHouseMarker) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_maphouse_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                    // A new house tap drops any earlier house's service markers: their icons are
                    // recycled and overlays is reset to the cached house markers.
                    for (BitmapDescriptor icon : aroundIcons) {
                        icon.recycle();
                    }
                    aroundIcons.clear();
                    distanceContainer.setVisibility(View.GONE);
                    overlays.clear();
                    overlays.addAll(houseOverlays);

                    final SearchHouse house = (SearchHouse) bundle.getSerializable("house_bundle_in_marker");
                    // The index from showHouseMarkers; because overlays was just reset to
                    // houseOverlays, overlays.set below replaces exactly this house's marker with
                    // a blue one.
                    int position = bundle.getInt("house_bundle_index_in_marker");
                    TextView view = (TextView) View.inflate(GroupMapActivity.this, R.layout.dlg_house_marker_blue, null);
                    view.setBackgroundResource(R.drawable.map_tips_info_blue);
                    view.setPadding(DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(4), DeviceInfoUtils
                            .dp2px(6), DeviceInfoUtils.dp2px(12));
                    view.setText(house.getFname());
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
                    // Only one highlighted icon exists at a time; tapping house B after house A
                    // recycles A's blue icon, and A is redrawn from houseOverlays in its normal
                    // style.
                    if (popupIcon != null) {
                        popupIcon.recycle();
                    }
                    popupIcon = descriptor;
                    MarkerOptions options = new MarkerOptions().position(marker.getPosition()).icon(descriptor)
                            .zIndex(7).extraInfo(marker.getExtraInfo());
                    overlays.set(position, options);
                    baiduMap.hideInfoWindow();
                    LatLng position2 = marker.getPosition();
                    // The popup is anchored at the marker position with a vertical offset of -150
                    // so that it sits above the marker label.
                    HouseInfoWindow houseInfoWindow = new HouseInfoWindow(housePopupView, position2, -150, house);
                    houseInfoWindow.setContentClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "housegroup_housedetail_clicknum",
                                    BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                            openHouseDetail(house.getFid());
                        }
                    });
                    houseInfoWindow.setStreetScapeClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openStreetScape(house);
                        }

                    });
                    // Showing the window builds a bitmap from the popup view, so OutOfMemoryError
                    // is caught as well as exceptions, and the marker redraw still runs.
                    try {
                        baiduMap.showInfoWindow(houseInfoWindow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                    // Service markers are added only when around data is loaded and holds an entry
                    // for this house's fid.
                    if (aroundHouses != null) {
                        Around around = aroundHouses.get(house.getFid());
                        if (around != null) {
                            AroundService[] aroundservices = around.getAroundservices();
                            if (aroundservices != null) {
                                for (AroundService aroundService : aroundservices) {
                                    String latString = aroundService.getLat();
                                    String lngString = aroundService.getLng();
                                    if (!MapUtils.isValidLatLng(latString, lngString)) {
                                        continue;
                                    }
                                    // Types "1", "2" and "3" map to the hospital, school and
                                    // shopping icons; any other type, like bad coordinates, skips
                                    // the service without a marker.
                                    int resourceId = 0;
                                    if ("1".equals(aroundService.getType())) {
                                        resourceId = R.drawable.icon_hospital;
                                    } else if ("2".equals(aroundService.getType())) {
                                        resourceId = R.drawable.icon_school;
                                    } else if ("3".equals(aroundService.getType())) {
                                        resourceId = R.drawable.icon_shopping;
                                    }
                                    if (resourceId == 0) {
                                        continue;
                                    }
                                    BitmapDescriptor iconBitmap = BitmapDescriptorFactory.fromResource(resourceId);
                                    aroundIcons.add(iconBitmap);
                                    // Parsed only after isValidLatLng passed; the raw point is
                                    // converted with toBaiduCoordinate like the house markers.
                                    LatLng latLng = new LatLng(Double.valueOf(latString), Double.valueOf(lngString));

                                    Bundle markerBundle = new Bundle();
                                    // The service and its house both go in the bundle so that a
                                    // later tap on this marker can compute the distance between
                                    // them.
                                    markerBundle.putSerializable("house_around_bundle_in_marker", aroundService);
                                    markerBundle.putSerializable("house_bundle_in_marker", house);
                                    markerBundle.putBoolean("house_marker_type", false);
                                    MarkerOptions markerOptions = new MarkerOptions().position(MapUtils.toBaiduCoordinate(latLng)).icon(iconBitmap)
                                            .zIndex(7).extraInfo(markerBundle);
                                    overlays.add(markerOptions);
                                }

                                // Centres on the tapped house at zoom level 12 whenever the house
                                // has a services array, even if every entry was skipped.
                                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(marker
                                        .getPosition(), 12f);
                                baiduMap.setMapStatus(mapStatusUpdate);
                            }
                        }
                    }

                    // Redraws from overlays: the house markers with this one highlighted, followed
                    // by the new service markers.
                    markerManager.addOverlays();
                } else {
                    // Service marker tap: shows the service popup and works out the straight-line
                    // distance from the raw service and house coordinates.
                    AroundService aroundService = (AroundService) bundle.getSerializable
                            ("house_around_bundle_in_marker");
                    SearchHouse house = (SearchHouse) bundle.getSerializable("house_bundle_in_marker");
                    baiduMap.hideInfoWindow();
                    LatLng position = marker.getPosition();
                    AroundServiceInfoWindow serviceInfoWindow = new AroundServiceInfoWindow(servicePopupView, position,
                            -10, aroundService);
                    baiduMap.showInfoWindow(serviceInfoWindow);
                    LatLng other = new LatLng(Double.valueOf(house.getLat()), Double.valueOf(house.getLng()));
                    DecimalFormat df = new DecimalFormat("0.00");
                    // DistanceUtil gives metres, and dividing by 1000 gives km with two decimals;
                    // for example 1234.5 m becomes 1.2345 and is shown as "1.23".
                    String distance = df.format(DistanceUtil.getDistance(new LatLng(Double.valueOf(aroundService.getLat()), Double.valueOf(aroundService.getLng())), other) / 1000);
                    // The distance bar appears only when the service carries a non-empty distance
                    // field, but the text shows the locally computed distance, not that field.
                    if (!TextUtils.isEmpty(aroundService.getDistance())) {
                        distanceContainer.setVisibility(View.VISIBLE);
                        distanceText.setText("[" + aroundService.getName() + "] 到 [" + house.getFname() + "] 直线距离 "
                                + distance + "km");
                    } else {
                        distanceContainer.setVisibility(View.GONE);
                    }
                }
                // Returning true marks every marker tap as handled by this listener.
                return true;
            }

            // markerManager always reads this shared list, so editing overlays and then calling
            // addOverlays is how the map contents change.
            @Override
            public List<OverlayOptions> getOverlayOptions() {
                return overlays;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };
        baiduMap.setOnMarkerClickListener(markerManager);
        // POI taps and plain map taps do nothing here; any open info window stays open.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return true;
            }

            @Override
            public void onMapClick(LatLng latLng) {

            }
        });
        // Only the finish of a movement matters: it makes the map back button visible.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                mapBackButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });
    }

    /**
     * The group from the intent decides one of three button states; the countdown runs only in the
     * first two. With no group, nothing else happens: no countdown, no around request, and the
     * loading view stays as it is.
     */
    private void initGroup() {
        city = DataCache.getCurrentCity();
        group = (Group) getIntent().getSerializableExtra("group");
        boolean isCountingDown = false;
        if (group != null) {
            // Open state: not signed up and signuptimeend of 0. Here the button is enabled and the
            // receiver is registered so that the screen reacts to a success broadcast for this
            // group.
            if ((group.getSignupstatus() == 0) && (group.getSignuptimeend() == 0)) {
                signUpButton.setVisibility(View.VISIBLE);
                signUpButton.setEnabled(true);
                signUpButton.setText(R.string.btn_to_signup);
                signUpButton.setShadowLayer(1, 0, 2, Color.parseColor("#24606f"));
                alreadySignUpView.setVisibility(View.GONE);
                signUpReceiver = new RouteSignUpBroadcastManager.RouteSignUpSuccessBroadcastReceiver() {
                    @Override
                    protected void onSignUpSuccess(Context context, Intent intent) {
                        String groupId = intent.getStringExtra("group_id");
                        // Broadcasts for other groups' rids are ignored.
                        if (!group.getRid().equals(groupId)) {
                            return;
                        }
                        signUpButton.setVisibility(View.GONE);
                        alreadySignUpView.setVisibility(View.VISIBLE);
                        // Signednum is a numeric string; for example "12" becomes "13". A
                        // non-numeric value would throw NumberFormatException.
                        group
                                .setSignednum("" + (Integer.valueOf(group.getSignednum()) + 1));
                        numText.setText(getString(R.string.group_detail_num, group.getSignednum()));
                        // Marks the group as signed up (status 1) in the group cache as well.
                        GroupCacheManager.getInstance().updateSignupStatus(group.getRid(), 1);
                    }
                };
                RouteSignUpBroadcastManager.getInstance().registerReceiver(signUpReceiver);
                isCountingDown = true;
            } else if (group.getSignupstatus() == 1) {
                signUpButton.setVisibility(View.GONE);
                alreadySignUpView.setVisibility(View.VISIBLE);
                isCountingDown = true;
            } else {
                // Any other status, or a nonzero signuptimeend: sign-up has ended, so the button
                // is disabled and greyed, and the countdown stays at the zeros set below.
                signUpButton.setVisibility(View.VISIBLE);
                signUpButton.setEnabled(false);
                signUpButton.setText(R.string.btn_signup_end);
                signUpButton.setShadowLayer(0, 0, 0, Color.parseColor("#ffffff"));
                signUpButton.setBackgroundResource(R.drawable.btn_new_blu_disable);
                alreadySignUpView.setVisibility(View.GONE);
            }
            String name = group.getName();
            if (!TextUtils.isEmpty(name)) {
                // A name such as "A-B" puts "A" in the time view and "B" in the name view, and
                // parts after the second are dropped; a name with no "-" hides the time view and
                // shows the whole name at 18sp.
                String[] nameArray = name.split("-");
                if (nameArray != null) {
                    if (nameArray.length > 1) {
                        titleTimeView.setText(nameArray[0]);
                        titleNameView.setText(nameArray[1]);
                    } else {
                        titleTimeView.setVisibility(View.GONE);
                        titleNameView.setText(nameArray[0]);
                        titleNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    }
                }
            }
        /*
		 * 参团人数和时间
		 */
            numText.setText("已经参团" + group.getSignednum() + "人");
            // Zeros are shown first, so a closed group displays 0 0 0 0 and an open one shows
            // zeros until the first tick.
            setCountdown(0, 0, 0, 0);
            if (isCountingDown) {
                // Long.valueOf throws if deadtime is not numeric; code 1 is sent right away so
                // that the first tick has no delay.
                deadlineSeconds = Long.valueOf(group.getDeadtime());
                handler.sendEmptyMessage(1);
            }
            // Its reply, whether success, error or cancel, posts code 2, which hides the loading
            // view and draws the house markers.
            requestAroundData();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Releases the dialog, the map view and every bitmap icon still held, then unregisters the
     * sign-up receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (signUpDialog != null) {
            signUpDialog.dismissDialog();
        }

        mapView.onDestroy();
        for (BitmapDescriptor descriptor : houseIcons) {
            descriptor.recycle();
        }
        houseIcons.clear();
        for (BitmapDescriptor descriptor : aroundIcons) {
            descriptor.recycle();
        }
        aroundIcons.clear();
        if (popupIcon != null) {
            popupIcon.recycle();
        }
        RouteSignUpBroadcastManager.getInstance().unregisterReceiver(signUpReceiver);
    }

    /**
     * On the first call it builds SearchHouse copies and house markers from the group; later calls
     * reuse houseOverlays. Both paths clear service markers, reset the camera to the first house
     * and zoom to fit.
     */
    private void showHouseMarkers() {
        if (group != null && group.getHouses() != null) {
            try {
                // Clearing the map removes all markers and info windows before the fresh set is
                // added.
                baiduMap.clear();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // searchHouses is cleared each time but refilled only on the first build; later calls
            // use the bundles already inside houseOverlays.
            searchHouses.clear();
            if (popupIcon != null) {
                popupIcon.recycle();
            }
            for (BitmapDescriptor descriptor : aroundIcons) {
                descriptor.recycle();
            }
            aroundIcons.clear();
            overlays.clear();
            distanceContainer.setVisibility(View.GONE);
            // A non-empty houseOverlays means the markers were already built; reusing them keeps
            // the icons in houseIcons valid and the stored indexes stable.
            if (!houseOverlays.isEmpty()) {
                overlays.addAll(houseOverlays);
            } else {
                // Each GroupHouse is copied field by field into a SearchHouse, the type that the
                // popups, the detail screen and the street view expect.
                for (GroupHouse groupHouse : group.getHouses()) {
                    SearchHouse house = new SearchHouse();
                    house.setFid(groupHouse.getId());
                    house.setFname(groupHouse.getName());
                    house.setFcover(groupHouse.getFcover());
                    house.setFpricedisplaystr(groupHouse.getNewprice());
                    house.setFsellstatus(groupHouse.getSellstatus());
                    house.setFaroundlowprice(groupHouse.getFaroundlowprice());
                    house.setFaroundhighprice(groupHouse.getFaroundhighprice());
                    house.setLng(groupHouse.getLng());
                    house.setLat(groupHouse.getLat());
                    house.setHeading(groupHouse.getHeading());
                    house.setPanoid(groupHouse.getPanoid());
                    house.setPitch(groupHouse.getPitch());
                    house.setFaddress(groupHouse.getAddress());

                    searchHouses.add(house);
                }
                // The index grows only for houses with valid coordinates. If houses 0, 1 and 2
                // exist and house 1 has bad coordinates, house 2 gets index 1, its position in
                // houseOverlays.
                int index = 0;
                for (SearchHouse house : searchHouses) {
                    // Each label view becomes a bitmap with fromView, so the view is not kept
                    // after this loop.
                    houseMarkerView = (TextView) View.inflate(this, R.layout.dlg_house_marker, null);
                    houseMarkerView.setBackgroundResource(R.drawable.map_tips_info);
                    houseMarkerView.setPadding(DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(4), DeviceInfoUtils
                            .dp2px(6), DeviceInfoUtils.dp2px(12));
                    houseMarkerView.setText(house.getFname());
                    String latString = house.getLat();
                    String lngString = house.getLng();
                    // Houses with invalid coordinates get no marker and no index, but stay in
                    // searchHouses.
                    if (MapUtils.isValidLatLng(latString, lngString)) {
                        LatLng latLng = new LatLng(Double.valueOf(latString), Double.valueOf(lngString));
                        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(houseMarkerView);
                        houseIcons.add(descriptor);

                        Bundle markerBundle = new Bundle();
                        markerBundle.putSerializable("house_bundle_in_marker", house);
                        markerBundle.putBoolean("house_marker_type", true);
                        markerBundle.putInt("house_bundle_index_in_marker", index++);
                        MarkerOptions markerOptions = new MarkerOptions().position(MapUtils.toBaiduCoordinate(latLng)).icon(descriptor)
                                .zIndex(7).extraInfo(markerBundle);
                        overlays.add(markerOptions);
                        houseOverlays.add(markerOptions);
                    }
                }
            }

            // Draws the house markers held in overlays.
            markerManager.addOverlays();
            // Centres on the first house in the group's list, converted to map coordinates, before
            // zoomToFit adjusts to all markers.
            GroupHouse groupHouse = group.getHouses().get(0);
            LatLng latLng = new LatLng(Double.valueOf(groupHouse.getLat()),
                    Double.valueOf(groupHouse.getLng()));
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(
                    MapUtils.toBaiduCoordinate(latLng));
            baiduMap.setMapStatus(mapStatusUpdate);
            markerManager.zoomToFit();
        }

    }

    /**
     * The result arrives in the onHttpRecv callbacks with tag AROUND_HOUSE_AND_EQUIPS.
     */
    private void requestAroundData() {
        RequestSender.send(HouseRequestBuilder.buildAroundHouseAndEquipsRequest(group.getRid()), this);
    }

    /**
     * Negative parts are shown as 0, so a past deadline displays 0 0 0 0 while ticks continue.
     */
    private void setCountdown(long days, long hours, long minutes, long seconds) {
        dayText.setText(String.valueOf(Math.max(0, days)));
        hourText.setText(String.valueOf(Math.max(0, hours)));
        minuteText.setText(String.valueOf(Math.max(0, minutes)));
        secondText.setText(String.valueOf(Math.max(0, seconds)));
    }

    /**
     * Splits the time left into units with division and remainder, then schedules the next tick.
     */
    private void updateCountdown() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Example: 90061000 ms left gives 1 day (86400000), then 3661000 gives 1 hour, 61000 gives
        // 1 minute and 1000 gives 1 second. After the deadline every part is zero or negative and
        // shows as 0.
        long leftMilliSeconds = deadlineSeconds * 1000 - now;
        long day = leftMilliSeconds / msPerDay;
        long reminder = leftMilliSeconds % msPerDay;
        long hour = reminder / msPerHour;
        reminder = reminder % msPerHour;
        long miniute = reminder / msPerMinute;
        reminder = reminder % msPerMinute;
        long second = reminder / msPerSecond;

        setCountdown(day, hour, miniute, second);
        // Reschedules itself each second; finishWithCleanup is where message 1 is removed.
        handler.sendEmptyMessageDelayed(1, msPerSecond);
    }

    private void showSignUpSuccessDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setSuccess(true);
        dialog.setMessage(getString(R.string.msg_signup_group_success));
        dialog.setConfirmButton(getString(R.string.dialog_btn_know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissSafely();
            }
        });
        // A dialog is not shown on a finishing activity, since a sign-up reply can arrive after
        // the user leaves.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The listener is set again on each open; it chooses the request to send once the user
     * confirms name and mobile.
     */
    private void showSignUpDialog() {
        if (signUpDialog != null) {
            signUpDialog.setOnMobileChangeListener(new SignUpDialog.OnMobileChangeListener() {

                @Override
                public void onMobileChanged(boolean isMobileChange) {

                    NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
                    // No cached user means a mobile-only sign-up. A user who changed the mobile
                    // number is updated first, and the sign-up follows when that update succeeds
                    // in onHttpRecvOK. Otherwise the user sign-up is sent directly.
                    if (UserInfoCache.getInstance().getUserInfo() == null) {
                        submitSignUpWithMobile(nameAndMobile);
                    } else if (isMobileChange) {
                        updateUserInfo();
                    } else {
                        submitSignUpForUser();
                    }

                }

            });
            if (!isFinishing()) {
                signUpDialog.show();
            }
        }
    }

    /**
     * Does nothing when city or group is null; otherwise the progress dialog shows until code 3 or
     * 4 closes it.
     */
    private void submitSignUpWithMobile(NameAndMobile nameAndMobile) {
        if (city != null && group != null) {
            handler.sendEmptyMessage(1001);
            RequestSender.send(HouseRequestBuilder.buildMobileSignupRoutesRequest(city.getCityid(),
                    group.getRid(), group.getKftid(), nameAndMobile), this);
        }
    }

    /**
     * Reads the name and mobile from DataCache again, so after a user update it sends the values
     * saved there.
     */
    private void submitSignUpForUser(){
        if (city != null && group != null) {
            NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
            handler.sendEmptyMessage(1001);
            RequestSender.send(HouseRequestBuilder.buildSignupRoutesRequest(city.getCityid(), group.getRid(), group.getKftid(), nameAndMobile), this);
        }
    }

    /**
     * No progress dialog is shown here; it appears when submitSignUpForUser runs after a
     * successful update.
     */
    private void updateUserInfo() {
        NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
        RequestSender.send(HouseRequestBuilder.buildUpdateUserRequest(nameAndMobile, null), this);
    }

    /**
     * Passes the panorama id, heading and pitch of the tapped house to the street-view screen.
     */
    private void openStreetScape(SearchHouse house) {
        Intent intent = new Intent(this, StreetScapeActivity.class);
        intent.putExtra("panoid", house.getPanoid());
        intent.putExtra("yawAngle", house.getHeading());
        intent.putExtra("pitchAngle", house.getPitch());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    private void openHouseDetail(String houseId) {
        Intent intent = new Intent(this, HouseDetailActivity.class);
        intent.putExtra("house_id", houseId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    /**
     * Replies are routed by request tag. For sign-up and user-update requests, status 100 counts
     * as success and any other status, or a null body, as failure.
     */
    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        super.onHttpRecvOK(request, data);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.MOBILE_SIGNUP_ROUTES.equals(tag)) {
            BaseResponse response = (BaseResponse) data;
            // Status 100 leads to code 3 (success UI); anything else leads to code 4 (failure
            // toast).
            if (response != null && response.getStatus() == 100) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }
        } else if (HttpTagDispatch.HttpTag.SIGNUP_ROUTES.equals(tag)) {
            BaseResponse response = (BaseResponse) data;
            if (response != null && response.getStatus() == 100) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }
        } else if (HttpTagDispatch.HttpTag.UPDATE_USER.equals(tag)) {
            BaseResponse response = (BaseResponse) data;
            if (response != null && response.getStatus() == 100) {
                // The user update is only a first step; on success the actual sign-up request is
                // sent.
                submitSignUpForUser();
            } else {
                handler.sendEmptyMessage(4);
            }
        } else if (HttpTagDispatch.HttpTag.AROUND_HOUSE_AND_EQUIPS.equals(tag)) {
            // A null body leaves aroundHouses as it was, but code 2 is still posted so that the
            // house markers are drawn anyway.
            AroundList aroundList = (AroundList) data;
            if (aroundList != null) {
                aroundHouses = aroundList.getaHouses();
            }
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Errors fall back the same way as failures: sign-up-related tags post code 4, and the around
     * request posts code 2 so that the map still shows the houses.
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode error, String message) {
        super.onHttpRecvError(request, error, message);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.UPDATE_USER.equals(tag)) {
            handler.sendEmptyMessage(4);
        } else if (HttpTagDispatch.HttpTag.MOBILE_SIGNUP_ROUTES.equals(tag)) {
            handler.sendEmptyMessage(4);
        } else if (HttpTagDispatch.HttpTag.SIGNUP_ROUTES.equals(tag)) {
            handler.sendEmptyMessage(4);
        } else if (HttpTagDispatch.HttpTag.AROUND_HOUSE_AND_EQUIPS.equals(tag)) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Cancellation is handled the same way as an error for each tag.
     */
    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.UPDATE_USER.equals(tag)) {
            handler.sendEmptyMessage(4);
        } else if (HttpTagDispatch.HttpTag.MOBILE_SIGNUP_ROUTES.equals(tag)) {
            handler.sendEmptyMessage(4);
        } else if (HttpTagDispatch.HttpTag.SIGNUP_ROUTES.equals(tag)) {
            handler.sendEmptyMessage(4);
        } else if (HttpTagDispatch.HttpTag.AROUND_HOUSE_AND_EQUIPS.equals(tag)) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * The system back key goes through the same cleanup as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        finishWithCleanup();
    }

    private void finishWithCleanup() {
        // Stopping the countdown messages keeps the handler from ticking after the activity is
        // gone; a progress dialog that is showing is also closed.
        handler.removeMessages(1);
        if (progressDialog != null && progressDialog.isShowing()) {
            handler.sendEmptyMessage(1002);
        }
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    /**
     * The result comes back to onActivityResult with the given request code; only 206 is acted on
     * there.
     */
    public void startLoginForResult(int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login does nothing. Only RESULT_OK for request 206 reopens the sign-up
        // dialog.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 206:
                        showSignUpDialog();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

}
