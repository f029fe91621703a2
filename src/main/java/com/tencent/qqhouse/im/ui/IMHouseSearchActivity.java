/*
 * Lets the user search by building name while chatting, either typing a name or picking one from
 * the saved keyword history, and hands the chosen name to IMHouseSelectActivity. The chat name and
 * caller hash code from the launching intent are passed along with it. onCreate reads those
 * extras, binds the views with a clear-history footer, wires the listeners and registers with
 * EventBus, then loads the history for the current city. Each typed search is saved to history on
 * a background pool before the select screen opens. A SearchHouseEvent for the current account
 * closes this screen.
 */
package com.tencent.qqhouse.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.im.event.SearchHouseEvent;
import com.tencent.qqhouse.managers.cacheManagers.KeywordHistoryCacheManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Keyword;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.SearchKeywordAdapter;
import com.tencent.qqhouse.ui.view.ClearContentEditText;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天中搜索楼盘界面
 */
public class IMHouseSearchActivity extends BaseActivity {
    private Button backButton;
    private ClearContentEditText keywordInput;
    private TextView searchButton;

    private ListView listView;
    private View footerView;

    private City city;
    private SearchKeywordAdapter historyAdapter;

    private String chattingName;
    private int detailHashCode;

    /**
     * Launches the search screen. The hash code identifies the calling detail activity and is
     * forwarded unchanged to the select screen.
     */
    public static void start(Context context, String chattingName, int hashCode) {
        Intent intent = new Intent(context, IMHouseSearchActivity.class);
        intent.putExtra("im_chatting_name", chattingName);
        intent.putExtra("param_im_detail_activity_hashcode", hashCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        startLoginActivity();
        initViews();
        bindListeners();
        initCity();
    }

    private void startLoginActivity() {
        chattingName = getIntent().getStringExtra("im_chatting_name");
        // Defaults to 0 when the caller supplied no hash code.
        detailHashCode = getIntent().getIntExtra("param_im_detail_activity_hashcode", 0);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        keywordInput = (ClearContentEditText) findViewById(R.id.edit_keyword_input);
        keywordInput.setLongClickable(false);
        searchButton = (TextView) findViewById(R.id.btn_search_keyword);
        listView = (ListView) findViewById(R.id.lv_dim_search);

        footerView = View.inflate(this, R.layout.item_house_search_clear_history, null);
        historyAdapter = new SearchKeywordAdapter(this);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        listView.addFooterView(footerView);
        listView.setAdapter(historyAdapter);
    }

    private void bindListeners() {
        EventBus.getDefault().register(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem goes through the list's wrapping adapter, so the footer position yields
                // null and the check below skips it.
                Keyword item = (Keyword) parent.getAdapter().getItem(position);
                if (item != null && !TextUtils.isEmpty(item.getHouseName())) {
                    IMHouseSelectActivity.start(IMHouseSearchActivity.this, true, item.getHouseName(), chattingName, detailHashCode);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Any scroll that moves the first row out of view hides the keyboard, while the
                // list resting at the top leaves it open.
                if (firstVisibleItem != 0) {
                    DeviceInfoUtils.hideKeyboard(IMHouseSearchActivity.this);
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the input as well as the stored history, so the footer resets both at
                // once.
                keywordInput.setText("");
                clearHistory();
            }
        });
    }

    private void initCity() {
        city = DataCache.getCurrentCity();
        if (city == null) {
            finish();
        }
        // The history migration runs before the history is read for the city.
        KeywordHistoryCacheManager.migrateHistoryToV2();
        loadHistory();
    }

    private void loadHistory() {
        List<Keyword> historyKeywords = KeywordHistoryCacheManager.getHistoryKeywordsWithoutId(city);
        // An empty or null history leaves the adapter and the footer untouched.
        if (historyKeywords != null && historyKeywords.size() > 0) {
            historyAdapter.setData(historyKeywords);
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            historyAdapter.notifyDataSetChanged();
        }
    }

    private void saveKeywordHistory(final Keyword keyword) {
        // Writing history runs on the task pool off the main thread, so the select screen can open
        // without waiting for the save.
        TaskRunner.runInPool(new Runnable() {
            @Override
            public void run() {
                KeywordHistoryCacheManager.saveHistory(keyword);
            }
        });
    }

    private void clearHistory() {
        KeywordHistoryCacheManager.clearHistory();
        footerView.setVisibility(View.GONE);
        historyAdapter.clear();
        historyAdapter.notifyDataSetChanged();
    }

    private void search() {
        // Input is trimmed first, so "  abc " searches "abc" and blank input only shows a warning.
        String searchValue = keywordInput.getText().toString().trim();
        if (TextUtils.isEmpty(searchValue)) {
            TipsToast.getInstance().showWarning(getString(R.string.search_default_msg));
        } else {
            DeviceInfoUtils.hideKeyboard(this);
            Keyword keyword = new Keyword();
            keyword.setHouseName(searchValue);
            // Typed searches are always saved with the NEW house type.
            keyword.setHouseType(KeywordHistoryCacheManager.HouseType.NEW.getType());
            saveKeywordHistory(keyword);
            IMHouseSelectActivity.start(this, true, searchValue,  chattingName, detailHashCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check lets destroy run without error when the activity is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShareHouseCard(SearchHouseEvent event) {
        // Closes the search screen once the event is for the current account.
        if (event.isForCurrentAccount()) {
            finish();
        }
    }
}
