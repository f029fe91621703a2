/*
 * An immutable value that pairs a street-view point id with its coordinates; the constructor takes
 * longitude first, then latitude.
 */
package com.tencent.tencentmap.streetviewsdk;

/**
 * 街景点: svid 与经纬度
 */
public class StreetViewPanoramaInfo {
	public final String svid;
	public final double longitude;
	public final double latitude;

	public StreetViewPanoramaInfo(String svid, double longitude, double latitude) {
		this.svid = svid;
		this.longitude = longitude;
		this.latitude = latitude;
	}
}
