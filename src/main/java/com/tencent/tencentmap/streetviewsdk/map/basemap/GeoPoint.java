/*
 * Holds a latitude and longitude as int E6 values with no setters; for example, 39.9 degrees is
 * stored as 39900000.
 */
package com.tencent.tencentmap.streetviewsdk.map.basemap;

/**
 * A position in millionths of a degree.
 */
public class GeoPoint {
	private int mLatitudeE6;
	private int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
