/*
 * Builds the home screen: a looping banner, a row of shortcut buttons and a pull-to-refresh news
 * list, all for the currently chosen city. On start it shows data cached for that city and then
 * refreshes in the background. It fires three HTTP requests (banner, group list, first news page)
 * whose results come back through the ResultListener callbacks. The callbacks post numbered
 * messages to a single WeakHandler, which drives the loading view, list redraws, banner autoplay,
 * the city-switch prompt and the one-time guide. The flags homePageLoaded, newsLoaded, loadingMore
 * and locationResolved carry state between those callbacks and the handler.
 */
package com.tencent.qqhouse.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.account.AccountManager;
import com.tencent.qqhouse.api.ApiManager;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.BossSDKManager.IsAuto;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Group;
import com.tencent.qqhouse.model.pojo.GroupList;
import com.tencent.qqhouse.model.pojo.HomePage;
import com.tencent.qqhouse.model.pojo.HomePageData;
import com.tencent.qqhouse.model.pojo.News;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.preference.PreferenceStore;
import com.tencent.qqhouse.task.TaskManager;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HomeBannerAdapter;
import com.tencent.qqhouse.ui.adapter.NewsListAdapter;
import com.tencent.qqhouse.ui.view.ConfirmDialog;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.CacheUtils;
import com.tencent.qqhouse.utils.LocationHelper;
import com.tencent.qqhouse.utils.ResultListener;
import com.tencent.qqhouse.utils.SystemUtils;
import com.tencent.qqhouse.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class HomeActivity extends BaseActivity implements View.OnClickListener, ResultListener {
	/**
	 * Static, so it outlives a recreated activity. It starts at class-load time, is rewritten in
	 * every onPause and is compared in onResume against the 50-second refresh threshold.
	 */
	private static long lastPauseTime = System.currentTimeMillis();	
	/**
	 * 资讯数据
	 */
	List<NewsData> newsList;

	/**
	 * 更多资讯列表
	 */
	List<NewsData> moreNewsList;

	/**
	 * 头部视图
	 */
	View headerView;

	/**
	 * 资讯列表
	 */
	PullRefreshListView listView;

	/**
	 * 资讯列表数据适配器
	 */
	NewsListAdapter newsAdapter;
    
	/**
	 * Banner页面列表
	 */
	List<View> pageViews;

	/**
	 * Banner页面列表数据适配器
	 */
	private HomeBannerAdapter pagerAdapter;

	/**
	 * Banner数据
	 */
	List<HomePageData> bannerData;

	/**
	 * 选中的Banner序号
	 */
	int selectedIndex = -1;


	/**
	 * 每页资讯数量
	 */
	int pageSize = 20;

	/**
	 * 默认状态
	 */
	private final int defaultStatus = 0;

	boolean initialized;

	/**
	 * 首页Banner数据
	 */
	HomePage homePage;

	/**
	 * 当前城市
	 */
	private City currentCity;

	/**
	 * 更多按钮状态
	 */
	private boolean moreExpanded = false;

	/**
	 * titleTextView
	 */
	private TextView titleText;

	/**
	 * 二维码按钮
	 */
	private Button scanButton;


	/**
	 * 图片轮播控件
	 */
	 ViewPager bannerPager;

	/**
	 * 图片轮播区域布局
	 */
	 RelativeLayout bannerLayout;


	/**
	 * 圆点容器布局
	 */
	 LinearLayout dotArea;

	/**
	 * 头部加载框
	 */
	 LoadingView bannerLoadingView;

	/**
	 * 界面加载框
	 */
	 LoadingView loadingView;

	/**
	 * 新房布局
	 */
	private RelativeLayout newHouseButton;

	/**
	 * 优惠布局
	 */
	private RelativeLayout discountButton;

	/**
	 * 房贷计算布局
	 */
	private RelativeLayout calculatorButton;

	/**
	 * 开盘布局
	 */
	private RelativeLayout newOpenButton;

	/**
	 * Q币布局
	 */
	private RelativeLayout getQbButton;

	/**
	 * 资讯布局
	 */
	private RelativeLayout houseNewsButton;

	/**
	 * 购房团布局
	 */
	private RelativeLayout groupButton;

	/**
	 * 更多图标布局
	 */
	private RelativeLayout moreIconButton;

	/**
	 * 房贷提醒布局
	 */
	private RelativeLayout moneyAlarmButton;

	/**
	 * 二手房布局
	 */
	private RelativeLayout secondHouseButton;

	/**
	 * 出租房布局
	 */
	private RelativeLayout rentHouseButton;

	/**
	 * 更多图标
	 */
	ImageView moreIcon;

	/**
	 * 标题栏区域布局
	 */
	private RelativeLayout titleBarArea;

	int scrollOffset;

	/**
	 * 快速搜索布局
	 */
	private RelativeLayout searchLayout;

	/**
	 * 分割线
	 */
	private ImageView dividerImage;

	/**
	 * 红点提示
	 */
	private ImageView moreTipImage;

	/**
	 * 其他图标容器
	 */
	private LinearLayout moreIconLayout;

	/**
	 * 首页Banner已加载
	 */
	boolean homePageLoaded = false;

	/**
	 * 资讯已加载
	 */
	boolean newsLoaded = false;

	int lastRequestCode;

	int retryCount;

	int lastErrorCode;

	/**
	 * 加载更多中
	 */
	boolean loadingMore = false;

	/**
	 * 蒙版提示是否已读
	 */
	private boolean maskTipRead;

	/**
	 * 应用是否一直处于前台，为false时回到首页需判断是否刷新
	 */
	private static boolean shouldRefresh = true;

	/**
	 * 定位流程已结束
	 */
	boolean locationResolved;

	/**
	 * 资讯评论刷新广播接收器
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the comment-refresh action is acted on; the filter registered in bindListeners
			// admits just that action, so this is a second check.
			if ("com.tencent.qqhouse.action.REFRESH_NEWS_COMMENT".equals(intent.getAction())) {
				String newsId = intent.getStringExtra("news_id");
				String commentCount = intent.getStringExtra("news_comm_count");
				// The news id and new count are passed as the received strings, and the list is
				// then redrawn so a visible row can show the new count.
				newsAdapter.updateCommentCount(newsId, commentCount);
				newsAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 显示用户指导图
	 * 
	 * @param lx 指导图位置X
	 * @param ly 指导图位置Y
	 * @param h 指导图宽度
	 * @param w 指导图高度
	 */
	private void showGuide(int lx, int ly, int h, int w) {
		// The guide opens only while this preference is unset; onActivityResult sets it when the
		// guide returns RESULT_OK under request code 0.
		if (!PreferenceStore.getBoolean("is_mask_tip_read")) {
			Intent intent = new Intent(this, GuildImageActivity.class);
			intent.putExtra("guide_loc_x", lx);
			intent.putExtra("guide_loc_y", ly);
			intent.putExtra("guide_img_width", h);
			intent.putExtra("guide_img_height", w);
			intent.putExtra("guide_img_src", R.drawable.tips_text_qb);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 根据资讯种类打开对应的资讯详情
	 * 
	 * @param news 资讯
	 */
	private void openNews(NewsData news) {
		Intent intent = null;
		// Type codes pick the target screen: "0" and any unknown type open the article detail, "1"
		// the gallery, and "100" the special list. For example, type "5" falls through to
		// NewsDetailActivity.
		if ("0".equals(news.getType())) {
			intent = new Intent(this, NewsDetailActivity.class);
		} else if ("1".equals(news.getType())) {
			intent = new Intent(this, NewsGalleryActivity.class);
		} else if ("100".equals(news.getType())) {
			intent = new Intent(this, SpecialNewsListActivity.class);
		} else {
			intent = new Intent(this, NewsDetailActivity.class);
		}
		// Every target receives the same extras: id, comment count and id, thumbnail, summary,
		// title and surl.
		intent.putExtra("news_id", news.getId());
		intent.putExtra("news_comm_count", news.getCommentcount());
		intent.putExtra("news_comm_id", news.getCommentid());
		intent.putExtra("news_thumbnail", news.getThumbnail());
		intent.putExtra("news_summary", news.getSummary());
		intent.putExtra("news_title", news.getTitle());
		intent.putExtra("news_surl", news.getSurl());
		startActivity(intent);
		// The transition is set on the hosting parent activity rather than on this one, as in the
		// other launch methods here.
		getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
	}

	/**
	 * 发送城市切换提示消息
	 * 
	 * @param address 定位地址
	 */
	private void postMessage(String address) {
		// While the application already holds a city tip, no switch prompt is queued.
		if (QQHouseApplication.getInstance().cityTip != null) {
			return;
		}
		Message msg = new Message();
		// Message 106 shows the dialog only when the address is non-empty and a current city
		// exists.
		msg.what = 106;
		msg.obj = address;
		handler.sendMessage(msg);
	}

	/**
	 * 请求界面加载的全部网络请求(首页Banner，购房团，资讯列表)
	 * 
	 * @param loadCached 为true时不显示加载框
	 */
	private void requestData(boolean loadCached) {
		if (currentCity != null) {
			// When loadCached is true, cached content is already on screen, so message 100 (full
			// loading view) is skipped and the requests refresh quietly.
			if (!loadCached) {
				handler.sendEmptyMessage(100);
			}
			// All three requests run concurrently and report back to this activity. The loading
			// view settles on message 103 only once both homePageLoaded and newsLoaded are set.
			// The group list result is only merged into the cache.
			TaskManager.startHttpTask(ApiManager.getInstance().getHomePageRequest(currentCity.getCityid()), this);
			TaskManager.startHttpTask(ApiManager.getInstance().getGroupListRequest(currentCity.getCityid()), this);
			// First page: "0" with an empty last-id cursor and pageSize items. loadMoreNews
			// instead sends "1" with the id of the last shown item.
			TaskManager.startHttpTask(ApiManager.getInstance().getNewsListRequest("0", pageSize, "", currentCity.getCityid(), 0), this);
		}
	}

	/**
	 * 显示城市切换对话框
	 * 
	 * @param name 城市名
	 */
	final void showCityDialog(String name) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		// The city name fills both format arguments of the message string.
		dialog.setMessage(getString(R.string.msg_location_city, name, name));
		dialog.setPositiveButton(getString(R.string.dialog_btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Accepting opens the city picker; its RESULT_OK under request code 1 later marks
				// the location flow as ended.
				selectCity();
			}
		});
		dialog.setNegativeButton(getString(R.string.btn_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Declining ends the location flow, letting message 110 attach the guide listener.
				locationResolved = true;
				handler.sendEmptyMessage(110);
			}
		});
		// The dialog is not shown for an activity that is already finishing.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.txt_title_bar);
		titleBarArea = (RelativeLayout) findViewById(R.id.title_bar_area);
		searchLayout = (RelativeLayout) findViewById(R.id.quick_search);
		scanButton = (Button) findViewById(R.id.btn_sao_1_sao);

		// The header is inflated without a parent and added to the list as a non-selectable
		// header, so the banner and shortcut buttons scroll with the news.
		headerView = View.inflate(this, R.layout.layout_home_head, null);
		bannerPager = (ViewPager) headerView.findViewById(R.id.viewpager);
		bannerLayout = (RelativeLayout) headerView.findViewById(R.id.layout_viewpager);
		double screenWidth = SystemUtils.getScreenWidth();
		// The banner height is tied to screen width: 1080 px wide gives 1080 / 2.9 = 372 px.
		bannerLayout.getLayoutParams().height = (int) (screenWidth / 2.9);
		dotArea = (LinearLayout) headerView.findViewById(R.id.layout_dot_area);
		newHouseButton = (RelativeLayout) headerView.findViewById(R.id.btn_new_house);
		discountButton = (RelativeLayout) headerView.findViewById(R.id.btn_discount);
		calculatorButton = (RelativeLayout) headerView.findViewById(R.id.btn_caculator);
		newOpenButton = (RelativeLayout) headerView.findViewById(R.id.btn_new_open);
		getQbButton = (RelativeLayout) headerView.findViewById(R.id.btn_get_qb);
		moneyAlarmButton = (RelativeLayout) headerView.findViewById(R.id.btn_money_alarm);
		houseNewsButton = (RelativeLayout) headerView.findViewById(R.id.btn_house_news);
		groupButton = (RelativeLayout) headerView.findViewById(R.id.btn_group);
		moreIconButton = (RelativeLayout) headerView.findViewById(R.id.btn_more_icon);
		secondHouseButton = (RelativeLayout) headerView.findViewById(R.id.btn_second_house);
		rentHouseButton = (RelativeLayout) headerView.findViewById(R.id.btn_rent_house);
		moreIcon = (ImageView) headerView.findViewById(R.id.img_more_icon);
		moreTipImage = (ImageView) headerView.findViewById(R.id.img_more_tip);
		dividerImage = (ImageView) headerView.findViewById(R.id.img_divider);
		moreIconLayout = (LinearLayout) headerView.findViewById(R.id.llt_more_icon);
		bannerLoadingView = (LoadingView) headerView.findViewById(R.id.loading_layout);
		double screenHeight = SystemUtils.getScreenHeight();
		// The banner loading view is the screen height minus 142 dp and 280 px. For example, 1920
		// px tall at 3x density gives 1920 - 426 - 280 = 1214 px.
		bannerLoadingView.getLayoutParams().height = (int) (screenHeight - SystemUtils.dip2px(142) - 280);
		loadingView = (LoadingView) findViewById(R.id.loading_layout);
		listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
		listView.setPullRefreshEnabled(true);
		listView.setLoadMoreEnabled(true);
		listView.resetFooter();
		listView.setAutoLoadMoreEnabled(true);
		// The header is added before setAdapter, which older platform versions require for list
		// headers.
		listView.addHeaderView(headerView, null, false);
		newsAdapter = new NewsListAdapter(this, listView);
		listView.setAdapter(newsAdapter);
		
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		IntentFilter filter = new IntentFilter("com.tencent.qqhouse.action.REFRESH_NEWS_COMMENT");
		// The receiver is registered with a broadcast permission, so only senders holding it reach
		// it; onDestroy unregisters it.
		registerReceiver(refreshReceiver, filter, "com.tencent.qqhouse.permission.RECEIVE_BROADCAST", null);
		searchLayout.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		newHouseButton.setOnClickListener(this);
		discountButton.setOnClickListener(this);
		groupButton.setOnClickListener(this);
		newOpenButton.setOnClickListener(this);
		getQbButton.setOnClickListener(this);
		moneyAlarmButton.setOnClickListener(this);
		houseNewsButton.setOnClickListener(this);
		calculatorButton.setOnClickListener(this);
		secondHouseButton.setOnClickListener(this);
		rentHouseButton.setOnClickListener(this);
		moreIconButton.setOnClickListener(this);
		titleBarArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// City switching is blocked while a load-more request is pending; selectCity
				// checks the same flag again.
				if (!loadingMore) {
					selectCity();
				}
			}
		});
		listView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reruns all three requests without showing the full-screen
				// loader.
				requestData(true);
			}
		});

		listView.setOnLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					loadMoreNews();
				}
		});

		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Ignores page events fired before any banner data exists.
				if (pagerAdapter == null || bannerData.isEmpty()) {
					return;
				}
				// pageViews holds n+2 pages: one padding page before and one after the n real
				// ones. For n=3 the positions are 0..4; landing on 0 jumps silently to 3, and
				// landing on 4 jumps to 1, so the banner loops endlessly.
				if (position == 0) {
					// 首尾各有一个占位页，滚动到占位页时跳到对应的真实页
					bannerPager.setCurrentItem(pageViews.size() - 2, false);
				} else if (position == pageViews.size() - 1) {
					bannerPager.setCurrentItem(1, false);
				}
				// The previously lit dot is turned gray first, so only one dot is ever white.
				if (selectedIndex != -1) {
					dotArea.getChildAt(selectedIndex).setBackgroundResource(R.drawable.img_dot_gray);
				}
				// The dot index is position minus 1, wrapped at both ends. Position 0 gives -1,
				// which becomes n-1; position n+1 gives n, which becomes 0. For example, with n=3,
				// position 4 lights dot 0.
				selectedIndex = position - 1;
				if (selectedIndex == -1) {
					selectedIndex = bannerData.size() - 1;
				} else if (selectedIndex == bannerData.size()) {
					selectedIndex = 0;
				}
				dotArea.getChildAt(selectedIndex).setBackgroundResource(R.drawable.img_dot_white);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Autoplay restarts 5 s after a scroll settles. Removing first keeps at most one
				// tick pending.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					handler.removeMessages(109);
					handler.sendEmptyMessageDelayed(109, 5000);
				}
			}
		});

		bannerPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 返回false以便父控件接收到滑动事件
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A finger down stops autoplay; the idle state above restarts it after the
					// drag ends.
					handler.removeMessages(109);
				}
				return false;
			}
		});
		bannerLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry shows the loader again (loadCached false) and repeats all three requests.
				requestData(false);
			}
		});
		newsAdapter.setOnNewsClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row's tag holds its adapter position, which is mapped back to the item;
				// null items are ignored.
				int position = (Integer) v.getTag();
				NewsData news = (NewsData) newsAdapter.getItem(position);
				if (news != null) {
					openNews(news);
				}
			}
		});
	}

	/**
	 * 新房
	 */
	private void openNewHouse() {
		Intent intent = new Intent(this, NewHouseActivity.class);
		// These extras open the new-house list in its search-result, new-house title mode.
		intent.putExtra("is_search_result", true);
		intent.putExtra("is_new_house", true);
		intent.putExtra("title_mode", "new_house");
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
	}

	/**
	 * 资讯列表
	 */
	private void openNewsList() {
		startActivity(new Intent(this, NewsActivity.class));
		getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
	}

	/**
	 * 加载城市数据
	 */
	private void loadCityData() {
		// The guide-read flag is read once here; addLayoutListener relies on this snapshot, not a
		// fresh read.
		maskTipRead = PreferenceStore.getBoolean("is_mask_tip_read");
		newsList = new ArrayList<NewsData>();
		moreNewsList = new ArrayList<NewsData>();
		pageViews = new ArrayList<View>();
		bannerData = new ArrayList<HomePageData>();
		// The lists are created here, before the adapter and refreshHomeData, which clear and
		// refill them in place; setupBanner later replaces the adapter.
		pagerAdapter = new HomeBannerAdapter(this, pageViews, bannerData);
		bannerPager.setAdapter(pagerAdapter);
		currentCity = CacheUtils.getCurrentCity();
		if (currentCity != null) {
			titleText.setText(currentCity.getCityname());
			// Records a system-triggered home view event tagged with the city id.
			Properties properties = BossSDKManager.buildReportProperties(IsAuto.SYSTEM);
			properties.setProperty("cityid", currentCity.getCityid());
			BossSDKManager.trackCustomEvent(this, "home_clicknum", properties);
			// Cached data is shown first; refreshHomeData then queues message 105 to fetch fresh
			// data.
			refreshHomeData();
			// 已有定位结果时直接比较城市，否则开始定位
			if (!TextUtils.isEmpty(LocationHelper.getInstance().getLocationCityName())) {
				// If the located city differs from the current one, the switch prompt is queued.
				// If they match, or no located city object exists, the location flow ends at once.
				if (LocationHelper.getInstance().getLocationCity() != null && !currentCity.getCityid().equals(LocationHelper.getInstance().getLocationCity().getCityid())) {
					postMessage(LocationHelper.getInstance().getLocationCityName());
				} else {
					locationResolved = true;
					handler.sendEmptyMessage(110);
				}
			} else {
				// The outcome arrives in onLocationResult.
				LocationHelper.getInstance().setLocationListener(this);
				LocationHelper.getInstance().startLocation();
			}
		} else {
			// With no cached city the picker opens; on return, onResume calls refreshCity, which
			// loads the chosen city.
			selectCity();
		}
	}

	/**
	 * 添加布局变化监听器,界面加载完成后显示引导
	 */
	final void addLayoutListener() {
		// The listener is attached only while the guide is unread. It removes itself on the first
		// layout pass, so each attachment opens the guide at most once.
		if (!maskTipRead) {
			if (moreIcon.getViewTreeObserver() != null) {
				moreIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// removeOnGlobalLayoutListener exists from API 16; older versions only
						// have the deprecated name.
						if (Build.VERSION.SDK_INT >= 16) {
							moreIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							moreIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						int[] loc = new int[2];
						// The more icon's on-screen position and size are passed so the guide can
						// be drawn over it.
						moreIcon.getLocationOnScreen(loc);
						showGuide(loc[0], loc[1], moreIcon.getWidth(), moreIcon.getHeight());
					}
				});
			}
		}
	}

	/**
	 * 加载更多资讯
	 */
	final void loadMoreNews() {
		if (currentCity != null) {
			String cityid = currentCity.getCityid();
			// The cursor stays empty when the adapter has no data or its last item is null.
			String lastNewsId = "";
			List<NewsData> list = newsAdapter.getData();
			if (list != null) {
				int size = list.size();
				if (size >= 1) {
					NewsData lastNews = list.get(size - 1);
					if (lastNews != null) {
						lastNewsId = lastNews.getId();
					}
				}
			}
			// Set before the request starts and cleared by the more-news callbacks; while set,
			// city switching is refused.
			loadingMore = true;
			TaskManager.startHttpTask(ApiManager.getInstance().getNewsListRequest("1", pageSize, lastNewsId, cityid, 0), this);
		}
	}

	/**
	 * 根据Banner数据显示或隐藏轮播区域，并刷新资讯列表
	 */
	final void refreshNewsList() {
		// The banner area is hidden when no pages were built, for example when a city has no
		// banner data, and shown again once pages exist.
		if (pageViews.isEmpty()) {
			if (bannerLayout.getVisibility() != View.GONE) {
				bannerLayout.setVisibility(View.GONE);
			}
		} else {
			if (bannerLayout.getVisibility() != View.VISIBLE) {
				bannerLayout.setVisibility(View.VISIBLE);
			}
		}
		// The list is handed newsList and scrolled back to the top.
		newsAdapter.setData(newsList);
		newsAdapter.notifyDataSetChanged();
		listView.setSelection(0);
	}
	
	/**
	 * 从缓存加载首页Banner和资讯
	 */
	private void refreshHomeData() {
		// Stops autoplay and empties pages, banner data, dots and news before reloading from the
		// per-city cache. Requires currentCity non-null and the lists created in loadCityData.
		handler.removeMessages(109); 
		pageViews.clear();
		bannerData.clear();
		dotArea.removeAllViews();
		newsList.clear();
		homePage = CacheUtils.getHomePage(currentCity.getCityid());
		News news = CacheUtils.getNews(currentCity.getCityid());
		// When nothing usable is cached (both null, or both present with null data), 105 is sent
		// with false so the loader shows during the fetch. Every other case shows the cache and
		// refreshes in the background.
		if ((homePage == null && news == null) || (homePage != null && homePage.getData() == null && news != null && news.getData() == null)) {
			Message message = new Message();
			message.what = 105;
			message.obj = false;
			handler.sendMessage(message);
		} else {
			setupBanner();
			if (news != null) {
				if (news.getData() != null) {
					NewsData[] array = news.getData();
					// newsLoaded is set as soon as cached news data exists, even if the array is
					// empty.
					newsLoaded = true;
					if (array.length > 0) {
						for (int i = 0; i < array.length; i++) {
							NewsData n = array[i];
							newsList.add(n);
						}
						// Message 104 is queued here only when cached items exist; setupBanner has
						// already queued one.
						handler.sendEmptyMessage(104);
					}
				}
			}
			Message message = new Message();
			message.what = 105;
			message.obj = true;
			handler.sendMessage(message);
		}
	}

	/**
	 * 切换城市时判断城市是否相同，不相同重新加载数据
	 */
	final void refreshCity() {
		// Runs on every resume but reloads only when the cached city id differs from the current
		// one, for example after a new city is chosen in the picker.
		City selectedCity = CacheUtils.getCurrentCity();
		if (selectedCity != null && selectedCity.getCityid() != null) {
			if (currentCity == null || !selectedCity.getCityid().equals(currentCity.getCityid())) {
				currentCity = selectedCity;
				titleText.setText(currentCity.getCityname());
				// Collapses the extra-icons panel to match the reset moreExpanded.
				dividerImage.setVisibility(View.VISIBLE);
				moreIconLayout.setVisibility(View.GONE);
				moreTipImage.setVisibility(View.INVISIBLE);
				moreExpanded = false;
				refreshHomeData();
				// 开启推送服务(只设置一次，避免多次开启服务)
				try {
					// The static flag on ApiManager keeps push registration to once per process.
					// Any exception is printed and ignored, so the city change still completes.
					if (!ApiManager.pushRegistered) {
						Context context = getApplicationContext(); 
						XGPushManager.registerPush(context);
						context.startService(new Intent(context, XGPushService.class));
						ApiManager.pushRegistered = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Asks the main activity, if an instance exists, to reload its own city data.
				if (MainActivity.getInstance() != null) {
					MainActivity.getInstance().loadCityData();
				}
			}
		}
	}

	/**
	 * 打开城市选择页面
	 */
	final void selectCity() {
		// Request code 1 is handled in onActivityResult; the slide-in transition is skipped when
		// there is no parent activity.
		if (!loadingMore) { // 加载更多时不让点
			startActivityForResult(new Intent(this, CitySwitchActivity.class), 1);
			if (getParent() != null) {
				getParent().overridePendingTransition(R.anim.push_in_from_bottom, 0);
			}
		}
	}

	/**
	 * 设置Banner数据，并启动自动轮播
	 */
	protected void setupBanner() {
		// With no banner data nothing is built, but the autoplay timer and list refresh below
		// still run.
		if (homePage != null && homePage.getData() != null && homePage.getData().length > 0) {
			homePageLoaded = true;
			selectedIndex = 0;
			HomePageData[] array = homePage.getData();
			// The loop runs n+2 times. Dots and banner data are added for the first n indexes, and
			// a page view for every index, which yields the two padding pages used by
			// onPageSelected.
			for (int i = 0; i <= array.length + 1; i++) {
				if (i < array.length) {
					ImageView dotView = new ImageView(this);
					dotView.setLayoutParams(new ViewGroup.LayoutParams(SystemUtils.dip2px(10), SystemUtils.dip2px(10)));
					if (i == 0) {
						dotView.setBackgroundResource(R.drawable.img_dot_white);
					} else {
						dotView.setBackgroundResource(R.drawable.img_dot_gray);
					}
					dotArea.addView(dotView, i);
					bannerData.add(array[i]);
				}
				View layout = View.inflate(this, R.layout.layout_home_pager, null);

				pageViews.add(layout);
			}
			// A new adapter is built over the filled lists, and item 1, the first real page, is
			// selected without animation.
			pagerAdapter = new HomeBannerAdapter(this, pageViews, bannerData);
			bannerPager.setAdapter(pagerAdapter);
			bannerPager.setCurrentItem(1, false);
		}
		handler.removeMessages(109); 
		// Schedules the first autoplay tick 5 s out, replacing any tick already pending.
		handler.sendEmptyMessageDelayed(109, 5000L);
		handler.sendEmptyMessage(104);
	}

	@Override
	public void onRequestStart(HttpTag httpTag) {
		// newsLoaded is set when the request starts, and 103 then settles the loader only if the
		// banner flag is also set.
		if (HttpTag.GET_NEWS_LIST.equals(httpTag)) {
			newsLoaded = true;
			handler.sendEmptyMessage(103);
		} else if (HttpTag.GET_NEWS_MORE.equals(httpTag)) {
			// For the more-news tag, the start callback completes the footer and clears
			// loadingMore.
			listView.onLoadComplete(true, true, true);
			loadingMore = false;
		} else if (HttpTag.GET_HOMEPAGE.equals(httpTag)) {
			homePageLoaded = true;
			// When the banner request starts: if news is already listed the list is redrawn (104);
			// otherwise 103 checks whether loading has finished.
			if (newsAdapter.getCount() > 0) {
				handler.sendEmptyMessage(104);
			} else {
				handler.sendEmptyMessage(103);
			}
		}
	}

	@Override
	public void onRequestError(HttpTag httpTag, HttpCode httpCode, String errorMessage) {
		if (HttpTag.GET_NEWS_LIST.equals(httpTag)) { // 资讯加载失败
			newsLoaded = true;
			// No connection shows the error view (102); other failures go through 103, which shows
			// an error only if the list is empty.
			if (HttpCode.ERROR_NO_CONNECT.equals(httpCode)) {
				handler.sendEmptyMessage(102);
			} else {
				handler.sendEmptyMessage(103);
			}
		} else if (HttpTag.GET_NEWS_MORE.equals(httpTag)) { // 加载更多资讯失败
			listView.onLoadComplete(true, true, true);
			loadingMore = false;
		} else if (HttpTag.GET_HOMEPAGE.equals(httpTag)) { // 首页Banner加载失败

			homePageLoaded = true;
			if (HttpCode.ERROR_NO_CONNECT.equals(httpCode)) {
				handler.sendEmptyMessage(102);
			} else {
				handler.sendEmptyMessage(103);
			}
		}
		// The same toast appears for a failure of any tag, group list included.
		TipsToast.getInstance().showTips("无法连接到网络");
	}

	@Override
	public void onRequestSuccess(HttpTag httpTag, Object extraData, Object result) {
		if (HttpTag.GET_NEWS_LIST.equals(httpTag)) {
			News news = (News) result;
			if (news != null && news.getData() != null && news.getData().length > 0) {
				NewsData[] array = news.getData();
				// A fresh first page replaces the list and is cached per city. Because 104 is
				// queued before 103, the adapter is refilled before 103 reads its count.
				newsList.clear();
				for (int i = 0; i < array.length; i++) {
					NewsData n = array[i];
					newsList.add(n);
				}
				CacheUtils.saveNews(currentCity.getCityid(), news);
				newsLoaded = true;
				handler.sendEmptyMessage(104);
				handler.sendEmptyMessage(103);
			} else {
				newsLoaded = true;
				// An empty response sends 101, which hides the loader if both flags are set and
				// otherwise shows it.
				handler.sendEmptyMessage(101);
			}
		} else if (HttpTag.GET_NEWS_MORE.equals(httpTag)) {
			News news = (News) result;
			if (news != null && news.getData() != null && news.getData().length > 0) {
				NewsData[] array = news.getData();
				// moreNewsList is reused as a buffer; message 111 appends it to the adapter on the
				// handler.
				moreNewsList.clear();
				for (NewsData n : array) {
					moreNewsList.add(n);
				}
				listView.onLoadComplete(true, true, true);
				handler.sendEmptyMessage(111);
			} else { // 加载为空
				listView.onLoadComplete(false, false, false);
			}
			loadingMore = false;
		} else if (HttpTag.GET_HOMEPAGE.equals(httpTag)) {
			HomePage page = (HomePage) result;
			if (page != null && page.getData() != null && page.getData().length > 0) {
				homePage = page;
				// The rebuild is posted to the handler and clears old pages and dots first,
				// because setupBanner appends. The cache is written immediately, before the posted
				// rebuild runs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pageViews.clear();
						bannerData.clear();
						dotArea.removeAllViews();
						setupBanner();
						handler.sendEmptyMessage(103);
					}
				});
				CacheUtils.saveHomePage(currentCity.getCityid(), page);
			} else { // 加载为空
				homePage = null;
				homePageLoaded = true;
				handler.sendEmptyMessage(101);
			}
		} else if (HttpTag.KFT_LIST.equals(httpTag)) {
			GroupList groupList = (GroupList) result;
			if (groupList != null && groupList.getRoutes() != null && groupList.getRoutes().length > 0) { // 网络购房团数据不为空
				Group[] dataArray = groupList.getRoutes();
				// When no account is logged in, each server route takes the signup status of the
				// cached route with the same rid, and the first match wins. Routes with a null rid
				// keep the server status, and the merged list is then cached.
				if (AccountManager.getInstance().getAccount() == null) { // 未登录时沿用本地缓存中的报名状态
					GroupList localGroupList = CacheUtils.getGroupList(currentCity.getCityid());
					if (localGroupList != null && localGroupList.getRoutes() != null && localGroupList.getRoutes().length > 0) {
						Group[] localDataArray = localGroupList.getRoutes();
						for (int i = 0; i < dataArray.length; i++) {
							Group group = dataArray[i];
							for (int j = 0; j < localDataArray.length; j++) {
								Group localGroup = localDataArray[j];
								if (group.getRid() != null && group.getRid().equals(localGroup.getRid())) {
									group.setSignupstatus(localGroup.getSignupstatus());
									break;
								}
							}
						}
					}
				}
				CacheUtils.saveGroupList(currentCity.getCityid(), groupList);
			}
		}
	}
	
	@Override
	public void onLocationResult(boolean isSuccess, BDLocation location, String cityName) {
		if (isSuccess) {
			// Same city comparison as loadCityData. A failed location, a missing current city or a
			// matching city all end the flow through message 110.
			if (currentCity != null && LocationHelper.getInstance().getLocationCity() != null && !currentCity.getCityid().equals(LocationHelper.getInstance().getLocationCity().getCityid())) {
				postMessage(LocationHelper.getInstance().getLocationCityName());
			} else {
				locationResolved = true;
				handler.sendEmptyMessage(110);
			}
		} else {
			locationResolved = true;
			handler.sendEmptyMessage(110);
		}
	}

	WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages arriving after finish are dropped, which also stops the 109 autoplay from
			// rescheduling itself.
			if (isFinishing()) {
				return false;
			}
			// 109 reschedules itself before advancing one page, so autoplay continues every 5 s
			// until the message is removed.
			if (msg.what == 109) { // 轮播下一页
				handler.removeMessages(109);
				handler.sendEmptyMessageDelayed(109, 5000);
				bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
			} else if (msg.what == 103) { // 请求结束
				// The loader is settled only after both requests have reported. It is hidden if
				// the list has items and shows the error view otherwise.
				if (homePageLoaded && newsLoaded) {
					if (newsAdapter.getCount() > 0) {
						loadingView.hide();
					} else {
						loadingView.showError();
					}
					listView.onLoadComplete(false, true, true);
				}
			} else if (msg.what == 105) {
				if (Boolean.TRUE.equals(msg.obj)) { // 已显示缓存数据，后台刷新
					requestData(true);
				} else { // 缓存为空，显示加载框后刷新
					requestData(false);
				}
			} else if (msg.what == 104) {
				refreshNewsList();
			} else if (msg.what == 101) { // 数据为空
				if (homePageLoaded && newsLoaded) { 	// 请求已结束，隐藏进度条
					loadingView.hide();
					listView.onLoadComplete(false, true, true);
				} else { 								// 请求没结束，显示进度条
					loadingView.showLoading();
				}
			} else if (msg.what == 102) {
				loadingView.showError();
				listView.onLoadComplete(true, true, true);
			} else if (msg.what == 111) {
				// Appends the more-news buffer filled in onRequestSuccess.
				newsAdapter.addData(moreNewsList);
				newsAdapter.notifyDataSetChanged();
			} else if (msg.what == 106) {
				String address = (String) msg.obj;
				if (!TextUtils.isEmpty(address) && currentCity != null) {
					showCityDialog(address);
				}
			
			} else if (msg.what == 100) {
				loadingView.showLoading();
			} else if (msg.what == 110) {
				// The guide listener is attached only once locationResolved is set by one of the
				// paths that end the location flow.
				if (locationResolved) {
					addLayoutListener();
				}
			}
			return false;
		}
	});

	public void scrollToTop() {
		// Scrolls only when the list has items.
		if (newsAdapter != null && newsAdapter.getCount() > 0) {
			listView.setSelection(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK acts, so cancelling the picker or guide changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				PreferenceStore.putBoolean("is_mask_tip_read", true);
				break;
			case 1:
				// A city picked through the picker ends the location flow, letting the guide be
				// attached.
				locationResolved = true;
				handler.sendEmptyMessage(110);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each shortcut records a user-triggered click event before opening its screen.
		if (v == searchLayout) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_searchbox_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			startActivity(new Intent(this, SearchActivity.class));
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		} else if (v == scanButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_scanning_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			startActivity(new Intent(this, CodeScanActivity.class));
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		} else if (v == newHouseButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_newhouse_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			openNewHouse();
		} else if (v == discountButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_discount_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			startActivity(new Intent(this, DiscountActivity.class));
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		} else if (v == groupButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_housegroup_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			startActivity(new Intent(this, GroupActivity.class));
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		} else if (v == newOpenButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_recentlynewhouse_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			startActivity(new Intent(this, RecentHouseActivity.class));
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		} else if (v == getQbButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_getQbi_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			startActivity(new Intent(this, GetQBActivity.class));
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		} else if (v == moneyAlarmButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_loanremind_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			startActivity(new Intent(this, CalendarAlarmActivity.class));
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		} else if (v == houseNewsButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_news_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			openNewsList();
		} else if (v == calculatorButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_loancal_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			// The calculator opens only when a URL is cached, and no parent transition is applied
			// for it.
			if (!TextUtils.isEmpty(CacheUtils.getCalculatorUrl())) {
				Intent intent = new Intent(this, CalculatorWebViewActivity.class);
				intent.putExtra("webview_load_url", CacheUtils.getCalculatorUrl());
				intent.putExtra("webview_title", getString(R.string.mortgage_calculator));
				startActivity(intent);
			}
		} else if (v == secondHouseButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_secondhouse_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			startActivity(new Intent(this, EsfActivity.class));
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		} else if (v == rentHouseButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_renthouse_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			startActivity(new Intent(this, RentHouseActivity.class));
			getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
		} else if (v == moreIconButton) {
			BossSDKManager.trackCustomEvent(QQHouseApplication.getInstance(), "home_more_clicknum", BossSDKManager.buildReportProperties(IsAuto.USER));
			// Toggles the extra-icons row. Expanding hides the divider and shows the icons and the
			// red dot; collapsing reverses it. refreshCity also collapses the row.
			if (!moreExpanded) {
				dividerImage.setVisibility(View.GONE);
				moreIconLayout.setVisibility(View.VISIBLE);
				moreTipImage.setVisibility(View.VISIBLE);
				moreExpanded = true;
			} else {
				dividerImage.setVisibility(View.VISIBLE);
				moreIconLayout.setVisibility(View.GONE);
				moreTipImage.setVisibility(View.INVISIBLE);
				moreExpanded = false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Order matters: views are looked up, then listeners are bound to them, then loadCityData,
		// which needs the pager, list adapter and title.
		initViews();
		bindListeners();
		loadCityData();
	}

	/**
	 * 停止定位并注销广播接收器
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates and drops the comment-count receiver registered in bindListeners.
		LocationHelper.getInstance().stopLocation();
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * 保存暂停时间
	 */
	@Override
	protected void onPause() {
		super.onPause();
		lastPauseTime = System.currentTimeMillis();
		// shouldRefresh is cleared only when the whole app has left the foreground, not when
		// another in-app screen covers this one.
		if (!SystemUtils.isAppOnForeground(getApplicationContext().getPackageName())) {
			shouldRefresh = false;
		}
	}

	/**
	 * 应用退到后台超过50秒后回到首页时刷新数据
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshCity();
		long currentTime = System.currentTimeMillis();
		// For example, if the app went to the background at t=0 and returns at 60 s, a background
		// refresh runs. If it returns at 30 s, nothing refreshes and the flag stays false.
		if (!shouldRefresh && currentTime - lastPauseTime > 50 * 1000) {
			shouldRefresh = true;
			lastPauseTime = currentTime;
			Message message = new Message();
			message.what = 105;
			message.obj = true;
			handler.sendMessage(message);	
		}
	}
}
