/*
 * Drives a house-search screen that shows results either as markers on a map or in a paged list,
 * flipping between the two with a 3D rotation. Taps, map gestures, location fixes and HTTP results
 * are mostly turned into numbered messages on the activity's handler, which calls back into
 * package-visible methods such as requestHouses, resetMap, showRegionMarkers and refreshList.
 * Results pile up in houses across server pages, and showCurrentPage cuts one page of pageSize
 * entries out of it into visibleHouses for the map markers. The visibility of conditionContainer
 * doubles as the flag that a region filter is active. orderType, serverPage and pageSize go with
 * every house search, so they must be set before a refresh is posted.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mapapi.map.GeoPoint;
import com.tencent.mapapi.map.MapController;
import com.tencent.mapapi.map.MapView;
import com.tencent.mapapi.map.Overlay;
import com.tencent.mapapi.map.Projection;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.api.ApiFactory;
import com.tencent.qqhouse.command.HttpCommand;
import com.tencent.qqhouse.command.HttpTagDispatch;
import com.tencent.qqhouse.http.HttpEngine;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.RegionHouse;
import com.tencent.qqhouse.model.pojo.RegionHouseList;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.task.TaskExecutor;
import com.tencent.qqhouse.ui.adapter.HouseListAdapter;
import com.tencent.qqhouse.ui.view.EnhancedMapView;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.MapPopupHelper;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.map.HouseClickListener;
import com.tencent.qqhouse.ui.view.map.HouseMarkerOverlay;
import com.tencent.qqhouse.ui.view.map.HttpResultCallback;
import com.tencent.qqhouse.ui.view.map.LocationOverlay;
import com.tencent.qqhouse.ui.view.map.RegionMarkerOverlay;
import com.tencent.qqhouse.utils.CityLocator;
import com.tencent.qqhouse.utils.MapUtils;
import com.tencent.qqhouse.utils.Rotate3dAnimation;
import com.tencent.qqhouse.utils.ViewBitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, list-item, marker-click and HTTP callback, so every async result and user
 * action comes back through methods of this one instance.
 */
public class MapSearchActivity extends AbsMapActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HouseClickListener, HttpResultCallback {
    /**
     * 下一页
     */
    private ImageButton nextPageButton;
    /**
     * 上一页
     */
    private ImageButton prevPageButton;
    /**
     * 定位按钮
     */
    private ImageButton locationButton;
    /**
     * 地图和列表切换按钮
     */
    Button mapSwitchButton;
    /**
     * 搜索按钮
     */
    private Button searchButton;
    /**
     * 地图视图
     */
    EnhancedMapView mapView;
    /**
     * 地图控制器
     */
    private MapController mapController;
    /**
     * 地图Title
     */
    TextView titleText;
    /**
     * 地图容器
     */
    ViewGroup mapContainer;
    /**
     * 列表容器
     */
    ViewGroup listContainer;
    /**
     * 地图条件
     */
    ViewGroup conditionContainer;
    /**
     * 地图条件文本
     */
    private TextView mapConditionText;
    /**
     * 关闭按钮
     */
    private ImageButton closeButton;
    /**
     * 房盘信息
     */
    private TextView houseInfoText;
    /**
     * 定位信息
     */
    TextView positionText;
    /**
     * 定位客户端
     */
    private LocationClient locationClient = null;
    /**
     * 百度定位监听类
     */
    private BDLocationListener locationListener = new LocationReceiver(this);
    /**
     * 房盘气泡
     */
    View housePopup;
    /**
     * 房盘气泡类
     */
    MapPopupHelper mapPopupHelper;
    /**
     * 区域房盘列表
     */
    List<RegionHouse> regionHouses;
    /**
     * LoadingView
     */
    LoadingView loadingView;
    /**
     * 列表头
     */
    private View headerView;
    /**
     * 房盘列表View
     */
    PullRefreshListView listView;
    /**
     * 房盘列表Adapter
     */
    private HouseListAdapter houseAdapter;
    /**
     * 房盘列表返回类
     */
    private List<SearchHouse> houses;
    /**
     * 房源标签容器
     */
    ViewGroup tabContainer;
    /**
     * 人气标签
     */
    private RelativeLayout popularityTab;
    /**
     * 价格标签
     */
    private RelativeLayout priceTab;
    /**
     * 时间标签
     */
    private RelativeLayout timeTab;
    /**
     * 人气选中文本
     */
    private TextView popularityText;
    /**
     * 价格选中文本
     */
    private TextView priceText;
    /**
     * 时间选中文本
     */
    private TextView timeText;
    /**
     * 价格排序图标
     */
    private ImageView priceOrderIcon;
    /**
     * 时间排序图标
     */
    private ImageView timeOrderIcon;
    /**
     * 列表条件文本
     */
    private TextView listConditionText;
    /**
     * 定位坐标信息
     */
    BDLocation location;
    /**
     * 城市信息
     */
    City city;
    /**
     * 地图上显示的房盘
     */
    private List<SearchHouse> visibleHouses;

    /**
     * Null when no region is chosen; onRegionClick sets it to "1_" plus the region id, and it is
     * passed as the region argument of every house search.
     */
    private String regionFilter;
    /**
     * 房盘总数
     */
    private int houseTotal; // house count
    /**
     * 区域房盘总数
     */
    private int regionTotal;
    /**
     * 房盘排序类型
     * 1、2--价格  3、4--时间  5--人气
     */
    private int orderType = 5;
    /**
     * Not read or written anywhere in this class.
     */
    int listOffset = 0;
    /**
     * Ceiling of houseTotal / pageSize, recomputed on each successful search; used to decide
     * whether the next-page button shows.
     */
    int totalPages = 1;
    /**
     * 当前显示的页数
     */
    private int currentPage = 1;
    /**
     * Highest result page fetched from the server so far, taken from the response; pages up to
     * this number are already held in houses, so paging to them needs no request.
     */
    int serverPage = 1;
    /**
     * 每页显示房盘个数
     */
    private int pageSize = 10;
    /**
     * 上个请求的城市
     */
    String currentCityName;
    /**
     * 本地定位的地图覆盖物
     */
    private LocationOverlay locationOverlay;

    /**
     * 显示地图或列表，true：显示地图，false：显示列表
     */
    boolean showingMap = true;
    /**
     * In list mode, makes refreshList take the page number from serverPage instead of deriving it
     * from the first visible list row.
     */
    boolean useServerPage = false;
    /**
     * Set true in onPause and false in onResume.
     */
    boolean paused = false;

    /**
     * Holds the activity itself; assigned in onCreate before initViews, which needs it to inflate
     * the list header.
     */
    private Context context;

    /**
     * Order matters: the views must exist before the popup is attached to mapView and before
     * listeners are bound, and initData runs last because it posts handler messages that use the
     * views.
     */
    @Override
    protected void onCreate(Bundle b) {
        // Must run before setContentView, as the platform requires for activity creation.
        super.onCreate(b);
        setContentView(R.layout.activity_map_search);
        context = this;
        initViews();
        addPopupView();
        bindListeners();
        initData();
    }

    /**
     * Looks up every view from the inflated layout and configures the house list: pull-to-refresh
     * off, load-more on but not automatic.
     */
    private void initViews() {
        searchButton = (Button) findViewById(R.id.btn_search);
        mapSwitchButton = (Button) findViewById(R.id.btn_map_switch);
        titleText = (TextView) findViewById(R.id.txt_title_bar);
        mapContainer = (ViewGroup) findViewById(R.id.map_container);
        conditionContainer = (ViewGroup) findViewById(R.id.map_condition_container);
        mapConditionText = (TextView) findViewById(R.id.txt_map_condition);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        houseInfoText = (TextView) findViewById(R.id.txt_house_info);
        positionText = (TextView) findViewById(R.id.txt_position);
        locationButton = (ImageButton) findViewById(R.id.btn_location);
        prevPageButton = (ImageButton) findViewById(R.id.btn_pre);
        nextPageButton = (ImageButton) findViewById(R.id.btn_next);
        mapView = (EnhancedMapView) findViewById(R.id.mapview_house);
        // The controller is kept in a field so centring and zoom calls elsewhere reuse it.
        mapController = mapView.getController();
        mapView.setBuiltInZoomControls(false);
        mapPopupHelper = new MapPopupHelper(this);
        tabContainer = (ViewGroup) findViewById(R.id.tab_container);
        popularityTab = (RelativeLayout) findViewById(R.id.item_popularity);
        priceTab = (RelativeLayout) findViewById(R.id.item_price);
        timeTab = (RelativeLayout) findViewById(R.id.item_time);
        popularityText = (TextView) findViewById(R.id.txt_popularity);
        priceText = (TextView) findViewById(R.id.txt_price);
        timeText = (TextView) findViewById(R.id.txt_time);
        priceOrderIcon = (ImageView) findViewById(R.id.img_price);
        timeOrderIcon = (ImageView) findViewById(R.id.img_time);
        listConditionText = (TextView) findViewById(R.id.txt_list_condition);
        headerView = View.inflate(context, R.layout.layout_header_empty, null);
        listContainer = (ViewGroup) findViewById(R.id.list_container);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        // The empty header takes list position 0, which is why onItemClick and the page-to-row
        // arithmetic shift positions by one; it is added before setAdapter, as older ListView
        // versions require.
        listView.addHeaderView(headerView);
        listView.setPullRefreshEnable(false);
        listView.setLoadMoreEnable(true);
        listView.resetHeader();
        listView.setAutoLoadMore(false);
        houseAdapter = new HouseListAdapter(MapSearchActivity.this, listView);
        listView.setAdapter(houseAdapter);
        addPopupView();
    }

    /**
     * Inflates the house popup and adds it as a child of the map with no geo point and top-left
     * gravity; it starts hidden and is handed to each HouseMarkerOverlay built in showCurrentPage.
     */
    private void addPopupView() {
        housePopup = View.inflate(this, R.layout.dlg_house_popup, null);
        MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
        mapView.addView(housePopup, params);
        housePopup.setVisibility(View.GONE);
    }

    /**
     * Map gestures, list scrolling, list refresh and loading retry each get a small listener
     * object holding this activity, so their work runs through this class.
     */
    private void bindListeners() {
        searchButton.setOnClickListener(this);
        mapSwitchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        popularityTab.setOnClickListener(this);
        priceTab.setOnClickListener(this);
        timeTab.setOnClickListener(this);
        mapView.setMapMoveListener(new MapMoveListener(this));
        mapView.setMapZoomListener(new MapZoomListener(this));
        mapView.setMapTapListener(new MapTapListener(this));
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new HouseListScrollListener(this));
        listView.setOnRefreshListener(new HouseListRefreshListener(this));
        loadingView.setOnRetryListener(new LoadingRetryListener(this));
    }

    /**
     * Creates the three result lists empty before any request can fill them, reads the current
     * city, and queues handler codes 19 then 16, which are processed in that order.
     */
    private void initData() {
        visibleHouses = new ArrayList<SearchHouse>();
        houses = new ArrayList<SearchHouse>();
        regionHouses = new ArrayList<RegionHouse>();
        city = CityLocator.getCurrentCity();
        // The placeholder format argument is the empty string, so the list shows the no-condition
        // text.
        listConditionText.setText(getString(R.string.list_condition_empty, ""));
        handler.sendEmptyMessage(19);
        handler.sendEmptyMessage(16);
    }

    /**
     * Asks for the per-region house counts of the current city; the result arrives in
     * onHttpSuccess under MAP_SEARCH_REGIONNUMBER and fills regionHouses and regionTotal. city
     * must not be null here.
     */
    final void requestRegionCount() {
        HttpCommand cmd = ApiFactory.getInstance().searchRegionNumber(
                city.getCityid());
        TaskExecutor.execute(cmd, this);
    }

    /**
     * Creates a fresh location client each time, since stopLocation discards the old one. Options
     * ask for GPS, coordinates in the bd09ll system, a full address (read later by getAddrStr),
     * and a new fix every 5000 ms until stopped; fixes go to locationListener.
     */
    final void startLocation() {
        locationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(2);
        option.setPoiExtraInfo(false);
        option.setProdName(getPackageName());
        option.setScanSpan(5000);
        option.setAddrType("all");
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener); // 注册监听函数
        locationClient.start();
    }

    /**
     * Does nothing unless a client exists and is running; otherwise it detaches the listener,
     * stops the client and drops it, so the next startLocation builds a new one.
     */
    final void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Location updates are stopped while the screen is hidden; the paused flag is set before the
     * superclass call.
     */
    @Override
    protected void onPause() {
        stopLocation();
        paused = true;
        super.onPause();
    }

    /**
     * The city check runs before paused is cleared, so it can reset the screen if another screen
     * changed the current city meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkCityChange();
        paused = false;
        if (mapView != null)
            mapView.refreshMap();
    }

    /**
     * Only acts when the city has a valid centre. The string coordinates are parsed as floats and
     * scaled to micro-degrees for GeoPoint, so "30.5" becomes 30500000; the zoom is fixed at 10.
     */
    final void moveToCityCenter() {
        if (city != null && MapUtils.isValidPoint(city.getCenter_x(), city.getCenter_y())) {
            GeoPoint center = new GeoPoint((int) (Float.valueOf(city.getCenter_x()) * 1E6),
                    (int) (Float.valueOf(city.getCenter_y()) * 1E6));
            mapController.setZoom(10);
            mapController.setCenter(center);
        }
    }

    /**
     * 检查城市是否发生变化，如果变化则另外处理
     */
    private void checkCityChange() {
        // A change is detected by comparing city ids, not names; a null new city never triggers a
        // reset.
        City newCity = CityLocator.getCurrentCity();
        if (newCity != null && (city == null || !city.getCityid().equals(newCity.getCityid()))) {
            city = newCity;
            // Clearing the last requested city name lets onLocationReceived treat the next fix as
            // a fresh start.
            currentCityName = null;
            mapContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.INVISIBLE);
            showingMap = true;
            mapSwitchButton.setBackgroundResource(R.drawable.btn_map_list);
            // Resets the screen to map mode with no region filter, then queues the same 19 and 16
            // codes that initData sends on first start.
            handler.sendEmptyMessage(19);
            updateConditionText((String) null);
            regionFilter = null;
            handler.sendEmptyMessage(16);
        }
    }

    /**
     * 列表点击进入房盘详情页面
     */
    private void openHouseDetail(String id, String name) {
        // The house id and name travel as the extras "house_id" and "house_name".
        Intent intent = new Intent(this, HouseDetailActivity.class);
        intent.putExtra("house_id", id);
        intent.putExtra("house_name", name);
        startActivity(intent);
        // The transition is set on the parent activity, so this activity is expected to run inside
        // a parent; getParent() would be null otherwise.
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    /**
     * 修改列表显示时条件文本
     */
    private void updateConditionText(String txt) {
        // A non-empty text shows conditionContainer, and that visibility is what requestHouses,
        // showCurrentPage and onLocationReceived test to know a region filter is active; empty or
        // null hides it.
        if (!TextUtils.isEmpty(txt)) {
            conditionContainer.setVisibility(View.VISIBLE);
            listConditionText.setText(txt);
            mapConditionText.setText(txt);
        } else {
            conditionContainer.setVisibility(View.INVISIBLE);
            listConditionText.setText(getString(R.string.list_condition_empty, ""));
            mapConditionText.setText(txt);
        }
    }

    /**
     * 重新显示列表页数据
     */
    private void refreshList(boolean scrollToTop) {
        // Rebuilds the list from houses, then works out which page is current: in map mode the
        // page just fetched, in list mode page 1 on a reset or a page derived from scrolling.
        mapSwitchButton.setVisibility(View.VISIBLE);
        updateListView(scrollToTop);
        if (showingMap) {
            // The list is scrolled to the first row of that page. With serverPage 2 and pageSize
            // 10, newListPos is 11, which, after the header at row 0, is the 11th house, the first
            // of page 2.
            currentPage = serverPage;
            int newListPos = (currentPage - 1) * pageSize + 1;

            if (newListPos >= 0 && newListPos <= houses.size()) {
                if (newListPos == 1)
                    listView.setSelection(0);
                else
                    listView.setSelection(newListPos);
            }
        } else {
            if (scrollToTop) {
                currentPage = 1;
            } else {
                // Scroll position gives the page: with pageSize 10, a first visible row of 23
                // gives page 3.
                int listPos = listView.getFirstVisiblePosition();
                currentPage = useServerPage ? serverPage : (listPos / pageSize) + 1;
            }
        }
        // Map markers, the page label and the paging buttons are always redrawn to match the page
        // chosen above.
        showCurrentPage();
    }

    /**
     * The footer shows its load-more state only while fewer houses are held than the server total;
     * when all are loaded it is switched off.
     */
    private void updateListView(boolean scrollToTop) {
        if (houses.size() == houseTotal) {
            listView.setFooterState(false, false, false);
        } else {
            listView.setFooterState(false, true, false);
        }
        // The adapter gets the houses list each time and is then told to redraw.
        houseAdapter.setData(houses);
        houseAdapter.notifyDataSetChanged();
        if (scrollToTop) {
            listView.setSelection(0);
        }
    }

    /**
     * 重置条件
     */
    final void resetMap(boolean showLoading) {
        currentPage = 1;
        serverPage = 1;
        totalPages = 1;
        houseTotal = 0;
        visibleHouses.clear();
        houses.clear();
        regionHouses.clear();
        houseAdapter.clearData();
        houseAdapter.notifyDataSetChanged();
        housePopup.setVisibility(View.GONE);
        mapView.getOverlays().clear();
        if (showLoading) {
            mapSwitchButton.setVisibility(View.INVISIBLE);
            titleText.setText(R.string.title_map_search);
            showingMap = true;
        } else if (locationOverlay != null) {
            mapView.getOverlays().add(locationOverlay);
        }
        mapView.invalidate();
        houseInfoText.setText("");
        prevPageButton.setVisibility(View.INVISIBLE);
        nextPageButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 请求区域内房盘数据
     */
    final void requestHouses(boolean append) {
        HttpCommand cmd = null;
        if (conditionContainer.getVisibility() == View.VISIBLE) {
            cmd = ApiFactory.getInstance().searchHouse(city.getCityid(), "map", null, null, null, null,
                    regionFilter, null, null, null, null, null, null, null,
                    orderType + "", serverPage + "", pageSize + "", null);
        } else {
            Projection proj = mapView.getProjection();
            // Projection returns micro-degrees; dividing by 1e6 gives degrees, so 30500000 is sent
            // as "30.5".
            GeoPoint topLeft = proj.fromPixels(mapView.getLeft(), mapView.getTop());
            GeoPoint bottomRight = proj.fromPixels(mapView.getRight(), mapView.getBottom());
            cmd = ApiFactory.getInstance().searchHouse(city.getCityid(), "map",
                    Double.toString(topLeft.getLatitudeE6() / 1e6),
                    Double.toString(topLeft.getLongitudeE6() / 1e6),
                    Double.toString(bottomRight.getLatitudeE6() / 1e6),
                    Double.toString(bottomRight.getLongitudeE6() / 1e6),
                    regionFilter, null, null, null, null, null, null, null,
                    orderType + "", serverPage + "", pageSize + "", null);
        }
        // In map mode code 1001 is queued; in list mode code 4 is queued only for a fresh load,
        // not when more results are appended.
        if (showingMap) {
            handler.sendEmptyMessage(1001);
        } else if (!append) {
            handler.sendEmptyMessage(4);
        }
        TaskExecutor.execute(cmd, this);
    }

    /**
     * 定位结果处理
     */
    final void onLocationReceived() {
        // A null location queues codes 3 and 15 and nothing else.
        if (location == null) {
            handler.sendEmptyMessage(3);
            handler.sendEmptyMessage(15);
        } else {
            // get address from location, display
            positionText.setVisibility(View.VISIBLE);
            String addr = location.getAddrStr();
            positionText.setText(getString(R.string.map_location_msg) + addr);
            // Removing any pending code 17 first means only one delayed message is queued, so each
            // new fix restarts the 3000 ms timer.
            handler.removeMessages(17);
            handler.sendEmptyMessageDelayed(17, 3000);

            String newCityName = null;
            String locationCity = location.getCity();
            if (!TextUtils.isEmpty(locationCity)) {
                // The location service's city name has the 市 suffix stripped so it can be compared
                // with the stored city name, so "XX市" becomes "XX".
                locationCity = locationCity.replace("市", "");
                newCityName = locationCity;
            }

            // A missing or different city sends 1002 if a filter, an earlier city or region
            // results exist, and 15 on a first fix with nothing loaded.
            if (newCityName == null || !newCityName.equals(city.getCityname())) {
                if (conditionContainer.getVisibility() == View.VISIBLE || currentCityName != null
                        || regionHouses.size() > 0) {
                    handler.sendEmptyMessage(1002);
                } else {
                    handler.sendEmptyMessage(15);
                }
            } else {
                // Same city: the position becomes the location overlay, kept in a field so later
                // overlay clears can put it back, and the map zooms to level 12 around it.
                currentCityName = newCityName;
                double longtitude = location.getLongitude();
                double latitude = location.getLatitude();
                GeoPoint point = new GeoPoint((int) (latitude * 1e6), (int) (longtitude * 1e6));
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_location_mark);
                locationOverlay = new LocationOverlay(bitmap, point);
                mapView.getOverlays().add(locationOverlay);
                mapView.invalidate();
                mapController.setZoom(12);
                mapController.animateTo(point);
                // Without a region filter, code 18 is queued and a house refresh follows after 500
                // ms, letting the map finish moving before its bounds are read; with a filter,
                // code 1002 is sent instead.
                if (conditionContainer.getVisibility() != View.VISIBLE) {
                    handler.sendEmptyMessage(18);
                    postRefresh(false, 500);
                } else {
                    handler.sendEmptyMessage(1002);
                }
            }
            currentCityName = newCityName;

        }
    }

    /**
     * Queues code 13 with the refresh flag as a Boolean in msg.obj.
     */
    final void sendMapUpdate(boolean refresh) {
        Message msg = handler.obtainMessage();
        msg.what = 13;
        msg.obj = refresh;
        handler.sendMessage(msg);
    }

    /**
     * Copies page currentPage out of houses into visibleHouses. With 23 houses and page 3, start
     * is 20 and end 30 is clamped to 23; a start beyond the list leaves the page empty.
     */
    private void showCurrentPage() {
        visibleHouses.clear();
        int start = (currentPage - 1) * pageSize;
        int end = currentPage * pageSize;
        if (start >= 0 && start < houses.size()) {
            if (end > houses.size()) {
                end = houses.size();
            }
            for (int i = start; i < end; i++) {
                visibleHouses.add(houses.get(i));
            }
        }

        // All overlays, the location marker included, are removed and rebuilt; each marker image
        // is an inflated TextView with the house name, turned into a bitmap.
        mapView.getOverlays().clear();
        List<Overlay> overlays = mapView.getOverlays();
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        if (overlays != null) {
            for (int i = 0; i < visibleHouses.size(); i++) {
                SearchHouse house = visibleHouses.get(i);
                TextView markerText = (TextView) View.inflate(this, R.layout.dlg_house_marker, null);
                markerText.setText(house.getFname());
                String latString = house.getLat();
                String lonString = house.getLng();
                // Houses with invalid coordinates get no marker, and a point that fails to parse
                // is left out of the zoom span even though its marker is added.
                if (MapUtils.isValidPoint(latString, lonString)) {
                    HouseMarkerOverlay overlay = new HouseMarkerOverlay(new BitmapDrawable(
                            ViewBitmapUtils.createBitmap(markerText)), mapView, housePopup, house);
                    overlay.setListener(this);
                    overlays.add(overlay);
                    try {
                        points.add(new GeoPoint((int) (Float.valueOf(latString) * 1e6), (int) (Float
                                .valueOf(lonString) * 1e6)));
                    } catch (Exception e) {
                        // invalid coordinates are skipped
                    }
                }
            }
        }
        // Zoom-to-fit only applies under a region filter; in bounds mode the user's map view is
        // left alone.
        if (conditionContainer.getVisibility() == View.VISIBLE) {
            MapUtils.zoomToSpan(mapController, points);
        }

        // The location marker is added back after the house markers.
        if (locationOverlay != null) {
            mapView.getOverlays().add(locationOverlay);
        }
        mapView.invalidate();
        // show current page count
        if (currentPage < totalPages) {
            houseInfoText.setText((pageSize * (currentPage - 1) + 1) + "-" + pageSize * currentPage
                    + " (共" + houseTotal + "个楼盘)");
        } else {
            if (houseTotal - pageSize * (currentPage - 1) > 1) {
                houseInfoText.setText((pageSize * (currentPage - 1) + 1) + "-" + houseTotal
                        + " (共" + houseTotal + "个楼盘)");
            } else {
                houseInfoText.setText("共" + houseTotal + "个楼盘");
            }
        }
        // hide/show page button
        if (currentPage == 1) {
            prevPageButton.setVisibility(View.INVISIBLE);
        } else {
            prevPageButton.setVisibility(View.VISIBLE);
        }
        // Next is hidden on the last page, and also whenever there is only one page.
        if (totalPages > 1 && currentPage < totalPages) {
            nextPageButton.setVisibility(View.VISIBLE);
        } else {
            nextPageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows one marker per region, labelled name and count, so a region with 12 houses reads
     * "name(12)"; the map then zooms to fit all valid points, and paging and the map/list switch
     * are hidden.
     */
    final void showRegionMarkers() {
        mapSwitchButton.setVisibility(View.INVISIBLE);
        mapView.getOverlays().clear();
        List<Overlay> overlays = mapView.getOverlays();
        if (overlays != null) {
            List<GeoPoint> points = new ArrayList<GeoPoint>();
            for (int i = 0; i < regionHouses.size(); i++) {
                RegionHouse house = regionHouses.get(i);
                TextView markerText = (TextView) View.inflate(this, R.layout.dlg_house_marker, null);
                markerText.setText(house.getFname() + "(" + house.getHousecnt() + ")");
                String latString = house.getFlatitude();
                String lonString = house.getFlongitude();
                if (MapUtils.isValidPoint(latString, lonString)) {
                    RegionMarkerOverlay overlay = new RegionMarkerOverlay(new BitmapDrawable(
                            ViewBitmapUtils.createBitmap(markerText)), house);
                    overlay.setListener(this);
                    overlays.add(overlay);
                    try {
                        points.add(new GeoPoint((int) (Float.valueOf(latString) * 1e6),
                                (int) (Float.valueOf(lonString) * 1e6)));
                    } catch (Exception e) {
                        // invalid coordinates are skipped
                    }
                }
            }
            mapView.invalidate();
            MapUtils.zoomToSpan(mapController, points);
        }
        // The total here is regionTotal from the region-count response, not houseTotal.
        houseInfoText.setText(city.getCityname() + "共" + regionTotal + "个楼盘");
        prevPageButton.setVisibility(View.INVISIBLE);
        nextPageButton.setVisibility(View.INVISIBLE);
    }

    /**
     * A new search or region-count request queues code 8; a load-more request only puts the list
     * footer into its loading state.
     */
    @Override
    public void onHttpRequestStart(HttpTagDispatch.HttpTag tag) {
        if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE)) {
            handler.sendEmptyMessage(8);
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE)) {
            listView.setFooterState(false, true, false);
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_REGIONNUMBER)) {
            handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onHttpSuccess(HttpTagDispatch.HttpTag tag, Object topTag, Object object) {
        // A non-empty page is appended to houses, not replacing it, so callers must clear houses
        // through resetMap before a fresh search.
        if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE)) {
            SearchHouseList result = (SearchHouseList) object;
            if (result != null && result.getData() != null && result.getData().length > 0) {
                SearchHouse[] list = result.getData();
                for (int i = 0; i < list.length; i++) {
                    houses.add(list[i]);
                }
                serverPage = result.getPage();
                houseTotal = Integer.valueOf(result.getTotal());
                // Total pages rounds up: 23 houses with pageSize 10 gives 2, plus 1 for the
                // remainder, so 3.
                totalPages = houseTotal / pageSize;
                if (houseTotal % pageSize != 0) {
                    totalPages++;
                }
                // Code 5 on data; code 6 on an empty or null result.
                handler.sendEmptyMessage(5);
            } else {
                handler.sendEmptyMessage(6);
            }
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE)) {
            SearchHouseList result = (SearchHouseList) object;
            if (result != null && result.getData() != null && result.getData().length > 0) {
                SearchHouse[] list = result.getData();
                for (int i = 0; i < list.length; i++) {
                    houses.add(list[i]);
                }
                serverPage = result.getPage();
                houseTotal = Integer.valueOf(result.getTotal());
                totalPages = houseTotal / pageSize;
                if (houseTotal % pageSize != 0) {
                    totalPages++;
                }
                handler.sendEmptyMessage(10);
            } else {
                handler.sendEmptyMessage(12);
            }
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_REGIONNUMBER)) {
            RegionHouseList result = (RegionHouseList) object;
            if (result != null && result.getData() != null && result.getData().length > 0) {
                RegionHouse[] list = result.getData();
                for (int i = 0; i < list.length; i++) {
                    regionHouses.add(list[i]);
                }
                // regionHouses is also appended to, so it must be cleared by resetMap before
                // asking again.
                regionTotal = result.getTotal();
                handler.sendEmptyMessage(9);
            } else {
                handler.sendEmptyMessage(6);
            }
        }
    }

    @Override
    public void onHttpError(HttpTagDispatch.HttpTag tag, HttpEngine.HttpCode code, String msg) {
        // For searches and region counts, no connection queues code 7 and any other error code 8;
        // a failed load-more always queues 11.
        if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE)) {
            if (code.equals(HttpEngine.HttpCode.ERROR_NO_CONNECT)) {
                handler.sendEmptyMessage(7);
            } else {
                handler.sendEmptyMessage(8);
            }
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE)) {
            handler.sendEmptyMessage(11);
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_REGIONNUMBER)) {
            if (code.equals(HttpEngine.HttpCode.ERROR_NO_CONNECT)) {
                handler.sendEmptyMessage(7);
            } else {
                handler.sendEmptyMessage(8);
            }
        }
    }

    /** called when a house marker is clicked */
    @Override
    public void onHouseClick(String id, String name) {
        openHouseDetail(id, name);

    }

    /**
     * Picking a region sets the condition text, which also marks the filter as active, builds
     * regionFilter such as "1_25" for region id "25", then queues 13 and 18 and refreshes after
     * 500 ms.
     */
    @Override
    public void onRegionClick(String nid, String name) {
        updateConditionText(name);
        regionFilter = "1_" + nid;
        sendMapUpdate(false);
        handler.sendEmptyMessage(18);
        postRefresh(false, 500);
    }

    public void startLogin() {
    }

    @Override
    public void onClick(View v) {
        // Closing the condition removes the region filter. At zoom 10 or less code 15 is queued;
        // closer in, code 18 is queued and the current bounds are searched at once.
        if (closeButton == v) {
            sendMapUpdate(false);
            updateConditionText((String) null);
            regionFilter = null;
            if (mapView.getZoomLevel() <= 10) {
                handler.sendEmptyMessage(15);
            } else {
                handler.sendEmptyMessage(18);
                postRefresh(false, 0);
            }
        } else if (locationButton == v) {
            handler.sendEmptyMessage(16);
        } else if (prevPageButton == v) {
            // Goes back one page using data already held; the list is scrolled to the matching
            // row, with page 1 mapped to row 0 so the header shows.
            currentPage--;
            int newListPos = (currentPage - 1) * pageSize + 1;
            if (newListPos >= 0) {
                if (newListPos == 1)
                    listView.setSelection(0);
                else
                    listView.setSelection(newListPos);
            }
            showCurrentPage();
        } else if (nextPageButton == v) {
            currentPage++;
            // A page at or below serverPage is already in houses and is shown locally. Past it,
            // serverPage is raised and a fetch is posted: with serverPage 2 and currentPage 2, a
            // tap makes both 3 and requests page 3.
            if (currentPage <= serverPage) {
                int newListPos = (currentPage - 1) * pageSize + 1;
                if (newListPos <= houses.size()) {
                    if (newListPos == 1)
                        listView.setSelection(0);
                    else
                        listView.setSelection(newListPos);
                }
                showCurrentPage();
            } else if (currentPage > serverPage) {
                serverPage++;
                postRefresh(true, 0);
            }
        } else if (mapSwitchButton == v) {
            // The switch button is disabled before the flip so taps during the animation are
            // ignored.
            mapSwitchButton.setEnabled(false);
            flipMapAndList();
        } else if (searchButton == v) {
            Intent intent = new Intent(MapSearchActivity.this, SearchActivity.class);
            startActivity(intent);
            // Same parent-activity transition as openHouseDetail.
            getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
        } else if (popularityTab == v) { // 人气
            sendMapUpdate(false);
            // Tapping the tab that is already selected sends code 13 but neither re-sorts nor
            // refreshes.
            if (orderType != 5) {
                // deselect items
                popularityTab.setBackgroundResource(R.drawable.btn_tab_pressed);
                priceTab.setBackgroundResource(R.drawable.btn_tab_normal);
                timeTab.setBackgroundResource(R.drawable.btn_tab_normal);
                popularityText.setTextColor(getResources().getColor(R.color.white));
                priceText.setTextColor(getResources().getColor(R.color.tab_check_color));
                timeText.setTextColor(getResources().getColor(R.color.tab_check_color));
                priceOrderIcon.setImageResource(R.drawable.icon_order);
                timeOrderIcon.setImageResource(R.drawable.icon_order);
                orderType = 5;
                postRefresh(false, 0);
            }
        } else if (priceTab == v) { // 价格
            sendMapUpdate(false);
            // Selecting price starts at type 2 with the ascending icon; tapping it again toggles
            // between 2 (ascending icon) and 1 (descending icon), refreshing each time.
            if (orderType != 2 && orderType != 1) {
                // deselect items
                popularityTab.setBackgroundResource(R.drawable.btn_tab_normal);
                priceTab.setBackgroundResource(R.drawable.btn_tab_pressed);
                timeTab.setBackgroundResource(R.drawable.btn_tab_normal);
                popularityText.setTextColor(getResources().getColor(R.color.tab_check_color));
                priceText.setTextColor(getResources().getColor(R.color.white));
                timeText.setTextColor(getResources().getColor(R.color.tab_check_color));
                timeOrderIcon.setImageResource(R.drawable.icon_order);
                priceOrderIcon.setImageResource(R.drawable.icon_order_asc);
                orderType = 2;
                postRefresh(false, 0);
            } else {
                if (orderType == 2) {
                    priceOrderIcon.setImageResource(R.drawable.icon_order_desc);
                    orderType = 1;
                } else {
                    priceOrderIcon.setImageResource(R.drawable.icon_order_asc);
                    orderType = 2;
                }
                postRefresh(false, 0);
            }

        } else if (timeTab == v) { // 时间
            sendMapUpdate(false);
            // Time works like price, with type 4 shown ascending and 3 shown descending.
            if (orderType != 4 && orderType != 3) {
                popularityTab.setBackgroundResource(R.drawable.btn_tab_normal);
                priceTab.setBackgroundResource(R.drawable.btn_tab_normal);
                timeTab.setBackgroundResource(R.drawable.btn_tab_pressed);
                popularityText.setTextColor(getResources().getColor(R.color.tab_check_color));
                priceText.setTextColor(getResources().getColor(R.color.tab_check_color));
                timeText.setTextColor(getResources().getColor(R.color.white));
                priceOrderIcon.setImageResource(R.drawable.icon_order);
                timeOrderIcon.setImageResource(R.drawable.icon_order_asc);
                orderType = 4;
                postRefresh(false, 0);
            } else {
                if (orderType == 4) {
                    timeOrderIcon.setImageResource(R.drawable.icon_order_desc);
                    orderType = 3;
                } else {
                    timeOrderIcon.setImageResource(R.drawable.icon_order_asc);
                    orderType = 4;
                }
                postRefresh(false, 0);
            }
        }
    }

    /**
     * Sets the popularity tab look and orderType 5 without sending any update or refresh, so the
     * caller decides when to reload.
     */
    final void selectPopularityTab() {
        popularityTab.setBackgroundResource(R.drawable.btn_tab_pressed);
        priceTab.setBackgroundResource(R.drawable.btn_tab_normal);
        timeTab.setBackgroundResource(R.drawable.btn_tab_normal);
        popularityText.setTextColor(getResources().getColor(R.color.white));
        priceText.setTextColor(getResources().getColor(R.color.tab_check_color));
        timeText.setTextColor(getResources().getColor(R.color.tab_check_color));
        priceOrderIcon.setImageResource(R.drawable.icon_order);
        timeOrderIcon.setImageResource(R.drawable.icon_order);
        orderType = 5;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the header, so list positions are shifted down by one to index the adapter;
        // positions outside the data are ignored.
        if (position > 0 && position <= houseAdapter.getCount()) {
            SearchHouse house = (SearchHouse) houseAdapter.getItem(position - 1);
            if (house != null) {
                openHouseDetail(house.getFid(), house.getFname());
            }
        }
    }

    /**
     * Turns whichever container is showing from 0 to 90 degrees about its centre over 450 ms, with
     * a depth of 310; fill-after keeps it edge-on so FlipAnimationListener can carry on the
     * switch.
     */
    private void flipMapAndList() {

        Rotate3dAnimation rotation;
        if (showingMap) {
            rotation = new Rotate3dAnimation(0, 90, mapContainer.getMeasuredWidth() / 2f,
                    mapContainer.getMeasuredHeight() / 2f, 310.0f, true);
        } else {
            rotation = new Rotate3dAnimation(0, 90, listContainer.getMeasuredWidth() / 2f,
                    listContainer.getMeasuredHeight() / 2f, 310.0f, true);
        }

        rotation.setDuration(450);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipAnimationListener(this));

        if (showingMap) {
            mapContainer.startAnimation(rotation);
        } else {
            listContainer.startAnimation(rotation);
        }

    }

    /**
     * Queues code 14 after the given delay in milliseconds, with next as a Boolean in msg.obj.
     */
    private void postRefresh(boolean next, int delay) {
        Message msg = handler.obtainMessage();
        msg.what = 14;
        msg.obj = Boolean.valueOf(next);
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Built when the activity object is created, before onCreate, so the messages sent from
     * initData already have a handler.
     */
    Handler handler = new MapMessageHandler(this);
}
