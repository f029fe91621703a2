/*
 * Shows house search results either as markers on a map or in a paged list, and flips between the
 * two views. Users can refine the search with sort tabs, region markers or the device location.
 * Search state lives in fields: filter ids, sort order and page counters. requestHouses turns that
 * state into an HTTP command, and the onHttpTag callbacks append the results to houses and post
 * numbered messages to handler for the next step. renderHousePage cuts one page out of houses to
 * draw as map markers, while the list adapter shows every loaded house. The visibility of the map
 * condition bar acts as shared state: it decides between a filter search and a search bounded by
 * the visible map area, and whether the map zooms to fit the results.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.RegionHouse;
import com.tencent.qqhouse.model.pojo.RegionHouseList;
import com.tencent.qqhouse.model.pojo.SearchCondition;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.model.pojo.SelectSearchCondition;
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
import com.tencent.qqhouse.utils.Logger;
import com.tencent.qqhouse.utils.MapUtils;
import com.tencent.qqhouse.utils.Rotate3dAnimation;
import com.tencent.qqhouse.utils.ViewBitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for its own buttons and tabs, item listener for the list, marker
 * listener for the overlays, and callback for its own HTTP commands, so the events of every
 * interface land in one shared set of fields.
 */
public class SearchResultActivity extends AbsMapActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, HouseClickListener, HttpResultCallback {
    private Button backButton;
    private ImageButton closeButton;
    TextView titleText;
    Button mapSwitchButton;
    ViewGroup mapConditionContainer;
    private TextView mapConditionText;
    TextView positionText;
    ViewGroup mapContainer;
    EnhancedMapView mapView;
    private View headerView;
    private ViewGroup emptyContainer;
    private TextView houseInfoText;
    private ImageButton locationButton;
    private ImageButton prevPageButton;
    private ImageButton nextPageButton;
    private MapController mapController;
    ViewGroup tabContainer;
    private RelativeLayout popularityTab;
    private RelativeLayout priceTab;
    private RelativeLayout timeTab;
    private TextView popularityText;
    private TextView priceText;
    private TextView timeText;
    private ImageView priceArrow;
    private ImageView timeArrow;
    private TextView listConditionText;
    ViewGroup listContainer;
    LoadingView loadingView;
    PullRefreshListView listView;
    LoadingView mainLoadingView;
    BDLocation location;
    private LocationOverlay locationOverlay;
    MapPopupHelper mapPopupHelper;
    private Context context;
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new LocationListenerImpl(this);
    /**
     * Houses for the page currently drawn as map markers; renderHousePage rebuilds it from houses
     * each time.
     */
    private List<SearchHouse> pageHouses = null;
    /**
     * Region summaries from the region-list request, drawn by showRegionMarkers; responses append
     * to it, and only resetSearch empties it.
     */
    List<RegionHouse> regionHouses = null;
    /**
     * Every house loaded so far across server pages, in arrival order; the list adapter shows all
     * of it, and pages are cut from it by index.
     */
    private List<SearchHouse> houses = null;
    private HouseListAdapter houseAdapter = null;
    private String searchMode = null;
    private String keyword = null;
    private String regionId = null;
    private String subwayId = null;
    private String priceId = null;
    private String houseTypeId = null;
    private String unitId = null;
    String currentCity;
    /**
     * Sort code sent with each search: 5 belongs to the popularity tab, the price tab toggles
     * between 2 and 1, and the time tab toggles between 4 and 3.
     */
    private int sortOrder = 5;
    int pendingState = 0;
    City city = null;
    View housePopup;

    /**
     * Page count derived from the server total and rounded up, so 25 houses at 10 per page give 3.
     */
    int totalPages = 1;
    private int totalHouseCount;
    private int totalRegionCount;
    /**
     * 1-based page drawn on the map and used for the range text and the list selection;
     * resetSearch puts it back to 1.
     */
    private int currentPage = 1;
    /**
     * Page number sent with each search; onHttpTagSuccess overwrites it with the page reported in
     * the response.
     */
    int serverPage = 1;
    /**
     * Used both as the request size and for all local slicing and range text, so local pages line
     * up with server pages.
     */
    private int pageSize = 10;
    /**
     * True while the map is showing; initData sets it from the is_map_search extra.
     */
    boolean isMapMode = true;
    boolean useServerPage = false;
    /**
     * Receives the numbered messages posted throughout the class; sendDelayedRefresh posts what 14
     * with a Boolean in obj, and sendMapMessage posts what 13.
     */
    Handler handler = new ResultHandler(this);


    /**
     * Looks up every view, turns off the map's built-in zoom controls, and configures the list:
     * pull-up on, pull-down off, footer hidden at first. context must already be set, because the
     * header and the adapter are built with it.
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        mapSwitchButton = (Button) findViewById(R.id.btn_map_switch);
        titleText = (TextView) findViewById(R.id.txt_title_bar);


        mapContainer = (ViewGroup) findViewById(R.id.map_container);

        mapConditionContainer = (ViewGroup) findViewById(R.id.map_condition_container);
        mapConditionText = (TextView) findViewById(R.id.txt_map_condition);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        houseInfoText = (TextView) findViewById(R.id.txt_house_info);
        positionText = (TextView) findViewById(R.id.txt_position);

        locationButton = (ImageButton) findViewById(R.id.btn_location);
        prevPageButton = (ImageButton) findViewById(R.id.btn_pre);
        nextPageButton = (ImageButton) findViewById(R.id.btn_next);
        mapView = (EnhancedMapView) findViewById(R.id.mapview_house);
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
        priceArrow = (ImageView) findViewById(R.id.img_price);
        timeArrow = (ImageView) findViewById(R.id.img_time);

        listConditionText = (TextView) findViewById(R.id.txt_list_condition);
        headerView = View.inflate(context, R.layout.layout_header_empty, null);

        listContainer = (ViewGroup) findViewById(R.id.list_container);
        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        listView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        // The header occupies list position 0 and shifts every house down by one, which is why
        // list selections and item clicks add or subtract one.
        listView.addHeaderView(headerView);
        listView.setPullDownEnabled(false);
        listView.setPullUpEnabled(true);
        listView.initState();
        listView.setFooterVisible(false);
        houseAdapter = new HouseListAdapter(context, listView);
        listView.setAdapter(houseAdapter);

        mainLoadingView = (LoadingView) findViewById(R.id.main_loading_layout);

        emptyContainer = (ViewGroup) findViewById(R.id.empty_container);
        mainLoadingView.setEmptyView(emptyContainer);
        initHousePopup();
    }

    /**
     * Puts the same text on both the list and map condition labels. Visible bar means a filter or
     * keyword search is active; requestHouses, renderHousePage and onLocationReceived all branch
     * on it. With empty content the bar goes invisible and the list label falls back to the
     * empty-condition string with a blank argument.
     */
    private void showCondition(String content) {
        if (!TextUtils.isEmpty(content)) {
            mapConditionContainer.setVisibility(View.VISIBLE);
            listConditionText.setText(content);
            mapConditionText.setText(content);
        } else {
            mapConditionContainer.setVisibility(View.INVISIBLE);
            listConditionText.setText(getString(R.string.list_condition_empty, ""));
            mapConditionText.setText(content);
        }
    }

    /**
     * Shows loaded results: refreshes the list, then picks the page the map draws. In map mode
     * that is the page the server just returned, and the list scrolls to its first house. In list
     * mode a refresh starts over at page 1; otherwise the page comes from serverPage or from the
     * first visible row.
     */
    private void refreshPage(boolean canRefresh) {
        mapSwitchButton.setVisibility(View.VISIBLE);
        updateListView(canRefresh);
        if (isMapMode) {
            currentPage = serverPage;
            // Because of the header, the first house of page n sits at (n-1)*pageSize+1, so page 3
            // at 10 per page gives 21; page 1 selects 0 instead so the header stays in view.
            int position = (currentPage - 1) * pageSize + 1;

            // The jump is skipped when the first house of that page isn't loaded.
            if (position >= 0 && position <= houses.size()) {
                if (position == 1) {
                    listView.setSelection(0);
                } else {
                    listView.setSelection(position);
                }
            }
        } else {
            if (canRefresh) {
                currentPage = 1;
            } else {
                int first = listView.getFirstVisiblePosition();

                if (useServerPage) {
                    currentPage = serverPage;
                } else {
                    // Page from scroll position: first visible row 25 at 10 per page gives 25/10+1
                    // = 3.
                    currentPage = first / pageSize + 1;
                }
            }
        }
        renderHousePage();
    }

    /**
     * Posts message 14 with canRefresh boxed in obj; even with a delay of 0 the message is queued
     * and handled after the current call returns.
     */
    private void sendDelayedRefresh(boolean canRefresh, int delay) {
        Message msg = handler.obtainMessage();
        msg.what = 14;
        msg.obj = canRefresh;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Must run after initViews, since every view it wires is looked up there; each map, list and
     * retry helper is built with this activity.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        mapSwitchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        popularityTab.setOnClickListener(this);
        priceTab.setOnClickListener(this);
        timeTab.setOnClickListener(this);
        mapView.setTouchListener(new MapTapListener2(this));
        mapView.setCenterListener(new MapChangeListener(this));
        mapView.setZoomListener(new MapOverlayListener(this));
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new ListScrollListener(this));
        listView.setPullRefreshListener(new PullRefreshListener(this));
        loadingView.setRetryListener(new LoadingRetryListener2(this));
        mainLoadingView.setRetryListener(new MainLoadingRetryListener(this));
    }

    /**
     * Gives the whole houses list to the adapter. When all houses are loaded (size equals
     * totalHouseCount) the footer's second flag is false; otherwise it is true. A true argument,
     * which refreshPage passes as canRefresh, scrolls back to the top.
     */
    private void updateListView(boolean isLastPage) {
        if (houses.size() == totalHouseCount) {
            listView.setFooterState(false, false, false);
        } else {
            listView.setFooterState(false, true, false);
        }

        houseAdapter.setHouses(houses);
        houseAdapter.notifyDataSetChanged();

        if (isLastPage) {
            listView.setSelection(0);
        }
    }

    /**
     * Prepares state from the launch intent: empty lists, the cached city centred at zoom 10 when
     * its coordinates are valid, map or list mode, then a keyword search or a filter search built
     * from the chosen conditions. An intent with neither a keyword nor any condition posts no
     * search here.
     */
    private void initData() {
        pageHouses = new ArrayList<SearchHouse>();
        houses = new ArrayList<SearchHouse>();
        regionHouses = new ArrayList<RegionHouse>();
        city = CityLocator.getCachedCity();

        if (city != null && MapUtils.isValidLocation(city.getCenter_x(), city.getCenter_y())) {
            // GeoPoint takes whole millionths of a degree, so 22.5 becomes 22500000.
            GeoPoint point = new GeoPoint(
                    (int) (Float.valueOf(city.getCenter_x()) * 1E6),
                    (int) (Float.valueOf(city.getCenter_y()) * 1E6));
            mapController.setZoom(10);
            mapController.setCenter(point);
        }
        searchMode = "normal";
        isMapMode = getIntent().getBooleanExtra("is_map_search", false);
        // The switch button stays hidden until refreshPage shows it once results arrive.
        mapSwitchButton.setVisibility(View.INVISIBLE);

        if (isMapMode) {
            mapContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.INVISIBLE);
            mapSwitchButton.setBackgroundResource(R.drawable.btn_map_list);
            titleText.setText(R.string.title_map_show);
        } else {
            listContainer.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.INVISIBLE);
            mapSwitchButton.setBackgroundResource(R.drawable.btn_map);
            titleText.setText(R.string.title_search_result);
        }

        String key = getIntent().getStringExtra("search_keyword");

        if (!TextUtils.isEmpty(key)) {
            showCondition(key);
            keyword = key;
            // A keyword takes priority over any conditions passed in the same intent.
            sendDelayedRefresh(false, 0);
        } else {
            SelectSearchCondition condition =
                    (SelectSearchCondition) getIntent().getSerializableExtra("search_condition_list");

            if (condition != null && condition.getSelectData() != null
                    && condition.getSelectData().size() > 0) {
                List<SearchCondition> list = condition.getSelectData();
                String region = "";

                for (int i = 0; i < list.size(); i++) {
                    SearchCondition searchCondition = list.get(i);
                    String content = searchCondition.getContent();

                    // Empty contents and the 不限 option add neither label text nor a filter id.
                    // Labels are joined with " | ", so picks A and B give "A | B".
                    if (!TextUtils.isEmpty(content) && !"不限".equals(content)) {
                        if (TextUtils.isEmpty(region)) {
                            region += content;
                        } else {
                            region += " | " + content;
                        }

                        // Each param name maps to one id field. A later condition with the same
                        // param overwrites the earlier one, and unknown params only add to the
                        // label.
                        if ("region".equals(searchCondition.getParam())) {
                            regionId = searchCondition.getId();//区域
                        } else if ("price".equals(searchCondition.getParam())) {
                            priceId = searchCondition.getId();//价格
                        } else if ("subway".equals(searchCondition.getParam())) {
                            subwayId = searchCondition.getId();//地铁线
                        } else if ("unit".equals(searchCondition.getParam())) {
                            unitId = searchCondition.getId();//面积段
                            if (!TextUtils.isEmpty(unitId)) {
                                // Hyphens in the unit id become underscores before it is sent, so
                                // "50-90" is sent as "50_90".
                                unitId = unitId.replace("-", "_");
                            }
                        } else if ("housetype".equals(searchCondition.getParam())) {
                            houseTypeId = searchCondition.getId();//户型
                        }
                    }
                }
                Logger.debug("Region==>" + regionId);//区域
                Logger.debug("Price==>" + priceId);//价格
                Logger.debug("Subway==>" + subwayId);//地铁线
                Logger.debug("Unit==>" + unitId);//面积段
                Logger.debug("HouseType==>" + houseTypeId);//户型
                // With no usable content the label names the city, so the bar still shows and the
                // search runs as a filter search rather than a map-area one. city must be non-null
                // on this path.
                region = TextUtils.isEmpty(region) ? getString(R.string.list_condition_empty, city.getCityname()) : region;
                showCondition(region);
                sendDelayedRefresh(false, 0);
            }
        }
    }

    /**
     * Passes the house id and name as extras and slides the detail screen in from the right.
     */
    private void openHouseDetail(String houseid, String housename) {
        Intent intent = new Intent(context, HouseDetailActivity.class);
        intent.putExtra("house_id", houseid);
        intent.putExtra("house_name", housename);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    /**
     * Clears pages, counts, loaded houses, regions and all overlays before a new search. With
     * isSearching false, locationOverlay is added back so the location marker stays; with true the
     * map is left empty.
     */
    final void resetSearch(boolean isSearching) {
        currentPage = 1;
        serverPage = 1;
        totalPages = 1;
        totalHouseCount = 0;
        pageHouses.clear();
        houses.clear();
        regionHouses.clear();
        houseAdapter.notifyDataSetChanged();
        // The popup is a child view of the map, not an overlay, so clearing the overlays does not
        // hide it.
        housePopup.setVisibility(View.GONE);
        mapView.getOverlays().clear();

        if (!isSearching && locationOverlay != null) {
            mapView.getOverlays().add(locationOverlay);
        }
        mapView.invalidate();
        houseInfoText.setText("");
        prevPageButton.setVisibility(View.INVISIBLE);
        nextPageButton.setVisibility(View.INVISIBLE);
        mapSwitchButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles a location fix; a null fix posts 3 and 15. If the fix's city, with 市 removed,
     * matches the cached city, it places a marker, zooms to 12 and either starts a map-area search
     * (no filter active) or posts 1002. Another city posts 15 when nothing is shown yet, otherwise
     * 1002. currentCity ends as the fix's city name, or null when it had none.
     */
    final void onLocationReceived() {
        if (location != null) {
            positionText.setVisibility(View.VISIBLE);
            String address = location.getAddrStr();
            positionText.setText(getString(R.string.map_location_msg) + address);
            // Removing any pending 17 restarts the three-second timer, so repeated fixes keep the
            // address up until three seconds after the last one.
            handler.removeMessages(17);
            handler.sendEmptyMessageDelayed(17, 3000l);
            String cityName = null;
            String city = location.getCity();

            if (!TextUtils.isEmpty(city)) {
                // Every 市 character is removed, so a name with that suffix compares equal to a
                // cached name without it.
                cityName = city.replace("市", "");
            }

            if (cityName != null && cityName.equals(this.city.getCityname())) {
                currentCity = cityName;
                double lng = location.getLongitude();
                double lat = location.getLatitude();
                // Built from the fix's latitude and longitude in millionths of a degree.
                GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.map_location_mark);
                locationOverlay = new LocationOverlay(bitmap, point);
                mapView.getOverlays().add(locationOverlay);
                mapView.invalidate();
                mapController.setZoom(12);
                mapController.animateTo(point);

                if (mapConditionContainer.getVisibility() != View.VISIBLE) {
                    handler.sendEmptyMessage(18);
                    // The map-area search is posted 500 ms after message 18; requestHouses reads
                    // the bounds from the projection when it runs, after this zoom and animateTo
                    // were issued.
                    sendDelayedRefresh(false, 500);
                } else {
                    handler.sendEmptyMessage(1002);
                }
            } else if (mapConditionContainer.getVisibility() != View.VISIBLE && currentCity == null
                    && regionHouses.size() == 0) {
                handler.sendEmptyMessage(15);
            } else {
                handler.sendEmptyMessage(1002);
            }
            currentCity = cityName;
        } else {
            handler.sendEmptyMessage(3);
            handler.sendEmptyMessage(15);
        }
    }

    /**
     * Builds and runs one search. With the condition bar visible it sends the filter ids and the
     * keyword without bounds. Otherwise it also sends the corner coordinates of the visible map as
     * a bounding box. Sort, page and size go as decimal strings.
     */
    final void requestHouses(boolean isRefresh) {
        String cityId = city.getCityid();
        HttpCommand command;

        if (mapConditionContainer.getVisibility() == View.VISIBLE) {
            command = ApiFactory.getInstance().buildHouseSearch(cityId, searchMode, null, null,
                    null, null, regionId, subwayId, priceId, null, houseTypeId,
                    null, unitId, null, "" + sortOrder, "" + serverPage, "" + pageSize, keyword);
        } else {
            Projection projection = mapView.getProjection();
            // The corner pixels become GeoPoints, and each E6 value is divided by 1e6 back to
            // degrees, so 39900000 is sent as "39.9".
            GeoPoint topLeft = projection.fromPixels(mapView.getLeft(), mapView.getTop());
            GeoPoint bottomRight = projection.fromPixels(mapView.getRight(), mapView.getBottom());
            command = ApiFactory.getInstance().buildHouseSearch(cityId, searchMode,
                    Double.toString(topLeft.getLatitudeE6() / 1e6),
                    Double.toString(topLeft.getLongitudeE6() / 1e6),
                    Double.toString(bottomRight.getLatitudeE6() / 1e6),
                    Double.toString(bottomRight.getLongitudeE6() / 1e6),
                    regionId, subwayId, priceId, null,
                    houseTypeId, null, unitId, null, "" + sortOrder, "" + serverPage, "" + pageSize, keyword);
        }

        // Posts 4 while the main loading view shows, 1001 in map mode, and in list mode 4 only
        // when this is not a refresh; a list refresh posts nothing here.
        if (mainLoadingView.getVisibility() == View.VISIBLE) {
            handler.sendEmptyMessage(4);
        } else if (isMapMode) {
            handler.sendEmptyMessage(1001);
        } else {
            if (!isRefresh) {
                handler.sendEmptyMessage(4);
            }
        }
        // This activity is the callback, and the command's tag selects a branch in the onHttpTag
        // methods.
        TaskExecutor.execute(command, this);
    }

    /**
     * Cuts the page for currentPage out of houses and redraws it as markers. For page 3 at 10 per
     * page with 25 loaded, start is 20 and end is clipped from 30 to 25, giving 5 houses. A start
     * past the end leaves the page empty, but the map is still cleared and the text updated.
     */
    private void renderHousePage() {
        pageHouses.clear();
        int start = (currentPage - 1) * pageSize;
        int end = currentPage * pageSize;

        if (start >= 0 && start < houses.size()) {
            if (end > houses.size()) {
                end = houses.size();
            }

            for (int i = start; i < end; i++) {
                pageHouses.add(houses.get(i));
            }
        }
        mapView.getOverlays().clear();
        List<Overlay> overlays = mapView.getOverlays();
        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

        if (overlays != null) {
            for (int i = 0; i < pageHouses.size(); i++) {
                SearchHouse house = pageHouses.get(i);
                // Each marker image is a TextView with the house name, rendered to a bitmap.
                TextView textView = (TextView) View.inflate(context, R.layout.dlg_house_marker, null);
                textView.setText(house.getFname());
                String lat = house.getLat();
                String lng = house.getLng();

                // Houses with invalid coordinates get no marker. If parsing still fails, the
                // marker stays but its point is left out of the zoom fit.
                if (MapUtils.isValidLocation(lat, lng)) {
                    Drawable marker = new BitmapDrawable(ViewBitmapUtils.createBitmap(textView));
                    HouseMarkerOverlay overlay = new HouseMarkerOverlay(marker, mapView,
                            housePopup, house);
                    overlay.setClickListener(this);
                    overlays.add(overlay);

                    try {
                        GeoPoint point = new GeoPoint(
                                (int) (Float.valueOf(lat) * 1E6),
                                (int) (Float.valueOf(lng) * 1E6));
                        geoPoints.add(point);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Zoom-to-fit only for filter searches; a map-area search keeps the viewport that defined
        // its query.
        if (mapConditionContainer.getVisibility() == View.VISIBLE) {
            MapUtils.zoomToFit(mapController, geoPoints);
        }
        // clear removed the location marker, so it is added back after the house markers.
        if (locationOverlay != null) {
            mapView.getOverlays().add(locationOverlay);
        }
        mapView.invalidate();

        // Range text for an earlier page: page 2 at 10 per page gives "11-20" followed by the
        // total.
        if (currentPage < totalPages) {
            houseInfoText.setText(pageSize * (currentPage - 1) + 1 + "-" + pageSize * currentPage
                    + " (共" + totalHouseCount + "个楼盘)");
        } else {
            // On the last page the range ends at the total, as in "21-25 (共25个楼盘)". When that
            // page holds one house, only the total is shown.
            if (totalHouseCount - pageSize * (currentPage - 1) > 1) {
                houseInfoText.setText(pageSize * (currentPage - 1) + 1 + "-" + totalHouseCount
                        + " (共" + totalHouseCount + "个楼盘)");
            } else {
                houseInfoText.setText("共" + totalHouseCount + "个楼盘");
            }
        }

        // Previous is hidden on page 1, and next shows only when a later page exists, so a single
        // page shows neither.
        if (currentPage == 1) {
            prevPageButton.setVisibility(View.INVISIBLE);
        } else {
            prevPageButton.setVisibility(View.VISIBLE);
        }

        if (totalPages > 1 && currentPage < totalPages) {
            nextPageButton.setVisibility(View.VISIBLE);
        } else {
            nextPageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts message 13 at once, with the flag as a Boolean in obj.
     */
    final void sendMapMessage(boolean isMapLoading) {
        Message msg = handler.obtainMessage();
        msg.what = 13;
        msg.obj = isMapLoading;
        handler.sendMessage(msg);
    }
    /**
     * Draws one marker per region, labelled with its name and house count such as "A(12)", fits
     * the map to them and shows the city-wide total. Paging and switch buttons are hidden here.
     */
    final void showRegionMarkers() {
        mapSwitchButton.setVisibility(View.INVISIBLE);
        mapView.getOverlays().clear();
        List<Overlay> overlays = mapView.getOverlays();

        if (overlays != null) {
            List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

            for (int i = 0; i < regionHouses.size(); i++) {
                RegionHouse house = regionHouses.get(i);
                TextView textView = (TextView) View.inflate(context, R.layout.dlg_house_marker, null);
                textView.setText(house.getFname() + "(" + house.getHousecnt() + ")");
                String lat = house.getFlatitude();
                String lng = house.getFlongitude();

                if (MapUtils.isValidLocation(lat, lng)) {
                    Drawable marker = new BitmapDrawable(ViewBitmapUtils.createBitmap(textView));
                    RegionMarkerOverlay overlay = new RegionMarkerOverlay(marker, house);
                    overlay.setClickListener(this);
                    overlays.add(overlay);

                    try {
                        GeoPoint point = new GeoPoint(
                                (int) (Float.valueOf(lat) * 1E6),
                                (int) (Float.valueOf(lng) * 1E6));
                        geoPoints.add(point);
                    } catch (Exception e) {
                    }
                }
            }

            mapView.invalidate();
            // Only points that parsed are fitted; if none did, an empty list is passed.
            MapUtils.zoomToFit(mapController, geoPoints);
        }
        // totalRegionCount is the total from the last region-list response.
        houseInfoText.setText(city.getCityname() + "共" + totalRegionCount + "个楼盘");
        prevPageButton.setVisibility(View.INVISIBLE);
        nextPageButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the tabs to popularity order 5 without posting a search, unlike the popularity branch
     * of onClick.
     */
    final void selectPopularityTab() {
        popularityTab.setBackgroundResource(R.drawable.btn_tab_pressed);
        priceTab.setBackgroundResource(R.drawable.btn_tab_normal);
        timeTab.setBackgroundResource(R.drawable.btn_tab_normal);
        popularityText.setTextColor(getResources().getColor(R.color.white));
        priceText.setTextColor(getResources().getColor(R.color.tab_check_color));
        timeText.setTextColor(getResources().getColor(R.color.tab_check_color));
        priceArrow.setImageResource(R.drawable.icon_order);
        timeArrow.setImageResource(R.drawable.icon_order);
        sortOrder = 5;
    }

    /**
     * Turns the visible container from 0 to 90 degrees about its centre, with depth 310, over 450
     * ms; fillAfter keeps it at 90 when done, and FlipAnimationListener2 handles the end. The
     * pivot uses measured sizes, so the container must already have been laid out.
     */
    private void startFlipAnimation() {
        Rotate3dAnimation rotation;

        if (isMapMode) {
            rotation = new Rotate3dAnimation(0, 90, mapContainer.getMeasuredWidth() / 2f,
                    mapContainer.getMeasuredHeight() / 2f, 310.0f, true);
        } else {
            rotation = new Rotate3dAnimation(0, 90, listContainer.getMeasuredWidth() / 2f,
                    listContainer.getMeasuredHeight() / 2f, 310.0f, true);
        }
        rotation.setDuration(450);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new FlipAnimationListener2(this));

        if (isMapMode) {
            mapContainer.startAnimation(rotation);
        } else {
            listContainer.startAnimation(rotation);
        }
    }

    /**
     * Creates a new location client on every call, with GPS on, bd09ll coordinates, full address
     * info and a 5000 ms scan span, and delivers fixes to locationListener.
     */
    final void startLocation() {
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption options = new LocationClientOption();
        options.setOpenGps(true);
        options.setCoorType("bd09ll");
        options.setPriority(2);
        options.setPoiExtraInfo(false);
        options.setProdName(getPackageName());
        options.setScanSpan(5000);
        options.setAddrType("all");
        locationClient.setLocOption(options);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    /**
     * Acts only on a started client. onPause calls this, so updates stop when the screen leaves
     * the foreground and need startLocation again to resume.
     */
    final void stopLocation() {
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Requests region summaries for the cached city; the RegionHouseList branch of
     * onHttpTagSuccess fills regionHouses from the reply.
     */
    final void requestRegionList() {
        HttpCommand command = ApiFactory.getInstance().buildRegionList(city.getCityid());
        TaskExecutor.execute(command, this);
    }

    /**
     * Adds the house popup as a hidden child of the map at top-left with no geo point;
     * renderHousePage hands it to every HouseMarkerOverlay.
     */
    private void initHousePopup() {
        housePopup = View.inflate(this, R.layout.dlg_house_popup, null);
        mapView.addView(housePopup, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT));
        housePopup.setVisibility(View.GONE);
    }

    /**
     * Order matters: context is set before initViews uses it, and views and listeners exist before
     * initData may post a search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        context = this;
        initViews();
        initHousePopup();
        bindListeners();
        initData();
    }

    /**
     * Location updates stop before super.onPause runs.
     */
    @Override
    protected void onPause() {
        stopLocation();
        super.onPause();
    }

    /**
     * The exit animation mirrors the detail screen's entry: scale in, slide out to the right.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Dispatches every button and tab click by comparing identity with each field.
     */
    @Override
    public void onClick(View v) {
        // Close drops the keyword and every filter id and hides the bar, so the next search is a
        // map-area search. At zoom 10 or below it posts 15; above that it posts 18 and refreshes
        // at once.
        if (closeButton == v) {
            sendMapMessage(false);
            showCondition((String) null);
            regionId = null;
            keyword = null;
            regionId = null;
            subwayId = null;
            priceId = null;
            houseTypeId = null;
            unitId = null;

            if (mapView.getZoomLevel() <= 10) {
                handler.sendEmptyMessage(15);
            } else {
                handler.sendEmptyMessage(18);
                sendDelayedRefresh(false, 0);
            }
        } else if (backButton == v) {
            closeActivity();
        } else if (locationButton == v) {
            handler.sendEmptyMessage(16);
        } else if (prevPageButton == v) {
            // The previous page is always loaded already, so this only scrolls and redraws.
            currentPage--;
            // 跳到当前页第一个楼盘
            int position = (currentPage - 1) * pageSize + 1;

            if (position >= 0) {
                if (position == 1) {
                    listView.setSelection(0);
                } else {
                    listView.setSelection(position);
                }
            }
            renderHousePage();
        } else if (nextPageButton == v) {
            currentPage++;

            // Pages up to serverPage are already in houses and are just redrawn. Beyond that,
            // serverPage is advanced and a refresh with canRefresh true loads the next page: with
            // serverPage 2, moving to page 3 fetches page 3.
            if (currentPage <= serverPage) {
                // 跳到当前页第一个楼盘
                int position = (currentPage - 1) * pageSize + 1;

                if (position <= houses.size()) {
                    if (position == 1) {
                        listView.setSelection(0);
                    } else {
                        listView.setSelection(position);
                    }
                }
                renderHousePage();
            } else {
                serverPage++;
                sendDelayedRefresh(true, 0);
            }
        } else if (mapSwitchButton == v) {
            mapSwitchButton.setEnabled(false);
            startFlipAnimation();
        } else if (popularityTab == v) {
            sendMapMessage(false);

            if (sortOrder != 5) {
                popularityTab.setBackgroundResource(R.drawable.btn_tab_pressed);
                priceTab.setBackgroundResource(R.drawable.btn_tab_normal);
                timeTab.setBackgroundResource(R.drawable.btn_tab_normal);
                popularityText.setTextColor(getResources().getColor(R.color.white));
                priceText.setTextColor(getResources().getColor(R.color.tab_check_color));
                timeText.setTextColor(getResources().getColor(R.color.tab_check_color));
                priceArrow.setImageResource(R.drawable.icon_order);
                timeArrow.setImageResource(R.drawable.icon_order);
                sortOrder = 5;
                sendDelayedRefresh(false, 0);
            }
        } else if (priceTab == v) {
            sendMapMessage(false);

            // A second tap on the active price tab flips between 2 (ascending arrow) and 1
            // (descending arrow); a first tap selects the tab at 2. Each change posts a search.
            if (sortOrder == 2 || sortOrder == 1) {
                if (sortOrder == 2) {
                    priceArrow.setImageResource(R.drawable.icon_order_desc);
                    sortOrder = 1;
                } else {
                    priceArrow.setImageResource(R.drawable.icon_order_asc);
                    sortOrder = 2;
                }
                sendDelayedRefresh(false, 0);
            } else {
                popularityTab.setBackgroundResource(R.drawable.btn_tab_normal);
                priceTab.setBackgroundResource(R.drawable.btn_tab_pressed);
                timeTab.setBackgroundResource(R.drawable.btn_tab_normal);
                popularityText.setTextColor(getResources().getColor(R.color.tab_check_color));
                priceText.setTextColor(getResources().getColor(R.color.white));
                timeText.setTextColor(getResources().getColor(R.color.tab_check_color));
                timeArrow.setImageResource(R.drawable.icon_order);
                priceArrow.setImageResource(R.drawable.icon_order_asc);
                sortOrder = 2;
                sendDelayedRefresh(false, 0);
            }
        } else if (timeTab == v) {
            sendMapMessage(false);

            // Time follows the same pattern: 4 shows the ascending arrow, 3 the descending one,
            // and a first tap starts at 4.
            if (sortOrder == 4 || sortOrder == 3) {
                if (sortOrder == 4) {
                    timeArrow.setImageResource(R.drawable.icon_order_desc);
                    sortOrder = 3;
                } else {
                    timeArrow.setImageResource(R.drawable.icon_order_asc);
                    sortOrder = 4;
                }
                sendDelayedRefresh(false, 0);
            } else {
                popularityTab.setBackgroundResource(R.drawable.btn_tab_normal);
                priceTab.setBackgroundResource(R.drawable.btn_tab_normal);
                timeTab.setBackgroundResource(R.drawable.btn_tab_pressed);
                popularityText.setTextColor(getResources().getColor(R.color.tab_check_color));
                priceText.setTextColor(getResources().getColor(R.color.tab_check_color));
                timeText.setTextColor(getResources().getColor(R.color.white));
                priceArrow.setImageResource(R.drawable.icon_order);
                timeArrow.setImageResource(R.drawable.icon_order_asc);
                sortOrder = 4;
                sendDelayedRefresh(false, 0);
            }
        }
    }

    /**
     * position counts the header, so list position 1 is adapter item 0; position 0, the header
     * itself, is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0 && position <= houseAdapter.getCount()) {
            SearchHouse house = (SearchHouse) houseAdapter.getItem(position - 1);

            if (house != null) {
                openHouseDetail(house.getFid(), house.getFname());
            }
        }
    }
    /**
     * MAP_SEARCH_HOUSE and MAP_SEARCH_REGIONNUMBER both post 8; MAP_SEARCH_HOUSE_MORE posts 11.
     */
    @Override
    public void onHttpTagDispatched(HttpTag tag) {
        if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE)) {
            handler.sendEmptyMessage(8);
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE)) {
            handler.sendEmptyMessage(11);

        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_REGIONNUMBER)) {
            handler.sendEmptyMessage(8);
        }
    }

    /**
     * No connection posts 7 for the first-page and region requests, and other errors post 8.
     * Load-more errors always post 11.
     */
    @Override
    public void onHttpTagError(HttpTag tag, HttpCode code, String message) {
        if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE)) {
            if (code.equals(HttpCode.ERROR_NO_CONNECT)) {
                handler.sendEmptyMessage(7);
            } else {
                handler.sendEmptyMessage(8);
            }
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE)) {
            handler.sendEmptyMessage(11);

        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_REGIONNUMBER)) {
            if (code.equals(HttpCode.ERROR_NO_CONNECT)) {
                handler.sendEmptyMessage(7);
            } else {
                handler.sendEmptyMessage(8);
            }
        }
    }

    /**
     * Casts resultObj by tag. Both house branches append the data to houses, take the page from
     * the response and recompute the totals. A missing or empty array posts 6 for a first page and
     * 12 for load-more. Integer.valueOf throws NumberFormatException when the total is not a
     * decimal string.
     */
    @Override
    public void onHttpTagSuccess(HttpTag tag, Object requestParam, Object resultObj) {
        if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE)) {
            SearchHouseList houseList = (SearchHouseList) resultObj;

            if (houseList != null && houseList.getData() != null && houseList.getData().length > 0) {
                SearchHouse[] array = houseList.getData();

                for (int i = 0; i < array.length; i++) {
                    houses.add(array[i]);
                }
                serverPage = houseList.getPage();
                totalHouseCount = Integer.valueOf(houseList.getTotal());
                // A total of 25 at 10 per page gives 25/10 = 2, and the remainder of 5 adds one,
                // so 3.
                totalPages = totalHouseCount / pageSize;

                if (totalHouseCount % pageSize != 0) {
                    totalPages = totalPages + 1;
                }
                handler.sendEmptyMessage(5);
            } else {
                handler.sendEmptyMessage(6);
            }
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE)) {
            SearchHouseList houseList = (SearchHouseList) resultObj;

            if (houseList != null && houseList.getData() != null && houseList.getData().length > 0) {
                SearchHouse[] array = houseList.getData();

                for (int i = 0; i < array.length; i++) {
                    houses.add(array[i]);
                }
                serverPage = houseList.getPage();
                totalHouseCount = Integer.valueOf(houseList.getTotal());
                totalPages = totalHouseCount / pageSize;

                if (totalHouseCount % pageSize != 0) {
                    totalPages = totalPages + 1;
                }
                handler.sendEmptyMessage(10);
            } else {
                handler.sendEmptyMessage(12);
            }
        } else if (tag.equals(HttpTagDispatch.HttpTag.MAP_SEARCH_REGIONNUMBER)) {
            RegionHouseList list = (RegionHouseList) resultObj;

            // Region results are appended to regionHouses, the server total is kept for the
            // summary text, and 9 is posted; an empty result posts 6, the same as an empty house
            // search.
            if (list != null && list.getData() != null && list.getData().length > 0) {
                RegionHouse[] array = list.getData();

                for (int i = 0; i < array.length; i++) {
                    regionHouses.add(array[i]);
                }
                totalRegionCount = list.getTotal();
                handler.sendEmptyMessage(9);
            } else {
                handler.sendEmptyMessage(6);
            }
        }
    }
    /**
     * Opens the detail screen for the house behind the tapped marker.
     */
    @Override
    public void onHouseMarkerClick(String houseId, String houseName) {
        openHouseDetail(houseId, houseName);
    }
    /**
     * Turns the tapped region into a filter. Its name fills the condition bar and its id is stored
     * with a "1_" prefix. A search then runs 500 ms after message 18.
     */
    @Override
    public void onRegionMarkerClick(String regionid, String regionName) {
        showCondition(regionName);
        regionId = "1_" + regionid;
        sendMapMessage(false);
        handler.sendEmptyMessage(18);
        sendDelayedRefresh(false, 500);
    }
}
