/*
 * Shows the user's QB balance in a list header, with a paged history of QB records below it. On
 * create it fills name and avatar from the cached user info, then sends a user-info request and a
 * page-one history request together. The BaseActivity HTTP callbacks store the response values in
 * fields and post message codes to a WeakHandler, which switches the loading view and list footer.
 * The loading view hides only after both historyLoaded and userInfoLoaded are true. The withdraw
 * button opens QBWithdrawActivity with the balance fields, and a local broadcast receiver
 * refreshes the balance after a withdrawal.
 */
package com.tencent.qqhouse.ui.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.pojo.ApplyQBResult;
import com.tencent.qqhouse.model.pojo.QBHistory;
import com.tencent.qqhouse.model.pojo.QBHistoryList;
import com.tencent.qqhouse.model.pojo.UserBase;
import com.tencent.qqhouse.model.pojo.UserData;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HistoryAdapter;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyQBActivity extends BaseActivity {

    /**
     * Balance fields are set from the user-info response or from the withdraw broadcast, and are
     * passed as extras to the withdraw screen; they stay null until one of those arrives.
     */
    private String totalQcoin;
    private String availableQcoin;
    private String bindingTel;
    /**
     * Every UI change that follows a response goes through this handler's message codes, so the
     * callbacks only set fields and post codes.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR_CODE_NOT_LOGIN:
                case MSG_ERROR_CODE_ERROR:
                    // Page 1 failing means nothing is shown yet, so the full-screen error appears;
                    // on later pages the failed page is rolled back, e.g. page 3 fails, page
                    // returns to 2, and the next footer click asks for 3 again.
                    if (page == 1) {
                        loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                        loadingView.setState(2);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        page--;
                        listView.setFooterStatus(true, true, true);
                    }
                    break;
                case MSG_COMPLETE_LOAD_MORE_ERROR:
                    // Posting dismiss here hides the loading view only if the user-info request
                    // has also finished.
                    handler.sendEmptyMessage(HANDLE_MSG_DISMISS_LOADING);
                    listView.setFooterStatus(true, false, false);
                    break;
                case MSG_COMPLETE_LOAD_MORE_OK:
                    handler.sendEmptyMessage(HANDLE_MSG_DISMISS_LOADING);
                    listView.setFooterStatus(true, true, false);
                    break;
                case HANDLE_MSG_SHOW_LOADING:
                    loadingView.setState(3);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case HANDLE_MSG_DISMISS_LOADING:
                    // Whichever of the two requests succeeds second is the one that actually hides
                    // the loading view.
                    if (historyLoaded && userInfoLoaded) {
                        loadingView.setState(4);
                        loadingView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_COMPLETE_NEW_ERROR:
                    // An empty history on the first page hides the loading view directly.
                    if (page == 1) {
                        loadingView.setState(1);
                        loadingView.setVisibility(View.GONE);
                    }
                    listView.setFooterStatus(true, false, false);
                    break;
                case MSG_USER_INFO_ERROR:
                    loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                    loadingView.setState(2);
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Returning true marks every message, including unknown codes, as handled.
            return true;
        }
    });
    /**
     * Both groups of codes share one switch, so every value from 100 to 107 must stay distinct.
     */
    private static final int MSG_ERROR_CODE_NOT_LOGIN = 103;
    private static final int MSG_USER_INFO_ERROR = 107;
    private static final int MSG_ERROR_CODE_ERROR = 104;
    private static final int HANDLE_MSG_DISMISS_LOADING = 106;
    private static final int HANDLE_MSG_SHOW_LOADING = 105;

    private Button backButton;
    private LoadingView loadingView;
    private PullRefreshListView listView;
    private LinearLayout headerView;
    private CustomImageView portraitView;
    private TextView nameText;
    private Button withdrawButton;
    private TextView contentText;
    private TextView emptyView;

    private String avatarUrl;
    /**
     * True when the cached user info supplied a head URL; the avatar in the user-info response is
     * then ignored.
     */
    private boolean hasAvatarUrl;

    /**
     * One-based page number, raised before each load-more request and lowered again when that
     * request fails.
     */
    private int page = 1;
    /**
     * Kept as a string because the request builder takes one; onHttpRecvOK parses it back to
     * compute the page count.
     */
    private final String pageSize = String.valueOf(10);

    private static final int MSG_COMPLETE_LOAD_MORE_OK = 100;
    private static final int MSG_COMPLETE_LOAD_MORE_ERROR = 101;
    private static final int MSG_COMPLETE_NEW_ERROR = 102;

    private QBWithdrawReceiver withdrawReceiver;

    private List<QBHistory> historyList;
    private HistoryAdapter historyAdapter;

    /**
     * Both flags gate the loading-view dismissal and tell the retry button which requests still
     * need sending.
     */
    private boolean historyLoaded = false;
    private boolean userInfoLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qb);
        initViews();
        setListeners();
        loadData();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated without a parent because it is attached as a list header below, which is why
        // the inflate lint warning is suppressed.
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_my_qb_header, null);
        backButton = (Button) findViewById(R.id.btn_back);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        listView = (PullRefreshListView) findViewById(R.id.lv_history);
        // Footer and header are set up before initHeaderFooter, and with auto-loading off the
        // footer click listener is the only load-more trigger.
        listView.setHasFooter(true);
        listView.addHeaderView(headerView);
        listView.initHeaderFooter();
        listView.setAutoLoading(false);
        portraitView = (CustomImageView) headerView.findViewById(R.id.portrait);
        portraitView.setBorder(Color.parseColor("#E3E3E3"), 1.0f);
        portraitView.setPlaceHolderImageResource(R.drawable.icon_default_avatar);
        nameText = (TextView) headerView.findViewById(R.id.name);
        withdrawButton = (Button) headerView.findViewById(R.id.withdraw);
        // Stays disabled until showQBBalance sees an available balance of at least 5, so the
        // extras below are set whenever the button can be clicked.
        withdrawButton.setEnabled(false);
        contentText = (TextView) headerView.findViewById(R.id.content);
        emptyView = (TextView) headerView.findViewById(R.id.tips_empty);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyQBActivity.this, QBWithdrawActivity.class);
                intent.putExtra("binding_tel", bindingTel);
                // Extra keys are spelled as the withdraw screen reads them and must not be renamed
                // on one side only.
                intent.putExtra("avaliable_qcoin", availableQcoin);
                intent.putExtra("total_qcoin", totalQcoin);
                startActivity(intent);
            }
        });

        listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised first because requestHistory reads the field when it builds
                // the request.
                page++;
                requestHistory();
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-issues each request that has not loaded yet, and keeps the current page
                // and the loaded flags.
                handler.sendEmptyMessage(HANDLE_MSG_SHOW_LOADING);
                if (!historyLoaded) {
                    requestHistory();
                }
                if (!userInfoLoaded) {
                    requestUserInfo();
                }
            }
        });

    }

    private void loadData() {
        // With no cached user info the name keeps its layout text and hasAvatarUrl stays false, so
        // the response avatar is used instead.
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            nameText.setText(userInfo.getNick());
            String url = userInfo.getHeadurl();
            if (!TextUtils.isEmpty(url)) {
                portraitView.loadImage(url, R.drawable.icon_default_avatar);
                hasAvatarUrl = true;
            } else {
                hasAvatarUrl = false;
            }
        }

        // The adapter is bound to an empty list that onHttpRecvOK appends each page to.
        historyList = new ArrayList<QBHistory>();
        historyAdapter = new HistoryAdapter(this);
        historyAdapter.setData(historyList);
        listView.setAdapter(historyAdapter);

        requestUserInfo();
        requestHistory();
        handler.sendEmptyMessage(HANDLE_MSG_SHOW_LOADING);

        withdrawReceiver = new QBWithdrawReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.qqhouse.action.QB_WITHDRAW_OK");
        // Registered on the application context's LocalBroadcastManager; onDestroy unregisters
        // from that same instance.
        LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).registerReceiver(withdrawReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    private void closePage() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    private void requestHistory() {
        // The page number is read at send time, so a later change to page does not affect a
        // request already sent.
        HttpRequest httpRequest = HouseRequestBuilder.buildQbHistoryRequest(String.valueOf(page), pageSize);
        RequestSender.send(httpRequest, this);
    }

    private void requestUserInfo() {
        HttpRequest httpRequest = HouseRequestBuilder.buildUserInfoRequest();
        RequestSender.send(httpRequest, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onHttpRecvOK(HttpRequest baseReqPacket, Object result) {
        super.onHttpRecvOK(baseReqPacket, result);
        HttpTag httpTag = baseReqPacket.getTag();
        // Responses are told apart only by request tag; other tags fall through untouched.
        if (HttpTag.GET_QB_HISTORY.equals(httpTag)) {
            QBHistoryList list = (QBHistoryList) result;
            // A null result or non-zero retcode is reported as a history error.
            if ((list == null) || (list.getRetcode() != 0)) {
                handler.sendEmptyMessage(MSG_ERROR_CODE_ERROR);
                return;
            }

            Integer total = Integer.valueOf(list.getTotal());
            Integer size = Integer.valueOf(pageSize);
            // Page count is ceil(total / pageSize), e.g. total 25 with size 10 gives 2.5, rounded
            // up to "3"; it is compared as a string with the page the server echoes.
            String count = String.valueOf((int) Math.ceil((double) total.intValue() / size.intValue()));
            String curPage = list.getPage();
            List<QBHistory> dataList = list.getData();

            if (!dataList.isEmpty()) {
                for (QBHistory history : dataList) {
                    historyList.add(history);
                }
                // The same list instance is set again before notifying, so the adapter shows all
                // pages appended so far.
                historyAdapter.setData(historyList);
                historyAdapter.notifyDataSetChanged();

                historyLoaded = true;
                // When the server's page equals the last page number, the footer is told there is
                // nothing more to load.
                if (count.equals(curPage)) {
                    handler.sendEmptyMessage(MSG_COMPLETE_LOAD_MORE_ERROR);
                } else {
                    handler.sendEmptyMessage(MSG_COMPLETE_LOAD_MORE_OK);
                }
                emptyView.setVisibility(View.GONE);
            } else {
                historyLoaded = true;
                // An empty page shows the empty tip inside the header; on page 2 and later the
                // handler only closes the footer.
                emptyView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(MSG_COMPLETE_NEW_ERROR);
            }
        } else if (HttpTag.GET_USER_INFO.equals(httpTag)) {
            UserBase userBase = (UserBase) result;
            if ((userBase == null) || (userBase.getData() == null)) {
                handler.sendEmptyMessage(MSG_USER_INFO_ERROR);
                return;
            }

            UserData userData = userBase.getData();

            totalQcoin = userData.getTotalqcoin();
            availableQcoin = userData.getAvaliable();
            bindingTel = userData.getBindmobile();

            // The response avatar is loaded only when the cached user info had none, so a cached
            // avatar is never replaced.
            if (!hasAvatarUrl) {
                avatarUrl = userData.getAvatar();

                if (!TextUtils.isEmpty(avatarUrl)) {
                    portraitView.loadImage(avatarUrl, R.drawable.icon_default_avatar);
                }
            }

            showQBBalance(totalQcoin, availableQcoin);

            // The flag is set after the balance is drawn, then dismiss checks it together with
            // historyLoaded.
            userInfoLoaded = true;
            handler.sendEmptyMessage(HANDLE_MSG_DISMISS_LOADING);
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest baseReqPacket, HttpCode errorHttpCode, String errorMessage) {
        super.onHttpRecvError(baseReqPacket, errorHttpCode, errorMessage);
        HttpTag httpTag = baseReqPacket.getTag();
        // A user-info failure leaves userInfoLoaded false and shows the error state.
        if (HttpTag.GET_QB_HISTORY.equals(httpTag)) {
            // History failures share the handler's page logic: error screen on page 1, rollback on
            // later pages.
            handler.sendEmptyMessage(MSG_ERROR_CODE_ERROR);
        } else if (HttpTag.GET_USER_INFO.equals(httpTag)) {
            handler.sendEmptyMessage(MSG_USER_INFO_ERROR);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest baseReqPacket) {
        // A cancelled request is reported through the same error codes as a failed one.
        super.onHttpRecvCancelled(baseReqPacket);
        HttpTag httpTag = baseReqPacket.getTag();
        if (HttpTag.GET_QB_HISTORY.equals(httpTag)) {
            handler.sendEmptyMessage(MSG_ERROR_CODE_ERROR);
        } else if (HttpTag.GET_USER_INFO.equals(httpTag)) {
            handler.sendEmptyMessage(MSG_USER_INFO_ERROR);
        }
    }

    /**
     * Fills the header text with total and available, then enables withdraw only for an available
     * value of 5 or more, e.g. "4" disables it and "5" enables it.
     */
    private void showQBBalance(String total, String available) {
        contentText.setText(String.format(getString(R.string.my_QB_content), total, available));

        // Null or empty counts as 0; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        int result = TextUtils.isEmpty(available) ? 0 : Integer.valueOf(available);
        if (result >= 5) {
            withdrawButton.setEnabled(true);
        } else {
            withdrawButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created in loadData during onCreate, so this check only matters if the
        // activity is destroyed before that runs.
        if (withdrawReceiver != null) {
            LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).unregisterReceiver(withdrawReceiver);
        }
    }

    /**
     * An inner class so it can update the activity's balance fields and views directly.
     */
    class QBWithdrawReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.tencent.qqhouse.action.QB_WITHDRAW_OK")) {
                // With a result in the broadcast the balance updates without a request; without
                // one, userInfoLoaded is reset so the loading view stays until the re-sent
                // user-info request answers.
                ApplyQBResult.InnerData result = (ApplyQBResult.InnerData) intent.getSerializableExtra("param_qb_withdraw_success_result");
                if (result != null) {
                    totalQcoin = result.getTotalqcoin();
                    availableQcoin = result.getAvaliable();
                    bindingTel = result.getBindmobile();
                    showQBBalance(result.getTotalqcoin(), result.getAvaliable());
                } else {
                    handler.sendEmptyMessage(HANDLE_MSG_SHOW_LOADING);
                    userInfoLoaded = false;
                    requestUserInfo();
                }
            }
        }

    }

}
