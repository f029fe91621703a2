/*
 * Shows the houses the user viewed before and lets them open or delete entries. requestHistory
 * sends one request built from CommonUtil.joinHouseIds(). The response array is stored in reverse
 * in houses, and refreshAdapter then copies each entry into a CommonHouse for NewHouseAdapter. A
 * long press opens an edit dialog whose first item removes the entry from the ConfigCache list
 * "house_id_list" and from houses. Screen states are driven by WeakHandler messages 256 to 260,
 * and 1001 and 1002 show and hide a progress dialog.
 */
package com.tencent.qqhouse.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.ConfigCache;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.model.pojo.ScanHouseHistoryList;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewHouseAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史.
 */
public class ScanHistoryActivity extends BaseActivity {

    public enum PageType {
        NEW_HOUSE, SECOND_HOUSE, RENT_HOUSE
    }

    private HouseTitleBar titleBar;
    private PullRefreshListView listView;
    private NewHouseAdapter adapter;
    private LoadingView loadingView;
    private LoadingDialog progressDialog;

    /**
     * Kept in the same order as the adapter rows, because refreshAdapter rebuilds from it in
     * order. Click and long-press positions index it directly, with the header turned off in
     * initViews.
     */
    private List<SearchHouse> houses = new ArrayList<SearchHouse>();

    /**
     * 256 shows loading, 257 shows the list, 258 shows state 9 for no history, 259 shows no
     * connection and 260 shows server timeout. 1001 and 1002 show and dismiss the progress dialog.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Only shows the dialog if it is not already on screen, so a repeated 1001
                    // does not show it twice.
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.showMessage(getString(R.string.dialog_wait_msg));
                    }
                    break;

                case 1002:
                    if (progressDialog != null) {
                        progressDialog.dismissSafely();
                    }
                    break;

                case 256:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    listView.setVisibility(View.GONE);
                    break;

                case 257:
                    loadingView.setVisibility(View.GONE);
                    loadingView.setState(4);
                    listView.setVisibility(View.VISIBLE);
                    // Rebuilds the adapter from houses each time the list is revealed.
                    refreshAdapter();
                    break;

                // Posted both for an empty response and when the last entry is deleted.
                case 258:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(9);
                    listView.setVisibility(View.GONE);
                    break;

                case 259:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                    listView.setVisibility(View.GONE);
                    break;

                case 260:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(2);
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    listView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }

            return true;
        }

    });

    // ////////////////////////////////////////////////////////
    // 基本界面
    // ////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run before bindListeners, which attaches to the views it finds. loadData
        // comes last.
        setContentView(R.layout.activity_scan_history);

        // 初始化控件
        initViews();

        // 绑定监听器
        bindListeners();

        // 加载数据
        loadData();
    }

    private void initViews() {
        // 标题栏
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        titleBar.setTitleText(getResources().getString(R.string.activity_scan_history));
        // 设置ListView属性
        listView = (PullRefreshListView) findViewById(R.id.lv_house_list);
        // With no header or footer there is no pull refresh or load-more; the whole history
        // arrives in one response.
        listView.setHasHeader(false);
        listView.setHasFooter(false);
        listView.initHeaderFooter();
        adapter = new NewHouseAdapter(this, listView);
        listView.setAdapter(adapter);
        loadingView = (LoadingView) findViewById(R.id.loading);

        // Created once here; onDestroy dismisses it.
        progressDialog = new LoadingDialog(this);
    }

    private void bindListeners() {
        // 标题栏
        titleBar.setBackClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside houses, such as taps that do not map to a stored
                // entry.
                if (position >= 0 && position < houses.size()) {
                    SearchHouse mHouse = houses.get(position);
                    if (mHouse != null) {
                        openHouseDetail(mHouse.getFid());
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Returning true consumes the long press so the item click does not also fire.
                showEditDialog(position);
                return true;
            }
        });

        loadingView.setRetryButtonClickedListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(256);
                requestHistory();
            }
        });

    }

    private void loadData() {
        handler.sendEmptyMessage(256);
        requestHistory();
    }

    /**
     * Shows the items of R.array.scan_history_edit. Only index 0 acts, by deleting the entry at
     * position; any choice closes the dialog.
     */
    private void showEditDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_edit_title);
        builder.setItems(getResources().getStringArray(R.array.scan_history_edit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                deleteHistory(position);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Removes the stored id when it is not empty, then removes the entry from houses even if its
     * id was null or empty. Example: with 3 entries, deleting position 1 leaves 2 and refreshes
     * the adapter. Deleting the only entry posts 258.
     */
    private void deleteHistory(int position) {
        if (position >= 0 && position < houses.size()) {
            // 1001 and 1002 are both queued to the handler and run in that order after this method
            // returns.
            handler.sendEmptyMessage(1001);
            SearchHouse house = houses.get(position);
            if (house != null) {
                String fid = house.getFid();
                if (!TextUtils.isEmpty(fid)) {
                    ConfigCache.removeFromList("house_id_list", fid);
                }
            }
            handler.sendEmptyMessage(1002);
            houses.remove(position);
            if (houses.size() == 0) {
                handler.sendEmptyMessage(258);
            } else {
                refreshAdapter();
            }
        }
    }

    /**
     * 刷新适配器.
     */
    private void refreshAdapter() {
        if (houses != null) {
            // Builds a new list on every call, so the adapter never holds houses itself. The
            // display price string is what goes into setFprice.
            List<CommonHouse> commonHouses = new ArrayList<CommonHouse>();
            for (SearchHouse house : houses) {
                CommonHouse commonHouse = new CommonHouse();
                commonHouse.setFid(house.getFid());
                commonHouse.setFname(house.getFname());
                commonHouse.setFaddress(house.getFaddress());
                commonHouse.setFcover(house.getFcover());
                commonHouse.setFprice(house.getFpricedisplaystr());
                commonHouse.setFsellstatus(house.getFsellstatus());

                commonHouse.setPrice_pre(house.getPrice_pre());
                commonHouse.setPrice_unit(house.getPrice_unit());
                commonHouse.setPrice_value(house.getPrice_value());

                commonHouse.setHas_agent(house.getHas_agent());
                commonHouse.setHui(house.getHui());
                commonHouse.setFregion(house.getFregion());
                commonHouse.setBookmark(house.getBookmark());
                commonHouse.setWii(house.getWii());

                commonHouses.add(commonHouse);
            }

            adapter.setData(commonHouses);
            adapter.notifyDataSetChanged();
        }

    }

    private void requestHistory() {
        // All ids go in a single request; the reply arrives in onHttpRecvOK under
        // GET_HOUSE_LIST_BY_IDS.
        RequestSender.send(HouseRequestBuilder.buildHouseListByIdsRequest(CommonUtil.joinHouseIds()), this);
    }

    /**
     * 启动楼盘明细界面.
     */
    private void openHouseDetail(String houseId) {
        Intent intent = new Intent(this, HouseDetailActivity.class);
        // The detail screen receives the id under the "house_id" extra.
        intent.putExtra("house_id", houseId);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * overridePendingTransition comes after finish so the exit animation applies to this close.
     */
    private void closeActivity() {
        finish();
        this.overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before the base class tears down the activity.
        if (progressDialog != null) {
            progressDialog.dismissSafely();
        }
        super.onDestroy();
    }

    // ////////////////////////////////////////////////////////
    // HTTP
    // ////////////////////////////////////////////////////////
    @Override
    public void onHttpRecvOK(HttpRequest request, Object response) {
        super.onHttpRecvOK(request, response);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_HOUSE_LIST_BY_IDS.equals(tag)) {
            ScanHouseHistoryList houseList = (ScanHouseHistoryList) response;
            // A null response, null data or zero-length array posts 258 and leaves houses as it
            // was.
            if (houseList != null && houseList.getData() != null && houseList.getData().length > 0) {
                SearchHouse[] data = houseList.getData();
                houses.clear();
                for (int i = 0; i < data.length; i++) {
                    // Inserting at index 0 reverses the order: data [A, B, C] becomes houses [C,
                    // B, A].
                    houses.add(0, data[i]);
                }
                handler.sendEmptyMessage(257);
            } else {
                handler.sendEmptyMessage(258);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode error, String msg) {
        super.onHttpRecvError(request, error, msg);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_HOUSE_LIST_BY_IDS.equals(tag)) {
            // ERROR_NO_CONNECT posts 259; every other error posts 260, replacing the list with the
            // error view.
            if (HttpCode.ERROR_NO_CONNECT.equals(error)) {
                handler.sendEmptyMessage(259);
            } else {
                handler.sendEmptyMessage(260);
            }
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // No state message is posted on cancel, so the screen keeps whatever state it last showed.
        super.onHttpRecvCancelled(request);
    }

}
