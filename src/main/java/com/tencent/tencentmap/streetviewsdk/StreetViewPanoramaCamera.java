package com.tencent.tencentmap.streetviewsdk;

/**
 * 街景视角: 缩放级别 [0, 2], 俯仰角 tilt (向上为正), 水平角 bearing
 */
public class StreetViewPanoramaCamera {
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}
}
