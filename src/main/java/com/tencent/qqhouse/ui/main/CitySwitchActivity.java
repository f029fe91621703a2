/*
 * Lets the user pick a city from a grouped, letter-indexed list or from a pinyin search, then
 * stores the choice and closes with RESULT_OK. onCreate binds the views, attaches the listeners
 * and then calls loadCities, which fills allCities with the current selection, the hot cities and
 * then the lettered groups, and fills searchableCities from the cache or the asset file. The
 * letter strip uses the first positions that startLoginActivity records in sectionIndexMap, while
 * the pinned title on scroll asks cityAdapter for its sections. The located city name comes either
 * at once from LocationManageUtil or later through onLocationResult and locationHandler. Each way
 * of picking a city ends in selectCity, which updates CityManager, broadcasts the switch,
 * refetches remote config and finishes.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.CitySwitchLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.CityList;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.CityAdapter;
import com.tencent.qqhouse.ui.view.CityNotOnlineDialog;
import com.tencent.qqhouse.ui.view.ClearContentEditText;
import com.tencent.qqhouse.ui.view.GuideViewWrapper;
import com.tencent.qqhouse.ui.view.LetterListView;
import com.tencent.qqhouse.utils.AssetConfigLoader;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.RemoteConfigHelper;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements LocationCallback so that loadCities can register this screen when no located city
 * name is known yet.
 */
public class CitySwitchActivity extends BaseActivity implements LocationManageUtil.LocationCallback {
    private Button cancelButton;
    private ViewGroup normalLayout;
    private TextView searchCityView;
    private ViewGroup searchLayout;
    private ClearContentEditText searchEditText;
    private ListView searchListView;

    private View headerView;
    private TextView currentCityView;
    private TextView onlineTipView;
    private ListView cityListView;
    private TextView alphaDialogView;
    private LetterListView letterListView;
    private LinearLayout titleLayout;
    private TextView titleView;

    /**
     * Holds only the cities from the lettered groups, so a search never returns the current-city
     * or hot-city entries.
     */
    private List<City> searchableCities;  // 可以搜索的城市列表
    private List<City> allCities; // 城市列表
    private HashMap<String, Integer> sectionIndexMap; // 存放存在的汉语拼音首字母和与之对应的列表位置
    private CityAdapter cityAdapter;
    private CityAdapter searchAdapter;

    /**
     * The city cached in DataCache when the screen opened; null means none was ever chosen, and
     * then handleBack must pick one instead of simply leaving.
     */
    private City currentCity;
    /**
     * Stays empty until location gives a name; while it is empty, taps on the header do nothing.
     */
    private String locatedCityName; // 当前定位城市名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_switch);
        // The order matters: the listeners use the views bound here, and loadCities fills the
        // adapter and the letter strip created here.
        initViews();
        initListeners();
        loadCities();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        normalLayout = (LinearLayout) findViewById(R.id.layout_city_normal);
        searchCityView = (TextView) findViewById(R.id.txt_search_city);
        searchLayout = (LinearLayout) findViewById(R.id.layout_city_search);
        searchEditText = (ClearContentEditText) findViewById(R.id.edit_search_city);
        searchListView = (ListView) findViewById(R.id.lv_search_list);
        // The header is inflated on its own and added to the list, so each list position is one
        // more than the adapter index; the item click, scroll and letter handlers all correct for
        // that offset.
        headerView = View.inflate(this, R.layout.layout_city_list_header, null);
        currentCityView = (TextView) headerView.findViewById(R.id.txt_current_city);
        onlineTipView = (TextView) findViewById(R.id.txt_city_online_tip);

        cityListView = (ListView) findViewById(R.id.lv_city_list);
        alphaDialogView = (TextView) findViewById(R.id.txt_alpha_dialog);
        letterListView = (LetterListView) findViewById(R.id.letterListView);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleView = (TextView) findViewById(R.id.title);

        allCities = new ArrayList<City>();
        searchableCities = new ArrayList<City>();

        cityAdapter = new CityAdapter(this, false);
        // The header is added before setAdapter because older platform versions reject adding a
        // header once an adapter is set.
        cityListView.addHeaderView(headerView);
        cityListView.setAdapter(cityAdapter);

        searchAdapter = new CityAdapter(this, true);
        searchListView.setAdapter(searchAdapter);
    }

    private void initListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        searchCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchVisible(true);
            }
        });

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If location found a name but LocationManageUtil has no supported City for it,
                // the dialog is shown instead of a selection.
                if (!TextUtils.isEmpty(locatedCityName)) {

                    City locCity = LocationManageUtil.getInstance().getCity();
                    if (locCity == null) {
                        // The dialog is created on first use, reused on later taps and dismissed
                        // in onDestroy.
                        if (locationPromptDialog == null) {
                            locationPromptDialog = new CityNotOnlineDialog(CitySwitchActivity.this);
                        }
                        locationPromptDialog.show();
                    } else {
                        selectCity(locCity);
                    }
                }
            }
        });
        letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This turns the list position into an adapter index by removing the header row,
                // so tapping the first city row (position 1) selects adapter item 0, and the
                // header itself (position 0) is skipped here.
                --position;
                if (position >= 0) {
                    City city = cityAdapter.getItem(position);
                    selectCity(city);
                }
            }
        });
        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, final int firstVisibleItem, int i1, int i2) {
                // List row 0 is the header, so the pinned title is hidden while the header is
                // still the top row.
                if (firstVisibleItem >= 1) {
                    titleLayout.setVisibility(View.VISIBLE);
                    // The top row's adapter index is firstVisibleItem - 1 because of the header.
                    int section = cityAdapter.getSectionForPosition(firstVisibleItem - 1);
                    String[] sections = cityAdapter.getSectionTitles();
                    if (sections == null || section < 0 || section >= sections.length) {
                        return;
                    }
                    // nextSecPosition is an adapter index, so at 184 it equals firstVisibleItem
                    // only when the top row is the last row of its section and the next section
                    // starts right below it.
                    int nextSecPosition = cityAdapter.getPositionForSection(section + 1);
                    // The text is set and the margin reset only when the top row changes, which
                    // lastScrollPosition tracks.
                    if (firstVisibleItem != lastScrollPosition) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                        params.topMargin = 0;
                        titleLayout.setLayoutParams(params);
                        String title = sections[section];
                        if (!TextUtils.isEmpty(title)) {
                            // A title that starts with a Chinese character is shown in full; any
                            // other title is cut to its first letter in upper case, so a key
                            // starting with "b" shows as "B".
                            if (StringUtils.isChineseChar(title.charAt(0))) {
                                titleView.setText(title);
                            } else {
                                titleView.setText(title.substring(0, 1).toUpperCase(Locale.US));
                            }
                        }
                    }
                    if (nextSecPosition == firstVisibleItem) {
                        View child = absListView.getChildAt(0);
                        if (child != null) {
                            int titleHeight = titleLayout.getHeight();
                            int bottom = child.getBottom();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                            // This slides the pinned title up as the last row of its section
                            // leaves the screen: with a title 40 px high and a row bottom at 25
                            // px, topMargin becomes -15, so the next section seems to push the old
                            // title off.
                            if (bottom < titleHeight) {
                                params.topMargin = (bottom - titleHeight);
                                titleLayout.setLayoutParams(params);
                            } else {
                                if (params.topMargin != 0) {
                                    params.topMargin = 0;
                                    titleLayout.setLayoutParams(params);
                                }
                            }
                        }
                    }

                } else {
                    titleLayout.setVisibility(View.GONE);
                }
                // Saved after the checks above so the next call can tell whether the top row
                // changed.
                lastScrollPosition = firstVisibleItem;
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search list has no header, so the position is used as the adapter index
                // directly.
                if (position >= 0) {
                    City city = searchAdapter.getItem(position);
                    selectCity(city);
                }
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editableText) {
                // Each edit runs a full synchronous search over searchableCities.
                String key = editableText.toString();
                searchCities(key);
            }
        });
    }

    private void loadCities() {
        /** city data is loaded from assets if it is unavailable in cache */
        CityList cityList = DataCache.getCityList();
        if (cityList == null || cityList.getCities() == null || cityList.getCities().size() == 0) {
            cityList = AssetConfigLoader.getInstance().loadCityList(this);
            if (cityList != null) {
                DataCache.saveCityList(cityList);
            }
        }
        // If neither the cache nor the asset file gives a city map, the list stays empty and no
        // location request is started.
        Map<String, City[]> cityMap = null;
        if (cityList != null) {
            cityMap = cityList.getCities();
        }
        if (cityMap != null) {
            currentCity = DataCache.getCurrentCity();
            String[] sections = null;
            if (currentCity != null) {
                // The array gets one slot per map entry, plus one when a current city exists. The
                // "hotcities" entry uses its own slot for the hot label, so with hotcities, three
                // letter keys and a current city it holds five labels: current, hot and the three
                // keys.
                sections = new String[cityMap.size() + 1];
                // indexStr is the group label that the adapter and startLoginActivity read from
                // each city.
                currentCity.setIndexStr(getString(R.string.current_choose_city));
                allCities.add(currentCity);
            } else {
                sections = new String[cityMap.size()];
            }
            // Hot cities are placed ahead of the lettered groups and are not added to
            // searchableCities.
            City[] hotCities = cityMap.get("hotcities");
            if (hotCities != null && hotCities.length > 0) {
                for (City city : hotCities) {
                    city.setIndexStr(getString(R.string.hot_city));
                    allCities.add(city);
                }
            }
            int sectionIndex = 0;
            if (currentCity != null) {
                sections[0] = getString(R.string.current_city_alpha);
                sectionIndex = 1;
            }
            if (hotCities != null) {
                sections[sectionIndex] = getString(R.string.hot_city_alpha);
                sectionIndex++;
            }
            // The TreeMap sorts the keys in natural String order, so the groups appear sorted
            // whatever order the cached map iterates in.
            TreeMap<String, City[]> treeMap = new TreeMap<String, City[]>(cityMap);
            for (Map.Entry<String, City[]> entry : treeMap.entrySet()) {
                if ("hotcities".equals(entry.getKey())) {
                    continue;
                }
                // The bound check keeps key copying within the array even if the map's sizes and
                // the labels written above do not match.
                if (sectionIndex < sections.length) {
                    sections[sectionIndex++] = entry.getKey();
                }
                for (City city : entry.getValue()) {
                    // The alias becomes indexStr, so its first character decides which letter in
                    // sectionIndexMap this city counts under.
                    city.setIndexStr(city.getCityalias());
                    allCities.add(city);
                    searchableCities.add(city);
                }
            }
            // This must run after allCities is complete, because it scans the whole list.
            startLoginActivity();
            letterListView.setSections(sections);
            letterListView.setTextView(alphaDialogView);
            cityAdapter.setData(allCities);
            cityAdapter.notifyDataSetChanged();

            // A name that is already known is shown at once; otherwise this screen registers for
            // the result and starts location, which finishWithResult stops.
            if (!TextUtils.isEmpty(LocationManageUtil.getInstance().getCityName())) {
                locatedCityName = LocationManageUtil.getInstance().getCityName();
                if (LocationManageUtil.getInstance().getCity() == null) {
                    currentCityView.setText(locatedCityName + "(有待开通)");
                } else {
                    currentCityView.setText(locatedCityName);
                }
            } else {
                LocationManageUtil.getInstance().setCallback(this);
                LocationManageUtil.getInstance().startLocation();
            }
        }
    }

    // 记录每个首字母在城市列表中第一次出现的位置
    public void startLoginActivity() {
        sectionIndexMap = new HashMap<String, Integer>();
        for (int i1 = 0; i1 < allCities.size(); i1++) {
            String currentStr = allCities.get(i1).getIndexStr().substring(0, 1).toUpperCase(Locale.US);
            String previewStr = (i1 - 1) >= 0 ? allCities.get(i1 - 1).getIndexStr().substring(0, 1).toUpperCase(Locale.US) : " ";
            if (!previewStr.equals(currentStr)) {
                sectionIndexMap.put(currentStr, i1);
            }
        }
    }

    /**
     * Hiding clears the text first; this fires afterTextChanged with an empty key, which hides
     * both the result list and the tip.
     */
    private void setSearchVisible(boolean isVisible) {
        if (isVisible) {
            searchLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
            DeviceInfoUtils.toggleKeyboard(true, searchEditText);
        } else {
            searchEditText.setText("");
            DeviceInfoUtils.hideKeyboard(this);
            searchLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
    }

    private void searchCities(String key) {
        List<City> cities = new ArrayList<City>();
        if (!TextUtils.isEmpty(key)) {
            cities.clear();
            for (City city : searchableCities) {
                if (TextUtils.isEmpty(city.getCitypinyin())) {
                    continue;
                }
                // For pinyin "bei jing", initials becomes "bj" and fulls becomes ["beijing",
                // "jing"]: each fulls[i] joins the syllables from i to the end, and only the i ==
                // 0 pass builds the initials.
                String[] pinyins = city.getCitypinyin().split(" ");
                String initials = "";
                String[] fulls = new String[pinyins.length];
                for (int i = 0; i < fulls.length; i++) {
                    fulls[i] = "";
                    for (int j = i; j < pinyins.length; j++) {
                        if (i == 0) {
                            initials += pinyins[j].substring(0, 1);
                        }
                        fulls[i] += pinyins[j];
                    }
                }
                // A city matches if its Chinese name contains the key, or if its initials contain
                // the key ignoring case; failing that, it matches if any suffix in fulls starts
                // with the key, so "JIN" finds the city through "jing". The else branch and the
                // break add each city at most once.
                if (city.getCityname().contains(key) || initials.toUpperCase(Locale.US).contains(key.toUpperCase(Locale.US))) {
                    cities.add(city);
                } else {
                    for (String full : fulls) {
                        if (full.toUpperCase(Locale.US).startsWith(key.toUpperCase(Locale.US))) {
                            cities.add(city);
                            break;
                        }
                    }
                }
            }
            // When nothing matches, the tip replaces the list, and the adapter keeps its previous
            // results while hidden.
            if (cities.isEmpty()) {
                searchListView.setVisibility(View.GONE);
                onlineTipView.setVisibility(View.VISIBLE);
            } else {
                searchListView.setVisibility(View.VISIBLE);
                onlineTipView.setVisibility(View.GONE);
                searchAdapter.setData(cities);
                searchAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty key hides both the list and the tip, leaving only the blank search panel.
            searchListView.setVisibility(View.GONE);
            onlineTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * It selects the first city in allCities whose id is "1"; if there is none, nothing is
     * selected and the screen stays open.
     */
    private void selectDefaultCity() {
        // 选择 id 为 "1" 的城市
        for (City city : allCities) {
            if ("1".equals(city.getCityid())) {
                selectCity(city);
                break;
            }
        }
    }

    /**
     * A null city is ignored. Otherwise the manager is updated before the broadcast, so listeners
     * that read CityManager get the new city, and the screen finishes last.
     */
    private void selectCity(@Nullable City city) {
        if (city != null) {
            CityManager.getInstance().setCurrentCity(city);
            CitySwitchLocalBroadcastManager.getInstance().sendCitySwitch(city);
            RemoteConfigHelper.getInstance().fetchKftConfig(DevicePrefs.getSettingSwitch());
            finishWithResult();
        }
    }

    /**
     * overridePendingTransition is called after finish and sets the exit animation for this close.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
        LocationManageUtil.getInstance().stopLocation();
        overridePendingTransition(0, R.anim.push_out_to_bottom);
    }

    /**
     * Back first closes the search panel. With no earlier selection it never just leaves: it picks
     * the located city if one is supported, or else the default. With a current city it closes
     * without changing anything.
     */
    private void handleBack() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            setSearchVisible(false);
        } else if (currentCity == null) {
            if (LocationManageUtil.getInstance().getCity() != null) {
                selectCity(LocationManageUtil.getInstance().getCity());
            } else {
                selectDefaultCity();
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * Turns a touched letter into a list position, adding 1 for the header. The current-city and
     * hot-city labels are looked up through their first-character keys from resources, because
     * sectionIndexMap is keyed by first characters.
     */
    private class LetterTouchListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (getString(R.string.current_city_alpha).equals(s)) {
                // The zero-distance smoothScrollBy stops any fling still running, so setSelection
                // is not overridden by momentum.
                cityListView.smoothScrollBy(0, 0);
                cityListView.setSelection(sectionIndexMap.get(getString(R.string.current_city_first)) + 1);
            } else if (getString(R.string.hot_city_alpha).equals(s)) {
                cityListView.smoothScrollBy(0, 0);
                cityListView.setSelection(sectionIndexMap.get(getString(R.string.hot_city_first)) + 1);
            } else {
                if (sectionIndexMap != null && sectionIndexMap.get(s) != null) {
                    int position = sectionIndexMap.get(s);
                    cityListView.smoothScrollBy(0, 0);
                    cityListView.setSelection(position + 1);
                }
            }
        }
    }

    /**
     * The list position of the top row at the previous onScroll; it starts at 0.
     */
    private int lastScrollPosition;

    @Override
    public void onLocationResult(LocationManageUtil.LocResultType type, BDLocation location, String city) {
        if (type == LocationManageUtil.LocResultType.LOC_SUCCESS) {
            locatedCityName = city;
            locationHandler.sendEmptyMessage(1);
        } else if (type == LocationManageUtil.LocResultType.GPS_LOC_ERROR) {
            locationHandler.sendEmptyMessage(3);
        } else if (type == LocationManageUtil.LocResultType.NETWORK_LOC_ERROR) {
            locationHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Returning true marks each message as handled, including unknown codes.
     */
    private WeakHandler locationHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (LocationManageUtil.getInstance().getCity() == null) {
                        currentCityView.setText(locatedCityName + "(有待开通)");
                    } else {
                        currentCityView.setText(locatedCityName);
                    }
                    break;
                case 2:
                    currentCityView.setText(R.string.msg_locate_failed);
                    break;
                case 3:
                    currentCityView.setText(R.string.msg_locate_failed_for_gps);
                    break;
                case 4:
                    currentCityView.setText(R.string.msg_locate_failed_for_network);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        // GuideViewWrapper is resumed here and paused in onStop, so the two calls stay paired with
        // the activity's visibility.
        GuideViewWrapper.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GuideViewWrapper.getInstance().onPause();
    }

    private CityNotOnlineDialog locationPromptDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only if the header was tapped without a supported located city.
        if (locationPromptDialog != null) {
            locationPromptDialog.dismissSafely();
        }
    }
}
