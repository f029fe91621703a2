/*
 * Draws a road's name as a text label lying flat in the scene at a given heading. The label's
 * bitmap is rendered from the string both when the mesh is sized and when the texture is
 * requested, and the string is the texture key, so labels with the same text share a cache entry.
 * Each frame onDraw resets the model matrix, turns it to the heading, and pushes it out from the
 * viewer; draw tints it half-grey and half-transparent and then restores white.
 */
package com.tencent.tencentmap.streetviewsdk.overlay.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.Matrix;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.overlay.OverlayItem;

import javax.microedition.khronos.opengles.GL10;

public class RoadName extends OverlayItem {

	private static final float ROAD_NAME_DISTANCE = 1.5F;
	private static final float ROAD_NAME_WID = 0.2F;
	/**
	 * Per-instance array of four vertices, two at x = -0.2 and two at x = 0.2; init overwrites the
	 * z of the first two, so it must not be shared.
	 */
	private final float[] VERTEX_ARR = { 
			-ROAD_NAME_WID, 0.0F, 0.0F, ROAD_NAME_WID, 0.0F, 0.0F,
			-ROAD_NAME_WID, 0.0F, 0.0F, ROAD_NAME_WID, 0.0F, 0.0F };
	/**
	 * Triangles 1-0-2 and 2-3-1 cover the quad.
	 */
	private final short[] INDICES_ARR = { 1, 0, 2, 2, 3, 1, };
	private float mAngle;
	private String mRoadName;

	public RoadName(String roadName, float angle) {
		mAngle = angle;
		mRoadName = roadName;
		init(roadName);

	}

	private Bitmap genRoadNameBm(String roadName) {
		return TextureUtil.getStrokeTextBitmap(roadName, 100.0F, Color.WHITE, Color.BLACK);
	}

	private void init(String roadName) {
		Bitmap bm = genRoadNameBm(roadName);
		// The label's depth follows the text height: a bitmap 120 pixels high gives 0.24, so v0
		// and v1 move to z = -0.24 while v2 and v3 stay at 0.
		float SEMI_2 = bm.getHeight() * 0.002F;
		VERTEX_ARR[2] = -SEMI_2;
		VERTEX_ARR[5] = -SEMI_2;
		setVertices(VERTEX_ARR);
		setIndices(INDICES_ARR);

		float w = bm.getWidth();
		float h = bm.getHeight();
		float w_tex = StreetAlgorithmUtil.calNearLen((int) w);
		float h_tex = StreetAlgorithmUtil.calNearLen((int) h);
		// Like other overlays, only the bitmap's share of its calNearLen-sized texture is sampled.
		float wParam = bm.getWidth() / w_tex;
		float hParam = bm.getHeight() / h_tex;
		bm.recycle();
		float[] texCoord = { 0.0f, 0.0f, wParam, 0.0f, 0.0f, hParam, wParam, hParam };
		setTextureCoordinates(texCoord);
	}

	protected boolean canbeTestHint() {
		return false;
	}

	protected boolean hasTexture() {
		return true;
	}

	public void draw(GL10 gl, TextureCache cache) {
		setColor(0.5F, 0.5F, 0.5F, 0.5F);
		super.draw(gl, cache);
		// Restores full white so the shared colour state doesn't tint the next item.
		setColor(1.0F, 1.0F, 1.0F, 1.0F);
	}

	protected Bitmap getTextureBm(int state) {
		Bitmap bm = genRoadNameBm(mRoadName);
		Bitmap bmbm = TextureUtil.textureAdapt(bm);
		bm.recycle();
		return bmbm;
	}

	protected String getTextureUID() {
		return mRoadName;
	}

	protected boolean onDraw(GL10 gl) {
		Matrix.setIdentityM(mModelMatrix, 0);
		// Turns by 360 - mAngle degrees about the vertical axis, e.g. angle 90 turns 270, then
		// raises 0.1 and moves 1.5 out along -z.
		rotatef(gl, 360.0F - mAngle, 0, 1, 0);
		translatef(gl, 0.0F, 0.1F, -ROAD_NAME_DISTANCE);
		return isVisibility();
	}
}
