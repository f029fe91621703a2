// Stand-in for the Baidu map SDK's Projection (com.baidu.mapapi.map): converts between screen
// points of the MapView and coordinates, always from the map's current camera (Web Mercator,
// 256 px tiles, the centre at the middle of the view).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        MapStatus status = map.getMapStatus();
        double size = worldSize(status.zoom);
        double[] centre = toWorld(status.target, size);
        return fromWorld(centre[0] + point.x - map.getWidth() / 2.0,
                centre[1] + point.y - map.getHeight() / 2.0, size);
    }

    public Point toScreenLocation(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        MapStatus status = map.getMapStatus();
        double size = worldSize(status.zoom);
        double[] centre = toWorld(status.target, size);
        double[] p = toWorld(latLng, size);
        return new Point((int) Math.round(p[0] - centre[0] + map.getWidth() / 2.0),
                (int) Math.round(p[1] - centre[1] + map.getHeight() / 2.0));
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double[] toWorld(LatLng latLng, double size) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double x = (latLng.longitude + 180.0) / 360.0 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    static LatLng fromWorld(double x, double y, double size) {
        double lng = x / size * 360.0 - 180.0;
        double n = Math.PI - 2 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }
}
