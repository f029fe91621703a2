/*
 * Shows the user's request groups for the current city and lets them open or delete one. Network
 * and location callbacks only set fields and post numbered messages to the handler. The handler
 * switches the loading view between loading, empty and error states and shows the list. When the
 * located city matches the current city, location is started too, and the list appears only once
 * both the data and a location result are in, so distances can be added. refreshList turns each
 * RequestGroup into a CommonHouse for the adapter.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.model.pojo.RequestGroup;
import com.tencent.qqhouse.model.pojo.RequestGroupList;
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

public class RequestGroupActivity extends BaseActivity implements View.OnClickListener, LocationManageUtil.LocationCallback {

    private LoadingView loadingView;

    private NewHouseAdapter requestGroupAdapter;

    private PullRefreshListView listView;

    private City currentCity = null;

    private Button backButton;

    private Button searchButton;

    /**
     * Set true by the first non-empty list response; nothing here sets it back to false.
     */
    private boolean dataLoaded;

    private LinearLayout emptyContainer;

    private ImageView emptyImage;

    /**
     * Groups in display order; click and long-click positions are used as indexes into it.
     */
    private List<RequestGroup> requestGroups = null;

    /**
     * Set by a long click, then read by deleteRequestGroup and by message 6 once the delete
     * succeeds.
     */
    private int selectedPosition;

    private LoadingDialog waitDialog;

    /**
     * Set by any location result, success or failure; hasLocation is set only by a successful one,
     * and only then are userLatitude and userLongitude filled.
     */
    private boolean locationReceived = false;

    private boolean hasLocation = false;

    private double userLatitude;

    private double userLongitude;

    /**
     * True only when both the cached current city and the located city exist and have equal city
     * ids.
     */
    private boolean isSameCity;

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes are 1 loading, 2 show list when ready, 3 empty, 4 no connection, 5 other
            // failure, 6 delete done, 7 delete failed, 1001/1002 show and dismiss the wait dialog.
            switch (msg.what) {
                case 1:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    listView.setVisibility(View.GONE);
                    break;
                case 2:
                    // In the same city, both data and a location result are needed; either can
                    // arrive first, and each posts 2. Example: data arrives, so this does nothing;
                    // the location result then posts 2 again, and the list appears with distances.
                    // Otherwise, the data alone is enough.
                    if ((isSameCity && dataLoaded && locationReceived) || (!isSameCity && dataLoaded)) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.setState(4);
                        listView.setVisibility(View.VISIBLE);
                        refreshList();
                    }
                    break;
                case 3:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                    listView.setVisibility(View.GONE);
                    break;
                case 4:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    break;
                case 5:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    break;
                case 6:
                    // Closes the wait dialog via 1002, removes the long-pressed entry and redraws;
                    // when none remain, the empty state is posted.
                    handler.sendEmptyMessage(1002);
                    requestGroups.remove(selectedPosition);
                    refreshList();
                    if (requestGroups.size() == 0) {
                        handler.sendEmptyMessage(3);
                    }
                    break;
                case 7:
                    handler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showError(getString(R.string.dialog_del_request_group_error));
                    break;
                case 1001:
                    // Shown only when not already up, so repeated 1001 messages don't stack.
                    if (waitDialog != null && !waitDialog.isShowing()) {
                        waitDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case 1002:
                    if (waitDialog != null) {
                        waitDialog.dismissSafely();
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_request_group);

        initViews();

        bindListeners();

        initData();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        emptyContainer = (LinearLayout) findViewById(R.id.empty_container);
        emptyImage = (ImageView) findViewById(R.id.img_empty_request_group);
        emptyImage.setBackgroundResource(R.drawable.babyq_sorry_whitepage);
        searchButton = (Button) findViewById(R.id.btn_search_house);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        loadingView.setEmptyView(emptyContainer);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        waitDialog = new LoadingDialog(this);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Retry repeats start-up: restart location when in the same city, then request the list
        // again.
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSameCity) {
                    LocationManageUtil.getInstance().setCallback(RequestGroupActivity.this);
                    LocationManageUtil.getInstance().startLocation();
                }
                requestGroupList();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPosition = i;
                showEditDialog();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes requestGroups directly, whose order is the order
                // refreshList gives the adapter.
                RequestGroup requestGroup = requestGroups.get(i);
                if (requestGroup != null) {
                    Intent intent = new Intent(RequestGroupActivity.this, HouseDetailActivity.class);
                    intent.putExtra("house_id", requestGroup.getHid());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
                }
            }
        });
    }

    private void initData() {
        requestGroups = new ArrayList<RequestGroup>();
        requestGroupAdapter = new NewHouseAdapter(this, listView);
        listView.setAdapter(requestGroupAdapter);
        currentCity = DataCache.getCurrentCity();
        // The list is requested before isSameCity is set below; its result is only shown by
        // message 2, which reads isSameCity when it runs.
        requestGroupList();
        // With either city unknown, isSameCity is false and no location is requested, so the list
        // shows without distances.
        if (currentCity != null && LocationManageUtil.getInstance().getCity() != null) {
            isSameCity = currentCity.getCityid().equals(LocationManageUtil.getInstance().getCity().getCityid());
            if (isSameCity) {
                LocationManageUtil.getInstance().setCallback(this);
                LocationManageUtil.getInstance().startLocation();
            }
        } else {
            isSameCity = false;
        }
    }

    private void requestGroupList() {
        // Without a current city, nothing is sent and no loading state is posted.
        if (currentCity != null) {
            handler.sendEmptyMessage(1);
            HttpRequest httpRequest = HouseRequestBuilder.buildRequestGroupRequest(currentCity.getCityid());
            RequestSender.send(httpRequest, this);
        }
    }

    private void refreshList() {
        if (requestGroups != null) {
            List<CommonHouse> commonHouses = new ArrayList<CommonHouse>();
            for (RequestGroup requestGroup : requestGroups) {
                CommonHouse commonHouse = new CommonHouse();
                commonHouse.setFid(requestGroup.getHid());
                commonHouse.setFname(requestGroup.getFname());
                commonHouse.setFaddress(requestGroup.getFaddress());
                commonHouse.setFcover(requestGroup.getFcover());
                commonHouse.setFprice(requestGroup.getFprice());
                commonHouse.setFsellstatus(requestGroup.getSellstatus());
                commonHouse.setPrice_pre(requestGroup.getPrice_pre());
                commonHouse.setPrice_unit(requestGroup.getPrice_unit());
                commonHouse.setPrice_value(requestGroup.getPrice_value());
                commonHouse.setHas_agent(requestGroup.getHas_agent());
                commonHouse.setHui(requestGroup.getHui());
                commonHouse.setFregion(requestGroup.getFregion());
                commonHouse.setBookmark(requestGroup.getBookmark());
                commonHouse.setWii(requestGroup.getWii());

                // 同城且已定位时显示距离
                if (isSameCity && hasLocation) {
                    String houseLng = requestGroup.getLng();
                    String houseLat = requestGroup.getLat();
                    if (houseLng != null && houseLat != null && houseLng.length() > 0 && houseLat.length() > 0) {
                        String distance = MapUtils.getDistanceText(userLongitude, userLatitude, Double.valueOf(houseLng), Double.valueOf(houseLat));
                        commonHouse.setDistance(distance);
                    }
                }
                commonHouses.add(commonHouse);
            }
            requestGroupAdapter.setData(commonHouses);
            requestGroupAdapter.notifyDataSetChanged();
        }
    }

    private void showEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_edit_title);
        builder.setItems(getResources().getStringArray(R.array.request_group_edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int itemIndex) {
                // Only the first item deletes; every choice closes the dialog.
                if (0 == itemIndex) {
                    deleteRequestGroup();
                }
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void deleteRequestGroup() {
        // Uses the position saved by the long click; the wait dialog stays until message 6 or 7
        // dismisses it.
        RequestGroup requestGroup = requestGroups.get(selectedPosition);
        if (requestGroup != null && currentCity != null) {
            handler.sendEmptyMessage(1001);
            HttpRequest request = HouseRequestBuilder.buildDelRequestGroupRequest(
                    currentCity.getCityid(), requestGroup.getFid(), requestGroup.getHid());
            // An empty string is stored under the house id before sending, so it is written
            // whether or not the delete succeeds.
            ConfigCache.putString(requestGroup.getHid(), "");
            RequestSender.send(request, this);
        }
    }

    @Override
    public void onClick(View view) {
        if (this.backButton == view) {
            goBack();
        } else if (this.searchButton == view) {
            // Search finishes with RESULT_OK for the caller; back finishes with no result set.
            setResult(RESULT_OK);
            goBack();
        }
    }

    @Override
    protected void onDestroy() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        // Location is stopped on exit whether or not it was started.
        LocationManageUtil.getInstance().stopLocation();
        super.onDestroy();
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        super.onHttpRecvOK(request, data);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_REQUEST_GROUP.equals(tag)) {
            RequestGroupList requestGroupList = (RequestGroupList) data;
            // Cleared before the data is checked, so an empty or null response leaves the list
            // empty and posts 3. A non-empty one marks the data loaded and posts 2, which may
            // still wait for location.
            requestGroups.clear();
            if (requestGroupList != null && requestGroupList.getData() != null && requestGroupList.getData().length > 0) {
                for (RequestGroup requestGroup : requestGroupList.getData()) {
                    requestGroups.add(requestGroup);
                }
                dataLoaded = true;
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        } else if (HttpTagDispatch.HttpTag.DEL_REQUEST_GROUP.equals(tag)) {
            BaseResponse baseResponse = (BaseResponse) data;
            // Only status 100 counts as a deleted group; a null body or any other status posts 7.
            if (baseResponse != null && baseResponse.getStatus() == 100) {
                handler.sendEmptyMessage(6);
            } else {
                handler.sendEmptyMessage(7);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errorMsg) {
        super.onHttpRecvError(request, errorCode, errorMsg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_REQUEST_GROUP.equals(tag)) {
            // No connection posts 4; every other error code shows the timeout state via 5.
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(4);
            } else {
                handler.sendEmptyMessage(5);
            }
        } else if (HttpTagDispatch.HttpTag.DEL_REQUEST_GROUP.equals(tag)) {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag tag = request.getTag();
        // A cancelled list request shows the timeout state; a cancelled delete counts as failed.
        if (HttpTagDispatch.HttpTag.GET_REQUEST_GROUP.equals(tag)) {
            handler.sendEmptyMessage(5);
        } else if (HttpTagDispatch.HttpTag.DEL_REQUEST_GROUP.equals(tag)) {
            handler.sendEmptyMessage(7);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        this.finish();
    }

    @Override
    public void onLocationResult(LocationManageUtil.LocResultType type, BDLocation location, String errMsg) {
        // Marked received even on failure, so message 2 isn't held back; only a successful fix
        // sets coordinates and hasLocation.
        locationReceived = true;
        if (type == LocationManageUtil.LocResultType.LOC_SUCCESS) {
            userLongitude = location.getLongitude();
            userLatitude = location.getLatitude();
            hasLocation = true;
        }
        // Re-posts 2 for when the data came first; if it hasn't come yet, the list response posts
        // 2 itself.
        if (dataLoaded && isSameCity) {
            handler.sendEmptyMessage(2);
        }
    }

}
