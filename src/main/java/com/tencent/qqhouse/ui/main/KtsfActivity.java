package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.api.RequestFactory;
import com.tencent.qqhouse.command.CommandCallback;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Ktsf;
import com.tencent.qqhouse.model.pojo.KtsfList;
import com.tencent.qqhouse.task.TaskManager;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.KtsfAdapter;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.CityUtils;
import com.tencent.qqhouse.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Ktsf list for the saved city, or the default city when none is saved. Pages of
 * pageSize items are appended to one list.
 */
public class KtsfActivity extends BaseActivity implements View.OnClickListener, 
AdapterView.OnItemClickListener, CommandCallback {

    private Button backButton;
    private TextView titleView;
    PullRefreshListView listView;
    LoadingView loadingView;
    private KtsfAdapter ktsfAdapter;
    private List<Ktsf> ktsfList;
    private City city;

    /**
     * Page index sent with each request. isFirstPage treats 0 as the first page.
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
        listView.setLoadMoreEnabled(true);
        listView.initFooterView();
        listView.setAutoLoadMore(false);
        listView.setAdapter(ktsfAdapter);
    }

    final void requestKtsfList(int pageIndex, int pageSize) {
        // Page index and page size are passed to the request as decimal strings.
        TaskManager.startTask(RequestFactory.getInstance().createKtsfListRequest(
                city.getCityid(), Integer.toString(pageIndex),
                Integer.toString(pageSize)), this);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        listView.setOnLoadMoreListener(new KtsfLoadMoreListener(this));
        loadingView.setOnRetryListener(new KtsfRetryListener(this));
    }

    private void loadData() {
        ktsfList = new ArrayList<Ktsf>();
        ktsfAdapter.setDataList(ktsfList);
        city = PreferenceUtils.getCity();
        // Falls back to the default city so requestKtsfList always has a city id.
        if (city == null) {
            city = CityUtils.getDefaultCity();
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
    public void onHttpFailed(HttpTag tag) {
        if (HttpTag.GET_KTSF_LIST.equals(tag)) {
            dataHandler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onHttpError(HttpTag tag, HttpCode code, String msg) {
        if (HttpTag.GET_KTSF_LIST.equals(tag)) {
            dataHandler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onHttpSuccess(HttpTag tag, Object data, Object result) {
        if (HttpTag.GET_KTSF_LIST.equals(tag)) {
            KtsfList ktsfListObj = (KtsfList) result;
            // A missing list, an empty list or a non-zero retcode posts 101 and leaves the shown
            // list as it is.
            if (ktsfList == null || ktsfListObj.getData().getList() == null || ktsfListObj.getData().getList().isEmpty() || ktsfListObj.getRetcode() != 0) {
                dataHandler.sendEmptyMessage(101);
            } else {
                ktsfList.addAll(ktsfListObj.getData().getList());
                ktsfAdapter.setDataList(ktsfList);
                ktsfAdapter.notifyDataSetChanged();
                
                // A page whose retnum does not match reqnum posts 106. A matching one posts 104.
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
            // No header is added to this list view, so position indexes ktsfList directly. Taps do
            // nothing while the list is empty.
            if (ktsfList.size() > 0) {
                Ktsf ktsf = ktsfList.get(position);

                Intent intent = new Intent(this, KtsfDetailActivity.class);
                Bundle bundle = new Bundle();
                // The int hid is passed on as a string under "house_id".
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
}
