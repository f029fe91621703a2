/*
 * Loads the facilities around a house and shows them in a list. One request is sent for the house
 * id. A successful response is flattened into one item per facility group, with its places joined
 * as "name(distance米)" lines. Every display state, from loading through empty, error and content,
 * is switched by sending one of the codes 100–104 to the handler. The retry button repeats the
 * loading state and the request.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.HouseSurroundData;
import com.tencent.qqhouse.model.pojo.HouseSurroundItem;
import com.tencent.qqhouse.model.pojo.HouseSurroundList;
import com.tencent.qqhouse.model.pojo.HouseSurroundPalace;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HouseSurroundAdapter;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HouseSurroundActivity extends BaseActivity {
	
	private String houseId;
	
	private HouseTitleBar titleBar;
	private PullRefreshListView listView;
	private HouseSurroundAdapter adapter;
	private LoadingView loadingView;

	/**
	 * The latest response, kept so that buildSurroundItems can read it.
	 */
	private HouseSurroundList surroundList;
	/**
	 * Flattened items that the 104 state hands to the adapter; this list is cleared and rebuilt on
	 * each successful response.
	 */
	private List<HouseSurroundItem> surroundItems = new ArrayList<HouseSurroundItem>();
	
	// 100: loading, 101: no data, 102: no connection, 103: timeout, 104: show content
	private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every state except 104 shows loadingView and hides the list. Code 104 shows the
			// list, ends its refresh and pushes surroundItems to the adapter.
			switch (msg.what) {
			case 100:
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setState(3);
				listView.setVisibility(View.GONE);
				break;
			case 101:
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setState(1);
				listView.setVisibility(View.GONE);
				break;
			case 102:
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setState(2);
				loadingView.setErrorState(HttpCode.ERROR_NO_CONNECT);
				listView.setVisibility(View.GONE);
				break;
			case 103:
				loadingView.setVisibility(View.VISIBLE);
				loadingView.setState(2);
				loadingView.setErrorState(HttpCode.ERROR_NET_TIMEOUT);
				listView.setVisibility(View.GONE);
				break;
			case 104:
				loadingView.setState(4);
				loadingView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.onRefreshComplete(true);
				adapter.setData(surroundItems);
				adapter.notifyDataSetChanged();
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
        setContentView(R.layout.activity_surround);
        startLoginActivity();
        readIntent(getIntent());
        bindListeners();
        startLoad();
    }
    
    private void readIntent(Intent intent) {
    	// A null intent leaves houseId null, and the request is still sent with it.
    	if (intent != null) {
    		houseId = intent.getStringExtra("house_id");
    	}
    }
    
    private void startLoginActivity() {
    	titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
		titleBar.setTitleText(getResources().getString(R.string.house_surrounding_config));
    	listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
    	listView.setHasHeader(false);
    	listView.setHasFooter(false);
		listView.setDivider(null);
		listView.initHeaderFooter();
		adapter = new HouseSurroundAdapter(this);
		listView.setAdapter(adapter);
    	loadingView = (LoadingView) findViewById(R.id.loading_layout);
    }

    private void bindListeners() {
    	titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	goBack();
            }
        });
    	loadingView.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Repeats startLoad's sequence: show loading, then request again.
            	handler.sendEmptyMessage(100);
            	requestSurround();
            }
        });
    }
    
    private void startLoad() {
    	handler.sendEmptyMessage(100);
    	requestSurround();
    }
    
    private void requestSurround() {
    	// The response comes back to onHttpRecvOK, onHttpRecvError or onHttpRecvCancelled through
    	// this activity.
    	RequestSender.send(HouseRequestBuilder.buildHouseSurroundRequest(houseId),this);
    }
    
    /**
     * Walks each non-empty section and each non-empty facility group, producing one item that
     * holds the section category, the group name and the joined place lines. Places missing a name
     * or a distance are left out.
     */
    private void buildSurroundItems() {
    	surroundItems.clear();
        for (HouseSurroundList.SurroundSecition secition : surroundList.getData().values()) {
			if ((secition != null) && (secition.getList() != null)
					&& (secition.getList().size() > 0)) {
				String sectionName = secition.getCategory();
				for (HouseSurroundData surroundData : secition.getList().values()) {
					if ((surroundData != null) && (surroundData.getList() != null)
							&& (surroundData.getList().size() > 0)) {
						String name = surroundData.getName();
						String content = "";
						for (int i = 0; i < surroundData.getList().size(); i++) {
							HouseSurroundPalace surroundPalace = surroundData.getList().get(i);
							if ((surroundPalace != null)
									&& !TextUtils.isEmpty(surroundPalace.getName())
									&& !TextUtils.isEmpty(surroundPalace.getDistance())) {
								// Every entry except the one at the final index ends with a
								// newline; for example, A at 300 and B at 500 give
								// "A(300米)\nB(500米)".
								if (i <= surroundData.getList().size() - 2) {
									content += surroundPalace.getName() + "(" + surroundPalace.getDistance() + "米)" + "\n";
								} else {
									content += surroundPalace.getName() + "(" + surroundPalace.getDistance() + "米)";
								}
							}
						}
						// Groups with no name, or with no usable places, produce no item.
						if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(content)) {
							HouseSurroundItem surroundItem = new HouseSurroundItem();
							surroundItem.setSection(sectionName);
							surroundItem.setType_name(name);
							surroundItem.setType_content(content);
							surroundItems.add(surroundItem);
						}
					}
				}
			}
		}
    }
    
    private void goBack() {
    	finish();
    }
    
    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        super.onHttpRecvOK(request, data);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_HOUSE_SURROUND.equals(tag)) {
            surroundList = (HouseSurroundList) data;
            // A null or empty response shows the no-data state, as does a response whose groups
            // were all skipped during flattening.
            if ((surroundList != null) && (surroundList.getData() != null) && (surroundList.getData().size() > 0)) {
            	buildSurroundItems();
            	if (surroundItems.size() > 0) {
            		handler.sendEmptyMessage(104);
            	} else {
					handler.sendEmptyMessage(101);
				}
            } else {
				handler.sendEmptyMessage(101);
			}
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode code, String msg) {
        super.onHttpRecvError(request, code, msg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_HOUSE_SURROUND.equals(tag)) {
			// Only a lost connection gets its own state; every other error code is shown as a
			// timeout.
			if (HttpCode.ERROR_NO_CONNECT.equals(code)) {
				handler.sendEmptyMessage(102);
			} else {
				handler.sendEmptyMessage(103);
			}
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.GET_HOUSE_SURROUND.equals(tag)) {
        	// A cancelled request is also shown as a timeout, which offers a retry.
        	handler.sendEmptyMessage(103);
        }
    }
}
