/*
 * Shows the property advisers for one house as a list that loads page by page, and offers to dial
 * an adviser's phone number. onCreate finds the views, wires the listeners and posts the first
 * load. loadAdvisers sends the first-page request and loadMore sends the next-page request, and
 * both are guarded by the shared loading flag. The network callbacks only store results and post
 * message codes, and the handler callback then switches between the loading view and the list and
 * moves the footer. pageIndex, reqNum and retNum together decide whether another page may be
 * requested.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.listener.StringListener;
import com.tencent.qqhouse.model.pojo.HouseAdviser;
import com.tencent.qqhouse.model.pojo.HouseAdviserData;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HouseAdviserListAdapter;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 置业顾问列表页
 */
public class HouseAdviserActivity extends BaseActivity implements OnClickListener, StringListener{

	/**
	 * Used as list position 0 in setSelection, scrolling the list to its top.
	 */
	private static final int TYPE_REFRESH = 0;//刷新

	/**
	 * Compared with pageIndex in loadMore, where a value of 1 means no further page may be
	 * requested.
	 */
	private static final int TYPE_MORE = 1;//加载更多

	/**
	 * Rebuilt from each non-empty first-page reply and copied into adviserItems when
	 * MSG_SHOW_CONTENT is handled.
	 */
	private List<HouseAdviserData> adviserList; //置业顾问列表数据
	
	/**
	 * reqNum and retNum are copied from each non-empty reply; when they differ, the last page is
	 * taken as reached and the footer is switched to no more.
	 */
	private int reqNum;// 在页请求的item个数

	private int retNum;// 在页返回的item数目

	private String houseId;

	/**
	 * Every row shown so far, the first page plus each appended page; it seeds the duplicate check
	 * for later pages.
	 */
	private List<HouseAdviserData> adviserItems;  //置业顾问列表items数据
	
	private List<HouseAdviserData> moreData; //加载更多置业顾问数据

	/**
	 * The page the next load-more request asks for; it stays 1 until a full first page arrives.
	 */
	private int pageIndex = 1; //当前页

	private int pageSize = 10; //页大小

	private HouseAdviserListAdapter adapter;

	private Button backButton;// 返回按钮

	private LoadingView loadingView;

	private PullRefreshListView listView;

	/**
	 * Set before each send and cleared in all three network callbacks, so this screen runs at most
	 * one request at a time.
	 */
	private boolean loading;

	private static final int MSG_BASE = 100;
	private static final int MSG_START_LOADING = MSG_BASE + 0;
	private static final int MSG_SHOW_EMPTY = MSG_BASE + 1;
	private static final int MSG_SHOW_NO_CONNECT = MSG_BASE + 2;
	private static final int MSG_SHOW_REQUEST_FAILED = MSG_BASE + 3;
	private static final int MSG_SHOW_CONTENT = MSG_BASE + 4;
	private static final int MSG_SHOW_MORE_CONTENT = MSG_BASE + 5;
	private static final int MSG_LOAD_MORE = MSG_BASE + 6;
	private static final int MSG_CANCEL_LOAD_MORE = MSG_BASE + 7;
	private static final int MSG_LOAD_NO_MORE = MSG_BASE + 8;
	private static final int MSG_LOAD = MSG_BASE + 9;

	/**
	 * All view changes go through this callback. The network callbacks only post message codes to
	 * it.
	 */
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null) {
				return false;
			}
			switch (msg.what) {
			case MSG_LOAD:
				// msg.obj must be a Boolean: true comes from pull-to-refresh, false from the first
				// load and the retry button.
				loadAdvisers(((Boolean) msg.obj).booleanValue());
				break;
			case MSG_START_LOADING:
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setState(3);
				listView.setVisibility(View.GONE);
				// Emptying the adapter makes getCount() return 0, so a later empty or failed
				// first-page reply shows the empty or error state instead of only ending the
				// refresh.
				adapter.clear();
				adapter.notifyDataSetInvalidated();
				break;
			case MSG_SHOW_EMPTY:
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setState(1);
				listView.setVisibility(View.GONE);
				break;
			case MSG_SHOW_NO_CONNECT:
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setState(2);
				loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
				listView.setVisibility(View.GONE);
				break;
			case MSG_SHOW_REQUEST_FAILED:
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setState(2);
				loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
				listView.setVisibility(View.GONE);
				break;
			case MSG_SHOW_CONTENT:
				loadingView.setVisibility(View.GONE);
				loadingView.setState(0);
				listView.setVisibility(View.VISIBLE);
				// Replaced rather than appended, because a first-page reply starts the list over.
				adviserItems.clear();
				adviserItems.addAll(adviserList);
				updateList(true, adviserList);
				listView.onRefreshComplete(true);
				
				// For example, reqNum 10 and retNum 7 marks the last page; equal counts mean a
				// full page, so the next load-more asks for page 2.
				if (reqNum != retNum) {
					handler.sendEmptyMessage(MSG_LOAD_NO_MORE);
				} else {
					listView.setFooterStatus(true, true,
							false);
					pageIndex = 2;
				}
				listView.setSelection(TYPE_REFRESH);// 滚到顶端
				break;
			case MSG_SHOW_MORE_CONTENT:
				// moreData holds only rows not already in adviserItems, so appending adds no
				// repeats.
				adviserItems.addAll(moreData);
				
				updateList(false, moreData);
				
				if (reqNum != retNum) {
					handler.sendEmptyMessage(MSG_LOAD_NO_MORE);
				} else {
					listView.setFooterStatus(true, true, false);
					pageIndex++;
				}
				break;
			case MSG_LOAD_MORE:
				listView.setFooterStatus(false, true, true);
				break;
			case MSG_CANCEL_LOAD_MORE:
				listView.onRefreshComplete(true);
				break;
			case MSG_LOAD_NO_MORE:
				listView.setFooterStatus(false, false, false);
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
		setContentView(R.layout.activity_house_adviser);
		// Finds the views and builds the adapter; it must run before initListeners and initData,
		// which use adapter, listView and loadingView.
		startLoginActivity();
		initListeners();
		initData();

	}

	private void startLoginActivity() {
		loadingView = (LoadingView) findViewById(R.id.loading_layout);
		backButton = (Button) findViewById(R.id.btn_back);
		listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
		listView.setHasHeader(true);
		listView.setHasFooter(true);
		listView.initHeaderFooter();
		listView.setAutoLoading(true);
		adapter = new HouseAdviserListAdapter(this,listView);
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		//设置拨打电话的点击监听事件
		adapter.setPhoneCallListener(this);
		backButton.setOnClickListener(this);
		listView.setOnRefreshListener(new PullRefreshListView.RefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh always restarts from page 1 once its request is sent.
				Message msg = new Message();
				msg.what = MSG_LOAD;
				msg.obj = true;
				handler.sendMessage(msg);
			}
		});
		listView.setOnClickFootViewListener(new PullRefreshListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		loadingView.setRetryButtonClickedListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = MSG_LOAD;
				msg.obj = false;
				handler.sendMessage(msg);
			}
		});
	}

	private void initData() {
		adviserItems = new ArrayList<HouseAdviserData>();
		houseId = getIntent().getStringExtra("house_id");
		// house_name becomes the adapter's default message, and houseId goes into every request.
		adapter.setDefaultMessage(getIntent().getStringExtra("house_name"));
		Message msg = new Message();
		msg.what = MSG_LOAD;
		msg.obj = false;
		handler.sendMessage(msg);
	}

	private void updateList(boolean clear, List<HouseAdviserData> newsItems) {
		if (newsItems != null) {
			if (clear) {
				adapter.setData(newsItems);
			} else {
				adapter.appendData(newsItems);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * When append is true (pull-to-refresh), the page is reset to 1 and the current list stays
	 * visible; when it is false, MSG_START_LOADING swaps in the loading view first. If a request
	 * is already running, it only ends the refresh animation.
	 */
	private void loadAdvisers(boolean append) {
		if (loading) {
			handler.sendEmptyMessage(MSG_CANCEL_LOAD_MORE);
		} else {
			loading = true;
			
			if (append) {
				pageIndex = 1;
			}
			if (!append) {
				handler.sendEmptyMessage(MSG_START_LOADING);
			}
			RequestSender.send(
					HouseRequestBuilder.buildAdviserListRequest(houseId, "0", pageSize, pageIndex),
					this);
		}

	}

	private void loadMore() {
		if (loading) {
			handler.sendEmptyMessage(MSG_LOAD_MORE);
		} else {
			loading = true;
			// pageIndex 1 means no full first page has arrived; loading is reset here because no
			// request is sent.
			if (TYPE_MORE == pageIndex) {
				handler.sendEmptyMessage(MSG_LOAD_NO_MORE);
				loading = false;
			} else {
				RequestSender.send(
						HouseRequestBuilder.buildAdviserListRequest(houseId, "1", pageSize, pageIndex),
						this);
			}
		}
	}
	

	@Override
	public void onHttpRecvOK(HttpRequest request, Object data) {
		super.onHttpRecvOK(request, data);
		HttpTag tag = request.getTag();
		// Cleared before the tag is checked, so any reply frees the next request.
		loading = false;
		if (HttpTag.GET_HOUSE_ADVISER_LIST.equals(tag)) {

			HouseAdviser houseAdviser = (HouseAdviser) data;
			
			
			// A null reply, missing data or a zero-length array are all treated as empty.
			if (houseAdviser != null && houseAdviser.getData() != null && houseAdviser.getData().length > 0) {
				
				HouseAdviserData[] houseAdviserList = houseAdviser.getData();
				adviserList = new ArrayList<HouseAdviserData>();
				for (HouseAdviserData houseAdvisers : houseAdviserList) {
					adviserList.add(houseAdvisers);
				}				
				reqNum = houseAdviser.getReqnum();
				retNum = houseAdviser.getRetnum();
				
				handler.sendEmptyMessage(MSG_SHOW_CONTENT);
			}else if (adapter.getCount() > 0) {
				handler.sendEmptyMessage(MSG_CANCEL_LOAD_MORE);
			} else {
				handler.sendEmptyMessage(MSG_SHOW_EMPTY);
			}
		} else if (HttpTag.GET_HOUSE_ADVISER_MORE.equals(tag)) {
			HouseAdviser houseAdviser = (HouseAdviser) data;
			if (houseAdviser != null && houseAdviser.getData() != null && houseAdviser.getData().length > 0) {
				
				reqNum = houseAdviser.getReqnum();
				retNum = houseAdviser.getRetnum();
				
				HouseAdviserData[] advisers = houseAdviser.getData();
				// Drops repeats within this one reply and rows already shown, using
				// HouseAdviserData equality.
				Set<HouseAdviserData> set = new HashSet<HouseAdviserData>(adviserItems);
				moreData = new ArrayList<HouseAdviserData>();
				int count = 0;
				for (HouseAdviserData adviser : advisers) {
					if (set.add(adviser)) {
						moreData.add(adviser);
					} else {
						count++;
					}
				}
				// count is the number of rows skipped as already shown. For example, when 10 of 10
				// rows repeat, pageIndex moves on and the next page is requested at once; loading
				// is already false, so loadMore sends it. Fewer repeats show whatever new rows
				// remain.
				if (count == 10) {
					pageIndex++;
					loadMore();
				} else {
					handler.sendEmptyMessage(MSG_SHOW_MORE_CONTENT);
				}
			} else {
				// An empty next-page reply ends paging.
				handler.sendEmptyMessage(MSG_LOAD_NO_MORE);
			}
		}
	}

	@Override
	public void onHttpRecvError(HttpRequest request, HttpCode errCode, String msg) {
		super.onHttpRecvError(request, errCode, msg);
		HttpTag tag = request.getTag();
		loading = false;
		if (HttpTag.GET_HOUSE_ADVISER_LIST.equals(tag)) {
			// A failed refresh keeps rows already shown; otherwise the error code picks the
			// no-connection or timeout state.
			if (adapter.getCount() > 0) {
				handler.sendEmptyMessage(MSG_CANCEL_LOAD_MORE);
			} else {
				if (HttpCode.ERROR_NO_CONNECT.equals(errCode)) {
					handler.sendEmptyMessage(MSG_SHOW_NO_CONNECT);
				} else {
					handler.sendEmptyMessage(MSG_SHOW_REQUEST_FAILED);
				}
			}
		} else if (HttpTag.GET_HOUSE_ADVISER_MORE.equals(tag)) {
			// pageIndex is left unchanged, so the next load-more asks for the same page again.
			handler.sendEmptyMessage(MSG_LOAD_MORE);
		}
	}

	@Override
	public void onHttpRecvCancelled(HttpRequest request) {
		super.onHttpRecvCancelled(request);
		loading = false;
		HttpTag tag = request.getTag();
		if (HttpTag.GET_HOUSE_ADVISER_LIST.equals(tag)) {
			if (adapter.getCount() > 0) {
				handler.sendEmptyMessage(MSG_CANCEL_LOAD_MORE);
			} else {
				// A cancelled first-page request with nothing shown uses the same state as a
				// timeout.
				handler.sendEmptyMessage(MSG_SHOW_REQUEST_FAILED);
			}
		} else if (HttpTag.GET_HOUSE_ADVISER_MORE.equals(tag)) {
			handler.sendEmptyMessage(MSG_LOAD_MORE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			closePage();
		}
	}

	@Override
	public void onBackPressed() {
		closePage();
	}

	/**
	 * Both the back button and the system back key leave with this animation.
	 */
	private void closePage() {
		finish();
		overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
	}

	/**
	 * Receives a phone string from the adapter's call listener. The dialog shows it with each
	 * comma replaced by a resource string, and confirming strips hyphens before dialling, e.g.
	 * "12-34" becomes "1234"; an empty string shows nothing.
	 */
	@Override
	public void onString(final String phoneString) {

		if (!TextUtils.isEmpty(phoneString)) {
			final MessageDialog dialog = new MessageDialog(this);
			
			dialog.setMessage(getString(R.string.new_house_confirm_call)+phoneString.replace(",", getString(R.string.new_house_turn)));
			dialog.setConfirmButton(getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismissSafely();
					// Any exception from callPhone is caught and printed, so the confirm click
					// cannot end the activity.
					try {
						String remoPhoneString = phoneString.replace("-", "");
						DeviceInfoUtils.callPhone(HouseAdviserActivity.this, remoPhoneString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialog.setCancelButton(getString(R.string.btn_cancel),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismissSafely();

						}
					});
			dialog.show();
		}
	}
}
