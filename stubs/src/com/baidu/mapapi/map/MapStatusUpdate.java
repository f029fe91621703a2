// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map): a camera change that
// BaiduMap applies to its current status and view size.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus current, int width, int height) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            // The centre of the box in projected pixels, and the largest zoom that fits it in the view.
            double[] ne = Projection.toWorld(bounds.northeast, 256);
            double[] sw = Projection.toWorld(bounds.southwest, 256);
            newTarget = Projection.fromWorld((ne[0] + sw[0]) / 2, (ne[1] + sw[1]) / 2, 256);
            if (width > 0 && height > 0) {
                double fit = Math.min(width / Math.max(ne[0] - sw[0], 1e-9), height / Math.max(sw[1] - ne[1], 1e-9));
                newZoom = (float) (Math.log(fit) / Math.log(2));
            }
        }
        newZoom = Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, newZoom));
        return new MapStatus(newTarget, newZoom);
    }
}
