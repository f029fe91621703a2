/*
 * Places one arrow per valid entry in pointList, headed from the street info's orix/oriy toward
 * that point. Tapping an arrow moves to a new Point copied from that entry. Null points and points
 * with an empty svid get no arrow.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;
import com.tencent.tencentmap.streetviewsdk.overlay.model.ArrowModel;
import com.tencent.tencentmap.streetviewsdk.util.StringUtil;

import java.util.ArrayList;

public class LinkPointOverlay extends Overlay {
	
	public LinkPointOverlay(ArrayList<Point> pointList) {
		for (final Point point : pointList) {
			if (point != null && !StringUtil.isEmpty(point.svid)) {
				float angle = getAngleToPoint(point.x, point.y);
				addArrow(new ArrowOverlay.IConfirmArrowMovedLisener() {
					
					@Override
					public void onMove(int idx)
					{
						Point newPoint = new Point();
						newPoint.x = point.x;
						newPoint.y = point.y;
						newPoint.svid = point.svid;
						
						FootholdMgr.getInstance().move(newPoint);
					}
				}, angle, ArrowOverlay);
			}
		}
	}

	private float getAngleToPoint(double x, double y) {
		return (float) StreetAlgorithmUtil.getAngleBetweenYAndVector(FootholdMgr.getInstance().getStreetInfo().orix, FootholdMgr.getInstance().getStreetInfo().oriy,
				x, y);
	}

	private ArrowModel addArrow(ArrowOverlay.IConfirmArrowMovedLisener lisener, float angle,int arrowType) {
		ArrowModel arrow = new ArrowModel(lisener, angle,arrowType);		
		add(arrow);
		return arrow;
	}
}
