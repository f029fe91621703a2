/*
 * Shows houses on a Baidu map in three ways: city region markers with house counts below zoom 12,
 * a paged list of houses inside the visible map bounds at zoom 12 and above, and a paged list of
 * houses inside a shape the user draws by hand. Map status changes, button taps and the drawing
 * view's callback decide which request to send, and the HTTP callbacks match each reply against
 * request bookkeeping so only the latest replies are drawn. Every marker goes through the shared
 * overlayOptions list that the OverlayManager2 subclass adds to the map, while per-mode lists keep
 * the houses, overlays and bitmap icons so they can be redrawn or recycled. Entering draw mode
 * saves the paging state, and leaving it restores that state and redisplays what normal mode
 * showed before.
 */
package com.tencent.qqhouse.map.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.CoordTypeEnum;
import com.tencent.lbssearch.object.param.TranslateParam;
import com.tencent.lbssearch.object.result.TranslateResultObject;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.listener.NoProguard;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.localBoradcastManagers.CitySwitchLocalBroadcastManager;
import com.tencent.qqhouse.map.callback.PathPointsCallback;
import com.tencent.qqhouse.map.info.HouseInfoWindow;
import com.tencent.qqhouse.map.model.MapRegion;
import com.tencent.qqhouse.map.overlay.OverlayManager2;
import com.tencent.qqhouse.map.ui.view.DrawCircleView;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.model.pojo.SearchHouseList;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.StreetScapeActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DefaultCityUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LocationManageUtil;
import com.tencent.qqhouse.utils.MapUtils;
import com.tencent.qqhouse.utils.RemoteConfigHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.apache.http.Header;

/**
 * Receives replies to its own requests as the HttpCallback and fixes from the shared locator as
 * the LocationCallback, and drives both from map and button events.
 */
public class HouseMapActivity extends BaseActivity implements HttpCallback, LocationManageUtil.LocationCallback {

    /**
     * Markers currently handed to the map through markerClickListener; each display path clears
     * and refills this list and then calls addOverlays.
     */
    private List<OverlayOptions> overlayOptions = new ArrayList<>();
    /**
     * Cached region markers: while this list is non-empty, zooming back out below 12 reuses them
     * through showCachedRegions instead of sending a new region request.
     */
    private List<OverlayOptions> regionOverlays = new ArrayList<>();
    /**
     * Bitmaps behind the region markers, kept so clearRegionOverlays can recycle them.
     */
    private List<BitmapDescriptor> regionIcons = new ArrayList<>();

    /**
     * Bounds-search results. Page 1 replaces the list and later pages append to it, so the houses
     * of page p start at index (p - 1) * 10.
     */
    private List<SearchHouse> normalHouses = new ArrayList<>();
    /**
     * Markers built for the visible page of normalHouses, indexed like the markers'
     * "param_house_map_house_marker_index" so a tap can restore the page.
     */
    private List<OverlayOptions> normalHouseOverlays = new ArrayList<>();
    private List<BitmapDescriptor> normalHouseIcons = new ArrayList<>();

    /**
     * Map coordinates of the last finished drawn outline, used to draw the polygon over the
     * drawn-search results.
     */
    private List<LatLng> drawPoints = new ArrayList<>();

    /**
     * Drawn-search counterparts of the normal lists, filled and recycled the same way while
     * mapState is DRAW.
     */
    private List<SearchHouse> drawHouses = new ArrayList<>();
    private List<OverlayOptions> drawHouseOverlays = new ArrayList<>();
    private List<BitmapDescriptor> drawHouseIcons = new ArrayList<>();

    // 当前请求的页码
    private int requestPage = 1;
    // 当前在第几页
    private int currentPage = 1;

    /**
     * Its map is taken once in initViews and its lifecycle is forwarded from onResume, onPause and
     * onDestroy.
     */
    private MapView mapView;

    private BaiduMap baiduMap;

    private DrawCircleView drawCircleView;

    private TextView drawTipsText;

    private ImageButton locationButton;

    private TextView contentText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton drawCircleButton;

    /**
     * Zoom read at the moment region markers were last shown; in normal mode the draw button is
     * hidden while the map is zoomed out below it.
     */
    private float regionZoom;
    /**
     * Screen position of the last ACTION_DOWN, compared with ACTION_UP to tell a drag from a tap.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Null until the map reports it has loaded; while null, bounds searches are skipped and
     * buildDrawPointsJson returns an empty string, so no drawn search is sent either.
     */
    private Projection projection;

    /**
     * True after a drag of more than 200 px on either axis, or after a programmatic move such as a
     * region tap or a location animation; at zoom 12 and above it decides whether a map change
     * fetches houses again.
     */
    private boolean userMovedMap;

    // map changed while the user is drawing
    private boolean mapChangedWhileDrawing;

    /**
     * True from a location-button tap until its result arrives; it suppresses zoomToFit, makes the
     * location jump animate and allows the city-switch dialog.
     */
    private boolean manualLocating;

    private City currentCity;
    private HouseTitleBar titleBar;
    private RelativeLayout popupView;

    /**
     * Acts both as the overlay manager for overlayOptions and as the map's marker click listener.
     */
    private OverlayManager2 markerClickListener;

    /**
     * Total from the last region response, reused for the label when cached regions are shown
     * again.
     */
    private int regionHouseCount;

    /**
     * Blue icon of the currently highlighted house; each tap recycles the previous one before
     * storing the new one.
     */
    private BitmapDescriptor infoWindowIcon;

    private CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver citySwitchReceiver;

    // 1001 shows the loading view, 1002 hides it
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // What 1001 and 1002 show or hide is described above; any other message is ignored.
            switch (msg.what) {
                case 1001:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 1002:
                    loadingView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private View loadingView;

    /**
     * NORMAL shows regions or bounds-search houses; DRAW lasts from the start of drawing until the
     * drawing tool is closed.
     */
    private enum MapState {
        NORMAL, DRAW
    }

    private MapState mapState = MapState.NORMAL;

    /**
     * Stage of the drawing tool; the same value is stored as the draw button's tag, which the
     * button's click handler reads.
     */
    private enum DrawCircleState {
        NORMAL, DRAWING, FINISH
    }

    /**
     * What normal mode last displayed, so leaving draw mode can bring it back; null until regions
     * or houses have been shown once.
     */
    private enum MapNormalDisplay {
        REGION, HOUSE
    }

    private DrawCircleState drawCircleState = DrawCircleState.NORMAL;

    private MapNormalDisplay displayMode;

    /**
     * Snapshot of the normal-mode paging, taken on entering DRAWING and put back by
     * restorePageState when drawing ends.
     */
    private static class PageState {

        public int requestPage;

        public int currentPage;

        public int houseTotal;


        public void set(int requestPage, int currentPage, int houseTotal) {
            this.requestPage = requestPage;
            this.currentPage = currentPage;
            this.houseTotal = houseTotal;
        }
    }

    private PageState pageState = new PageState();

    /**
     * Request body for the drawn search. It is set to an empty string on entering DRAWING, and
     * requestDrawnHouses sends nothing while it is empty.
     */
    private String drawPointsJson;

    /**
     * Total reported by the last accepted house response; it bounds the page buttons, labels and
     * marker indices in showHousePage.
     */
    private int houseTotal;

    /**
     * Locale.US keeps '.' as the decimal separator so Double.parseDouble and the JSON body read
     * it; at most four decimals, e.g. 39.915123 becomes "39.9151".
     */
    private final DecimalFormat coordFormat = new DecimalFormat("#.####", new DecimalFormatSymbols(Locale.US));

    //网络请求队列
    private Queue<HttpRequest> pendingRequests2 = new LinkedList<>();

    /**
     * Holds only the latest drawn-search request; a reply to any earlier drawn search is no longer
     * found here and is dropped.
     */
    private List<HttpRequest> regionRequests = new ArrayList<>(1);

    /**
     * Called by the drawing view with the screen points of a finished stroke, after which the
     * state is FINISH.
     */
    private PathPointsCallback circleListener = new PathPointsCallback() {
        @Override
        public void onPointsReady(List<Point> points) {
            setDrawCircleState(DrawCircleState.FINISH);
            // A stroke of fewer than 20 points counts as too short: the tip appears and, one
            // second later, the map clears and drawing returns to NORMAL.
            if (points.size() < 20) {
                showDrawTips();
            } else {
                List<List<Double>> coords = new ArrayList<>();
                drawPoints.clear();
                for (Point point : points) {
                    // Needs the map projection, so the map must have loaded; each screen point
                    // becomes a map coordinate for the polygon.
                    LatLng coord = projection.fromScreenLocation(point);
                    drawPoints.add(coord);
                    try {
                        // Rounds to four decimals through coordFormat and parses back to double;
                        // if that throws, only this entry is missing from coords while drawPoints
                        // still holds the point.
                        List<Double> doubles = Arrays.asList(Double.parseDouble(coordFormat.format(coord.latitude)),
                                Double.parseDouble(coordFormat.format(coord.longitude)));
                        coords.add(doubles);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                drawPointsJson = buildDrawPointsJson(coords);
                // Sends page requestPage, which FINISH has just reset to 1.
                requestDrawnHouses(currentCity.getCityid());
            }
        }
    };


    /**
     * Shows the tip for 1000 ms, then clears every overlay and resets drawing to NORMAL, which
     * leaves draw mode and brings back normal content.
     */
    private void showDrawTips() {
        drawTipsText.setVisibility(View.VISIBLE);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                drawTipsText.setVisibility(View.GONE);
                baiduMap.clear();
                setDrawCircleState(DrawCircleState.NORMAL);
            }
        };
        // Posts the runnable through the same handler that drives the loading view.
        handler.postDelayed(runnable, 1000l);
    }

    /**
     * Takes stroke width, line color and fill color from the drawing view so the polygon looks
     * like the drawn line; an empty list draws nothing.
     */
    private void drawPolygon(List<LatLng> points) {
        if (!points.isEmpty()) {
            PolygonOptions ooPolygon = new PolygonOptions().points(points)
                    .stroke(new Stroke(drawCircleView.getDrawCircleWitdh(), drawCircleView.getDrawCircleLineColor()))
                    .fillColor(drawCircleView.getDrawCircleFillColor());
            baiduMap.addOverlay(ooPolygon);
        }
    }

    /**
     * Views and the map must exist before listeners attach to them, and initCity moves the map and
     * sends the first region request only after the status listener is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_map);
        initViews();
        initListeners();
        initCity();
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.activity_house_map_bar);
        titleBar.setTitleTextResource(R.string.map_title);
        mapView = (MapView) findViewById(R.id.activity_house_map_map_view);
        // Map options are applied before the map object is taken from the view.
        MapUtils.configureMapView(mapView);
        baiduMap = mapView.getMap();
        drawCircleView = (DrawCircleView) findViewById(R.id.activity_house_map_draw_view);
        // Drawing stays off until the first region response for the current city arrives and
        // onHttpRecvOK enables it.
        drawCircleView.setEnabled(false);
        drawTipsText = (TextView) findViewById(R.id.activity_house_map_draw_tips);
        locationButton = (ImageButton) findViewById(R.id.activity_house_map_location);
        contentText = (TextView) findViewById(R.id.activity_house_map_content);
        leftButton = (ImageButton) findViewById(R.id.activity_house_map_left);
        rightButton = (ImageButton) findViewById(R.id.activity_house_map_right);

        drawCircleButton = (ImageButton) findViewById(R.id.activity_house_map_draw_circle);
        // Gives the button its NORMAL look and tag before any tap reads the tag; mapState is still
        // NORMAL, so the restoring branch is skipped.
        setDrawCircleState(DrawCircleState.NORMAL);

        // Inflated once and reused as the content of every house info window.
        popupView = (RelativeLayout) View.inflate(this, R.layout.dlg_house_popup, null);
        loadingView = findViewById(R.id.activity_house_map_loading);
    }

    private void initListeners() {
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Leaves draw mode first, then keeps the button disabled until onLocationResult enables it
        // again.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDrawCircleState(DrawCircleState.NORMAL);
                locationButton.setEnabled(false);
                manualLocating = true;
                LocationManageUtil.getInstance().setCallback(HouseMapActivity.this);
                LocationManageUtil.getInstance().startLocation();
            }
        });
        // Only refreshes currentCity from the cache; no request is sent here, and the next map
        // change uses the new city id.
        citySwitchReceiver = new CitySwitchLocalBroadcastManager.CitySwitchBroadcastReceiver() {
            @Override
            protected void onCitySwitched(City city) {
                currentCity = DataCache.getCurrentCity();
            }
        };
        CitySwitchLocalBroadcastManager.getInstance().registerReceiver(citySwitchReceiver);

        // Serves overlayOptions as the overlays to add and routes marker taps by the type stored
        // in each marker's extra info.
        markerClickListener = new OverlayManager2(baiduMap) {
            @Override
            public List<OverlayOptions> getOverlayOptions() {
                return overlayOptions;
            }

            @Override
            public boolean onMarkerClick(final Marker marker) {
                final Bundle extraInfo = marker.getExtraInfo();
                // 0 marks a region marker from showRegions, 1 a house marker from showHousePage.
                int markerType = extraInfo.getInt("param_house_map_marker_type");
                switch (markerType) {
                    case 0:
                        MapRegion.Region region = (MapRegion.Region) extraInfo.getSerializable("param_house_map_marker_content");
                        assert region != null;
                        // Zoom 13 is above the region threshold of 12, so when the animation ends,
                        // onMapStatusChanged sees userMovedMap true and requests the houses in
                        // view.
                        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(MapUtils.toBaiduCoordinate(new LatLng(Double.valueOf(region.getFlatitude()), Double.valueOf(region.getFlongitude()))), 13.0F);
                        baiduMap.animateMapStatus(mapStatusUpdate);
                        userMovedMap = true;
                        break;
                    case 1:
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "map_house_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        // Rebuilds overlayOptions from the current mode's overlays, so a house
                        // highlighted by an earlier tap goes back to its plain marker.
                        HouseMapActivity.this.clearOverlays();
                        if (mapState == MapState.NORMAL) {
                            overlayOptions.addAll(normalHouseOverlays);
                        } else if (mapState == MapState.DRAW) {
                            overlayOptions.addAll(drawHouseOverlays);
                        }
                        final SearchHouse house = (SearchHouse) extraInfo.getSerializable("param_house_map_marker_content");
                        // Position of the marker among the page's markers with valid coordinates,
                        // which matches its index in the mode's overlay list; the bounds check
                        // skips taps whose index is out of range.
                        int markerIndex = extraInfo.getInt("param_house_map_house_marker_index");
                        if (markerIndex < overlayOptions.size()) {
                            TextView textView = (TextView) View.inflate(HouseMapActivity.this, R.layout.dlg_house_marker_blue, null);
                            textView.setBackgroundResource(R.drawable.map_tips_info_blue);
                            textView.setPadding(DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(4), DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(12));
                            textView.setText(house != null ? house.getFname() : "");
                            // The new blue icon replaces the previous highlight icon, which is
                            // recycled first.
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(textView);
                            if (infoWindowIcon != null) {
                                infoWindowIcon.recycle();
                            }
                            infoWindowIcon = icon;
                            MarkerOptions option = new MarkerOptions().position(marker.getPosition())
                                    .icon(icon).zIndex(7).extraInfo(marker.getExtraInfo());
                            // Swaps in the blue marker at the same index and keeps the original
                            // extra info, so tapping the highlighted marker again still works.
                            overlayOptions.set(markerIndex, option);
                            baiduMap.hideInfoWindow();

                            LatLng ll = marker.getPosition();
                            // The info window reuses popupView and links to the detail page and
                            // the street view of this house.
                            HouseInfoWindow pop = new HouseInfoWindow(popupView, ll, -150, house);
                            pop.setContentClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    assert house != null;
                                    openHouseDetail(house.getFid());
                                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "map_housedetail_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                                }
                            });
                            pop.setStreetScapeClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openStreetScape(house);
                                }
                            });
                            // An exception while showing the info window is printed and ignored so
                            // that the markers are still added below.
                            try {
                                baiduMap.showInfoWindow(pop);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // addOverlays may throw IllegalStateException; it is printed and
                                // ignored.
                                markerClickListener.addOverlays();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                // Consumes every marker tap, including types other than 0 and 1, which do nothing.
                return true;
            }

            @Override
            public boolean onPolylineClick(Polyline polyline) {
                return false;
            }
        };
        baiduMap.setOnMarkerClickListener(markerClickListener);

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The button is hidden only in normal mode when the map is zoomed out below the
                // zoom at which regions were last shown.
                if (mapStatus.zoom < regionZoom && mapState == MapState.NORMAL) {
                    drawCircleButton.setVisibility(View.GONE);
                } else {
                    drawCircleButton.setVisibility(View.VISIBLE);
                }
                onMapStatusChanged(mapStatus);
            }
        });
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The projection is fetched once here; bounds and drawn searches rely on it.
                projection = baiduMap.getProjection();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging back only redraws houses already loaded; no request is sent.
                if (currentPage > 1) {
                    currentPage--;
                    changePage(currentPage);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 接着请求更多
                if (currentPage == requestPage) {
                    // The next page has not been fetched yet. A failed request lowers requestPage
                    // again in onHttpRecvError, and showHouses accepts a reply only if its page
                    // equals requestPage. Example: both loaded pages seen (current 2, requested
                    // 2), a tap asks for page 3; once page 3 is loaded and the user goes back to
                    // 2, the next tap only shows page 3 locally.
                    requestPage++;
                    if (mapState == MapState.NORMAL) {
                        requestHousesInView(currentCity.getCityid());
                    } else if (mapState == MapState.DRAW) {
                        requestDrawnHouses(currentCity.getCityid());
                    }
                } else {
                    // Pages up to requestPage are already in memory, so this only redraws.
                    currentPage++;
                    changePage(currentPage);
                }
            }
        });
        // Decides whether the last gesture counts as a user move: ACTION_DOWN records the position
        // and ACTION_UP compares. Example: a drag of 250 px across and 50 px down sets
        // userMovedMap; 150 px by 150 px clears it, so a later zoom change at zoom 12 or above
        // fetches nothing.
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                boolean userHorizontalScrolledMap = false;
                boolean userVerticallyScrolledMap = false;
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = x;
                        touchDownY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        float moveX = Math.abs(touchDownX - x);
                        float moveY = Math.abs(touchDownY - y);
                        userHorizontalScrolledMap = moveX > 200;
                        userVerticallyScrolledMap = moveY > 200;
                        if (userHorizontalScrolledMap || userVerticallyScrolledMap) {
                            userMovedMap = true;
                        } else {
                            userMovedMap = false;
                        }
                        break;
                }
            }
        });

        // The tag holds the current drawing stage; clearing the map first removes the polygon and
        // markers before the state change redraws what is needed.
        drawCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawCircleState state = (DrawCircleState) v.getTag();
                baiduMap.clear();
                switch (state) {
                    case NORMAL:
                        setDrawCircleState(DrawCircleState.DRAWING);
                        break;
                    case DRAWING:
                    case FINISH:
                        setDrawCircleState(DrawCircleState.NORMAL);
                        break;
                }
            }
        });
        drawCircleView.setIDrawCircleListener(circleListener);
    }

    /**
     * Below zoom 12 it shows regions, cached if present or requested otherwise; at 12 and above it
     * fetches houses only after a user move or a change during drawing. In draw mode it only
     * records that the map moved, and the change is replayed when drawing ends.
     */
    private void onMapStatusChanged(MapStatus mapStatus) {
        switch (mapState) {
            case NORMAL:
                if (mapStatus.zoom < 12.0F) {
                    baiduMap.clear();
                    if (regionOverlays.isEmpty()) {
                        handler.sendEmptyMessage(1001);
                        requestRegionNumber(currentCity.getCityid());
                    } else {
                        showCachedRegions();
                    }
                } else {
                    if (userMovedMap || mapChangedWhileDrawing) {
                        // A new view starts again at page 1 with an unknown total.
                        resetPaging();
                        baiduMap.clear();
                        requestHousesInView(currentCity.getCityid());
                    }
                }
                break;
            case DRAW:
                mapChangedWhileDrawing = true;
                break;
        }
    }

    /**
     * Restarts paging at page 1 with no known total.
     */
    private void resetPaging() {
        requestPage = 1;

        houseTotal = 0;

        currentPage = 1;
    }

    /**
     * Sets the button look and tag for each stage. NORMAL also leaves draw mode, DRAWING enters it
     * and saves paging, and FINISH resets paging for the drawn search that circleListener sends
     * next.
     */
    private void setDrawCircleState(DrawCircleState state) {
        switch (state) {
            case NORMAL:
                drawCircleButton.setBackgroundResource(R.drawable.bg_map_bar);
                drawCircleButton.setImageResource(R.drawable.ic_map_draw_circle);
                drawCircleButton.setTag(DrawCircleState.NORMAL);
                drawCircleView.setVisibility(View.GONE);
                drawCircleView.reset();
                // Restoring runs only when draw mode is actually being left.
                if (mapState == MapState.DRAW) {
                    // Puts back the paging saved on entering DRAWING, empties overlayOptions and
                    // drops all drawn results including the house list.
                    restorePageState(pageState);
                    recycleDrawHouses(false);
                    mapState = MapState.NORMAL;
                    // The flag is still true during the replay, so at zoom 12 and above the houses
                    // are fetched again even if userMovedMap is false; it is cleared only
                    // afterwards.
                    if (mapChangedWhileDrawing) {
                        onMapStatusChanged(baiduMap.getMapStatus());
                        mapChangedWhileDrawing = false;
                    } else if (displayMode != null) {
                        switch (displayMode) {
                            case REGION:
                                showCachedRegions();
                                break;
                            case HOUSE:
                                showNormalHouses();
                                break;
                        }
                    } else {
                        // nothing was shown before drawing: the stored state stays as it was
                        return;
                    }
                }
                break;
            case DRAWING:
                drawCircleButton.setBackgroundResource(R.drawable.bg_map_drawing);
                drawCircleButton.setImageResource(R.drawable.ic_map_draw_circle);
                drawCircleButton.setTag(DrawCircleState.DRAWING);
                mapState = MapState.DRAW;
                drawCircleView.setVisibility(View.VISIBLE);
                // Paging is saved before drawn searches overwrite requestPage, currentPage and
                // houseTotal.
                pageState.set(requestPage, currentPage, houseTotal);
                clearOverlays();
                // Recycles the normal icons and overlays but keeps normalHouses, so
                // showNormalHouses can rebuild them after drawing.
                recycleNormalHouses(true);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                contentText.setText("");
                // Clearing the body keeps a page request from resending the previous shape until a
                // new one is finished.
                drawPointsJson = "";
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "map_huaquanbutton_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                break;
            case FINISH:
                drawCircleButton.setBackgroundResource(R.drawable.bg_map_drawing);
                drawCircleButton.setImageResource(R.drawable.ic_map_draw_close);
                drawCircleButton.setTag(DrawCircleState.FINISH);
                drawCircleView.setVisibility(View.GONE);
                // The drawn search that follows in circleListener asks for page 1.
                resetPaging();
                break;
        }
        // A NORMAL call in draw mode with nothing to restore returns above, so this assignment
        // does not run for it.
        drawCircleState = state;
    }

    /**
     * Falls back to a Beijing city when none is cached, starts locating, centers on the city at
     * zoom 10, which is region level, and requests the region counts.
     */
    private void initCity() {
        currentCity = DataCache.getCurrentCity();
        if (currentCity == null) {
            currentCity = DefaultCityUtil.createBeijingCity();
        }
        LocationManageUtil.getInstance().setCallback(this);
        LocationManageUtil.getInstance().startLocation();
        // center_x is read as latitude and center_y as longitude, then converted to Baidu
        // coordinates.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(MapUtils.toBaiduCoordinate(new LatLng(Double.valueOf(currentCity.getCenter_x()), Double.valueOf(currentCity.getCenter_y()))), 10.0F);
        baiduMap.setMapStatus(mapStatusUpdate);
        // Sent without the loading message, so the loading view is not shown for this first
        // request.
        requestRegionNumber(currentCity.getCityid());
    }

    /**
     * onHttpRecvOK shows the reply only if the request's extra info equals the current city id.
     */
    private void requestRegionNumber(String cityid) {
        HttpRequest request = HouseRequestBuilder.buildMapRegionNumberRequest(cityid);
        RequestSender.send(request, this);
    }

    /**
     * Requests page requestPage with 10 houses per page; nothing is sent while drawPointsJson is
     * empty.
     */
    private void requestDrawnHouses(String cityid) {
        if (!TextUtils.isEmpty(drawPointsJson)) {
            handler.sendEmptyMessage(1001);
            //请求的时候记录上
            HttpRequest request = HouseRequestBuilder.buildSearchByCircleRequest(cityid, drawPointsJson, requestPage, 10);
            // Stored as the only drawn-search request whose reply will be accepted.
            setRegionRequest(request);
            RequestSender.send(request, this);
        }
    }

    /**
     * Builds the JSON body from the visible map bounds and a sample of the drawn points. step is
     * size / 50, or 1 when size is below 50: 120 points give step 2 and 60 sampled points; 49
     * points give step 1 and all are kept.
     */
    private String buildDrawPointsJson(List<List<Double>> coords) {
        if (projection == null) {
            return "";
        }
        Point topLeft = new Point(mapView.getLeft(), mapView.getTop());
        // The bottom corner is raised by 20 dp, so the bounds leave out that strip of the map
        // view.
        Point bottomRight = new Point(mapView.getRight(), mapView.getBottom() - DeviceInfoUtils.dp2px(20));
        LatLng topLeftCoordinate = projection.fromScreenLocation(topLeft);
        LatLng bottomRightCoordinate = projection.fromScreenLocation(bottomRight);
        List<List<Double>> points = new ArrayList<>();
        int step = coords.size() / 50 == 0 ? 1 : coords.size() / 50;
        for (int i = 0; i < coords.size(); i += step) {
            points.add(coords.get(i));
        }
        DrawPointsParams params = new DrawPointsParams();
        params.setTop_left_lat(coordFormat.format(topLeftCoordinate.latitude));
        params.setTop_left_lng(coordFormat.format(topLeftCoordinate.longitude));
        params.setBottom_right_lat(coordFormat.format(bottomRightCoordinate.latitude));
        params.setBottom_right_lng(coordFormat.format(bottomRightCoordinate.longitude));
        params.setPoints(points);
        return new Gson().toJson(params);
    }

    /**
     * Converts the visible corners from Baidu coordinates through the Tencent translate service,
     * then sends the house search with the converted bounds; nothing happens before the projection
     * exists.
     */
    private void requestHousesInView(final String cityid) {
        if (projection != null) {
            handler.sendEmptyMessage(1001);
            Point topLeft = new Point(mapView.getLeft(), mapView.getTop());
            Point bottomRight = new Point(mapView.getRight(), mapView.getBottom() - DeviceInfoUtils.dp2px(20));
            LatLng topLeftCoordinate = projection.fromScreenLocation(topLeft);
            LatLng bottomRightCoordinate = projection.fromScreenLocation(bottomRight);
            TencentSearch action = new TencentSearch(this);
            TranslateParam param2 = new TranslateParam();
            // Both corners are narrowed to float for the translate request.
            param2.locations(new Location((float) topLeftCoordinate.latitude, (float) topLeftCoordinate.longitude), new Location((float) bottomRightCoordinate.latitude, (float) bottomRightCoordinate.longitude));
            param2.coord_type(CoordTypeEnum.BAIDU);
            action.translate(param2, new HttpResponseListener() {
                @Override
                public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                    TranslateResultObject translateResultObject = (TranslateResultObject) baseObject;
                    // Exactly two translated points are expected, top-left then bottom-right;
                    // anything else hides loading and shows the network tip.
                    if (translateResultObject != null && translateResultObject.locations.size() == 2) {
                        requestHousesByBounds(translateResultObject, cityid);
                    } else {
                        showSearchError();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    showSearchError();
                }
            });
        }
    }

    /**
     * requestPage is read when the translate reply arrives, not when the search started; the page
     * size is 10.
     */
    private void requestHousesByBounds(TranslateResultObject translateResultObject, String cityid) {
        HttpRequest request = HouseRequestBuilder.buildSearchHouseRequest(cityid, String.valueOf(translateResultObject.locations.get(0).lat), String.valueOf(translateResultObject.locations.get(0).lng),
                String.valueOf(translateResultObject.locations.get(1).lat), String.valueOf(translateResultObject.locations.get(1).lng), null, null, null
                , null, null, null, null, null, "", String.valueOf(requestPage), String.valueOf(10));
        //请求的时候记录上
        enqueueRequest(request);
        RequestSender.send(request, HouseMapActivity.this);
    }

    /**
     * Used on translate failure: hides the loading view and shows the no-network tip.
     */
    private void showSearchError() {
        handler.sendEmptyMessage(1002);
        showNoNetworkTip();
    }

    /**
     * A reply that arrives after the user has zoomed to 12 or above is ignored. Otherwise it
     * rebuilds region markers from scratch, drops house results of both modes and fills both the
     * shared list and the region cache.
     */
    private void showRegions(MapRegion mapRegion) {
        if (baiduMap == null || baiduMap.getMapStatus() == null
                || baiduMap.getMapStatus().zoom >= 12.0F) {
            return;
        }
        clearRegionOverlays();
        clearOverlays();
        recycleNormalHouses(false);
        recycleDrawHouses(false);
        for (MapRegion.Region region : mapRegion.getData()) {
            TextView textView = (TextView) View.inflate(this, R.layout.dlg_house_marker, null);
            textView.setBackgroundResource(R.drawable.map_tips_info);
            textView.setPadding(DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(4), DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(12));
            StringBuilder builder = new StringBuilder();
            builder.append(region.getFname()).append("(").append(region.getHousecnt()).append(")");
            textView.setText(builder.toString());
            String _x = region.getFlatitude();
            String _y = region.getFlongitude();
            // Regions without valid coordinates get no marker and no icon, but still count in the
            // total shown.
            if (MapUtils.isValidLatLng(_x, _y)) {
                LatLng latLng = new LatLng(Double.valueOf(_x), Double.valueOf(_y));
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(textView);
                regionIcons.add(bitmap);
                Bundle bundle = new Bundle();
                bundle.putInt("param_house_map_marker_type", 0);
                bundle.putSerializable("param_house_map_marker_content", region);
                MarkerOptions options = new MarkerOptions().position(MapUtils.toBaiduCoordinate(latLng)).icon(bitmap).zIndex(7).extraInfo(bundle);
                overlayOptions.add(options);
                regionOverlays.add(options);
            }

        }
        regionHouseCount = mapRegion.getTotal();
        contentText.setText(getString(R.string.map_city_region_house_number, currentCity.getCityname(), String.valueOf(regionHouseCount)));
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        // Skipped during a manual location so it does not override the animation to the user's
        // position.
        if (!manualLocating) {
            markerClickListener.zoomToFit();
        }
        markerClickListener.addOverlays();
        // Records the zoom read right after the markers are added; the draw-button visibility rule
        // compares against it.
        regionZoom = baiduMap.getMapStatus().zoom;
        displayMode = MapNormalDisplay.REGION;
    }

    /**
     * Does nothing unless the map is below zoom 12 and the region cache is non-empty.
     */
    private void showCachedRegions() {
        if (baiduMap.getMapStatus().zoom < 12.0F && !regionOverlays.isEmpty()) {
            clearOverlays();
            recycleNormalHouses(false);
            recycleDrawHouses(false);
            contentText.setText(getString(R.string.map_city_region_house_number, currentCity.getCityname(), String.valueOf(regionHouseCount)));
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            overlayOptions.addAll(regionOverlays);
            markerClickListener.addOverlays();
            displayMode = MapNormalDisplay.REGION;
        }
    }

    /**
     * Stores one page of search results in the list for its mode and shows that page; a reply
     * whose page is no longer requestPage only clears overlayOptions and is dropped.
     */
    private void showHouses(int requestPage, SearchHouse[] houses, HttpTagDispatch.HttpTag tag) {
        clearOverlays();
        if (requestPage != this.requestPage) {
            return;
        }
        // Bounds-search tags always go to the normal list, even if draw mode has started
        // meanwhile.
        if (mapState == MapState.NORMAL || HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag) || HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)) {
            // Page 1 replaces the list; later pages only recycle icons and append, keeping earlier
            // pages for paging back.
            if (requestPage == 1) {
                recycleNormalHouses(false);
            } else {
                recycleNormalHouses(true);
            }
            normalHouses.addAll(Arrays.asList(houses));
            displayMode = MapNormalDisplay.HOUSE;
        } else if (mapState == MapState.DRAW) {
            if (requestPage == 1) {
                recycleDrawHouses(false);
            } else {
                recycleDrawHouses(true);
            }
            drawHouses.addAll(Arrays.asList(houses));
        }
        showHousePage(requestPage);
    }

    /**
     * Redraws the current page of normalHouses after drawing ends, discarding any drawn results.
     */
    private void showNormalHouses() {
        clearOverlays();
        recycleNormalHouses(true);
        recycleDrawHouses(false);
        showHousePage(currentPage);
        displayMode = MapNormalDisplay.HOUSE;
    }

    /**
     * Sets the page buttons and label, then adds markers for houses from (page - 1) * 10 to the
     * last index of the page. Example: 25 houses on page 3 cover indices 20 to 24, show "21 to 25
     * of 25" and hide the right button; page 2 covers 10 to 19 and shows the right button.
     */
    private void showHousePage(int page) {
        if (houseTotal <= 10) {
            // With at most 10 houses everything fits on one page; clearing the map here also
            // removes the drawn polygon, which is redrawn below for drawn searches.
            baiduMap.clear();
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            contentText.setText(getString(R.string.map_city_region_house_number, "", String.valueOf(houseTotal)));
        } else {
            if (page == 1) {
                leftButton.setVisibility(View.GONE);
            } else {
                leftButton.setVisibility(View.VISIBLE);
            }
            if (page * 10 < houseTotal) {
                rightButton.setVisibility(View.VISIBLE);
                contentText.setText(getString(R.string.map_city_page_house_number, String.valueOf((page - 1) * 10 + 1), String.valueOf(page * 10), String.valueOf(houseTotal)));
            } else {
                rightButton.setVisibility(View.GONE);
                contentText.setText(getString(R.string.map_city_page_house_number, String.valueOf((page - 1) * 10 + 1), String.valueOf(houseTotal), String.valueOf(houseTotal)));
            }
        }
        int startPosition = (page - 1) * 10;
        int endPosition;
        if (page * 10 < houseTotal) {
            endPosition = page * 10 - 1;
        } else {
            endPosition = houseTotal - 1;
        }
        // endPosition is -1 only when houseTotal is 0. For a finished drawn search on page 1 this
        // draws the shape and shows the tip, which ends draw mode one second later.
        if (endPosition == -1) {
            if (mapState == MapState.DRAW && page == 1 && drawCircleState == DrawCircleState.FINISH) {
                drawPolygon(drawPoints);
                showDrawTips();
            }
        } else {
            // index of the next marker; only houses with valid coordinates get one
            int count = 0;
            // The loop also stops at the end of the mode's list, because fewer houses may be
            // loaded than the total promises.
            for (int position = startPosition; position <= endPosition; position++) {
                if (mapState == MapState.NORMAL && position >= normalHouses.size()) {
                    break;
                }
                if (mapState == MapState.DRAW && position >= drawHouses.size()) {
                    break;
                }
                SearchHouse house;
                if (mapState == MapState.NORMAL) {
                    house = normalHouses.get(position);
                } else if (mapState == MapState.DRAW) {
                    house = drawHouses.get(position);
                } else {
                    house = null;
                }
                TextView textView = null;
                // Each house gets its own marker view so the label can be turned into a bitmap.
                textView = (TextView) View.inflate(HouseMapActivity.this, R.layout.dlg_house_marker, null);
                textView.setBackgroundResource(R.drawable.map_tips_info);
                textView.setPadding(DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(4), DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(12));
                assert house != null;
                textView.setText(house.getFname());
                String _x = house.getLat();
                String _y = house.getLng();
                if (MapUtils.isValidLatLng(_x, _y)) {
                    LatLng latLng = new LatLng(Double.valueOf(_x), Double.valueOf(_y));
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(textView);
                    if (mapState == MapState.DRAW) {
                        drawHouseIcons.add(bitmap);
                    } else {
                        normalHouseIcons.add(bitmap);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("param_house_map_marker_type", 1);
                    bundle.putSerializable("param_house_map_marker_content", house);
                    bundle.putInt("param_house_map_house_marker_index", count);
                    MarkerOptions options = new MarkerOptions().position(MapUtils.toBaiduCoordinate(latLng)).icon(bitmap).zIndex(7).extraInfo(bundle);
                    // overlayOptions was emptied before this page was drawn, so count indexes the
                    // same marker in it and in the mode's overlay list.
                    overlayOptions.add(count, options);
                    if (mapState == MapState.NORMAL) {
                        normalHouseOverlays.add(count, options);
                    } else if (mapState == MapState.DRAW) {
                        drawHouseOverlays.add(count, options);
                    }
                    count++;
                }
            }
            // The polygon and the drawn-search event are added only with page 1.
            if (mapState == MapState.DRAW && page == 1 && drawCircleState == DrawCircleState.FINISH) {
                drawPolygon(drawPoints);
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "map_huaquan_num", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
            markerClickListener.addOverlays();
            // currentPage changes only when this page had houses to show.
            currentPage = page;
        }
    }

    /**
     * Pages through results already loaded: recycles the current page's icons while keeping the
     * data, then redraws the given page.
     */
    private void changePage(int page) {
        clearOverlays();
        if (mapState == MapState.NORMAL) {
            recycleNormalHouses(true);
        } else if (mapState == MapState.DRAW) {
            recycleDrawHouses(true);
        }
        showHousePage(page);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object response) {
        super.onHttpRecvOK(request, response);
        HttpTagDispatch.HttpTag tag = request.getTag();
        Object params = request.getExtraInfo();
        if (HttpTagDispatch.HttpTag.MAP_SEARCH_REGIONNUMBER.equals(tag)) {
            MapRegion mapRegion = (MapRegion) response;
            if (mapRegion != null) {
                String cityid = (String) params;
                // A region reply for another city is not shown, though the loading view is still
                // hidden.
                if (currentCity.getCityid().equals(cityid)) {
                    showRegions(mapRegion);
                    drawCircleView.setEnabled(true);
                }
                handler.sendEmptyMessage(1002);
            }
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag) || HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)
                || HttpTagDispatch.HttpTag.SEARCH_BY_CIRCLE.equals(tag)) {
            SearchHouseList list = (SearchHouseList) response;
            if (list != null && list.getData() != null) {
                SearchHouse[] houses = list.getData();
                int total;
                try {
                    // An unparsable total is treated as 0, which shows no markers.
                    total = Integer.valueOf(list.getTotal());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    total = 0;
                }
                // 只显示最新的结果
                if (HttpTagDispatch.HttpTag.SEARCH_BY_CIRCLE.equals(tag) && mapState == MapState.DRAW && removeRegionRequest(request)) {
                    // A drawn-search reply counts only in draw mode and only if it is still the
                    // latest drawn request.
                    houseTotal = total;
                    showHouses(list.getPage(), houses, tag);
                } else if (removePendingRequest(request)) {
                    houseTotal = total;
                    showHouses(list.getPage(), houses, tag);
                }
            }
            // Loading is hidden even when the reply is dropped or carries no data.
            handler.sendEmptyMessage(1002);
        }
    }

    /**
     * For house searches it rolls back the page increment so the next right-button tap asks for
     * the same page again, hides loading and forgets the request. For every failure without a
     * connection the no-network tip is shown.
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
        super.onHttpRecvError(request, errorCode, msg);
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.MAP_SEARCH_REGIONNUMBER.equals(tag)) {
            handler.sendEmptyMessage(1002);
        } else if (HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE.equals(tag) || HttpTagDispatch.HttpTag.MAP_SEARCH_HOUSE_MORE.equals(tag)
                || HttpTagDispatch.HttpTag.SEARCH_BY_CIRCLE.equals(tag)) {
            if (requestPage > 1) {
                requestPage--;
            }
            handler.sendEmptyMessage(1002);


            if (HttpTagDispatch.HttpTag.SEARCH_BY_CIRCLE.equals(tag)) {
                removeRegionRequest(request);
            } else {
                removePendingRequest(request);
            }
        }
        if (HttpCode.ERROR_NO_CONNECT.equals(errorCode)) {
            showNoNetworkTip();
        }
    }

    /**
     * A cancelled request is handled like an error with USER_CANCELLED, so paging is rolled back
     * the same way.
     */
    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        onHttpRecvError(request, HttpCode.USER_CANCELLED, "");
    }

    private void showNoNetworkTip() {
        TipsToast.getInstance().showWarning(getString(R.string.tips_no_network));
    }

    /**
     * Back leaves draw mode first; only in normal mode does it close the screen.
     */
    @Override
    public void onBackPressed() {
        if (mapState == MapState.NORMAL) {
            finish();
        } else if (mapState == MapState.DRAW) {
            baiduMap.clear();
            setDrawCircleState(DrawCircleState.NORMAL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Stops locating, hides the location layer, unregisters the city receiver and recycles all
     * bitmaps while the map still exists, then destroys the map view last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationManageUtil.getInstance().stopLocation();
        disableMyLocation(baiduMap);
        CitySwitchLocalBroadcastManager.getInstance().unregisterReceiver(citySwitchReceiver);
        clearRegionOverlays();
        recycleNormalHouses(false);
        recycleDrawHouses(false);
        mapView.onDestroy();
    }

    /**
     * Opens street view with the house's panorama id, heading and pitch.
     */
    private void openStreetScape(SearchHouse house) {
        Intent intent = new Intent(this, StreetScapeActivity.class);
        intent.putExtra("panoid", house.getPanoid());
        intent.putExtra("yawAngle", house.getHeading());
        intent.putExtra("pitchAngle", house.getPitch());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    /**
     * Opens the detail page for the given house id.
     */
    private void openHouseDetail(String fid) {
        Intent intent = new Intent(this, HouseDetailActivity.class);
        intent.putExtra("house_id", fid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    /**
     * Recycles the region bitmaps and empties the region cache, so the next zoom below 12 sends a
     * new region request.
     */
    private void clearRegionOverlays() {
        for (BitmapDescriptor bitmap : regionIcons) {
            bitmap.recycle();
        }
        regionIcons.clear();
        regionOverlays.clear();
    }

    /**
     * Empties the shared marker list and closes any open info window; the map itself is not
     * cleared here.
     */
    private void clearOverlays() {
        overlayOptions.clear();
        baiduMap.hideInfoWindow();
    }

    /**
     * Recycles icons, the overlay list and the highlight icon. With justCleanIcons true the house
     * data stays for redrawing; with false the results are dropped too.
     */
    private void recycleNormalHouses(boolean justCleanIcons) {
        for (BitmapDescriptor bitmap : normalHouseIcons) {
            bitmap.recycle();
        }
        normalHouseIcons.clear();
        normalHouseOverlays.clear();
        if (infoWindowIcon != null) {
            infoWindowIcon.recycle();
        }
        if (!justCleanIcons) {
            normalHouses.clear();
        }
    }

    /**
     * Same as recycleNormalHouses for the drawn-search lists.
     */
    private void recycleDrawHouses(boolean justCleanIcons) {
        for (BitmapDescriptor bitmap : drawHouseIcons) {
            bitmap.recycle();
        }
        drawHouseIcons.clear();
        drawHouseOverlays.clear();
        if (infoWindowIcon != null) {
            infoWindowIcon.recycle();
        }
        if (!justCleanIcons) {
            drawHouses.clear();
        }
    }

    /**
     * Same city: shows the position and animates there only on a manual request. Other city:
     * offers a switch only on a manual request. Failure: hides the location layer and shows a
     * warning.
     */
    @Override
    public void onLocationResult(LocationManageUtil.LocResultType result, final BDLocation location, String cityName) {
        if (result == LocationManageUtil.LocResultType.LOC_SUCCESS) {
            final City city = LocationManageUtil.getInstance().getCity();
            if (city != null) {
                if (city.getCityid().equals(currentCity.getCityid())) {
                    showMyLocation(baiduMap, location, manualLocating);
                } else {
                    if (!manualLocating) {
                        // This early return happens only when manualLocating is already false, and
                        // the button is disabled only on manual requests, so nothing is left to
                        // restore.
                        return;
                    }
                    final MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessage(getString(R.string.msg_location_city, cityName, cityName));
                    dialog.setConfirmButton(getString(R.string.dialog_btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switching makes the cache hold the new city; the broadcast sent
                            // below updates currentCity through citySwitchReceiver, and clearing
                            // the region cache forces fresh regions for it.
                            CityManager.getInstance().setCurrentCity(city);
                            RemoteConfigHelper.getInstance().fetchKftConfig(DevicePrefs.getSettingSwitch());
                            clearRegionOverlays();
                            baiduMap.clear();
                            dialog.dismissSafely();
                            showMyLocation(baiduMap, location, true);
                            CitySwitchLocalBroadcastManager.getInstance().sendCitySwitch(city);
                        }
                    });
                    dialog.setCancelButton(getString(R.string.btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissSafely();
                        }
                    });
                    dialog.show();
                }
            }
        } else {
            disableMyLocation(baiduMap);
            TipsToast.getInstance().showWarning("对不起，寻找\n定位信息失败!");
        }
        // Every path except the return above clears the manual flag and enables the button again.
        manualLocating = false;
        locationButton.setEnabled(true);
    }

    /**
     * Turns on the location layer at the given fix. When asked to animate, it zooms to 15 and sets
     * userMovedMap so the houses around the fix are fetched once the animation ends.
     */
    private void showMyLocation(BaiduMap map, final BDLocation location, boolean isAnimaction) {
        map.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder().latitude(location.getLatitude()).longitude(location.getLongitude()).build();
        map.setMyLocationData(locData);
        map.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, null));
        if (isAnimaction) {
            // The fix is used as given, without toBaiduCoordinate.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15.0F);
            baiduMap.animateMapStatus(mapStatusUpdate);
            userMovedMap = true;
        }
    }

    private void disableMyLocation(BaiduMap map) {
        map.setMyLocationEnabled(false);
    }

    /**
     * Keeps at most the two latest bounds-search requests. Example: with A and B pending, sending
     * C drops A, so A's reply is ignored while B's and C's are still shown.
     */
    private void enqueueRequest(
            HttpRequest request) {
        if (pendingRequests2.size() == 2) {
            pendingRequests2.poll();
        }
        pendingRequests2.offer(request);
    }

    /**
     * True only if the request was still queued; it is removed, so a repeated reply for it would
     * be ignored.
     */
    private boolean removePendingRequest(HttpRequest request) {
        boolean pending = false;
        if (pendingRequests2.contains(request)) {
            pendingRequests2.remove(request);
            pending = true;
        }
        return pending;
    }

    /**
     * Replaces any earlier drawn-search request, so only the latest one can be accepted.
     */
    private void setRegionRequest(HttpRequest request) {
        if (regionRequests.size() > 0) {
            regionRequests.clear();
        }
        regionRequests.add(request);
    }

    /**
     * True only if this is the current drawn-search request; it is removed once matched.
     */
    private boolean removeRegionRequest(HttpRequest regionRequest) {
        boolean flag = false;
        if (regionRequests.contains(regionRequest)) {
            flag = true;
            regionRequests.remove(regionRequest);
        }
        return flag;
    }

    /**
     * Puts back the saved paging and empties the shared marker list; redrawing is left to the
     * caller.
     */
    private void restorePageState(PageState state) {
        requestPage = state.requestPage;
        currentPage = state.currentPage;
        houseTotal = state.houseTotal;
        overlayOptions.clear();
    }

    /**
     * JSON body of the drawn search, produced by Gson in buildDrawPointsJson; the field names
     * become the JSON keys, so renaming a field changes the request.
     */
    private static class DrawPointsParams implements NoProguard {

        /**
         * top_left_lat : 28.22
         * top_left_lng : 113.121
         * bottom_right_lat : 29.911
         * bottom_right_lng : 114.4021
         * points : [[28.21,112.122],[29.801,114.421],[30.001,114.832]]
         */

        private String top_left_lat;
        private String top_left_lng;
        private String bottom_right_lat;
        private String bottom_right_lng;
        /**
         * Pairs of latitude then longitude, each rounded to four decimals by coordFormat.
         */
        private List<List<Double>> points;

        public String getTop_left_lat() {
            return top_left_lat;
        }

        public void setTop_left_lat(String top_left_lat) {
            this.top_left_lat = top_left_lat;
        }

        public String getTop_left_lng() {
            return top_left_lng;
        }

        public void setTop_left_lng(String top_left_lng) {
            this.top_left_lng = top_left_lng;
        }

        public String getBottom_right_lat() {
            return bottom_right_lat;
        }

        public void setBottom_right_lat(String bottom_right_lat) {
            this.bottom_right_lat = bottom_right_lat;
        }

        public String getBottom_right_lng() {
            return bottom_right_lng;
        }

        public void setBottom_right_lng(String bottom_right_lng) {
            this.bottom_right_lng = bottom_right_lng;
        }

        public List<List<Double>> getPoints() {
            return points;
        }

        public void setPoints(List<List<Double>> points) {
            this.points = points;
        }
    }
}
