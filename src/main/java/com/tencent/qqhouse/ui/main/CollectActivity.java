/*
 * Shows the user's saved houses for the cached current city and lets them open one or delete it.
 * init sends the list request and, when the cached city matches the located city, also starts a
 * location fix so rows can show a distance. Every HTTP and location callback only posts a message
 * code to the WeakHandler, which switches the loading view, the list and the wait dialog. The
 * houses list is shared state: the list response fills it, refreshAdapter reads it, and a delete
 * response or a detail-page result removes rows from it. The list becomes visible only after the
 * data and, in the same city, a location result have both arrived.
 */
package com.tencent.qqhouse.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CollectHouse;
import com.tencent.qqhouse.model.pojo.CollectHouseList;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewHouseAdapter;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏房源页面
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener, LocationManageUtil.LocationCallback {
    /**
     * Message codes for handler: 1 to 7 come from request and location outcomes and switch views
     * or apply a delete, while 1001 and 1002 only show or hide the wait dialog.
     */
    private static final int REQUEST_START = 1;
    private static final int SHOW_LIST = 2;
    private static final int SHOW_EMPTY = 3;
    private static final int SHOW_ERROR_NO_CONNECT = 4;
    private static final int SHOW_ERROR_NET_TIMEOUT = 5;
    private static final int SHOW_DATA_UPDATE = 6;
    private static final int SHOW_DATA_UPDATE_FAIL = 7;
    private static final int SHOW_PROGRESSDIALOG = 1001;
    private static final int HIDE_PROGRESSDIALOG = 1002;

    private Button backButton;
    private LoadingView loadingView;
    private PullRefreshListView listView;
    private NewHouseAdapter adapter = null;
    private Button searchButton;
    private City currentCity = null;
    private List<CollectHouse> houses = null;
    /**
     * Row index saved on long press; requestDelete and SHOW_DATA_UPDATE both read it to pick the
     * row, and a reload in between does not update it.
     */
    private int selectedPosition;
    /**
     * Written only on a successful fix; read only while hasLocation is true.
     */
    private double latitude;
    private double longitude;
    private LoadingDialog loadingDialog;
    /**
     * Set true only by a non-empty list response and never reset, so later reloads keep it true.
     */
    private boolean listLoaded;
    /**
     * Set by any location callback, success or failure, so a failed fix still lets the list appear
     * in the same city.
     */
    private boolean locationReceived = false;
    private boolean hasLocation = false;
    private LinearLayout emptyContainer;
    /**
     * True only when the cached city id equals the located city id; it gates the location request,
     * the SHOW_LIST wait and the distance text.
     */
    private boolean inSameCity;
    /**
     * All UI changes go through this callback, so background HTTP and location callbacks only post
     * codes here.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_START:
                    loadingView.setVisibility(View.VISIBLE);
                    // REQUEST_START hides the list behind the loading view until a later code
                    // replaces it.
                    loadingView.setState(3);
                    listView.setVisibility(View.GONE);
                    break;
                case SHOW_LIST:
                    // Since && binds before ||, the list shows when loaded and either out of city
                    // or a location callback has arrived. Example: in the same city the list
                    // arrives first, so nothing is shown until onLocationResult posts SHOW_LIST
                    // again.
                    if (inSameCity && listLoaded && locationReceived || !inSameCity && listLoaded) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.setState(4);
                        listView.setVisibility(View.VISIBLE);
                        refreshAdapter();
                    }
                    break;
                case SHOW_EMPTY:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                    listView.setVisibility(View.GONE);
                    break;
                case SHOW_ERROR_NO_CONNECT:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    break;
                case SHOW_ERROR_NET_TIMEOUT:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    break;
                case SHOW_PROGRESSDIALOG:
                    // The isShowing check keeps a second delete from showing the dialog again
                    // while it is already up.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case HIDE_PROGRESSDIALOG:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    break;
                case SHOW_DATA_UPDATE:
                    // Ends the delete wait. The long-pressed row is dropped if that index is still
                    // in range; a list left empty shows the empty state.
                    handler.sendEmptyMessage(HIDE_PROGRESSDIALOG);
                    if (houses != null && selectedPosition < houses.size()) {
                        houses.remove(selectedPosition);
                        refreshAdapter();
                    }
                    if (houses != null && houses.size() == 0) {
                        handler.sendEmptyMessage(SHOW_EMPTY);
                    }
                    break;
                case SHOW_DATA_UPDATE_FAIL:
                    // The wait dialog closes and an error toast appears; the houses list is left
                    // as it was.
                    handler.sendEmptyMessage(HIDE_PROGRESSDIALOG);
                    TipsToast.getInstance().showError(getString(R.string.dialog_del_collect_error));
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before listeners are bound and before init posts messages that touch
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initViews();
        bindListeners();
        init();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        emptyContainer = (LinearLayout) findViewById(R.id.empty_container);
        searchButton = (Button) findViewById(R.id.btn_search_house);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        loadingView.setEmptyView(emptyContainer);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        adapter = new NewHouseAdapter(this, listView);
        listView.setAdapter(adapter);
        loadingDialog = new LoadingDialog(this);

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Retry repeats the location request when in the same city, then reloads the list.
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inSameCity) {
                    LocationManageUtil.getInstance().setCallback(CollectActivity.this);
                    LocationManageUtil.getInstance().startLocation();
                }
                requestHouseList();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept for the delete that may follow from the dialog.
                selectedPosition = position;
                showEditDialog();
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index into houses.
                CollectHouse house = houses.get(position);
                if (house != null) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "myfavourate_house_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    Intent intent = new Intent(CollectActivity.this, HouseDetailActivity.class);
                    intent.putExtra("house_id", house.getHid());
                    // Request code 1 matches case 1 in onActivityResult, which drops the house
                    // whose id the detail page returns with RESULT_OK.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
                }
            }
        });
    }

    private void init() {
        // The list is created before the request so onHttpRecvOK can clear and refill it.
        houses = new ArrayList<CollectHouse>();
        currentCity = DataCache.getCurrentCity();
        // The request is sent before inSameCity is set; the SHOW_LIST gate reads the flag only
        // when the message is handled.
        requestHouseList();
        // 确定是否是当前所到之处的房源
        if (currentCity != null && LocationManageUtil.getInstance().getCity() != null) {
            // Example: cached city id "1" and located city id "1" give true, so this activity
            // registers for location and starts it.
            inSameCity = currentCity.getCityid().equals(LocationManageUtil.getInstance().getCity().getCityid());
            if (inSameCity) {
                LocationManageUtil.getInstance().setCallback(this);
                LocationManageUtil.getInstance().startLocation();
            }
        } else {
            // Without either city no location is requested, rows get no distance, and the list
            // shows as soon as it loads.
            inSameCity = false;
        }
    }

    private void requestHouseList() {
        // With no cached city nothing is sent and no view message is posted.
        if (currentCity != null) {
            handler.sendEmptyMessage(REQUEST_START);
            HttpRequest request = HouseRequestBuilder.buildCollectHouseListRequest(currentCity.getCityid());
            RequestSender.send(request, this);
        }
    }

    /**
     * 刷新列表
     */
    private void refreshAdapter() {
        // A new CommonHouse list is built on each call from houses, copying field by field; the
        // house's hid goes into fid, so adapter rows and houses share indexes.
        if (houses != null) {
            List<CommonHouse> commonHouses = new ArrayList<CommonHouse>();
            for (CollectHouse collectHouse : houses) {
                CommonHouse commonHouse = new CommonHouse();
                commonHouse.setFid(collectHouse.getHid());
                commonHouse.setFname(collectHouse.getFname());
                commonHouse.setFaddress(collectHouse.getFaddress());
                commonHouse.setFcover(collectHouse.getFcover());
                commonHouse.setFprice(collectHouse.getFprice());
                commonHouse.setFsellstatus(collectHouse.getSellstatus());
                commonHouse.setPrice_pre(collectHouse.getPrice_pre());
                commonHouse.setPrice_unit(collectHouse.getPrice_unit());
                commonHouse.setPrice_value(collectHouse.getPrice_value());
                commonHouse.setHas_agent(collectHouse.getHas_agent());
                commonHouse.setHui(collectHouse.getHui());
                commonHouse.setFregion(collectHouse.getFregion());
                commonHouse.setBookmark(collectHouse.getBookmark());
                commonHouse.setWii(collectHouse.getWii());
                // A distance is added only in the same city, after a fix, and when the house's
                // coordinates pass isValidLatLng; both points are passed longitude first, then
                // latitude.
                if (inSameCity && hasLocation && MapUtils.isValidLatLng(collectHouse.getLng(), collectHouse.getLat())) {
                    commonHouse.setDistance(MapUtils.getDistanceText(longitude, latitude, Double.valueOf(collectHouse.getLng()), Double.valueOf(collectHouse.getLat())));
                }
                commonHouses.add(commonHouse);
            }
            // The adapter's data is replaced as a whole, then notified to redraw.
            adapter.setData(commonHouses);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示编辑列表按钮
     */
    private void showEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_edit_title);
        builder.setItems(getResources().getStringArray(R.array.collect_edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only item 0 of R.array.collect_edit starts a delete; any other item just closes
                // the dialog.
                if (which == 0) {
                    // 删除操作
                    requestDelete();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 执行删除逻辑
     */
    private void requestDelete() {
        // The house at selectedPosition is used only when the list is non-empty; the wait dialog
        // stays up until SHOW_DATA_UPDATE or SHOW_DATA_UPDATE_FAIL hides it.
        CollectHouse house = null;
        if (houses != null && houses.size() > 0) {
            house = houses.get(selectedPosition);
        }
        if (house != null && currentCity != null) {
            handler.sendEmptyMessage(SHOW_PROGRESSDIALOG);
            // The delete request carries the city id, the house's fid and its hid.
            HttpRequest request = HouseRequestBuilder.buildCollectHouseModRequest(currentCity.getCityid(), house.getFid(), house.getHid());
            RequestSender.send(request, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Search returns RESULT_OK to the caller before closing; back closes without setting a
        // result.
        if (backButton == v) {
            closePage();
        } else if (searchButton == v) {
            setResult(RESULT_OK);
            closePage();
        }
    }

    @Override
    protected void onDestroy() {
        // Location is stopped here whether or not init or retry started it.
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        LocationManageUtil.getInstance().stopLocation();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 1 is handled: the first house whose hid equals the
        // returned "house_id" is removed and the list redrawn; a missing id removes nothing.
        if (resultCode != RESULT_CANCELED) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1: //房源详情
                        String houseId = data.getStringExtra("house_id");
                        if (houseId != null) {
                            for (int i = 0; i < houses.size(); i++) {
                                if (houseId.equals(houses.get(i).getHid())) {
                                    houses.remove(i);
                                    refreshAdapter();
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * HTTP返回成功时的回调
     */
    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        // Both response types arrive here and are told apart by the request tag.
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.COLLECT_HOUSE_LIST.equals(tag)) {
            CollectHouseList list = (CollectHouseList) result;
            // Clearing first makes a reload replace the rows; a null or empty payload leaves
            // houses empty and shows the empty view.
            houses.clear();
            if (list != null && list.getData() != null && list.getData().length > 0) {
                for (CollectHouse house : list.getData()) {
                    houses.add(house);
                }
                if (!listLoaded) {
                    listLoaded = true;
                }
                handler.sendEmptyMessage(SHOW_LIST);
            } else {
                handler.sendEmptyMessage(SHOW_EMPTY);
            }
        } else if (HttpTagDispatch.HttpTag.COLLECT_HOUSE_MOD.equals(tag)) {
            BaseResponse response = (BaseResponse) result;
            // Only a non-null response with status 100 counts as a removed favourite; anything
            // else shows the delete-failure toast.
            if (response != null && response.getStatus() == 100) {
                handler.sendEmptyMessage(SHOW_DATA_UPDATE);
            } else {
                handler.sendEmptyMessage(SHOW_DATA_UPDATE_FAIL);
            }
        }
    }

    /**
     * HTTP返回错误时的回调
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode error, String errStr) {
        super.onHttpRecvError(request, error, errStr);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.COLLECT_HOUSE_LIST.equals(tag)) {
            // Only ERROR_NO_CONNECT gets its own error view; every other list error is shown as a
            // timeout.
            if (HttpCode.ERROR_NO_CONNECT.equals(error)) {
                handler.sendEmptyMessage(SHOW_ERROR_NO_CONNECT);
            } else {
                handler.sendEmptyMessage(SHOW_ERROR_NET_TIMEOUT);
            }
        } else if (HttpTagDispatch.HttpTag.COLLECT_HOUSE_MOD.equals(tag)) {
            handler.sendEmptyMessage(SHOW_DATA_UPDATE_FAIL);
        }
    }

    /**
     * HTTP返回取消时的回调
     */
    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.COLLECT_HOUSE_LIST.equals(tag)) {
            // A cancelled list request shows the timeout view, and a cancelled delete shows the
            // failure toast.
            handler.sendEmptyMessage(SHOW_ERROR_NET_TIMEOUT);
        } else if (HttpTagDispatch.HttpTag.COLLECT_HOUSE_MOD.equals(tag)) {
            handler.sendEmptyMessage(SHOW_DATA_UPDATE_FAIL);
        }
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    private void closePage() {
        // The exit animation is set after finish so it applies to this closing transition.
        finish();
        this.overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onLocationResult(LocationManageUtil.LocResultType resultType, BDLocation bdLocation, String message) {
        // Marked before checking the result so a failed fix still releases the SHOW_LIST gate;
        // hasLocation stays false, so rows get no distance.
        locationReceived = true;
        if (resultType == LocationManageUtil.LocResultType.LOC_SUCCESS) {
            longitude = bdLocation.getLongitude();
            latitude = bdLocation.getLatitude();
            hasLocation = true;
        }
        // SHOW_LIST is posted again only if the list already arrived; otherwise the list
        // response's own SHOW_LIST will pass the gate.
        if (listLoaded && inSameCity) {
            handler.sendEmptyMessage(SHOW_LIST);
        }
    }
}
