/*
 * Shows the hot news list held in DataCache, or an empty view with a button to the full news list
 * when there is nothing. onCreate runs its steps in order: initViews creates the adapter,
 * bindListeners registers with EventBus and sets the listeners, and loadData fills the adapter
 * from the cache. Incoming IM item events on EventBus make the handler reload the list from that
 * same cache. The back button and system back both close the screen with a slide-out animation.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.event.SingleIMItemEvent;
import com.tencent.qqhouse.im.model.ui.IMItem;
import com.tencent.qqhouse.model.pojo.HotNewsList;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.NewsListAdapter;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.DataCache;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 热点新闻
 */
public class HotNewsActivity extends BaseActivity {
    private Button backButton;
    private Button lookNewsButton;
    private PullRefreshListView listView;
    private LoadingView loadingView;
    private LinearLayout emptyContainer;

    private List<NewsData> newsList;
    private NewsListAdapter newsAdapter;

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message m) {
            // Messages: 1 hides the loading view so the list shows, 2 shows the loading view in
            // state 1 with emptyContainer as its empty view, and 3 reloads the list from
            // DataCache.
            switch (m.what) {
                case 1: {
                    // 显示列表
                    loadingView.setVisibility(View.GONE);
                    break;
                }

                case 2: {
                    // 显示空视图
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setState(1);
                    break;
                }

                case 3: {
                    // 刷新列表数据
                    HotNewsList hotNews = DataCache.getHotNewsList();
                    if (hotNews != null) {
                        // If the empty view was showing, it is hidden and the loading view is set
                        // to state 4 before the fresh data appears.
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            loadingView.setVisibility(View.GONE);
                            loadingView.setState(4);
                        }
                        // The old list is cleared, then the field points at the cache's list,
                        // which the adapter and item clicks use from then on. With no cache entry,
                        // nothing changes.
                        newsList.clear();
                        newsList = hotNews.getData();
                        newsAdapter.setData(newsList);
                        newsAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hot_news);

        initViews();
        bindListeners();
        loadData();
    }

    /**
     * 从缓存获取热点新闻数据，如果缓存中没有则显示空视图
     */
    private void loadData() {
        // Starts as an empty list so that the adapter receives a list even when the cache has no
        // entry.
        newsList = new ArrayList<NewsData>();
        HotNewsList hotNews = DataCache.getHotNewsList();
        if (hotNews != null) {
            newsList = hotNews.getData();
            if (newsList.size() > 0) {
                handler.sendEmptyMessage(1);
            } else {
                // 显示空白
                handler.sendEmptyMessage(2);
            }
        } else {
            // 显示空白
            handler.sendEmptyMessage(2);
        }
        // The adapter gets the cache's list when there is one, so newsList and the adapter share
        // the same list object.
        newsAdapter.setData(newsList);
    }

    private void bindListeners() {
        // Registration is required for onNewHotNewsArrived to receive events, and it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as the list index. This matches the rows because
                // the list view has no header (setHasHeader(false) in initViews).
                if (position >= 0) {
                    NewsData newsData = newsList.get(position);
                    if (newsData != null) {
                        openNews(newsData);
                    }
                }
            }
        });
        lookNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsList();
            }
        });
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        listView = (PullRefreshListView) findViewById(R.id.lv_hot_news);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        emptyContainer = (LinearLayout) findViewById(R.id.llt_hot_news_empty_container);
        lookNewsButton = (Button) findViewById(R.id.btn_look_news);

        loadingView.setEmptyView(emptyContainer);
        listView.setHasHeader(false);
        listView.setHasFooter(false);
        listView.setDivider(null);
        listView.initHeaderFooter();

        // The adapter is created here, before loadData calls setData on it, which is why initViews
        // runs first in onCreate.
        newsAdapter = new NewsListAdapter(this, listView);
        listView.setAdapter(newsAdapter);
    }

    private void openNewsList() {
        Intent i = new Intent(this, NewsActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    /**
     * 打开热点新闻
     */
    private void openNews(NewsData newsData) {
        CommonUtil.openNewsDetail(this, newsData);
        // The same enter and exit animation is used as in openNewsList. closeActivity plays the
        // reverse pair.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        // System back goes through closeActivity, so it plays the same exit animation as the back
        // button.
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 有新热点新闻消息到达
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewHotNewsArrived(SingleIMItemEvent event) {
        if (event != null) {
            IMItem item = event.getImItem();
            // A refresh happens when the item has no type, is a HotNews item, or the event is for
            // the current account. The refresh re-reads DataCache rather than using the event's
            // item, and it runs on the main thread.
            if (item != null && (item.getType() == null || item.getType().equals(IMItem.ItemType.HotNews) || event.isForCurrentAccount())) {
                handler.sendEmptyMessage(3);
            }
        }
    }
}
