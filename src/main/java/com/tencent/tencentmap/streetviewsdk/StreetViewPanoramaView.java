/*
 * A SosoStreetView built from layout attributes that creates one StreetViewPanorama bound to
 * itself; getStreetViewPanorama always returns that same instance.
 */
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.tencentmap.streetviewsdk.main.SosoStreetView;

/**
 * 街景视图, 在布局中使用; 通过 getStreetViewPanorama 控制街景。onDestory 可重复调用。
 */
public class StreetViewPanoramaView extends SosoStreetView {

	private StreetViewPanorama mPanorama;

	public StreetViewPanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPanorama = new StreetViewPanorama(this);
	}

	public StreetViewPanorama getStreetViewPanorama() {
		return mPanorama;
	}
}
