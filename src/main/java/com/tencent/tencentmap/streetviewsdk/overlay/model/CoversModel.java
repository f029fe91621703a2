/*
 * A translucent white disc that follows the finger over the ground while dragging. On release, it
 * either leads to a move to a nearby station or dispatches event 8. onTouchEvent only records the
 * window position and visibility. draw recomputes the disc's ground position from that position
 * and the camera every frame, and the ACTION_UP path reads the same mCenter to pick the target.
 * Moves go through FootholdMgr after event 1 is dispatched with the distance and the new heading.
 */
package com.tencent.tencentmap.streetviewsdk.overlay.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.model.Vertex;
import com.tencent.tencentmap.streetviewsdk.core.model.VertexList;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;
import com.tencent.tencentmap.streetviewsdk.overlay.OverlayItem;

import javax.microedition.khronos.opengles.GL10;

public class CoversModel extends OverlayItem{

	private float mWinx;
	private float mWiny;
	/**
	 * Height of the ground plane that the touch is projected onto.
	 */
	private static final float Y = -3.0f;
	/**
	 * Largest allowed gap, in degrees, between the target's bearing and the camera yaw.
	 */
	private static final int ANGLE = 45;
	private static final int SEGMENTS = 50;
	private static final float CLOSE_DISTANCE = 5.0f;
	private Vertex mCenter = new Vertex(0, 0, 0);
	
	public CoversModel(){
		build();
		setColor(1, 1, 1, 0.4f);
		setBorderColor(1,1,1,1);
	}
	
	@Override
	protected Bitmap getTextureBm(int buttonState) {
		return null;
	}

	@Override
	protected String getTextureUID() {
		return null;
	}

	@Override
	protected boolean hasTexture() {
		return false;
	}
	
	private void build() {
		VertexList vlist = new VertexList();
		
		double unitAngle = 2 * Math.PI / SEGMENTS;
		double radian;
		float x;
		float z;
		float y = 0;
		
		// Vertex 0 is the centre; the loop then adds 51 rim vertices for i from -25 to 25,
		// spanning -π to π, so the first and last rim points coincide and close the circle.
		vlist.add(new Vertex(0, y, 0));
		for(int i = - SEGMENTS / 2, end = SEGMENTS / 2; i <= end; ++i){
			radian = i * unitAngle;
			x = (float)Math.sin(radian);
			z = (float)Math.cos(radian);
			vlist.add(new Vertex(x, y, z));
		}

		setVertices(vlist.conver2FloatArray());

		// triangle fan around the center vertex, filled from the end of the array
		short[] indicesArr = new short[3 * SEGMENTS]; 
		// Filling from the end, each triangle reads i, i+1, 0 in array order; i runs to 50, so the
		// last one uses rim vertex 51 and all 150 slots are filled.
		for(int i = 1,k = indicesArr.length - 1 ; i <= SEGMENTS; ++i){
			indicesArr[k--] = 0;
			indicesArr[k--] = (short)(i + 1);
			indicesArr[k--] = (short)i;
		}
		setIndices(indicesArr);
		
		short[] lineIndices = new short[SEGMENTS]; 
		for(int i = 0; i < SEGMENTS; ++i){
			lineIndices[i] = (short)(i + 1);
		}
	}

	private double getDisBtEyeAndCover() {
		StreetInfo streetInfo = FootholdMgr.getInstance()
				.getStreetInfo();
		// Without a current station the distance is MAX_VALUE, so performAction never treats the
		// cover as close.
		if (streetInfo == null) {
			return Double.MAX_VALUE;
		}
		double x = streetInfo.orix;
		double y = streetInfo.oriy;

		// mCenter is in scene coordinates; v2Mercator converts it using the station origin so it
		// can be compared with orix/oriy in the same units.
		PointF point = StreetAlgorithmUtil.v2Mercator(mCenter, x, y);
		double mDistance = StreetAlgorithmUtil.getDistance(point.x,point.y, x, y);
		
		return mDistance;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only ACTION_MOVE returns true; DOWN, UP and any other action return false.
		boolean result = true;
		int actionCode = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch(actionCode){
		case MotionEvent.ACTION_MOVE:
			setVisible(true);
			update(x, y);
			break;
		case MotionEvent.ACTION_UP:
			performAction();
			setVisible(false);
			result = false;
			break;
		default: 
			result = false;
		}
		return result;
	}
	
	private void performAction() {
		double distance = getDisBtEyeAndCover();
		// A release within 5 units of the viewer dispatches event 8 instead of moving.
		if(distance < CLOSE_DISTANCE){
			EventDispather.getInstance()
					.dispathEvent(8);
		}
		else{
			performMove();
		}
	}

	private void performMove() {
		double headAngle = 0;

		StreetInfo streetInfo = FootholdMgr.getInstance().getStreetInfo();
		if (streetInfo == null) {
			return;
		}
		double eye_x = streetInfo.orix;
		double eye_y = streetInfo.oriy;

		Point moveToStationPoint = new Point();
		Point tempPoint = new Point();
		// Fills two candidate points. If tempPoint is the current station, moveToStationPoint is
		// kept; if moveToStationPoint is the current station, tempPoint is used; otherwise the one
		// nearer the cover wins.
		StreetAlgorithmUtil.getMinDistanceBetweenRoadPatchAndV(mCenter,
				tempPoint,moveToStationPoint);
		if(!streetInfo.svid.equals(tempPoint.svid)){
			if(streetInfo.svid.equals(moveToStationPoint.svid)) {
				moveToStationPoint = tempPoint;
			} 
			else {
				PointF point = StreetAlgorithmUtil.v2Mercator(mCenter,eye_x, eye_y);
				double firstDistance = StreetAlgorithmUtil.getDistance(tempPoint.x,tempPoint.y, point.x, point.y);
				double secondDistance = StreetAlgorithmUtil.getDistance(moveToStationPoint.x,moveToStationPoint.y, point.x, point.y);
				if (firstDistance < secondDistance) {
					moveToStationPoint = tempPoint;
				}
			}
		}
		double x = moveToStationPoint.x;
		double y = moveToStationPoint.y;
		
		double degree = StreetAlgorithmUtil.getAngle(eye_x, eye_y, x, y);
		double camera_degree = Camera.getInstance().getYawAngle();

		// Example: a target bearing of 100 and a yaw of 80 give a gap of 20, within 45, so event 1
		// carries the distance and a heading of 360 − 20 = 340 before FootholdMgr moves; a gap
		// over 45 dispatches event 8 instead.
		if (validateMove(degree, camera_degree)) {
			float distance = (float) StreetAlgorithmUtil.getDistance(x, y,eye_x, eye_y);
			degree = 360 - (degree - camera_degree);
			headAngle = degree;
			float[] vals = { distance,
					(float) headAngle };
			EventDispather.getInstance().dispathEvent(
					1, vals);
			FootholdMgr.getInstance().move(moveToStationPoint);
		}
		else{
			EventDispather.getInstance()
					.dispathEvent(8);
		}
	}
	
	private void update(float x, float y){
		mWinx = x;
		mWiny = y;
	}
	
	private void updateSelf(float x, float y) {
		int[] viewport = Camera.getInstance().getViewPort();
		int width = viewport[2];
		int height = viewport[3];

		// Window coordinates are centred, with x mirrored and y taken relative to a point a tenth
		// of the height below centre: in a 480×800 viewport, (240, 500) becomes (0, 20).
		x = -x + width / 2;
		y = y - height / 10 - height / 2;

		float yTransferAngle = Camera.getInstance().getFocusLength();
		
		float[] mTransFormUtilMatrix = new float[16];
		Matrix.setIdentityM(mTransFormUtilMatrix, 0);
		// Pitch then yaw rebuild the camera rotation, so the unprojection finds where the touch
		// maps onto the plane at Y = -3.
		Matrix.rotateM(mTransFormUtilMatrix, 0, Camera.getInstance().getPitchAngle(), 1, 0, 0);
		Matrix.rotateM(mTransFormUtilMatrix, 0, Camera.getInstance().getYawAngle(), 0,1, 0);
		
		Vertex pointInMap = StreetAlgorithmUtil.unProjectVertexByYpos(x, y, Y, mTransFormUtilMatrix, yTransferAngle);
		
		// Only x and z are taken; y stays 0, and draw translates by x and z alone.
		mCenter.x = pointInMap.x;
		mCenter.z = pointInMap.z;
	}

	private boolean validateMove(double degree, double camera_degree) {       
		boolean result = true;  
		// angle2FirstQuadrant folds the difference before it is compared with 45.
		double angle =  StreetAlgorithmUtil.angle2FirstQuadrant(degree - camera_degree);

		if(angle > ANGLE){
			result = false;
		}
		return result;
	}
	
	
	@Override
	public void draw(GL10 gl,TextureCache cache) {
		gl.glPushMatrix();
		// Recomputed every frame, so the disc follows camera changes even without new touch input.
		updateSelf(mWinx, mWiny);
		gl.glTranslatef(mCenter.x, 0, mCenter.z);
		super.draw(gl,cache);
		gl.glPopMatrix();
	}

	public Vertex getCenter() {
		return mCenter;
	}

}
