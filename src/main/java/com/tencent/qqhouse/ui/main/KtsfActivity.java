/*
 * Lists ktsf entries for the current city ten at a time, loading the next page when the list
 * footer is clicked. loadData picks the cached city or a default one and requests page 0;
 * onHttpRecvOK appends entries and tells KtsfHandler whether more pages follow, while errors and
 * cancels report failure. The handler raises page only after a successful page, so the footer and
 * retry listeners, which both request the current page, repeat a failed page and fetch the next
 * one after a success. The handler and both listeners hold the activity through weak references
 * and skip their work once it has been collected. Clicking an entry opens its detail screen.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Ktsf;
import com.tencent.qqhouse.model.pojo.KtsfList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.KtsfAdapter;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DefaultCityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KtsfActivity extends BaseActivity implements View.OnClickListener, 
AdapterView.OnItemClickListener {

    private Button backButton;
    private TextView titleView;
    PullRefreshListView listView;
    LoadingView loadingView;
    private KtsfAdapter ktsfAdapter;
    private List<Ktsf> ktsfList;
    private City city;

    /**
     * Index of the next page to request, starting at 0; only the handler's 104/106 case raises it,
     * so it also counts the pages loaded.
     */
    int page = 0;
    int pageSize = 10;
    Handler dataHandler = new KtsfHandler(this);

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        backButton = (Button) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.txt_title_bar);
        listView = (PullRefreshListView) findViewById(R.id.lv_ktsf);
        ktsfAdapter = new KtsfAdapter(this, listView);
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        listView.setAdapter(ktsfAdapter);
    }

    /**
     * City id, page and size are all sent as strings; the callbacks below pick out GET_KTSF_LIST
     * responses.
     */
    final void requestKtsfList(int pageIndex, int pageSize) {
        RequestSender.send(HouseRequestBuilder.buildKtsfListRequest(
                city.getCityid(), Integer.toString(pageIndex),
                Integer.toString(pageSize)), this);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        listView.setOnClickFootViewListener(new KtsfLoadMoreListener(this));
        loadingView.setRetryButtonClickedListener(new KtsfRetryListener(this));
    }

    private void loadData() {
        ktsfList = new ArrayList<Ktsf>();
        ktsfAdapter.setDataList(ktsfList);
        city = DataCache.getCurrentCity();
        // Falls back to a default city when none is cached, so requestKtsfList always has a city
        // id.
        if (city == null) {
            city = DefaultCityUtil.createDefaultCity();
        }

        titleView.setText(getString(R.string.home_ktsf));
        requestKtsfList(page, pageSize);
    }
    
    private void closeActivity() {
        this.finish();
        this.overridePendingTransition(R.anim.scale_in,
                R.anim.slide_out_to_right);
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // Cancelled and failed list requests both send 102; other tags are ignored.
        if (HttpTag.GET_KTSF_LIST.equals(request.getTag())) {
            dataHandler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode code, String msg) {
        if (HttpTag.GET_KTSF_LIST.equals(request.getTag())) {
            dataHandler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        HttpTag tag = request.getTag();
        if (HttpTag.GET_KTSF_LIST.equals(tag)) {
            KtsfList ktsfListObj = (KtsfList) result;
            // A null result, nonzero retcode, missing data or an empty list all count as no data
            // (101), and page is not advanced.
            if (ktsfListObj == null || ktsfListObj.getRetcode() != 0 || ktsfListObj.getData() == null || ktsfListObj.getData().getList() == null || ktsfListObj.getData().getList().isEmpty()) {
                dataHandler.sendEmptyMessage(101);
            } else {
                // Entries are appended, so ktsfList holds every loaded page in order.
                ktsfList.addAll(ktsfListObj.getData().getList());
                ktsfAdapter.setDataList(ktsfList);
                ktsfAdapter.notifyDataSetChanged();
                
                // A returned count that differs from the requested count marks the last page:
                // requesting 10 and getting 7 sends 106, getting 10 sends 104.
                if (Integer.valueOf(ktsfListObj.getData().getRetnum()) != Integer.valueOf(ktsfListObj.getData().getReqnum())) {
                    dataHandler.sendEmptyMessage(106);
                } else {
                    dataHandler.sendEmptyMessage(104);
                }
            }
        }
    }

    /**
     * is first page
     * 
     * @return boolean
     */
    protected boolean isFirstPage() {
        // True until the first page has loaded, so errors before that use the full-screen loading
        // view instead of the footer.
        return page == 0;
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            closeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktsf);
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            // position is used directly as the index into ktsfList; the size check skips clicks
            // while the list is empty.
            if (ktsfList.size() > 0) {
                Ktsf ktsf = ktsfList.get(position);

                Intent intent = new Intent(this, KtsfDetailActivity.class);
                Bundle bundle = new Bundle();
                // The hid is passed as a string, together with the name and a ktsf_from value of
                // 1.
                bundle.putString("house_id",
                        Integer.toString(ktsf.getHid()));
                bundle.putString("house_name", ktsf.getName());
                bundle.putInt("ktsf_from", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.scale_out);
            }
        }
    }

    /**
     * 101 没有数据, 102 请求失败, 104 本页已加载且还有下一页, 106 最后一页已加载
     */
    static class KtsfHandler extends Handler {

        private final WeakReference<KtsfActivity> activityRef;

        KtsfHandler(KtsfActivity activity) {
            this.activityRef = new WeakReference<KtsfActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            KtsfActivity activity = activityRef.get();
            // Messages that arrive after the activity is finishing or collected are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 101:
                    // No data on the first page puts the loading view in state 1; on later pages
                    // only the footer changes.
                    if (activity.isFirstPage()) {
                        activity.loadingView.setVisibility(View.VISIBLE);
                        activity.loadingView.setState(1);
                    } else {
                        activity.listView.setFooterStatus(true, false, false);
                    }
                    break;
                case 102:
                    if (activity.isFirstPage()) {
                        activity.loadingView.setVisibility(View.VISIBLE);
                        activity.loadingView.setErrorState(HttpCode.ERROR_NET_ACCESS);
                        activity.loadingView.setState(2);
                    } else {
                        activity.listView.setFooterStatus(false, false, true);
                    }
                    break;
                case 104:
                case 106:
                    activity.loadingView.hideLoading();
                    activity.loadingView.setVisibility(View.GONE);
                    // page advances only here, after the entries were appended; the footer's
                    // second flag is true only for 104, when another page exists.
                    activity.page++;
                    activity.listView.setFooterStatus(true, msg.what == 104, false);
                    break;
            }
        }
    }

    /**
     * 点击列表底部加载下一页
     */
    static class KtsfLoadMoreListener implements PullRefreshListView.LoadMoreListener {

        private final WeakReference<KtsfActivity> activityRef;

        KtsfLoadMoreListener(KtsfActivity activity) {
            this.activityRef = new WeakReference<KtsfActivity>(activity);
        }

        @Override
        public void onLoadMore() {
            KtsfActivity activity = activityRef.get();
            if (activity != null) {
                // Requests the current value of page, which the handler has already moved past the
                // last loaded page.
                activity.requestKtsfList(activity.page, activity.pageSize);
            }
        }
    }

    /**
     * 加载失败后重试当前页
     */
    static class KtsfRetryListener implements View.OnClickListener {

        private final WeakReference<KtsfActivity> activityRef;

        KtsfRetryListener(KtsfActivity activity) {
            this.activityRef = new WeakReference<KtsfActivity>(activity);
        }

        @Override
        public void onClick(View v) {
            KtsfActivity activity = activityRef.get();
            if (activity != null) {
                // Puts the loading view in state 3 and requests the same page again, since a
                // failure left page unchanged.
                activity.loadingView.setState(3);
                activity.requestKtsfList(activity.page, activity.pageSize);
            }
        }
    }
}
