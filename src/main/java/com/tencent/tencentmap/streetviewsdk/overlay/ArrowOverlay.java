/*
 * Builds a layer of direction arrows for the scene whose id is curSvid. Each road adds up to two
 * arrows, one toward its front point and one toward its back point. Each link of the vpoint that
 * matches curSvid adds one arrow. Each arrow's heading is the angle from the street info's
 * orix/oriy to its target. Tapping an arrow reaches FootholdMgr.move through the listener stored
 * in its ArrowModel.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.data.Link;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.data.Road;
import com.tencent.tencentmap.streetviewsdk.data.Vpoint;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;
import com.tencent.tencentmap.streetviewsdk.overlay.model.ArrowModel;

import java.util.ArrayList;

public class ArrowOverlay extends Overlay{
	
	public interface IConfirmArrowMovedLisener
	{
		public void onMove(int idx);
	}

	public ArrowOverlay(final String curSvid, int arrowType, ArrayList<Road> roadList, ArrayList<Vpoint> indoorLinkList) {
		// Gives this layer the arrow type, so OverlayManager skips it while user navigation is
		// disabled.
		overLayType = ArrowOverlay;
		
		for (final Road road : roadList) {
			Point front = road.getFront(curSvid);
			if (front != null) {
				float angle = getAngleToPoint(front.x, front.y);
				addArrow(new IConfirmArrowMovedLisener() {
					
					@Override
					public void onMove(int idx)
					{
						// The target is looked up again with the index passed to onMove, so the
						// point is chosen when the move happens rather than when the arrow was
						// built.
						Point point = road.getFront(curSvid,idx);
						FootholdMgr.getInstance().move(point);
					}
				}, angle, arrowType);
			}
			
			Point back = road.getBack(curSvid);
			if (back != null) {
				float angle = getAngleToPoint(back.x, back.y);
				addArrow(new IConfirmArrowMovedLisener() {
					
					@Override
					public void onMove(int idx)
					{
						Point point = road.getBack(curSvid,idx);
						FootholdMgr.getInstance().move(point);
					}
				}, angle, arrowType);
			}
			
		}
		
		for (Vpoint vpoint : indoorLinkList) {
			// Only the vpoint whose svid equals curSvid adds arrows; links of other vpoints are
			// ignored.
			if (vpoint.svid.equals(curSvid)) {
				for (final Link link : vpoint.linkList) {
					float angle = getAngleToPoint(link.x, link.y);
					addArrow(new IConfirmArrowMovedLisener() {
						
						@Override
						public void onMove(int idx)
						{
							// The idx argument is not used here, so this arrow always moves to the
							// same link.
							FootholdMgr.getInstance().move(link);
						}
					}, angle, arrowType);
				}
			}
		}
		
	}

	private float getAngleToPoint(double x, double y) {
		return (float) StreetAlgorithmUtil.getAngleBetweenYAndVector(FootholdMgr.getInstance().getStreetInfo().orix, FootholdMgr.getInstance().getStreetInfo().oriy,
				x, y);
	}

	private ArrowModel addArrow(IConfirmArrowMovedLisener lisener, float angle,int arrowType) {
		ArrowModel arrow = new ArrowModel(lisener, angle,arrowType);		
		add(arrow);
		return arrow;
	}
	
}
