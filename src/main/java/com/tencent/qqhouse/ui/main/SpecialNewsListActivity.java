/*
 * Shows a special-topic news page: the news item passed in the launch intent supplies the id to
 * fetch, and a pull-to-refresh list shows the fetched articles under a header with a banner
 * picture and intro text. A title-bar share button hands the item's title, summary, thumbnail and
 * link to the chosen share target. The request is sent with this activity as its callback, and the
 * response handlers flatten the sectioned result into newsList and post message codes to a
 * WeakHandler. That handler switches between the loading view and the list. The list position last
 * opened is remembered so that a comment-count broadcast can update that row.
 */
package com.tencent.qqhouse.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.ui.IMShareDialogActivity;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.listener.StringSelectListener;
import com.tencent.qqhouse.model.pojo.IdListItem;
import com.tencent.qqhouse.model.pojo.ImageInformation;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.NewsSpecialList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewsAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.ShareDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题新闻列表界面
 *
 */
public class SpecialNewsListActivity extends BaseActivity{
    /** 前一个界面传递来的新闻数据：必须传参数进来 */
    private NewsData newsData;

    /** newsId:必须传参数进来 */
    private String newsId;
    private String newsTitle;
    private String thumbnail;
    private String surl;
    private String summary;
    private ImageInformation thumbnailInfo;
    private String introName;
    private String intro;
    private final String defaultIntroTitle = "摘要";

    /** header view */
    private LinearLayout headerView;
    private CustomImageView topPicView;
    private TextView introTitleView;
    private TextView introView;

    /** 列表 */
    private PullRefreshListView listView;

    /** 适配器 */
    private NewsAdapter adapter;
    private List<NewsData> newsList = new ArrayList<NewsData>();

    /** 列表点击的下标 */
    private int selectedIndex = -1;

    private NewsSpecialList newsSpecialList;

    /** 加载提示 */
    private LoadingView loadingView;

    /** 顶部标题组件 */
    private HouseTitleBar titleBar;

    /** 分享弹出框 */
    private ShareDialog shareDialog;

    /** Loading dialog */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_list);
        // Views must exist before bindListeners wires them and before startLoading posts the
        // loading state; parseIntent must run before startLoading because the request is built
        // from newsId.
        initViews();
        parseIntent(getIntent());
        bindListeners();
        registerCommentReceiver();
        startLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerCommentReceiver in onCreate; because the receiver stays registered
        // for the activity's whole life, comment-count changes made while a detail page is on top
        // still reach it.
        unregisterReceiver(commentReceiver);
    }

    /**
     * 注册评论数变化数据变更的广播接收器
     */
    private void registerCommentReceiver() {
        IntentFilter filter = new IntentFilter("com.tencent.qqhouse.action.REFRESH_NEWS_COMMENT");
        // Only broadcasters holding the named permission are delivered to this receiver, and the
        // action string must match the one the sender uses.
        registerReceiver(commentReceiver, filter, "com.tencent.qqhouse.permission.RECEIVE_BROADCAST", null);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = (HouseTitleBar)findViewById(R.id.house_title_bar);
        titleBar.setTitleText(getResources().getString(R.string.news_special_list_title));
        titleBar.setShareVisible(true);

        listView = (PullRefreshListView)findViewById(R.id.lv_pull_refresh);
        listView.setHasHeader(true);
        listView.setHasFooter(false);
        listView.initHeaderFooter();

        // Inflated with the list as parent but not attached, so its layout params come from the
        // list; addHeaderView then places it above the adapter's rows.
        headerView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.view_special_intro, listView, false);
        topPicView = (CustomImageView)headerView.findViewById(R.id.img_top_pic);
        topPicView.setActualScaleType(ScalingUtils.ScaleType.FIT_XY);
        introTitleView = (TextView)headerView.findViewById(R.id.txt_intro_title);
        introView = (TextView)headerView.findViewById(R.id.txt_intro);
        listView.addHeaderView(headerView);

        adapter = new NewsAdapter(this, listView);
        listView.setAdapter(adapter);

        loadingView = (LoadingView)findViewById(R.id.loading_layout);

        shareDialog = new ShareDialog(this, 2);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * 解析intent中传递的参数
     * @param intent intent对象
     */
    private void parseIntent(Intent intent) {
        if (null != intent) {
            // The item must be passed under this key; without it, or without an id, the page
            // finishes and newsId stays null or empty.
            newsData = (NewsData)getIntent().getSerializableExtra("param_news_data_from_news_list");
            if (newsData == null) {
                finish();
            } else {
                newsId = newsData.getId();
                if (TextUtils.isEmpty(newsId)){
                    LogUtils.logError("SpecialNewsListActivity parseIntent # intent newsid is NULL !");
                    finish();
                } else {
                    // These four values feed the share dialog, which may rewrite the title and
                    // summary.
                    thumbnail = newsData.getThumbnail();
                    newsTitle = newsData.getTitle();
                    surl = newsData.getSurl();
                    summary = newsData.getSummary();
                }
            }
        }
    }

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // selectedIndex stays -1 until a row is tapped, so broadcasts that arrive before any
            // tap are ignored; the bounds check also covers a list that a later refresh has
            // shortened.
            if (null == newsList || selectedIndex < 0 || selectedIndex >= newsList.size()) {
                return;
            }
            NewsData newsData = newsList.get(selectedIndex);
            // When the broadcast lacks comment_sumnum the current count is kept, and the row is
            // just redrawn.
            if (null != newsData) {
                //接受广播更新评论数
                newsData.setCommentcount(intent.getIntExtra("comment_sumnum",
                        newsData.getCommentcount()));
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 给视图绑定监听器
     */
    private void bindListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        titleBar.setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });

        listView.setOnRefreshListener(new PullRefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // A pull sends the same request again; the response refills newsList, and message
                // 104 ends the refresh animation.
                requestNewsList();
            }
        });

        adapter.setListener(new NewsAdapter.NewsItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if ((position < 0) || (newsList == null) || (position >= newsList.size())) {
                    return;
                }
                NewsData newsData = newsList.get(position);
                // Recorded before the detail page opens so the comment receiver knows which row to
                // update when the count changes there.
                selectedIndex = position;
                if (null != newsData) {
                    openNewsDetail(newsData);
                }
            }
        });

        loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                requestNewsList();
            }
        });

        shareDialog.setShareListener(new StringSelectListener() {

            @Override
            public void onSelected(String type) {
                // Fills in missing share data: the thumbnail falls back to the topic banner URL
                // once a response has set thumbnailInfo, and an empty title falls back to the
                // summary.
                if (TextUtils.isEmpty(thumbnail) && thumbnailInfo != null) {
                    thumbnail = thumbnailInfo.getUrl();
                }
                if (TextUtils.isEmpty(newsTitle)) {
                    newsTitle = summary;
                }
                // The summary is cleared on the first share and stays empty for every target after
                // that; e.g. an empty title with summary "Weekly picks" gives newsTitle "Weekly
                // picks" and summary "" for this share and all later ones.
                summary = "";
                if ("QQZONE".equals(type)) {
                    startShareEntry("QQZONE", newsTitle, summary, thumbnail, surl);
                } else if ("WEIXIN".equals(type)) {
                    // WeChat gets an empty title and receives the news title as its summary text.
                    startShareEntry("WEIXIN", "", newsTitle, thumbnail, surl);
                } else if ("FRIENDS".equals(type)) {
                    startShareEntry("FRIENDS", newsTitle, summary, thumbnail, surl);
                } else if ("QQ".equals(type)) {
                    startShareEntry("QQ", newsTitle, summary, thumbnail, surl);
                } else if ("SHARE_TO_IM".equals(type)) {
                    // Here newsData is the activity field from the launch intent, not a list row,
                    // so the whole topic is shared.
                    IMShareDialogActivity.startWithNews(SpecialNewsListActivity.this, newsData);
                }
            }
        });
    }

    /**
     * 启动界面
     */
    private void startLoading() {
        // Posts the loading state first; the response callbacks later post 101 to 104 to replace
        // it.
        handler.sendEmptyMessage(100);
        requestNewsList();
    }

    /**
     * 请求新闻列表数据
     */
    private void requestNewsList() {
        HttpRequest request = HouseRequestBuilder.buildSpecialNewsListRequest(newsId);
        // This activity is passed as the callback, so results come back through onHttpRecvOK,
        // onHttpRecvError or onHttpRecvCancelled, each filtered by the GET_SPECIAL_NEWS_LIST tag.
        RequestSender.send(request, this);
    }

    protected void updateHeaderImage() {
        // The banner is hidden when the response had no thumbnails or an empty URL;
        // banner_zhuanti_load is shown as the placeholder until the image loads.
        if (thumbnailInfo != null && !TextUtils.isEmpty(thumbnailInfo.getUrl())) {
            topPicView.setVisibility(View.VISIBLE);
            topPicView.setImageUrl(thumbnailInfo.getUrl(), R.drawable.banner_zhuanti_load);
            topPicView.setPlaceHolderScaleType(ScalingUtils.ScaleType.FIT_XY);
        } else {
            topPicView.setVisibility(View.GONE);
        }
    }

    private void showIntro(String title, String content) {
        if (!TextUtils.isEmpty(content)) {
            content = StringUtils.cleanText(content);
            if (TextUtils.isEmpty(title)) {
                title = defaultIntroTitle;
            }
            introTitleView.setText(title);
            String indent = "";
            // Adds title.length() + 1 full-width spaces before the body text; with the default
            // title 摘要 (length 2) that gives 3 spaces, so the first body line is indented one
            // full-width character more than the title is long.
            for (int i=0; i<=title.length(); i++) {
                indent += "　";
            }
            introView.setText(indent + content);
            headerView.setVisibility(View.VISIBLE);
        } else {
            // An empty intro hides the header's content by giving it a top padding of minus the
            // screen height instead of changing its visibility.
            headerView.setPadding(headerView.getPaddingLeft(),
                    -DeviceInfoUtils.getScreenHeight(),
                    headerView.getPaddingRight(),
                    headerView.getPaddingBottom());
        }
    }

    /**
     * 点击返回按钮退出界面
     */
    private void closePage() {
        finish();
        // Must come right after finish() to replace the default exit animation.
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    /**
     * Every view change made in response to the request is posted here as a message code, so the
     * network callbacks never touch views directly.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 100: // 加载中
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(3);
                listView.setVisibility(View.GONE);
                break;
            case 101: // 无数据
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(1);
                listView.setVisibility(View.GONE);
                break;
            case 102: // 无网络连接
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(2);
                loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
                listView.setVisibility(View.GONE);
                break;
            case 103: // 请求超时
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setState(2);
                loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
                listView.setVisibility(View.GONE);
                break;
            case 104: // 数据返回成功
                loadingView.setState(4);
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.onRefreshComplete(true);
                // Hands the same newsList instance to the adapter; flattenNewsList refills that
                // list in place, so the adapter must be notified after each refill.
                adapter.setData(newsList);
                adapter.notifyDataSetChanged();
                updateHeaderImage();
                // The header image and intro use the fields that flattenNewsList set from the same
                // response.
                showIntro(introName, intro);
                break;
            case 1001: // 显示等待框
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.showMessage(getString(R.string.dialog_wait_msg));
                }
                break;
            case 1002: // 关闭等待框
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
                break;
            case 105: // 分享成功
                // Dismissing through message 1002 keeps dialog handling in one case; the dismissal
                // runs after this toast is shown.
                handler.sendEmptyMessage(1002);
                TipsToast.getInstance().showSuccess(getString(R.string.errcode_success));
                break;
            case 106: // 分享失败
                handler.sendEmptyMessage(1002);
                TipsToast.getInstance().showError(getString(R.string.errcode_failed));
                break;
            default:
                break;
            }
            return true;
        }
    });

    private void startShareEntry(String type, String title, String text, String thumb, String url) {
        // Every share except the in-app one goes through WXEntryActivity, which receives the
        // target in share_type along with the text, the image URL and the link.
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("share_type", type);
        intent.putExtra("share_title", title);
        intent.putExtra("share_summary", text);
        intent.putExtra("share_img_url", thumb);
        intent.putExtra("share_url", url);
        this.startActivity(intent);
    }

    /**
     * The caller must have checked that getData() and its idlist are non-null. Null items and null
     * news lists are skipped, and each article is tagged with its section name; e.g. sections A
     * [n1, n2], null, B [n3] give newsList [n1, n2, n3] with section names A, A, B.
     */
    private void flattenNewsList() {
        introName = newsSpecialList.getData().getIntro_name();
        intro = newsSpecialList.getData().getIntro();
        thumbnailInfo = newsSpecialList.getData().getThumbnails();
        //需要展平数据
        List<IdListItem> itemList = newsSpecialList.getData().getIdlist();
        // Cleared in place so that the adapter's reference, handed over in message 104, stays
        // valid across refreshes.
        newsList.clear();
        for (int i=0; i<itemList.size(); i++) {
            IdListItem item = itemList.get(i);
            if (item == null || item.getNewslist() == null) {
                continue;
            }
            String section = item.getSection();
            for (int j=0; j<item.getNewslist().size(); j++) {
                NewsData news = item.getNewslist().get(j);
                news.setSection_name(section);
                newsList.add(news);
            }
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_SPECIAL_NEWS_LIST.equals(tag)) {
            newsSpecialList = (NewsSpecialList)result;
            // A missing or empty idlist shows the no-data state and leaves newsList unchanged.
            if (newsSpecialList != null && newsSpecialList.getData() != null &&
                    newsSpecialList.getData().getIdlist() != null && newsSpecialList.getData().getIdlist().size()>0) {
                flattenNewsList();
                handler.sendEmptyMessage(104);
            } else {
                handler.sendEmptyMessage(101);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
        super.onHttpRecvError(request, errorCode, msg);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_SPECIAL_NEWS_LIST.equals(tag)) {
            // Only a lost connection gets its own state; any other error code is shown as a
            // timeout.
            if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
                handler.sendEmptyMessage(102);
            } else {
                handler.sendEmptyMessage(103);
            }
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_SPECIAL_NEWS_LIST.equals(tag)) {
            // A cancelled request also shows the timeout state.
            handler.sendEmptyMessage(103);
        }
    }

    private void openNewsDetail(NewsData newsData) {
        CommonUtil.openNewsDetail(this, newsData);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }
}
