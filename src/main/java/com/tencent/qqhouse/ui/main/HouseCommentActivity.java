/*
 * Shows a house's comments under three tabs: all, advantages ("adv") and disadvantages ("disadv").
 * Each tab has its own list, count, next-page number and page count. onCreate builds the views,
 * binds listeners and then requests the first page of every tab; onHttpSuccess appends each
 * response to the matching list, takes all three totals from the "all" response and derives the
 * page counts from them. Paging runs loadNextPage, then getRequestCount, which raises pendingLoad,
 * and the next successful response with entries sees that flag and advances the current tab
 * through advancePage. Posting requires login, and the posted text comes back through
 * onActivityResult to be inserted locally by addComment.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.api.RequestFactory;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.login.LoginManager;
import com.tencent.qqhouse.model.pojo.HouseComment;
import com.tencent.qqhouse.model.pojo.HouseCommentData;
import com.tencent.qqhouse.model.pojo.HouseCommentPort;
import com.tencent.qqhouse.task.TaskManager;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HouseCommentAdapter;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HouseCommentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "house_id" intent extra, sent with every comment request and passed on to the
     * post screen.
     */
    private String houseId;
    private HouseCommentAdapter commentAdapter;
    /**
     * Next page number to request for each tab; 0 means there is no further page to fetch, and a
     * value above the tab's page count means the last page has been passed.
     */
    private int allPage;
    private int advPage;
    private int disadvPage;
    /**
     * Comments per page: used both to round totals up to page counts and to tell whether a first
     * response filled a whole page.
     */
    private int pageSize = 20;
    /**
     * Lists shown for each tab; responses append to them and addComment inserts at their front.
     */
    private List<HouseComment> allComments;
    private List<HouseComment> advComments;
    private List<HouseComment> disadvComments;
    /**
     * Totals per tab, set from the "all" response and raised by one for each comment added
     * locally.
     */
    private int allCount;
    private int advCount;
    private int disadvCount;
    private String commentNum;
    private View headerView;
    private TextView allTab;
    private TextView advTab;
    private TextView disadvTab;
    /**
     * Always one of "all", "adv" or "disadv"; every branch in the refresh, paging and footer
     * methods keys on it, and only onClick changes it.
     */
    String currentType = "all";
    /**
     * Page counts per tab, computed only when an "all" response with entries arrives; until then
     * they stay 0, so getRequestCount refuses every page.
     */
    private int allPageCount;
    private int advPageCount;
    private int disadvPageCount;
    private ViewGroup postCommentLayout;

    private Button backButton;
    private TextView titleView;
    PullRefreshListView listView;
    LoadingView loadingView;
    /**
     * A single flag shared by all three tabs: raised when a next page is about to be requested,
     * and cleared by whichever comment response next succeeds with entries, or by getRequestCount
     * when no page is due.
     */
    boolean pendingLoad;
    boolean advLoaded;
    boolean disadvLoaded;
    boolean allLoaded;

    Handler commentHandler = new HouseCommentHandler(this);

    /**
     * 用于判断请求哪一页
     *
     * @return 请求页码;为0时不请求
     */
    private int getRequestCount() {
        int returnValue = 0;
        // Raised first so that a returned page is treated as a load-more by onHttpSuccess; each
        // refusing branch lowers it again.
        pendingLoad = true;
        if ("all".equals(currentType)) {
            // Example: with 45 comments and 20 per page allPageCount is 3, so allPage 2 or 3 is
            // returned, while 0 or 4 sends message 6 and returns 0.
            if (allPage == 0 || allPage > allPageCount) {
                commentHandler.sendEmptyMessage(6);
                pendingLoad = false;
            } else {
                returnValue = allPage;
            }
        }
        if ("adv".equals(currentType)) {
            if (advPage == 0 || advPage > advPageCount) {
                commentHandler.sendEmptyMessage(6);
                pendingLoad = false;
            } else {
                returnValue = advPage;
            }
        }
        if ("disadv".equals(currentType)) {
            if (disadvPage == 0 || disadvPage > disadvPageCount) {
                commentHandler.sendEmptyMessage(6);
                pendingLoad = false;
            } else {
                returnValue = disadvPage;
            }
        }
        // Only the branch matching currentType can change the result, so at most one page number
        // comes back.
        return returnValue;
    }

    /*
     * 请求第一页评论
     */
    private void requestComments(String type) {
        // onHttpSuccess tells the three first-page responses apart by their tag.
        int pageIndex = 0;
        TaskManager.startTask(RequestFactory.getInstance().createHouseCommentRequest(
                houseId, pageIndex, 1, type), this);
    }

    /*
     * 发表评论返回之后的调用
     */
    private void addComment(String[] resultAddComm) {
        // Expects exactly three strings (advantages, disadvantages, summary) and ignores anything
        // else, including a missing extra.
        if (resultAddComm == null || resultAddComm.length != 3) {
            return;
        }
        HouseComment e = new HouseComment();
        // Relies on LoginManager holding a user; onClick opens the post screen directly only when
        // user info is present, otherwise only after the login screen returns a result.
        e.setUser(LoginManager.getInstance().getUserInfo().getNick());
        e.setDate(this.getString(R.string.post_comment_time));
        e.setAdv(resultAddComm[0]);
        e.setDisadv(resultAddComm[1]);
        e.setSummary(resultAddComm[2]);
        // A new comment goes to the top of each tab whose text is not empty and always to the top
        // of "all", so a comment with both parts appears in all three lists.
        if (!TextUtils.isEmpty(resultAddComm[0])) {
            advComments.add(0, e);
            advCount += 1;
        }
        if (!TextUtils.isEmpty(resultAddComm[1])) {
            disadvComments.add(0, e);
            disadvCount += 1;
        }
        allComments.add(0, e);
        allCount += 1;
        // 更新显示列表
        refreshList();
        // 刷新小区评论数目
        refreshCounts();
    }

    /**
     * Only looks up and configures views; it must run before bindListeners and loadIntentData,
     * which use the fields set here.
     */
    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        backButton = (Button) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.txt_title_bar);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh_house_detail);
        headerView = View.inflate(this, R.layout.layout_house_comment_header, null);
        listView.addHeaderView(headerView);
        listView.setRefreshEnabled(false);
        listView.setLoadMoreEnabled(true);
        listView.initFooterView();
        listView.setAutoLoadMore(false);
        // The three tab labels are looked up inside the list's header view, not in the activity
        // layout.
        allTab = (TextView) headerView.findViewById(R.id.txt_all_comment);
        advTab = (TextView) headerView.findViewById(R.id.txt_adv_comment);
        disadvTab = (TextView) headerView.findViewById(R.id.txt_disadv_comment);
        postCommentLayout = (ViewGroup) findViewById(R.id.layout_to_post_comment);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        allTab.setOnClickListener(this);
        advTab.setOnClickListener(this);
        disadvTab.setOnClickListener(this);
        postCommentLayout.setOnClickListener(this);
        // 异常时重试
        loadingView.setOnRetryListener(new HouseCommentRetryListener(this));
        // 自动触发加载
        listView.setOnLoadMoreListener(new HouseCommentLoadMoreListener(this));
    }

    /**
     * Reads the house id and comment-count text from the intent, attaches the adapter, then fires
     * the first-page request for every tab; the title shows the intent's count until refreshCounts
     * replaces it with allCount.
     */
    private void loadIntentData() {
        houseId = this.getIntent().getStringExtra("house_id");
        commentNum = this.getIntent().getStringExtra("house_comment_num");
        commentAdapter = new HouseCommentAdapter(this);
        listView.setAdapter(commentAdapter);
        // The lists must exist before the requests below, because responses append to them.
        allComments = new ArrayList<HouseComment>();
        advComments = new ArrayList<HouseComment>();
        disadvComments = new ArrayList<HouseComment>();
        requestComments("all");
        requestComments("adv");
        requestComments("disadv");
        titleView.setText(getString(R.string.tab_house_comment, commentNum));
    }

    /**
     * Swaps the adapter's data to the list for currentType and passes it the type before
     * redrawing.
     */
    final void refreshList() {
        if ("all".equals(currentType)) {
            commentAdapter.setDataList(allComments);
        } else if ("adv".equals(currentType)) {
            commentAdapter.setDataList(advComments);
        } else if ("disadv".equals(currentType)) {
            commentAdapter.setDataList(disadvComments);
        }
        commentAdapter.setType(currentType);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * The title and the "all" tab both show allCount; the other tabs show their own totals.
     */
    final void refreshCounts() {
        titleView.setText(getString(R.string.tab_house_comment, allCount));
        allTab.setText(getString(R.string.house_comment_type_all, allCount));
        advTab.setText(getString(R.string.house_comment_type_adv, advCount));
        disadvTab.setText(getString(R.string.house_comment_type_disadv, disadvCount));
    }

    /**
     * Exactly one tab gets its selected background and white text; the other two get their plain
     * background and the unselected color.
     */
    private void updateTabStyles() {
        if ("all".equals(currentType)) {
            allTab.setBackgroundResource(R.drawable.house_comment_type_left_selected);
            advTab.setBackgroundResource(R.drawable.house_comment_type_middle);
            disadvTab.setBackgroundResource(R.drawable.house_comment_type_right);
            allTab.setTextColor(getResources().getColor(R.color.white));
            advTab.setTextColor(getResources().getColor(R.color.house_comment_type_color_unselect));
            disadvTab.setTextColor(getResources().getColor(R.color.house_comment_type_color_unselect));
        } else if ("adv".equals(currentType)) {
            allTab.setBackgroundResource(R.drawable.house_comment_type_left);
            advTab.setBackgroundResource(R.drawable.house_comment_type_middle_selected);
            disadvTab.setBackgroundResource(R.drawable.house_comment_type_right);
            allTab.setTextColor(getResources().getColor(R.color.house_comment_type_color_unselect));
            advTab.setTextColor(getResources().getColor(R.color.white));
            disadvTab.setTextColor(getResources().getColor(R.color.house_comment_type_color_unselect));
        } else if ("disadv".equals(currentType)) {
            allTab.setBackgroundResource(R.drawable.house_comment_type_left);
            advTab.setBackgroundResource(R.drawable.house_comment_type_middle);
            disadvTab.setBackgroundResource(R.drawable.house_comment_type_right_selected);
            allTab.setTextColor(getResources().getColor(R.color.house_comment_type_color_unselect));
            advTab.setTextColor(getResources().getColor(R.color.house_comment_type_color_unselect));
            disadvTab.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Shows the footer when the current tab still has a page to fetch (page from 1 up to its page
     * count), otherwise sends message 2.
     */
    private void updateFooterState() {
        if ("all".equals(currentType)) {
            if (allPage != 0 && allPage <= allPageCount) {
                listView.setFooterState(false, true, false);
            } else {
                commentHandler.sendEmptyMessage(2);
            }
        } else if ("adv".equals(currentType)) {
            if (advPage != 0 && advPage <= advPageCount) {
                listView.setFooterState(false, true, false);
            } else {
                commentHandler.sendEmptyMessage(2);
            }
        } else if ("disadv".equals(currentType)) {
            if (disadvPage != 0 && disadvPage <= disadvPageCount) {
                listView.setFooterState(false, true, false);
            } else {
                commentHandler.sendEmptyMessage(2);
            }
        }
    }

    private void openPostComment() {
        Intent postComment = new Intent(HouseCommentActivity.this,
                PostHouseCommentActivity.class);
        postComment.putExtra("house_id", houseId);
        startActivityForResult(postComment,
                203);
        overridePendingTransition(
                R.anim.slide_in_from_right,
                R.anim.scale_out);
    }

    private void openLogin() {
        Intent login = new Intent(HouseCommentActivity.this, LoginActivity.class);
        startActivityForResult(login, 202);
        overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    private void closeActivity() {
        this.finish();
        this.overridePendingTransition(R.anim.scale_in,
                R.anim.slide_out_to_right);
    }

    /**
     * Runs after a load-more response and moves the current tab to its next page number. Example:
     * with allPageCount 3, allPage 3 becomes 4 and sends message 6, so getRequestCount later
     * refuses; allPage 2 becomes 3 and the footer stays shown.
     */
    private void advancePage() {
        if ("all".equals(currentType)) {
            if (allPage >= allPageCount) {
                allPage++;
                commentHandler.sendEmptyMessage(6);
            } else {
                allPage++;
                listView.setFooterState(false, true, false);
            }
        } else if ("adv".equals(currentType)) {
            if (advPage >= advPageCount) {
                advPage++;
                commentHandler.sendEmptyMessage(6);
            } else {
                advPage++;
                listView.setFooterState(false, true, false);
            }
        } else if ("disadv".equals(currentType)) {
            if (disadvPage >= disadvPageCount) {
                disadvPage++;
                commentHandler.sendEmptyMessage(6);
            } else {
                disadvPage++;
                listView.setFooterState(false, true, false);
            }
        }
    }

    /**
     * load next page data
     */
    protected void loadNextPage() {
        // getRequestCount raises pendingLoad before this request; a result of 0 means no page is
        // due and nothing is sent.
        int requestCount = getRequestCount();
        if (requestCount != 0) {
            TaskManager.startTask(RequestFactory.getInstance().createHouseCommentRequest(
                    houseId, 0, requestCount, currentType), this);
        }
    }

    // ===================================================================
    // House Comments Request callback
    @Override
    public void onHttpFailed(HttpTag tag) {
        super.onHttpFailed(tag);
        // Only the three comment tags are handled here, and any other tag is left to BaseActivity;
        // onHttpError below sends the same message 5.
        if (HttpTag.HOUSE_COMMENT_ALL.equals(tag)
                || HttpTag.HOUSE_COMMENT_ADV.equals(tag)
                || HttpTag.HOUSE_COMMENT_DISADV.equals(tag)) {
            commentHandler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onHttpError(HttpTag tag, HttpCode code, String msg) {
        super.onHttpError(tag, code, msg);
        if (HttpTag.HOUSE_COMMENT_ALL.equals(tag)
                || HttpTag.HOUSE_COMMENT_ADV.equals(tag)
                || HttpTag.HOUSE_COMMENT_DISADV.equals(tag)) {
            commentHandler.sendEmptyMessage(5);
        }
    }

    @Override
    public void onHttpSuccess(HttpTag tag, Object data, Object result) {
        super.onHttpSuccess(tag, data, result);
        // Each branch sets its loaded flag on any success, even one without entries.
        if (HttpTag.HOUSE_COMMENT_ALL.equals(tag)) {
            allLoaded = true;
            HouseCommentPort comments = (HouseCommentPort) result;

            // A missing body, missing data or empty info array sends message 3 and leaves lists,
            // counts and pages unchanged.
            if (comments != null && comments.getData() != null) {
                HouseCommentData pageData = comments.getData();
                HouseComment[] comm = pageData.getInfo();
                if (comm != null && comm.length > 0) {
                    for (HouseComment i : comm) {
                        allComments.add(i);
                    }
                    // All three totals come only from this response, so the adv and disadv
                    // responses never change counts or page counts.
                    allCount = pageData.getAllnum();
                    advCount = pageData.getAdvnum();
                    disadvCount = pageData.getDisadvnum();
                    commentHandler.sendEmptyMessage(2);

                    // Ceiling division: 45 comments at 20 per page gives 2 with remainder 5, so 3
                    // pages; 40 gives exactly 2.
                    allPageCount = allCount / pageSize;
                    if (allCount % pageSize != 0) {
                        allPageCount++;
                    }
                    advPageCount = advCount / pageSize;
                    if (advCount % pageSize != 0) {
                        advPageCount++;
                    }
                    disadvPageCount = disadvCount / pageSize;
                    if (disadvCount % pageSize != 0) {
                        disadvPageCount++;
                    }

                    // advancePage works on currentType, not on the tab this response belongs to.
                    if (pendingLoad) {
                        pendingLoad = false;
                        advancePage();
                    } else {
                        // First-page path: a full page of 20 entries means more may follow, so the
                        // next page to fetch is 2; a shorter page sets 0 and hides the footer.
                        updateFooterState();
                        if (allComments.size() == pageSize) {
                            allPage = 2;
                        } else {
                            allPage = 0;
                            listView.setFooterState(false, false, false);
                        }
                    }
                } else {
                    commentHandler.sendEmptyMessage(3);
                }
            } else {
                commentHandler.sendEmptyMessage(3);
            }
        } else if (HttpTag.HOUSE_COMMENT_ADV.equals(tag)) {
            // Same flow as "all" but without counts; unlike that branch, a short first page does
            // not call setFooterState here.
            advLoaded = true;
            HouseCommentPort comments = (HouseCommentPort) result;

            if (comments != null && comments.getData() != null) {
                HouseComment[] comm = comments.getData().getInfo();
                if (comm != null && comm.length > 0) {
                    for (HouseComment i : comm) {
                        advComments.add(i);
                    }
                    commentHandler.sendEmptyMessage(2);

                    if (pendingLoad) {
                        pendingLoad = false;
                        advancePage();
                    } else {
                        updateFooterState();
                        if (advComments.size() == pageSize) {
                            advPage = 2;
                        } else {
                            advPage = 0;
                        }
                    }
                } else {
                    commentHandler.sendEmptyMessage(3);
                }
            } else {
                commentHandler.sendEmptyMessage(3);
            }
        } else if (HttpTag.HOUSE_COMMENT_DISADV.equals(tag)) {
            disadvLoaded = true;
            HouseCommentPort comments = (HouseCommentPort) result;

            if (comments != null && comments.getData() != null) {
                HouseComment[] comm = comments.getData().getInfo();
                if (comm != null && comm.length > 0) {
                    for (HouseComment i : comm) {
                        disadvComments.add(i);
                    }
                    commentHandler.sendEmptyMessage(2);

                    if (pendingLoad) {
                        pendingLoad = false;
                        advancePage();
                    } else {
                        updateFooterState();
                        if (disadvComments.size() == pageSize) {
                            disadvPage = 2;
                        } else {
                            disadvPage = 0;
                        }
                    }
                } else {
                    commentHandler.sendEmptyMessage(3);
                }
            } else {
                commentHandler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // 203 is the post-comment screen, whose result carries the three strings under
                // "post_house_comment".
                case 203:
                    String[] resultAddComm = data.getStringArrayExtra("post_house_comment");
                    addComment(resultAddComm);
                    break;
                // 202 is the login screen; any result other than cancelled goes straight on to the
                // post screen.
                case 202:
                    openPostComment();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switching tabs restyles the labels, shows the chosen list and reruns the footer check; no
     * request is sent, since every tab's first page was requested at start.
     */
    @Override
    public void onClick(View v) {
        if (backButton == v) {
            closeActivity();
        } else if (allTab == v) {
            currentType = "all";
            updateTabStyles();
            refreshList();
            updateFooterState();
        } else if (advTab == v) {
            currentType = "adv";
            updateTabStyles();
            refreshList();
            updateFooterState();
        } else if (disadvTab == v) {
            currentType = "disadv";
            updateTabStyles();
            refreshList();
            updateFooterState();
        } else if (postCommentLayout == v) {
            // A null user means not logged in; login then reopens posting through request code 202
            // in onActivityResult.
            if (LoginManager.getInstance().getUserInfo() != null) {
                openPostComment();
            } else {
                openLogin();
            }
        }
    }

    /**
     * loadIntentData comes last because it uses the list view and title set up by initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_comment);
        initViews();
        bindListeners();
        loadIntentData();
    }
}
