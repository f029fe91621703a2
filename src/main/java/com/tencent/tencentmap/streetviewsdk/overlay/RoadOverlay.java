/*
 * Builds the road layer for one street-view station from its StreetInfo. Each non-empty road
 * becomes a RoadModel along its point list. Two-point RoadModels then join the road's first and
 * last points to the links of the matching Vpoint. RoadName labels follow for the names reached
 * from the station. Every model and label goes through super.add in construction order, so all
 * geometry is added before any label. Drawing switches to premultiplied-alpha blending around the
 * inherited draw and restores the usual alpha blend afterwards.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.data.Link;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.data.Road;
import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.data.Vpoint;
import com.tencent.tencentmap.streetviewsdk.overlay.model.RoadModel;
import com.tencent.tencentmap.streetviewsdk.overlay.model.RoadName;
import com.tencent.tencentmap.streetviewsdk.util.StringUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class RoadOverlay extends Overlay {
	public RoadOverlay(StreetInfo streetInfo){
		overLayType = 2;
		
		ArrayList<Road> roads = streetInfo.roadList;
		ArrayList<Vpoint> vpoints = streetInfo.vpointList;
		
		addRoadModels(streetInfo,roads,vpoints);
		addRoadNameLabels(streetInfo,roads,vpoints);
	}

	private String findRoadNameById(String streetID,ArrayList<Road> roadList){
		// "na" is the fallback when no road id matches, and addRoadNameLabel treats it like an
		// empty name, so no label is added; when several roads share the id, the first one wins.
		String roadName = "na";
		
		for(Road road:roadList){
			if(road.id.equals(streetID)){
				roadName = road.name;
				
				break;
			}
		}
		
		return roadName;
	}
	
	private ArrayList<RoadModel> createPointRoadModels(StreetInfo streetInfo,Point vp,ArrayList<Vpoint> vpoints,ArrayList<Road> roads){
		ArrayList<RoadModel> models = new ArrayList<RoadModel>();

		// Every Vpoint whose svid equals the endpoint's svid adds one segment per link, so an
		// endpoint with no matching Vpoint yields an empty list.
		for(Vpoint vpoint:vpoints){
			if(vpoint.svid.equals(vp.svid)){
				for(Link link:vpoint.linkList){
					ArrayList<Point> points = new ArrayList<Point>();
					
					points.add(vp);	//point 0
					points.add(link);	//point 1
					
					// All models share the station's svid and its orix/oriy origin, so their
					// coordinates are placed relative to the same station.
					RoadModel model = new RoadModel(streetInfo.svid, points,streetInfo.orix,streetInfo.oriy);	
					models.add(model);
				}
			}
		}
		
		return models;
	}
	
	private ArrayList<RoadModel> createRoadModels(StreetInfo streetInfo,Road road,ArrayList<Vpoint> vpoints,ArrayList<Road> roads){
		ArrayList<RoadModel> models = new ArrayList<RoadModel>();
		
		RoadModel rongFitModel = new RoadModel(streetInfo.svid, road.points,streetInfo.orix,streetInfo.oriy);	//main road body
		models.add(rongFitModel);

		Point headVp = road.points.get(0);
		Point tailVp = road.points.get(road.points.size() - 1);

		ArrayList<RoadModel> headModels = createPointRoadModels(streetInfo,headVp,vpoints,roads);
		ArrayList<RoadModel> tailModels = createPointRoadModels(streetInfo,tailVp,vpoints,roads);
		
		models.addAll(headModels);
		models.addAll(tailModels);
		
		return models;
	}
	
	private void addRoadModels(StreetInfo streetInfo,ArrayList<Road> roads,ArrayList<Vpoint> vpoints){
			for(Road road:roads){
				// Empty roads are skipped because createRoadModels reads points.get(0) and the
				// last point, which would throw on an empty list.
				if(road.points.size() == 0){
					continue;
				}
				
				ArrayList<RoadModel> models = createRoadModels(streetInfo,road,vpoints,roads);

				for(RoadModel model:models){
					super.add(model);
				}
			}
	}
	
	private void addRoadNameLabel(String roadName,double orix,double oriy,double nexSvx,double nexSvy) {
		if(!StringUtil.isEmpty(roadName) && !roadName.equalsIgnoreCase("na")){
			// The label is turned to the angle between the Y axis and the vector from the station
			// origin to the neighbouring point, so it lines up with the direction it names.
			float rotateAngle = (float)StreetAlgorithmUtil.getAngleBetweenYAndVector(orix, oriy, nexSvx, nexSvy);
			RoadName roadNamePatch = new RoadName(roadName,rotateAngle);
			
			super.add(roadNamePatch);
		}
	}
	
	private void addRoadNameLabels(StreetInfo streetInfo,ArrayList<Road> roads,ArrayList<Vpoint> vpoints){
		String svID = streetInfo.svid;
		double orix = streetInfo.orix;
		double oriy = streetInfo.oriy;
		
		//add road name on road 
		for(Road road:roads){
			Point front = road.getFront(svID);
			// getFront and getBack may return null, and a missing side just gets no label, so a
			// road ends up with zero, one or two labels.
			if(front != null){
				addRoadNameLabel(road.name,orix,oriy,front.x,front.y);
			}
			
			Point back = road.getBack(svID);
			if(back != null){
				addRoadNameLabel(road.name,orix,oriy,back.x,back.y);
			}
		}
		
		//add road name on link
		for(Vpoint vpoint:vpoints){
			// Only links of the Vpoint for the current station are labelled, each with the name of
			// the road whose id equals the link's rdid.
			if(vpoint.svid.equals(svID)){
				for(Link link:vpoint.linkList){
					String roadName = findRoadNameById(link.rdid,roads);
					addRoadNameLabel(roadName,orix,oriy,link.x,link.y);
				}
			}
		}
	}
	
	@Override
	public void draw(GL10 gl,TextureCache cache){
			 // ONE / ONE_MINUS_SRC_ALPHA treats the textures as premultiplied; the blend is set
			 // back to SRC_ALPHA / ONE_MINUS_SRC_ALPHA afterwards so later overlays draw in the
			 // normal mode.
			 gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);  
			 super.draw(gl,cache);
			 gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);  
	}
	
}
