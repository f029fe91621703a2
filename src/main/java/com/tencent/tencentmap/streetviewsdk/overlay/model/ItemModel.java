/*
 * Places a marker icon at a fixed point in the street-view panorama and draws it as a flat
 * screen-space sprite. The icon's size, bitmap and texture key come from an IItemMarkerAdapter.
 * Each draw computes a scale and a model matrix from the point's bearing and distance to the
 * current foothold, projects the mesh's first vertex to window coordinates and draws the quad
 * there. It stores those coordinates and the scale, and testHint/onTap later reuse them to
 * hit-test taps against the icon. A private lock object keeps draw and refresh from overlapping
 * while the mesh is rebuilt.
 */
package com.tencent.tencentmap.streetviewsdk.overlay.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.model.Vertex;
import com.tencent.tencentmap.streetviewsdk.core.model.VertexList;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;
import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;
import com.tencent.tencentmap.streetviewsdk.map.util.TransformUtil;
import com.tencent.tencentmap.streetviewsdk.overlay.OverlayItem;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;

import javax.microedition.khronos.opengles.GL10;

public class ItemModel extends OverlayItem {

	/**
	 * Position in the same plane as the foothold's x/y, set from a converted lat/lon or passed in
	 * directly.
	 */
	private double mX;
	private double mY;
	/**
	 * Returning this from onGetItemScale makes draw skip the item and makes testHint report no
	 * hit.
	 */
	protected static int SCALE_INVISIBLE = -1;
	/**
	 * Zero-length array used only as a monitor, shared by draw and refresh.
	 */
	private byte[] mLock;
	/**
	 * Marker size at the last mesh build; refresh compares these with the adapter to decide
	 * whether to rebuild.
	 */
	private int mWidth;
	private int mHeight;
	private float mScale;
	/**
	 * Window position from the most recent draw; testHint and onTap read it, so hits match the
	 * last frame drawn.
	 */
	private float mWinX;
	private float mWinY;
	private IItemMarkerAdapter mAdapter;

	public interface IItemMarkerAdapter {
		Bitmap getMarker(int state);
		
		void onGetMarker(boolean isSucc);
		
		String getMarkerUID();
		
		int getMarkerWidth();
		int getMarkerHeight();
	}
	
	public ItemModel(int lat, int lon) {
		this(lat, lon, null);
	}
	
	public ItemModel(int lat, int lon, IItemMarkerAdapter adapter) {
		setLatLon(lat, lon);
		init(adapter);
	}
	
	/**
	 * The mesh is only built when an adapter exists; otherwise setAdapter must supply one later.
	 */
	private void init(IItemMarkerAdapter adapter) {
		mAdapter = adapter;
		mLock = new byte[0];
		if(mAdapter != null) {
			buildIconModel();
		}
		setState(2);
	}
	
	public ItemModel(double x, double y, IItemMarkerAdapter adapter) {
		mX = x;
		mY = y;
		init(adapter);
	}

	protected boolean hasTexture() {
		return true;
	}

	// 建立icon模型
    private void buildIconModel() {
    	mWidth = mAdapter.getMarkerWidth();
		mHeight = mAdapter.getMarkerHeight();
		// The quad uses the real pixel size, while the texture is sized by calNearLen; the ratio
		// of the two becomes the texture coordinates below.
		float original_width = StreetAlgorithmUtil.calNearLen(mWidth);
		float original_height = StreetAlgorithmUtil.calNearLen(mHeight);
		buildIcon(mWidth, mHeight, original_width, original_height);
	}

	// 建立icon顶点
	private void buildIcon(float icon_width, float icon_height,
			float original_width, float original_height) {
		// The anchor is the icon's bottom centre: x spans -w/2..w/2 and y spans 0..h.
		float right = icon_width / 2.0f;
		float left = -right;
		float top = icon_height;
		float bottom = 0.0f;
		VertexList vertexList = new VertexList();
		vertexList.add(new Vertex(left, top, 0.0f));
		vertexList.add(new Vertex(left, bottom, 0.0f));
		vertexList.add(new Vertex(right, bottom, 0.0f));
		vertexList.add(new Vertex(right, top, 0.0f));

		setVertices(vertexList.conver2FloatArray());
		// Two triangles, 0-1-2 and 3-0-2, cover the quad.
		short[] indices = new short[] { 0, 1, 2, 3, 0, 2 };
		setIndices(indices);

		// Only the used part of the texture is sampled, e.g. width 40 with calNearLen returning 64
		// gives s = 0.625.
		float s = icon_width / original_width;
		float t = icon_height / original_height;

		setTextureCoordinates(new float[]{0.0f, 0.0f, 0.0f, t, s, t, s, 0.0f});
	}
	private float[] getPoiModelMatrix() {
		float projected = (float) getAngle();
		float distance = (float) getDitance();
		LogUtil.logStreet("poi distance:" + distance);
		LogUtil.logStreet("poi angle:" + projected);
		
		// Pushes the icon out along -z by the ground distance times the camera focus length, and
		// scales x/y by the scale chosen in draw.
		float translate_distance = distance * Camera.getInstance().getFocusLength();
        Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, -translate_distance);
		Matrix.scaleM(mModelMatrix, 0, mScale, mScale, 1f);

		
		float[] rotateM = new float[16];
		Matrix.setIdentityM(rotateM, 0);
		Matrix.rotateM(rotateM, 0, -projected, 0.0f, 1.0f, 0.0f);
		// The bearing rotation is combined with the camera's matrix, then applied after the
		// translate, so the icon lands on its bearing from the viewer.
		rotateM = Camera.getInstance().multiplyWithModelMatrix(rotateM);
		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, rotateM, 0, mModelMatrix, 0);
		return result;
	}
	private float getItemZ(float[] mvpMatrix) {
		Vertex vertex = mVertexList.get(0);
		vertex = vertex.transformByMatrix(mvpMatrix);
		return vertex.z;
	}
	private boolean isInBehind(float[] mvpMatrix) {
		float angle = getItemZ(mvpMatrix);
		// A positive transformed z for the first vertex counts as behind the viewer.
		return angle > 0.0f;
	}
	
	private double getAngle() {
		double angle = 0;
		// With no current foothold both angle and distance fall back to 0.
		StreetInfo foot_hold_info = FootholdMgr.getInstance().getStreetInfo();
		if (foot_hold_info != null) {
			angle = StreetAlgorithmUtil.getAngle(foot_hold_info.x, foot_hold_info.y, mX, mY);
		}
		return angle;
	}

	private double getDitance() {
		double distance = 0;
		StreetInfo foot_hold_info = FootholdMgr.getInstance().getStreetInfo();
		if (foot_hold_info != null) {
			distance = StreetAlgorithmUtil.getDistance(foot_hold_info.x, foot_hold_info.y, mX, mY);
		}
		return distance;
	}
	public final void draw(GL10 gl, TextureCache cache) {
		// The hook receives the distance and the camera's fovy scale; -1 hides the item for this
		// frame.
		mScale = onGetItemScale(getDitance(), Camera.getInstance().getFovyScale());
		if(mScale == SCALE_INVISIBLE) {
			return;
		}
		float[] poiModelMatrix = getPoiModelMatrix();
		
		// Held while reading the vertex list so refresh cannot swap the mesh mid-draw.
		synchronized (mLock) {
			if(!isInBehind(poiModelMatrix)) {
				Vertex vertex = mVertexList.get(0);
				float[] vertexCoordinates = Camera.getInstance().projectVertex3D(poiModelMatrix, vertex);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				
				// The 2D translate and scale after glLoadIdentity draw the icon at the projected
				// window point, lifted by the subclass height offset.
				mWinX = vertexCoordinates[0];
				mWinY = vertexCoordinates[1] + onGetItemHeightOffset();
				
				gl.glTranslatef(mWinX, mWinY, 0);
				gl.glScalef(mScale, mScale, 1);
				super.draw(gl, cache);
				gl.glPopMatrix();
			}
		}
	}

    protected float onGetItemHeightOffset() {
    	return 0;
	}

    /**
     * Subclasses may scale by distance or return SCALE_INVISIBLE; the default keeps size 1.
     */
    protected float onGetItemScale(double distance, float fovyScale) {
    	return 1.0f;
	}

	protected Bitmap getTextureBm(int state) {
		Bitmap bitMarker = mAdapter.getMarker(state);
		Bitmap bmbm = TextureUtil.textureAdapt(bitMarker);
		// The adapter is told whether it produced a bitmap, even though the adapted result is
		// still returned.
		mAdapter.onGetMarker(bitMarker != null);
		return bmbm;
	}

	protected String getTextureUID() {
		// The key joins position, marker UID and state, so each state or marker change maps to its
		// own texture.
		return mX + "," + mY + "," + mAdapter.getMarkerUID() + "," + state;
	}

	public void setLatLon(int lat, int lon) {
		Point xy = TransformUtil.geoPointToServerPoint(new GeoPoint(lat, lon));
		mX = xy.x;
	    mY = xy.y;
	}

    public void setAdapter(IItemMarkerAdapter adapter) {
		// A null adapter is ignored and the current mesh kept.
		if(adapter != null) {
			mAdapter = adapter;
			buildIconModel();
		}
	}

	public boolean testHint(float x, float y) {
		// Invisible or behind-the-viewer icons never take a tap.
		if(mScale == SCALE_INVISIBLE || isInBehind(getPoiModelMatrix())) {
			return false;
		}
		
		int[] viewport = Camera.getInstance().getViewPort();
		int viewport_height = viewport[3];
		int iConWid = (int) Math.ceil(mWidth * mScale / 2.0f);
		float left = mWinX - iConWid;
		// Flips GL window y to top-down screen y; e.g. viewport height 800, mWinY 300, height 64,
		// scale 1 gives bottom 500 and top 436.
		float bottom = viewport_height - mWinY;
		float top = bottom - (int) Math.ceil(mHeight * mScale);
		float right = mWinX + iConWid;
		
		RectF rectF = new RectF(left, top, right, bottom);
		return rectF.contains(x, y);
	}
	
	public boolean onTap(float x, float y) {
		return testHint(x,y);
	}
	
	/**
	 * On a hit, writes the tap position relative to the icon's top-left in unscaled icon pixels.
	 */
	public boolean onTap(float x, float y, PointF pointF) {
		boolean bReturn = false;
		if (onTap(x, y)) {
			int[] viewport = Camera.getInstance().getViewPort();
			int viewport_height = viewport[3];
			float left = mWinX - (int) Math.ceil(mWidth * mScale / 2);
			// The value stored in right is the icon's top edge; e.g. mWinX 200, width 40, scale 2
			// gives left 160, and a tap at x 180 yields 10.
			float right = viewport_height - mWinY - (int) Math.ceil(mHeight * mScale);
			pointF.x = (x - left)/mScale;
			pointF.y = (y - right)/mScale;
			bReturn = true;
		}	
		return bReturn;
	}
	

	public void reDrawItem() {
		// Posts event code 20 through EventDispather.
		EventDispather.getInstance().dispathEvent(20);
	}

	public final void refresh() {
		// Only a change in the adapter's width or height triggers a rebuild, under the same lock
		// as draw.
		if(mWidth != mAdapter.getMarkerWidth() || mHeight != mAdapter.getMarkerHeight()) {
			synchronized (mLock) {
				buildIconModel();
			}
		}
	}
}
