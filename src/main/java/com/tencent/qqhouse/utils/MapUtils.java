/*
 * Helpers for Baidu map views and coordinates. They convert a point into Baidu coordinates, treat
 * empty or "0" coordinate strings as unset, fix which controls and gestures a map shows, and
 * measure distance. getDistanceText builds on getDistanceMeters, which converts its second point
 * with toBaiduCoordinate.
 */
package com.tencent.qqhouse.utils;

import android.text.TextUtils;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.math.BigDecimal;

public class MapUtils {

    /**
     * Converts from CoordType.COMMON into Baidu's coordinate system, creating a new converter on
     * each call.
     */
    public static final LatLng toBaiduCoordinate(LatLng googleLatLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(googleLatLng);
        return converter.convert();
    }

    public static final boolean isValidLatLng(String longitude, String latitude) {
        // Strings are compared literally, so "0.0" or " 0" count as valid while "" and "0" do not.
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)
                || "0".equals(longitude) || "0".equals(latitude)) {
            return false;
        } else {
            return true;
        }
    }

    public static final void configureMapView(MapView mapView) {
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        UiSettings uiSettings = mapView.getMap().getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
    }

    public static final double getDistanceMeters(double lon1, double lat1, double lon2, double lat2) {
        // Arguments come longitude first but LatLng takes latitude first, hence the swap. Only the
        // second point is converted, so the first must already be in Baidu coordinates.
        return DistanceUtil.getDistance(new LatLng(lat1, lon1), toBaiduCoordinate(new LatLng(lat2, lon2)));
    }

    public static final String getDistanceText(double lon1, double lat1, double lon2, double lat2) {
        String str = "";
        try {
            // A distance of -1 yields an empty string.
            if (getDistanceMeters(lon1, lat1, lon2, lat2) == -1) {
                str = "";
            } else {
                BigDecimal actualDis = new BigDecimal(Double.toString((getDistanceMeters(lon1, lat1, lon2, lat2) / 1000)));
                // Meters are turned into kilometers. Distances above 10 km round away from zero to
                // a whole number; others round to one decimal. So 12.34 km gives "13", 3.21 km
                // gives "3.3", and exactly 10 km gives "10.0".
                if (actualDis.compareTo(new BigDecimal("10")) == 1) {
                    str = "" + actualDis.setScale(0, BigDecimal.ROUND_UP).intValue();
                } else {
                    str = "" + actualDis.setScale(1, BigDecimal.ROUND_UP).floatValue();
                }
            }
        } catch (ArithmeticException exception) {
        }
        return str;
    }
}
