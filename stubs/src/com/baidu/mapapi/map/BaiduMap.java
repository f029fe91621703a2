// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map). It draws no tiles; it keeps the
// overlays and the info window that the code adds, holds the camera (centre and zoom in a Web
// Mercator projection), and calls the listeners: status changes (posted on the main thread after a
// programmatic move, at once during a drag), marker and map taps, touches and map loaded.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    // The SDK opens on Beijing at zoom 12 until the code moves the camera.
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMapTouchListener touchListener;
    private OnMapClickListener mapClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public final void clear() {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        view.invalidate();
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            view.invalidate();
        }
    }

    public final void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.showInfoView(window.view);
    }

    public final void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeInfoView(infoWindow.view);
            infoWindow = null;
        }
    }

    InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        moveCamera(update);
    }

    /**
     * Moves the camera at once, the same as setMapStatus, and the listener hears only the final
     * status. The SDK instead animates the move over time.
     */
    public final void animateMapStatus(MapStatusUpdate update) {
        moveCamera(update);
    }

    private void moveCamera(MapStatusUpdate update) {
        final MapStatus newStatus = update.apply(status, view.getWidth(), view.getHeight());
        setStatus(newStatus);
        // Like the SDK, which moves the camera on its render thread, the listener hears of it later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(newStatus);
                    statusChangeListener.onMapStatusChange(newStatus);
                    statusChangeListener.onMapStatusChangeFinish(newStatus);
                }
            }
        });
    }

    private void setStatus(MapStatus newStatus) {
        status = newStatus;
        view.requestLayout();
        view.invalidate();
    }

    public final MapStatus getMapStatus() {
        return status;
    }

    public final Projection getProjection() {
        return projection;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public final void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        view.invalidate();
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    // ---- called by MapView ----

    int getWidth() {
        return view.getWidth();
    }

    int getHeight() {
        return view.getHeight();
    }

    /** After MapView.onDestroy: no overlays, and no status change still to be told. */
    void destroy() {
        clear();
        handler.removeCallbacksAndMessages(null);
    }

    void notifyLoaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    void notifyTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    void dragStart() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
    }

    /** Moves the centre by a distance in screen pixels (a drag). */
    void dragBy(float dx, float dy) {
        double size = Projection.worldSize(status.zoom);
        double[] centre = Projection.toWorld(status.target, size);
        setStatus(new MapStatus(Projection.fromWorld(centre[0] + dx, centre[1] + dy, size), status.zoom));
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
        }
    }

    /** Zooms about the centre by a number of zoom levels (a pinch). */
    void zoomBy(float levels) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, status.zoom + levels));
        setStatus(new MapStatus(status.target, zoom));
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
        }
    }

    void dragFinish() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    /** A tap goes to the top-most marker under it, or else to the map click listener. */
    void tap(int x, int y) {
        List<Overlay> drawn = drawingOrder();
        for (int i = drawn.size() - 1; i >= 0; i--) {
            Overlay overlay = drawn.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).contains(projection, x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        // In the SDK, a tap on a map POI goes to onMapPoiClick. This stub has no POIs, so
        // onMapPoiClick is never called and every tap that misses a marker comes here.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new android.graphics.Point(x, y)));
        }
    }

    void draw(Canvas canvas) {
        for (Overlay overlay : drawingOrder()) {
            overlay.draw(canvas, projection);
        }
        if (myLocationEnabled && myLocationData != null) {
            android.graphics.Point p = projection.toScreenLocation(
                    new LatLng(myLocationData.latitude, myLocationData.longitude));
            BitmapDescriptor marker = myLocationConfiguration != null ? myLocationConfiguration.customMarker : null;
            Marker.drawIcon(canvas, marker != null ? marker.getBitmap() : null, p, 0xFF3385FF);
        }
    }

    /** Overlays sorted by zIndex; among equals, the one added later is on top. */
    List<Overlay> drawingOrder() {
        List<Overlay> sorted = new ArrayList<Overlay>(overlays);
        Collections.sort(sorted, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
            }
        });
        return sorted;
    }
}
