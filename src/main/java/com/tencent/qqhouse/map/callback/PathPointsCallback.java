/*
 * Hands a ready list of android.graphics.Point values to one implementer through onPointsReady.
 */
package com.tencent.qqhouse.map.callback;

import android.graphics.Point;

import java.util.List;

public interface PathPointsCallback {
	
	public void onPointsReady(List<Point> points);
}
