/*
 * Forwards street-view controls to several places. Position goes to the wrapped view, and gesture
 * and layer switches go to that view's world. Camera angles and the camera listener go to
 * Camera.getInstance(), and the position listener goes to FootholdMgr.getInstance(). Angles and
 * listeners therefore go to objects reached through getInstance, not through the wrapped view.
 */
package com.tencent.tencentmap.streetviewsdk;

import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;
import com.tencent.tencentmap.streetviewsdk.main.SosoStreetView;

/**
 * 街景控制: 位置(svid), 视角(水平角 bearing, 俯仰角 tilt), 手势与图层开关, 以及位置和视角变化的监听
 */
public class StreetViewPanorama {

	public interface OnStreetViewPanoramaChangeListener {
		void onStreetViewPanoramaChange(String svid);
	}

	public interface OnStreetViewPanoramaCameraChangeListener {
		void onStreetViewPanoramaCameraChange(StreetViewPanoramaCamera camera);
	}

	private SosoStreetView mStreetView;

	/**
	 * Package-private, so code outside this package cannot build one; StreetViewPanoramaView
	 * creates one for each view.
	 */
	StreetViewPanorama(SosoStreetView streetView) {
		mStreetView = streetView;
	}

	public void setPosition(String svid) {
		mStreetView.startStreet(svid);
	}

	/**
	 * The bearing is applied as the camera's yaw.
	 */
	public void setPanoramaBearing(float bearing) {
		Camera.getInstance().setYawAngle(bearing);
	}

	/**
	 * Positive tilt looks up; the camera keeps it within its limits.
	 */
	public void setPanoramaTilt(float tilt) {
		Camera.getInstance().setPitchAngle(tilt);
	}

	public void setPanningGesturesEnabled(boolean enabled) {
		// The world is fetched from the view on every call rather than cached.
		mStreetView.getWorld().setPanningGesturesEnabled(enabled);
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mStreetView.getWorld().setZoomGesturesEnabled(enabled);
	}

	public void setStreetNamesEnabled(boolean enabled) {
		mStreetView.getWorld().setStreetNamesEnabled(enabled);
	}

	public void setUserNavigationEnabled(boolean enabled) {
		mStreetView.getWorld().setUserNavigationEnabled(enabled);
	}

	public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
		FootholdMgr.getInstance().setOnStreetViewPanoramaChangeListener(listener);
	}

	public void setOnStreetViewPanoramaCameraChangeListener(OnStreetViewPanoramaCameraChangeListener listener) {
		Camera.getInstance().setCameraChangeListner(listener);
	}
}
