/*
 * Base class that puts a batch of overlays on a Baidu map and tracks them for later removal or
 * zooming. Subclasses supply the overlay options and handle marker clicks, because the constructor
 * registers the instance as the map's marker click listener. addOverlays rebuilds everything from
 * getOverlayOptions, clearOverlays removes what was added, and zoomToFit frames the added markers.
 */
package com.tencent.qqhouse.map.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager2 
    implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    BaiduMap map = null;
    
    private List<OverlayOptions> options = null;
    List<Overlay> overlays = null;

    public OverlayManager2(BaiduMap map) {
        super();
        this.map = map;
        this.map.setOnMarkerClickListener(this);
        if (options == null) {
            options = new ArrayList<OverlayOptions>();
        }
        if (overlays == null) {
            overlays = new ArrayList<Overlay>();
        }
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * 将所有Overlay 添加到地图上
     */
    public final void addOverlays() {
        if (map == null) {
            return;
        }
        // Clearing first means repeated calls replace the previous batch instead of stacking
        // duplicates on the map.
        clearOverlays();
        if (getOverlayOptions() != null) {
            options.addAll(getOverlayOptions());
        }
        for (OverlayOptions option : options) {
            // Each Overlay returned by the map is kept so clearOverlays can remove it and
            // zoomToFit can read marker positions.
            overlays.add(map.addOverlay(option));
        }
    }

    /**
     * 将所有Overlay 从 地图上消除
     */
    public final void clearOverlays() {
        if (map == null) {
            return;
        }
        for (Overlay marker : overlays) {
            marker.remove();
        }
        options.clear();
        overlays.clear();
    }

    /**
     * 缩放地图，使所有Overlay都在合适的视野内<br>
     * 注： 该方法只对Marker类型的overlay有效
     */
    public void zoomToFit() {
        if (map == null || overlays.size() <= 0) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Non-marker overlays such as polylines are skipped, so they are not framed by the new
        // bounds.
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
