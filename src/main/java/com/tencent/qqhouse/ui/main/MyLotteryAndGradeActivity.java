/*
 * Shows a paged history of the user's lottery draws or of their points, chosen once from the
 * intent's lottery_or_grade extra, and animates the header total counting up. Requests go out
 * through sendRequest with 20 items per page. The inherited HTTP callbacks fill the adapter and
 * post integer codes to a WeakHandler, which switches the loading view, list, empty container and
 * footer. The page field is shared by the load-more listener, which increments it before
 * requesting, and the error branches, which roll it back. A Timer thread posts count steps to the
 * same handler, which cancels the timer once the final value arrives.
 */
package com.tencent.qqhouse.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.MyGradeHistory;
import com.tencent.qqhouse.model.pojo.MyGradeHistoryList;
import com.tencent.qqhouse.model.pojo.MyLotteryAndGradeHistory;
import com.tencent.qqhouse.model.pojo.MyLotteryHistory;
import com.tencent.qqhouse.model.pojo.MyLotteryHistoryList;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.MyLotteryAndGradeAdapter;
import com.tencent.qqhouse.ui.view.GradeAndLotteryRuleDialog;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的抽奖记录和积分记录页面, 由 lottery_or_grade 参数决定显示哪一种 (0: 抽奖, 1: 积分)
 */
public class MyLotteryAndGradeActivity extends BaseActivity {

    private PullRefreshListView listView;

    private LoadingView loadingView;

    private GradeAndLotteryRuleDialog lotteryRuleDialog;
    private GradeAndLotteryRuleDialog gradeRuleDialog;

    /**
     * Read once in setupMode; every mode-dependent branch (texts, request, rule dialog, count
     * source) tests only 0 and 1.
     */
    private int mode;

    private TextView headerNum;
    private View headerView;
    /**
     * Header copy inside the empty container, shown when the first page has no items; setupMode
     * gives it the same texts and background as headerView.
     */
    private View emptyHeader;
    private TextView headerTitle;
    private TextView headerTip;
    // 用来选择抽奖规则还是积分规则的图片
    private ImageView headerQuestionMask;

    private TextView emptyTitle;
    private TextView emptyTip;
    private TextView emptyText;
    private TextView emptyNum;
    private View emptyContainer;
    private ImageView emptyQuestionMask;

    private MyLotteryAndGradeAdapter adapter;
    /**
     * Item count reported by the latest response; once adapter.getCount() reaches it, no further
     * page is offered. In lottery mode it is also the number counted up in the header.
     */
    private int total;
    /**
     * 1-based page of the last request; incremented before a load-more request and decremented by
     * the handler if that request fails, so the next attempt asks for the same page.
     */
    private int page = 1;

    private HouseTitleBar titleBar;

    /**
     * Codes 100 to 106 drive the visible state changes: the HTTP callbacks and the count timer
     * mostly just post codes, and this callback applies them.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // 首页加载中
                case 100:

                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(3);
                    listView.setVisibility(View.GONE);
                    break;
                // 数据为空
                case 101:
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    listView.setFooterStatus(false, false, false);
                    emptyContainer.setVisibility(View.VISIBLE);
                    break;
                // 无网络
                case 102:

                    // On the first page there is nothing to keep, so the full-screen error view
                    // replaces the list; on later pages the counter is stepped back to undo the
                    // increment made in onLoadMore, and the loaded items stay visible.
                    if (page == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(2);
                        loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                        listView.setVisibility(View.GONE);
                    } else {
                        page--;
                        listView.setFooterStatus(true, true, true);
                    }
                    break;
                // 超时或取消
                case 103:

                    if (page == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState(2);
                        loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                        listView.setVisibility(View.GONE);
                    } else {
                        page--;
                        listView.setFooterStatus(true, true, true);
                    }

                    break;
                // 首页数据加载成功
                case 104:

                    loadingView.setState(4);
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Equal counts mean nothing is left to load, e.g. total 45 after pages of 20,
                    // 20 and 5, so the second footer flag is false; otherwise more pages remain.
                    if (total == adapter.getCount()) {
                        listView.setFooterStatus(true, false, false);
                    } else {
                        listView.setFooterStatus(true, true, false);
                    }
                    adapter.notifyDataSetChanged();
                    // Lottery mode counts up to the item total, points mode to totalScores, which
                    // keeps its previous value (0 at first) if parsing failed; a 0 makes
                    // startCounting return at once.
                    if (mode == 0) {
                        startCounting(total);
                    } else if (1 == mode) {
                        startCounting(totalScores);
                    }
                    break;
                // 加载更多成功
                case 105:

                    if (total == adapter.getCount()) {
                        listView.setFooterStatus(true, false, false);
                    } else {
                        listView.setFooterStatus(true, true, false);
                    }

                    adapter.notifyDataSetChanged();

                    break;
                // 更新头部数字
                case 106:
                    // arg2 carries the target, so the tick that shows it cancels the timer; ticks
                    // already queued after that also carry the target, so the text stays at the
                    // final value.
                    headerNum.setText(String.valueOf(msg.arg1));
                    if ((msg.arg1 == msg.arg2)) {
                        stopCounting();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lottery_and_grade);
        // Binds views and builds the list header and both rule dialogs; it must run before
        // initListeners and setupMode, which dereference those fields.
        startLoginActivity();
        initListeners();
        setupMode();
    }

    private void startLoginActivity() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        // The list's own header is disabled, the footer enabled and auto-loading off, so further
        // pages are requested through the footer click listener.
        listView.setHasHeader(false);
        listView.setHasFooter(true);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);

        emptyContainer = findViewById(R.id.empty_container);
        // The empty state carries its own copy of the header layout, so setupMode configures it
        // separately from headerView.
        emptyHeader = emptyContainer.findViewById(R.id.empty_header).findViewById(R.id.header);

        emptyTitle = (TextView) emptyHeader.findViewById(R.id.tv_title);
        emptyTip = (TextView) emptyHeader.findViewById(R.id.tv_tip);
        emptyText = (TextView) emptyContainer.findViewById(R.id.tv_empty);
        emptyNum = (TextView) emptyContainer.findViewById(R.id.tv_num);
        emptyQuestionMask = (ImageView) emptyHeader.findViewById(R.id.img_question_mask);

        // Inflated without a parent and added as the list's first row, so the summary scrolls with
        // the items.
        View headerParent = LayoutInflater.from(this).inflate(R.layout.activity_my_lottery_and_grade_header, null);
        headerView = headerParent.findViewById(R.id.header);
        headerTitle = (TextView) headerView.findViewById(R.id.tv_title);
        headerNum = (TextView) headerView.findViewById(R.id.tv_num);
        headerTip = (TextView) headerView.findViewById(R.id.tv_tip);
        headerQuestionMask = (ImageView) headerView.findViewById(R.id.img_question_mask);
        /**
         * ListView的第一行
         */
        listView.addHeaderView(headerParent);

        // Both dialogs are created up front; the shared question-mark listener picks one by mode,
        // and onDestroy dismisses both.
        this.gradeRuleDialog = new GradeAndLotteryRuleDialog(this, GradeAndLotteryRuleDialog.Type.GRADE);
        this.lotteryRuleDialog = new GradeAndLotteryRuleDialog(this, GradeAndLotteryRuleDialog.Type.LOTTERY);
    }

    private void initListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Incremented before requesting; the handler's error branches decrement it again
                // when page is above 1.
                page++;
                requestPage(page);
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry button belongs to the full-screen error view, which is only shown for
                // page 1, so paging restarts from the first page.
                page = 1;
                requestPage(page);
            }
        });

        // One listener serves both question-mark icons and picks the dialog by mode at click time.
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    lotteryRuleDialog.show();
                } else if (1 == mode) {
                    gradeRuleDialog.show();
                }

            }
        };

        emptyQuestionMask.setOnClickListener(l);
        headerQuestionMask.setOnClickListener(l);

    }

    private void setupMode() {
        // A missing extra falls back to lottery mode.
        mode = getIntent().getIntExtra("lottery_or_grade", 0);

        if (0 == mode) {
            titleBar.setTitleText(getString(R.string.my_lottery_title));
            headerTitle.setText(R.string.my_lottery_already);
            headerTip.setText(R.string.my_lottery_tip);
            headerView.setBackgroundResource(R.drawable.bg_lottery_top_bar);

            headerNum.setText("0");
            headerNum.setTextColor(Color.parseColor("#FFF3CF"));

            emptyNum.setText("0");
            emptyNum.setTextColor(Color.parseColor("#FFF3CF"));

            emptyTitle.setText(R.string.my_lottery_already);
            this.emptyTip.setText(R.string.my_lottery_tip);
            emptyHeader.setBackgroundResource(R.drawable.bg_lottery_top_bar);
            emptyText.setText(R.string.my_lottery_empty);

        } else if (1 == mode) {
            titleBar.setTitleText(getString(R.string.my_grade_title));
            headerTitle.setText(R.string.my_grade_already);
            headerTip.setText(R.string.my_grade_tip);
            // An OutOfMemoryError while loading the points background is caught and printed, so
            // the screen still opens, just without that background.
            try {
                headerView.setBackgroundResource(R.drawable.bg_grade_top_bar);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            headerNum.setText("0");
            headerNum.setTextColor(Color.parseColor("#A1DFFF"));

            emptyNum.setText("0");
            emptyNum.setTextColor(Color.parseColor("#A1DFFF"));

            emptyTitle.setText(R.string.my_grade_already);
            this.emptyTip.setText(R.string.my_grade_tip);
            emptyHeader.setBackgroundResource(R.drawable.bg_grade_top_bar);
            emptyText.setText(R.string.my_grade_empty);

        }

        // The adapter is attached before the first request so that the response has somewhere to
        // go.
        adapter = new MyLotteryAndGradeAdapter(this, mode);
        listView.setAdapter(adapter);
        requestPage(page);
    }

    private void requestPage(int page) {

        // Only the first page shows the full-screen loading state; later pages keep the list
        // visible.
        if (1 == page) {

            handler.sendEmptyMessage(100);
        }

        HttpRequest request = null;

        if (mode == 0) {
            // Both histories use a page size of 20.
            request = HouseRequestBuilder.buildMyLotteryHistoryRequest(page, 20);
        } else if (1 == mode) {
            request = HouseRequestBuilder.buildMyGradeHistoryRequest(page, 20);
        }

        sendRequest(request, this);

    }

    private Timer changeTimer;

    private int totalScores;

    /**
     * Builds the sequence of values the header shows and has a Timer post one per tick. Totals
     * above 50 are sampled in 2% steps: for total 200 that is roughly 0, 4, 8 … 200, about 51
     * values. Totals of 50 or less count by one, e.g. 3 gives 0, 1, 2, 3. Zero returns without a
     * timer, leaving the header at 0.
     */
    private void startCounting(final int total) {

        if (total == 0) {
            return;
        }

        final List<Integer> list = new ArrayList<Integer>();

        if (total > 50) {
            // The float step accumulates rounding error, so the last sample may land just below or
            // just above total.
            for (float i = 0; i <= 1; i = i + 0.02f) {
                list.add((int) (total * i));
            }

            // Trims from the end: samples above total are dropped, and if the last kept sample is
            // below total, total is appended. The list therefore always ends with exactly total
            // (its first sample, 0, is always below it), which is what lets the handler stop the
            // timer.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) > total) {
                    list.remove(i);
                } else if (list.get(i) < total) {
                    list.add(total);
                    break;
                } else {
                    break;
                }
            }
        } else {
            for (int i = 0; i <= total; i++) {
                list.add(i);
            }
        }

        // Starts after 50 ms and repeats every 20 ms, so about 51 values take about a second. The
        // timer thread touches no views; each step goes through the handler as code 106.
        changeTimer = new Timer();

        changeTimer.schedule(new TimerTask() {
            int init = 0;

            @Override
            public void run() {

                Message msg = new Message();

                // Once the list runs out, the task keeps sending the target until the handler
                // cancels the timer.
                if (init < list.size()) {
                    msg.arg1 = list.get(init);
                    msg.arg2 = total;
                    init++;
                } else {
                    msg.arg1 = total;
                    msg.arg2 = total;
                }
                msg.what = 106;
                handler.sendMessage(msg);
            }
        }, 50, 20);
    }

    private void stopCounting() {
        // The null check makes repeated calls harmless; it is called both from the handler on the
        // final tick and from onDestroy.
        if (changeTimer != null) {
            changeTimer.cancel();
            changeTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no more ticks are posted after the activity is gone, then dismisses
        // either rule dialog that may still be showing.
        stopCounting();
        if (this.lotteryRuleDialog != null) {
            this.lotteryRuleDialog.dismissSafely();
        }
        if (this.gradeRuleDialog != null) {
            this.gradeRuleDialog.dismissSafely();
        }

    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);

        HttpTag tag = request.getTag();

        Object extraObj = request.getExtraInfo();

        // Only a non-null result updates anything.
        if (result != null) {

            List<MyLotteryAndGradeHistory> list = new ArrayList<MyLotteryAndGradeHistory>();

            // The tag decides how the result is cast; both history types are wrapped as
            // MyLotteryAndGradeHistory, so one adapter holds either kind.
            if (HttpTag.GET_MY_LOTTERY_HISTORY.equals(tag)) {

                MyLotteryHistoryList obj = (MyLotteryHistoryList) result;

                total = obj.getData().getTotal();

                for (MyLotteryHistory data : obj.getData().getList()) {
                    list.add(new MyLotteryAndGradeHistory(data));
                }
            } else if (HttpTag.GET_MY_GRADE_HISTORY.equals(tag)) {

                MyGradeHistoryList obj = (MyGradeHistoryList) result;

                total = obj.getData().getTotal();

                try {
                    // The points total is converted with Integer.valueOf; on failure the exception
                    // is printed and totalScores keeps its previous value.
                    totalScores = Integer.valueOf(obj.getData().getTotalscores());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (MyGradeHistory data : obj.getData().getList()) {
                    list.add(new MyLotteryAndGradeHistory(data));
                }
            }

            // Extra info equal to 1 marks a first-page response: its items replace the adapter's
            // data, or an empty list shows the empty container. Other responses append their
            // items.
            if (extraObj.equals(1)) {
                if (list.size() > 0) {
                    adapter.setData(list);
                    handler.sendEmptyMessage(104);
                } else {
                    // 数据为空
                    handler.sendEmptyMessage(101);
                }
            } else {
                if (list.size() > 0) {
                    adapter.appendData(list);
                    handler.sendEmptyMessage(105);
                } else {
                    // An empty later page ends paging by setting all three footer flags to false
                    // directly.
                    listView.setFooterStatus(false, false, false);
                }
            }

        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errorMsg) {
        super.onHttpRecvError(request, errorCode, errorMsg);

        HttpTag tag = request.getTag();

        if (HttpTag.GET_MY_LOTTERY_HISTORY.equals(tag) || HttpTag.GET_MY_GRADE_HISTORY.equals(tag)) {

            // Only a missing connection gets its own code; every other error code is shown as a
            // timeout.
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(102);
            } else {
                handler.sendEmptyMessage(103);
            }

            LogUtils.logVerbose("tag = " + tag.toString() + " ERROR!");

        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);

        HttpTag tag = request.getTag();

        if (HttpTag.GET_MY_LOTTERY_HISTORY.equals(tag) || HttpTag.GET_MY_GRADE_HISTORY.equals(tag)) {
            // Cancellation takes the timeout path, including the page rollback on later pages.
            handler.sendEmptyMessage(103);
            LogUtils.logVerbose("tag = " + tag.toString() + " CANCEL!");
        }
    }
}
