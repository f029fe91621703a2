/*
 * A house search screen that shows saved keyword history while the input is empty and live
 * smart-box suggestions while the user types, with a header of up to five city suggestions.
 * onCreate reads the search scope, wires views and listeners, then requests the header suggestions
 * for the current city. Replies come back through onHttpRecvOK and are routed by request tag,
 * either into the shared adapter or into the header. Picking a row, a header entry or submitting
 * text saves a Keyword on a pool thread and opens a detail or result screen. The suggestShown
 * flag, city and searchScope are shared between these paths.
 */
package com.tencent.qqhouse.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.task.TaskRunner;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.cacheManagers.KeywordHistoryCacheManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Keyword;
import com.tencent.qqhouse.model.pojo.KeywordList;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.SearchKeywordAdapter;
import com.tencent.qqhouse.ui.view.ClearContentEditText;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private ClearContentEditText keywordInput;
    private Button backButton;
    private TextView searchButton;
    private ListView resultList;

    private SearchKeywordAdapter adapter;

    /**
     * Set once a big-data suggestion reply has filled the header; showHistory uses it so the
     * header is shown again only after it has content.
     */
    private boolean suggestShown;
    /**
     * Message 256 opens the soft keyboard for the input; it is posted from onWindowFocusChanged
     * with a 200 ms delay.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 256:
                    DeviceInfoUtils.toggleKeyboard(true, keywordInput);
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    private View suggestView;
    /**
     * 0 or 1 in the branches below. Any other value makes searchByScope send nothing and makes
     * showHistory list every type.
     */
    private int searchScope;
    /**
     * Current city from DataCache, read in loadCityAndHistory. When it is null, no suggestion
     * request is sent, but history is still read with a null city.
     */
    private City city;
    private View clearHistoryFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        readIntent();
        bindViews();
        bindListeners();
        loadCityAndHistory();
    }

    private void readIntent() {
        // Defaults to 0 when there is no intent or the extra is absent.
        searchScope = 0;
        Intent intent = getIntent();
        if (intent != null) {
            searchScope = intent.getIntExtra("search_scope", 0);
        }
    }

    /**
     * The footer and header are inflated with no parent, which is what the lint suppression
     * covers.
     */
    @SuppressLint("InflateParams")
    private void bindViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        keywordInput = (ClearContentEditText) findViewById(R.id.edit_keyword_input);
        keywordInput.setLongClickable(false);
        searchButton = (TextView) findViewById(R.id.btn_search_keyword);
        resultList = (ListView) findViewById(R.id.lv_dim_search);
        clearHistoryFooter = LayoutInflater.from(this).inflate(R.layout.item_house_search_clear_history, null);
        suggestView = LayoutInflater.from(this).inflate(R.layout.item_search_suggest, null);
        // The suggestion view is wrapped in a FrameLayout header so that setting suggestView to
        // GONE collapses it inside a header row that stays in the list.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(suggestView, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        suggestView.setVisibility(View.GONE);
        // Header and footer are added before setAdapter. The list then wraps the adapter, so row 0
        // is the header and the last row is the footer.
        resultList.addHeaderView(frameLayout);
        adapter = new SearchKeywordAdapter(this);
        resultList.addFooterView(clearHistoryFooter);
        resultList.setAdapter(adapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });
        // Any editor action, including the enter key, submits the search; returning true consumes
        // the event.
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitSearch();
                return true;
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem goes through the header-wrapping adapter, which returns null for the
                // header row and the footer row. Those taps are ignored here; the footer has its
                // own click listener.
                final Keyword keyword = (Keyword) parent.getAdapter().getItem(position);
                if (keyword != null) {
                    // Rows with no house id are saved as a fresh Keyword that holds only the name,
                    // url and type. The original row is still what openKeyword receives.
                    if (TextUtils.isEmpty(keyword.getHouseId())) {
                        Keyword newKeyWord = new Keyword();
                        newKeyWord.setHouseName(keyword.getHouseName());
                        newKeyWord.setHouseUrl(keyword.getHouseUrl());
                        newKeyWord.setHouseType(keyword.getHouseType());
                        saveKeyword(newKeyWord);
                    } else {
                        saveKeyword(keyword);
                    }
                    openKeyword(keyword);
                }
                if (keyword == null) {
                    return;
                }
                // Blank input means the list showed history; otherwise it showed smart-box
                // suggestions, so the two clicks are counted under different events.
                if(TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "search_searchhistory_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                } else {
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "search_recommendhouse_clicknum",
                            BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                }
            }
        });

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The keyboard is hidden as soon as the first visible row is no longer the header
                // at position 0.
                if (firstVisibleItem != 0) {
                    //滑动取消键盘
                    DeviceInfoUtils.hideKeyboard(SearchActivity.this);
                }
            }
        });
        clearHistoryFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires afterTextChanged first, which refills the list from history.
                // clearHistory then wipes the cache and the adapter, so the list ends empty.
                keywordInput.setText("");
                clearHistory();
            }
        });
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit empties the list first. Non-empty text sends a smart-box request of
                // type "0" and hides the header and footer, and the results arrive later in
                // onHttpRecvOK. Empty text reloads history, and an IndexOutOfBoundsException from
                // that reload is only printed.
                adapter.clear();
                adapter.notifyDataSetInvalidated();
                if (s != null && s.length() > 0) {
                    searchByScope(s.toString(), "0");
                    suggestView.setVisibility(View.GONE);
                    clearHistoryFooter.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else if (s != null && s.length() == 0) {
                    try {
                        showHistory();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The big-data request for the header goes out only when a city is known. The history
     * migration runs on the main thread each time the screen is created.
     */
    private void loadCityAndHistory() {
        city = DataCache.getCurrentCity();
        if (city != null) {
            RequestSender.send(HouseRequestBuilder.buildBigDataSuggestRequest(city.getCityid(), 3), this);
        }
        KeywordHistoryCacheManager.migrateHistoryToV2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads history on return when the input is blank, which picks up keywords saved before
        // leaving the screen.
        if (TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
            showHistory();
        }
    }

    private void searchByScope(String value, String type) {
        // Scope 0 sends level "0" and scope 1 sends level "1"; the type argument is passed through
        // unchanged.
        if (searchScope == 0) {
            requestSuggest(value, type, "0");
        } else if (searchScope == 1) {
            requestSuggest(value, type, "1");
        }
    }

    private void requestSuggest(String value, String type, String level) {
        if (city != null) {
            RequestSender.send(HouseRequestBuilder.buildSmartBoxRequest(city.getCityalias(), value, type, level)
                    , SearchActivity.this);
        }
    }

    private void showHistory() {
        List<Keyword> keywords;
        // Scope 1 restricts history to the NEW house type.
        if (searchScope == 1) {
            //查看新房，只显示新房历史记录
            keywords = KeywordHistoryCacheManager.getHistoryKeywordsByType(city, KeywordHistoryCacheManager.HouseType.NEW.getType());
        } else {
            keywords = KeywordHistoryCacheManager.getHistoryKeywords(city);
        }

        // A null or empty history leaves the list, the footer and the header exactly as they were.
        if (keywords != null && keywords.size() > 0) {
            adapter.setData(keywords);

            if (clearHistoryFooter != null) {
                clearHistoryFooter.setVisibility(View.VISIBLE);
            }

            if (suggestShown) {
                suggestView.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The cache write runs on a TaskRunner pool thread and does not refresh the list itself;
     * onResume and showHistory read the stored result later.
     */
    private void saveKeyword(final Keyword keyword) {
        TaskRunner.runInPool(new Runnable() {
            @Override
            public void run() {
                KeywordHistoryCacheManager.saveHistory(keyword);
            }
        });
    }

    /**
     * The history cache is cleared through a call that takes no city or type argument; the footer
     * is then hidden and the list emptied.
     */
    private void clearHistory() {
        KeywordHistoryCacheManager.clearHistory();
        clearHistoryFooter.setVisibility(View.GONE);
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    private void openKeyword(final Keyword keyword) {

        // Only NEW-type keywords open anything. One with an id opens HouseDetailActivity with that
        // id. One with only a name opens the new-house result list for that name. Every other case
        // does nothing.
        if (!TextUtils.isEmpty(keyword.getHouseId())) {

            if (keyword.getHouseType().equals(KeywordHistoryCacheManager.HouseType.NEW.getType())) {
                Intent intent = new Intent();
                intent.setClass(this, HouseDetailActivity.class);
                intent.putExtra("house_id", keyword.getHouseId());
                startActivity(intent);
            }

        } else if (!TextUtils.isEmpty(keyword.getHouseName())) {
            if (keyword.getHouseType().equals(KeywordHistoryCacheManager.HouseType.NEW.getType())) {
                openSearchResult(keyword.getHouseName());
            }
        }
    }

    /**
     * NewHouseActivity gets the keyword and a "search_result" title mode.
     */
    private void openSearchResult(String keyword) {
        Intent intent = new Intent();
        intent.putExtra("search_keyword", keyword);
        intent.putExtra("title_mode", "search_result");
        intent.setClass(this, NewHouseActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        super.onHttpRecvOK(request, data);

        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.SMART_BOX.equals(tag)) {
            KeywordList smartBox = (KeywordList) data;
            // The array is copied into a list. It replaces the adapter data only if the input is
            // still non-empty, so a reply that arrives after the text was cleared does not
            // overwrite history.
            if (smartBox != null && smartBox.getData() != null && smartBox.getData().getSmartbox() != null) {
                Keyword[] keywordArray = smartBox.getData().getSmartbox();

                List<Keyword> keywords = new ArrayList<Keyword>();

                for (Keyword keyword : keywordArray) {
                    keywords.add(keyword);
                }

                if (!TextUtils.isEmpty(keywordInput.getText())) {
                    adapter.setData(keywords);
                    adapter.notifyDataSetInvalidated();
                }
            }
        } else if (HttpTagDispatch.HttpTag.BIG_DATA_SUGGEST.equals(tag)) {

            TextView suggestText = null;
            SearchHouseList searchHouses = (SearchHouseList) data;

            if (searchHouses != null && searchHouses.getData() != null && searchHouses.getData().length > 0) {
                // Up to five results fill the five header slots in order. For example, three
                // results fill slots 0 to 2, and slots 3 and 4 keep whatever text they already
                // had.
                SearchHouse[] searchHousesData = searchHouses.getData();
                // the header has five suggestion slots; fewer results leave the rest untouched
                for (int i = 0; i < 5 && i < searchHousesData.length; i++) {
                    switch (i) {
                        case 0:
                            suggestText = (TextView) suggestView.findViewById(R.id.item_search_suggest_content_0);
                            break;
                        case 1:
                            suggestText = (TextView) suggestView.findViewById(R.id.item_search_suggest_content_1);
                            break;
                        case 2:
                            suggestText = (TextView) suggestView.findViewById(R.id.item_search_suggest_content_2);
                            break;
                        case 3:
                            suggestText = (TextView) suggestView.findViewById(R.id.item_search_suggest_content_3);
                            break;
                        case 4:
                            suggestText = (TextView) suggestView.findViewById(R.id.item_search_suggest_content_4);
                            break;
                        default:
                            break;
                    }

                    final SearchHouse house = searchHousesData[i];
                    if (house != null) {
                        // The four &#160; entities become non-breaking spaces in Html.fromHtml,
                        // spacing the blue label from the grey name.
                        String label = "&#160;&#160;&#160;&#160;" + "新房";

                        // The house name is rendered in grey, followed by the spaced label in
                        // blue.
                        suggestText.setText(Html.fromHtml(String.format("<font color=\"#636363\">%1$s</font><font color=\"#16B6DB\">%2$s</font>", house.getFname(), label)));
                        // A header tap builds a NEW-type Keyword that carries the house id, so
                        // openKeyword takes the detail-screen branch. It is also saved to history.
                        suggestText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "search_data_newhouse_clicknum",
                                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                                Keyword keyword = new Keyword();
                                keyword.setHouseId(house.getFid());
                                keyword.setHouseName(house.getFname());
                                keyword.setHouseType(KeywordHistoryCacheManager.HouseType.NEW.getType());
                                saveKeyword(keyword);
                                openKeyword(keyword);
                            }
                        });
                    }
                }
                // The flag is set whenever the reply had data, even if every entry was null. The
                // header is shown now only if the input is blank; otherwise showHistory shows it
                // once the text is cleared.
                suggestShown = true;
                if (TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
                    suggestView.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode retCode, String errorMsg) {
        super.onHttpRecvError(request, retCode, errorMsg);

        HttpTagDispatch.HttpTag tag = request.getTag();
        // Only smart-box failures are logged. The list stays as afterTextChanged left it, which is
        // empty.
        if (HttpTagDispatch.HttpTag.SMART_BOX.equals(tag)) {
            LogUtils.logVerbose("tag = " + tag + "; retCode = " + retCode + ";");
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly through finish.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, the keyboard is asked to open again after 200 ms.
        if (hasFocus) {
            handler.sendEmptyMessageDelayed(256, 200L);
        }
    }

    private void submitSearch() {
        // The text is trimmed before use, so "  abc " is searched and saved as "abc". Blank input
        // shows a warning instead of searching.
        String keyword = keywordInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            TipsToast.getInstance().showWarning(this.getString(R.string.search_default_msg));
        } else {
            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "search_searchbutton_clicknum",
                    BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            DeviceInfoUtils.hideKeyboard(SearchActivity.this);

            // A submitted search is saved as a NEW-type keyword with no id, so choosing it later
            // from history runs the name search again.
            Keyword keyWord = new Keyword();
            keyWord.setHouseName(keyword);
            keyWord.setHouseType(KeywordHistoryCacheManager.HouseType.NEW.getType());

            saveKeyword(keyWord);
            openSearchResult(keyword);
        }
    }
}
