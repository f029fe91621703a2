/*
 * Screen that lists discounted houses for the current city, filtered through an ExpandTabView. On
 * create it builds the views and wires the listeners. It then reuses the city's search
 * configuration from local storage if it was saved today, or requests it otherwise, and once a
 * configuration is available it fills the filter tabs and requests a page of discounts. Network
 * calls go through TaskExecutor with this activity as the callback, and the onRequest callbacks
 * turn each outcome into a numeric message for DiscountHandler. A successful user update chains
 * into a sign-up request for the selected house.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.api.ApiRequestBuilder;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.preference.PreferenceUtils;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.DiscountHouse;
import com.tencent.qqhouse.model.pojo.DiscountHouseList;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig;
import com.tencent.qqhouse.model.pojo.NewCitySearchConfig.GroupConfig;
import com.tencent.qqhouse.model.pojo.SearchCondition;
import com.tencent.qqhouse.task.TaskExecutor;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HouseListAdapter;
import com.tencent.qqhouse.ui.view.CustomDialog;
import com.tencent.qqhouse.ui.view.LoadingHelper;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.expandtabview.ExpandTabView;
import com.tencent.qqhouse.utils.CityUtils;
import com.tencent.qqhouse.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button backButton;
    private ExpandTabView expandTabView;
    PullRefreshListView listView;
    private HouseListAdapter adapter;
    LoadingView loadingView;
    LoadingHelper loadingHelper;
    City city;
    /**
     * Set by startLoginForResult so onActivityResult can tell the adapter which house to update
     * after login returns.
     */
    private DiscountHouse pendingHouse;
    private List<GroupConfig> groupConfigs;
    /**
     * Compared against pageIndex by isFirstPage.
     */
    private final int firstPage = 1;
    /**
     * Page number and size sent as strings with each discount list request; pageIndex starts equal
     * to firstPage, so isFirstPage holds for the first load.
     */
    int pageIndex = 1;
    int pageSize = 5;
    /**
     * Accumulated list that the adapter also holds; each page is appended after skipping entries
     * already contained.
     */
    List<DiscountHouse> houses;
    /**
     * Handed to expandTabView.setData; initData puts feature = "90" into it first.
     */
    private Map<String, String> filterParams = new HashMap<>();
    /**
     * Filter conditions, null until assigned; each is passed positionally to buildDiscountList.
     */
    SearchCondition conditionArea = null;
    SearchCondition conditionPrice = null;
    SearchCondition conditionType = null;
    SearchCondition conditionRoom = null;
    SearchCondition conditionSort = null;
    SearchCondition conditionDistrict = null;
    SearchCondition conditionDecoration = null;
    SearchCondition conditionYear = null;
    /**
     * Sent as a decimal string as the last argument of the discount list request.
     */
    int sortIndex = 0;
    /**
     * House a sign-up applies to; submitSignup does nothing while this or city is null.
     */
    DiscountHouse selectedHouse;
    /**
     * Receives every numeric status code posted by the request callbacks and by submitSignup.
     */
    Handler handler = new DiscountHandler(this);

    /**
     * 保存城市搜索配置及其更新日期
     */
    class SaveSearchConfigTask implements Runnable {
        final String cityid;
        final NewCitySearchConfig config;

        SaveSearchConfigTask(String str, NewCitySearchConfig newCitySearchConfig) {
            this.cityid = str;
            this.config = newCitySearchConfig;
        }

        @Override
        public void run() {
            // Uses the same yyyy-MM-dd format that initData compares against, so a config saved
            // today is reused for the rest of that day and refetched on a later day.
            String formatDate = CommonUtils.formatDate(Calendar.getInstance(), "yyyy-MM-dd");
            PreferenceUtils.putString("search_time_" + this.cityid, formatDate);
            CityUtils.saveNewCitySearchConfig(this.cityid, this.config);
        }
    }

    private void initData() {
        // Seeds the feature filter before filterParams reaches the tab view in either setData
        // call.
        this.filterParams.put("feature", new StringBuilder(String.valueOf(90)).toString());
        this.houses = new ArrayList<>();
        // The adapter shares this list instance, so pages appended in onRequestSuccess appear
        // after notifyDataSetChanged.
        this.adapter.setHouses(this.houses);
        this.city = CityUtils.getCurrentCity();
        // With no current city, nothing is requested and the list stays empty; both request
        // methods dereference city, so they are only reached after this check.
        if (this.city != null) {
            String formatDate = CommonUtils.formatDate(Calendar.getInstance(), "yyyy-MM-dd");
            String string = PreferenceUtils.getString("search_time_" + this.city.getCityid());
            String cityid = this.city.getCityid();
            NewCitySearchConfig newSearchConfig = CityUtils.getNewSearchConfig(cityid);
            // 本地配置不存在或不是今天保存的，重新请求搜索配置
            if (newSearchConfig == null || newSearchConfig.getCityconf() == null || newSearchConfig.getCityconf().size() <= 0 || newSearchConfig.getCityconf().get(cityid) == null || formatDate == null || !formatDate.equals(string)) {
                // The fresh config arrives in onRequestSuccess under NEW_SEARCH_SETTING, which
                // continues with the same setData and list request done below.
                requestSearchConfig();
                return;
            }
            // The cached config is current, so the tabs are filled and the first page is requested
            // without a config request.
            this.groupConfigs = (List) newSearchConfig.getCityconf().get(cityid);
            this.expandTabView.setData(this.groupConfigs, this.filterParams);
            requestDiscountList(this.pageIndex, this.pageSize);
        }
    }

    private void requestDiscountList(int pageIndex, int pageSize) {
        // Conditions are passed in the order area, type, price, room, district, sort, decoration,
        // which differs from the field order, with sortIndex last as a string.
        TaskExecutor.execute(ApiRequestBuilder.getInstance().buildDiscountList(this.city.getCityid(), Integer.toString(pageIndex), Integer.toString(pageSize), this.conditionArea, this.conditionType, this.conditionPrice, this.conditionRoom, this.conditionDistrict, this.conditionSort, this.conditionDecoration, new StringBuilder(String.valueOf(this.sortIndex)).toString()), this);
    }

    private void bindListeners() {
        this.backButton.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnRefreshListener(new DiscountRefreshListener(this));
        this.loadingView.setOnRetryListener(new DiscountRetryListener(this));
        this.expandTabView.setOnExpandTabListener(new DiscountExpandTabListener(this));
    }

    private void initViews() {
        this.backButton = (Button) findViewById(R.id.btn_back);
        this.expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
        this.loadingView = (LoadingView) findViewById(R.id.loading_layout);
        this.listView = (PullRefreshListView) findViewById(R.id.lv_discount);
        // Pull-to-refresh is enabled and load-more disabled, so scrolling to the end does not
        // fetch further pages.
        this.listView.setRefreshEnabled(true);
        this.listView.setupHeader();
        this.listView.setLoadMoreEnabled(false);
        this.adapter = new HouseListAdapter(this, this, this.listView, this.handler);
        this.listView.setAdapter(this.adapter);
        this.loadingHelper = new LoadingHelper(this);
    }

    private void requestSearchConfig() {
        TaskExecutor.execute(ApiRequestBuilder.getInstance().buildSearchConfig(this.city.getCityid()), this);
    }

    private void handleBack() {
        // Back first collapses an open filter tab; only when no tab was open does the activity
        // finish with its exit animation.
        if (!this.expandTabView.dismissExpandedTab()) {
            finish();
            overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.backButton) {
            handleBack();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int id, long size) {
    }

    private void submitSignup() {
        // Without a selected house or city it silently does nothing; otherwise 1001 is posted
        // before the request, and hid is turned into a string by concatenation.
        if (this.selectedHouse != null && this.city != null) {
            NameAndMobile nameAndMobile = CityUtils.getNameAndMobile();
            this.handler.sendEmptyMessage(1001);
            TaskExecutor.execute(ApiRequestBuilder.getInstance().buildSignup(this.city.getCityid(), this.selectedHouse.getHid() + "", nameAndMobile), this);
        }
    }

    final void showSignupSuccessDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        // Touching outside dismisses the dialog; the positive-button listener is given the dialog
        // itself along with this activity.
        customDialog.setOutsideCancelable(true);
        customDialog.setMessage(getString(R.string.msg_getprivilege_success_end3));
        customDialog.setPositiveButton(getString(R.string.dialog_btn_know), new SignupSuccessDialogListener(this, customDialog));
        customDialog.show();
    }

    @Override
    public void onRequestStart(HttpTag tag) {
        super.onRequestStart(tag);
        // List start posts 102, and any sign-up or user-update start posts 108; the handler
        // decides what each code shows.
        if (HttpTag.GET_DISCOUNT_LIST.equals(tag)) {
            this.handler.sendEmptyMessage(102);
        } else if (HttpTag.MOBILE_SIGNUP_HOUSE.equals(tag)) {
            this.handler.sendEmptyMessage(108);
        } else if (HttpTag.SIGNUP_HOUSE.equals(tag) || HttpTag.UPDATE_USER.equals(tag)) {
            this.handler.sendEmptyMessage(108);
        }
    }

    @Override
    public void onRequestError(HttpTag tag, HttpCode status, String errorMsg) {
        super.onRequestError(tag, status, errorMsg);
        // Mirrors onRequestStart code for code: 102 for the list and 108 for sign-up related
        // requests.
        if (HttpTag.GET_DISCOUNT_LIST.equals(tag)) {
            this.handler.sendEmptyMessage(102);
        } else if (HttpTag.MOBILE_SIGNUP_HOUSE.equals(tag)) {
            this.handler.sendEmptyMessage(108);
        } else if (HttpTag.SIGNUP_HOUSE.equals(tag) || HttpTag.UPDATE_USER.equals(tag)) {
            this.handler.sendEmptyMessage(108);
        }
    }

    @Override
    public void onRequestSuccess(HttpTag tag, Object extraData, Object bindData) {
        super.onRequestSuccess(tag, extraData, bindData);
        // Only a config with an entry for the current city fills the tabs, saves the config in the
        // background and requests the first page; a null, empty or non-matching config posts 101
        // instead.
        if (HttpTag.NEW_SEARCH_SETTING.equals(tag)) {
            NewCitySearchConfig config = (NewCitySearchConfig) bindData;
            String cityid = this.city.getCityid();
            if (config == null || config.getCityconf() == null || config.getCityconf().size() <= 0 || config.getCityconf().get(cityid) == null) {
                this.handler.sendEmptyMessage(101);
                return;
            }
            this.groupConfigs = (List) config.getCityconf().get(cityid);
            this.expandTabView.setData(this.groupConfigs, this.filterParams);
            // Saving writes the date key together with the config, so a later initData for this
            // city on the same day skips the config request.
            TaskExecutor.execute(new SaveSearchConfigTask(cityid, config));
            requestDiscountList(this.pageIndex, this.pageSize);
        } else if (HttpTag.GET_DISCOUNT_LIST.equals(tag)) {
            DiscountHouseList houseList = (DiscountHouseList) bindData;
            // A null or empty page, a nonzero retcode or a null houses list posts 101 and leaves
            // the list untouched.
            if (this.houses == null || houseList == null || houseList.getData() == null || houseList.getData().isEmpty() || houseList.getRetcode() != 0) {
                this.handler.sendEmptyMessage(101);
                return;
            }
            // 统计本页中已存在于列表的条目数
            int num = 0;
            // Appends only entries not already contained, as judged by DiscountHouse.equals, and
            // counts the rest; for example, a page of 5 with 2 already present adds 3 and leaves
            // num at 2.
            for (DiscountHouse temp : houseList.getData()) {
                if (this.houses.contains(temp)) {
                    num++;
                } else {
                    this.houses.add(temp);
                }
            }
            // When all 5 entries were duplicates (the literal 5, not pageSize), nothing was added,
            // so 106 is posted without touching the adapter; a shorter page of only duplicates
            // skips this branch.
            if (5 == num) {
                this.handler.sendEmptyMessage(106);
                return;
            }
            this.adapter.setHouses(this.houses);
            this.adapter.notifyDataSetChanged();
            // An empty retnum gives 106, a retnum equal to reqnum (for example "5" and "5") gives
            // 104, and anything else gives 106; Integer.valueOf throws NumberFormatException if
            // either string is not a number.
            if (TextUtils.isEmpty(houseList.getRetnum())) {
                this.handler.sendEmptyMessage(106);
            } else if (Integer.valueOf(houseList.getRetnum()).equals(Integer.valueOf(houseList.getReqnum()))) {
                this.handler.sendEmptyMessage(104);
            } else {
                this.handler.sendEmptyMessage(106);
            }
        } else if (HttpTag.MOBILE_SIGNUP_HOUSE.equals(tag)) {
            BaseResponse response = (BaseResponse) bindData;
            // Status 100 counts as success and posts 107; a null body or any other status posts
            // 108.
            if (response == null || response.getStatus() != 100) {
                this.handler.sendEmptyMessage(108);
            } else {
                this.handler.sendEmptyMessage(107);
            }
        } else if (HttpTag.SIGNUP_HOUSE.equals(tag)) {
            BaseResponse response = (BaseResponse) bindData;
            // Same success rule as the mobile sign-up branch above.
            if (response == null || response.getStatus() != 100) {
                this.handler.sendEmptyMessage(108);
            } else {
                this.handler.sendEmptyMessage(107);
            }
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            BaseResponse response = (BaseResponse) bindData;
            // A successful user update goes straight into submitSignup, whose own request ends in
            // another SIGNUP_HOUSE callback here.
            if (response == null || response.getStatus() != 100) {
                this.handler.sendEmptyMessage(108);
            } else {
                submitSignup();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void startLoginForResult(DiscountHouse house, int requestCode) {
        Intent intent = new Intent(this, LoginActivity.class);
        // pendingHouse is set before LoginActivity starts so the result can be matched back to
        // this house.
        this.pendingHouse = house;
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    protected boolean isFirstPage() {
        return this.pageIndex == this.firstPage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 204 with a non-zero result code updates the pending house;
        // RESULT_CANCELED is 0 and is ignored.
        if (resultCode != 0 && 204 == requestCode) {
            this.adapter.updateHouse(this.pendingHouse);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        // initData uses the adapter and expandTabView created by initViews and may start requests
        // at once, so it must run after views and listeners are set up.
        initViews();
        bindListeners();
        initData();
    }
}
