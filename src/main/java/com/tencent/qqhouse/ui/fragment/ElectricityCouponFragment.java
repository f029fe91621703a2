/*
 * Pages through the favour list for the city cached when the fragment first built its view, twenty
 * items per request. A footer click loads the next page, and a retry button starts again from page
 * one. loadPage sends the request with this fragment as the callback. The HTTP callbacks then
 * choose between replacing the list, appending to it or showing an error, and post message codes
 * that handler turns into view states. page is shared by the listeners and callbacks: it is raised
 * before a load-more and rolled back when that load fails or is cancelled. loginForFavor sends the
 * user to the login screen and opens the saved entry's coupon on return.
 */
package com.tencent.qqhouse.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.GetFavorHouse;
import com.tencent.qqhouse.model.pojo.GetFavorHouseList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.adapter.FavorHouseAdapter;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.List;

/**
 * <电子代金卷>
 *
 */
public class ElectricityCouponFragment extends BaseFragment {
    // handler message codes
    private static final int LOADING = 100;
    private static final int EMPTY = 101;
    private static final int NETERROR = 102;
    private static final int ERROR = 103;
    private static final int LOADED = 104;
    private static final int ADD_MORE = 105;

    /**
     * Request code for startActivityForResult; onActivityResult acts only on this code.
     */
    private static final int LOGIN_FOR_COUPON = 200;

    private LoadingView loadingView;
    private PullRefreshListView listView;
    private FavorHouseAdapter adapter;
    /**
     * 1-based page last requested.
     */
    private int page = 1;
    /**
     * Item count reported by the server. It is compared with the adapter's count to decide whether
     * the footer still offers more.
     */
    private int total;
    /**
     * Read once in initData, so a later city change does not affect this list.
     */
    private City city;
    /**
     * Entry given to loginForFavor, held across the login screen so its coupon can be opened on
     * return.
     */
    private GetFavorHouse favorHouse;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_electricity_coupon;
    }

    @Override
    protected void initViews() {
        loadingView = (LoadingView) findView(R.id.loading_layout);
        listView = (PullRefreshListView) findView(R.id.lv_pull_refresh);
        listView.setHasHeader(false);
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        listView.getFootView().setType(1);
    }

    @Override
    protected void initListeners() {
        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request; onHttpRecvError or onHttpRecvCancelled step
                // it back if the load does not complete.
                page++;
                loadPage(page);
            }
        });
        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry always restarts from the first page, which also brings back the
                // full-screen loading state.
                page = 1;
                loadPage(page);
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new FavorHouseAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        city = DataCache.getCurrentCity();
        loadPage(page);
    }

    private void loadPage(int pn) {
        // Only the first page shows the full-screen loading state; later pages keep the list
        // visible while they load. With no city, no request is sent.
        if (1 == pn) {
            handler.sendEmptyMessage(LOADING);
        }
        if (null != city) {
            RequestSender.send(HouseRequestBuilder.buildFavorListRequest(city.getCityid(), pn, 20, pn), this);
        }
    }


    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        // Runs the shared login-expiry check first, so result must also be castable to
        // BaseResponse.
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag tag = request.getTag();
        Object extraInfo = request.getExtraInfo();
        if (HttpTagDispatch.HttpTag.GET_FAVOR_LIST.equals(tag)) {
            GetFavorHouseList resultData = (GetFavorHouseList) result;
            // A null result or a retcode other than 0 shows the full-screen error, even when it
            // answers a later page.
            if (resultData != null && resultData.getRetcode() == 0) {
                GetFavorHouseList.GetFavorData favorData = resultData.getData();
                total = favorData.getTotal();
                List<GetFavorHouse> alData = favorData.getList();
                // Extra info equal to Integer 1 marks a first-page answer, which replaces the
                // list. Any other value, null included, appends.
                if (extraInfo != null && extraInfo.equals(1)) {
                    if (alData.size() > 0) {
                        adapter.setData(alData);
                        handler.sendEmptyMessage(LOADED);
                    } else {
                        handler.sendEmptyMessage(EMPTY);
                    }
                } else {
                    if (alData.size() > 0) {
                        adapter.appendData(alData);
                        handler.sendEmptyMessage(ADD_MORE);
                    } else {
                        // A later page with no items ends paging by changing the footer directly,
                        // without posting a message.
                        listView.setFooterStatus(false, false, false);
                    }
                }
            } else {
                handler.sendEmptyMessage(ERROR);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errorMessage) {
        super.onHttpRecvError(request, errorCode, errorMessage);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_FAVOR_LIST.equals(httpTag)) {
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(NETERROR);
            } else {
                handler.sendEmptyMessage(ERROR);
            }
            // For example, a failed load of page 3 leaves page at 2, so the next footer click asks
            // for page 3 again. page never drops below 1.
            if (page != 1)
                page--;
            LogUtils.logVerbose("tag = " + httpTag.toString() + " ERROR!");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_FAVOR_LIST.equals(httpTag)) {
            // A cancelled favour-list request shows the same error screen as a non-connection
            // failure and rolls page back the same way.
            handler.sendEmptyMessage(ERROR);
            if (page != 1)
                page--;
            LogUtils.logVerbose("tag = " + httpTag.toString() + " CANCEL!");
        }
    }

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    listView.setVisibility(View.GONE);
                    break;
                case EMPTY:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(8);
                    listView.setVisibility(View.GONE);
                    break;
                case NETERROR:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    break;
                case ERROR:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    break;

                case LOADED:
                    loadingView.setState(4);
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Example: with total 45, counts of 20 and 40 after the first two pages keep
                    // the footer offering more. After the third page the count reaches 45 and the
                    // footer changes.
                    if (total == adapter.getCount()) {
                        listView.setFooterStatus(true, false, false);
                    } else {
                        listView.setFooterStatus(true, true, false);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case ADD_MORE:
                    if (total == adapter.getCount()) {
                        listView.setFooterStatus(true, false, false);
                    } else {
                        listView.setFooterStatus(true, true, false);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }
    });

    /**
     * <跳到登录获取优惠券>
     */
    public void loginForFavor(GetFavorHouse favorHouse) {
        // Must be called while attached, since getActivity() supplies both the intent's context
        // and the transition.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        this.favorHouse = favorHouse;
        startActivityForResult(intent, LOGIN_FOR_COUPON);
        getActivity().overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED counts as a finished login, and the coupon opens
        // for the entry saved by loginForFavor.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case LOGIN_FOR_COUPON:
                    adapter.openCoupon(favorHouse);
                    break;
            }
        }
    }
}
