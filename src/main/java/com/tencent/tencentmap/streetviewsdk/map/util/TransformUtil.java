/*
 * Converts between degrees, E6 GeoPoints, client Mercator metres and rounded server metres, and
 * measures great-circle distance. serverPointToGeoPoint and geoPointToServerPoint chain the
 * per-axis helpers through the client form. A round trip can therefore shift a point by the
 * half-metre rounding of the server form plus the E6 rounding.
 */
package com.tencent.tencentmap.streetviewsdk.map.util;

import android.graphics.Point;

import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;

/**
 * Coordinate conversions. Client coordinates are spherical Mercator metres (x east, y north);
 * server coordinates are the same rounded to whole metres.
 */
public class TransformUtil {
	private static final double EARTH_RADIUS = 6378137.0;

	public static double longitude2ClientX(double longitude) {
		// x grows linearly with longitude: 180 degrees gives pi times the radius, about
		// 20037508.34.
		return Math.toRadians(longitude) * EARTH_RADIUS;
	}

	public static double latitude2ClientY(double latitude) {
		// y grows faster toward the poles: 45 degrees gives ln(tan 67.5°) ≈ 0.88137, which times
		// the radius is about 5621521.5.
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) * EARTH_RADIUS;
	}

	public static double clientX2Longitude(double x) {
		return Math.toDegrees(x / EARTH_RADIUS);
	}

	public static double clientY2Latitude(double y) {
		// Inverse of latitude2ClientY, so a y of 0 maps back to latitude 0.
		return Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
	}

	public static int client2ServerX(double x) {
		// Math.round rounds half up to whole metres; for example, 5621521.5 becomes 5621522.
		return (int) Math.round(x);
	}

	public static int client2ServerY(double y) {
		return (int) Math.round(y);
	}

	public static double server2ClientX(int x) {
		return x;
	}

	public static double server2ClientY(int y) {
		return y;
	}

	public static GeoPoint serverPointToGeoPoint(int x, int y) {
		// GeoPoint takes latitude first, so y feeds the first argument and x the second.
		return new GeoPoint((int) Math.round(clientY2Latitude(server2ClientY(y)) * 1E6),
				(int) Math.round(clientX2Longitude(server2ClientX(x)) * 1E6));
	}

	public static Point geoPointToServerPoint(GeoPoint point) {
		return new Point(client2ServerX(longitude2ClientX(point.getLongitudeE6() / 1E6)),
				client2ServerY(latitude2ClientY(point.getLatitudeE6() / 1E6)));
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static double distanceBetweenPoints(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine form. Math.min keeps the asin argument at most 1 when rounding pushes sqrt(h)
		// just above it, which would otherwise give NaN. Points one degree of latitude apart give
		// about 111319.5 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
