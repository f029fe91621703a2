/*
 * A tappable, textured direction arrow drawn in the 3D scene. The constructor fixes a flat quad,
 * its texture coordinates and a direction label derived from the angle. getTextureBm paints that
 * label onto the normal or pressed arrow image, and onDraw places the arrow around the viewer by
 * its angle. Touches run a small state machine: an ACTION_DOWN on the arrow arms it, a drag of
 * more than 20 pixels disarms it, and ACTION_UP reports a step count to the listener's onMove.
 * When long-press is enabled, a delayed Handler message marks a long press after 300 ms, and the
 * step then grows with how long the finger was held.
 */
package com.tencent.tencentmap.streetviewsdk.overlay.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.main.BitmapLoader;
import com.tencent.tencentmap.streetviewsdk.overlay.ArrowOverlay;
import com.tencent.tencentmap.streetviewsdk.overlay.OverlayItem;
import com.tencent.tencentmap.streetviewsdk.util.LogUtil;

import javax.microedition.khronos.opengles.GL10;

public class ArrowModel extends OverlayItem {
	private static final float HALF_ARROW_WID = 0.5f;
	private static final float ARROW_LEN = 1.5f;
	/**
	 * A quad one unit wide lying in the y=0 plane, running from z=0 back to z=-1.5; the indices
	 * split it into two triangles.
	 */
	private static final float[] VERTEX_ARR = new float[] {	
		-HALF_ARROW_WID, 0.0f, -ARROW_LEN, /*LB*/
		HALF_ARROW_WID, 0.0f, -ARROW_LEN, /*RB*/
		-HALF_ARROW_WID, 0.0f, 0.0f, /*LT*/
		HALF_ARROW_WID, 0.0f, 0.0f, /*RT*/
		};
	private static final short[] INDICES_ARR = new short[]{
		1,0,2,
		2,3,1
	};

	private static final int LONG_PRESS = 1;
	private static final long LONGPRESS_TIMEOUT = 300;
	/**
	 * Compared against the squared drag distance, so the real limit is 20 pixels.
	 */
	private static final int CANCEL_DISTANCE = 400;
	
	private ArrowOverlay.IConfirmArrowMovedLisener mListener;
	private float mAngle;
	public String mText;
	private int mStepOnTap;
	
	private long downTime;
	private boolean isLongPress;
	private boolean isStillDown;
	private LongPressedHandler mLongPressHandler;
	private boolean longPressEnable;
	private float lastDownX;
	private float lastDownY;
	
	public ArrowModel(ArrowOverlay.IConfirmArrowMovedLisener listner,float angle, int stepOnTap) {
		super();
		mListener = listner;
		mAngle = angle;
		mStepOnTap = stepOnTap;
		initArrowModel(angle);
	}
	public static int calChargePercentByPressedTime(long time) {
		// Integer division gives one percent per 20 ms, capped at 100: 300 ms gives 15, and 2000
		// ms or more gives 100.
		return Math.min(100,(int)((time / 20) * 1));
	}
	private int calMoveStepByPressedTime(long pressTime){
		// The percent times 10 over 100, in integer math, clamped to 1..10: 300 ms gives 15 and
		// then 1, 1000 ms gives 50 and then 5, 2500 ms gives 100 and then 10.
		return Math.min(10,Math.max(1, Math.round(calChargePercentByPressedTime(pressTime) * 10 / 100)));
	}
	/**
	 * 需要把方向字画上去
	 * @param bmSrc
	 * @param color
	 */
	private Bitmap drawDriectionText(Bitmap bmSrc, int color ,String drectionString){
		return TextureUtil.drawTextOnBg(bmSrc, drectionString, color, 17);
	}
	
	/**
	 * 点击确定响应事件
	 */
	private void handleTapConfirm() {
		mListener.onMove(mStepOnTap);
	}
	private void handleLongPress() {
		long elapseTime = System.currentTimeMillis() - downTime;
		downTime = 0;
		// Elapsed time is measured from the ACTION_DOWN timestamp; event 17 is the same code
		// touchRecycle sends when the touch ends.
		EventDispather.getInstance().dispathEvent(17);
		int step = calMoveStepByPressedTime(elapseTime);
		LogUtil.i("移动的step:"+step);
		mListener.onMove(step);
	}

	private void initArrowModel(float angle) {
		setVertices(VERTEX_ARR);
		setIndices(INDICES_ARR);
		// init text
		mText = StreetAlgorithmUtil.getDirectionStr(angle);
		// init texture
		Point size = BitmapLoader.getInstance().getResWidAndHei("street_arrow_normal.png");
		int resBmWid = size.x;
		int resBmHei = size.y;
		int expectWid = StreetAlgorithmUtil.calNearLen(resBmWid);
		int expectHei = StreetAlgorithmUtil.calNearLen(resBmHei);
		// wVg and hVg are the share of the padded texture that the image fills: if calNearLen
		// turns a 100-pixel width into 128, wVg is 0.78125, so sampling stops at the image edge.
		float wVg = resBmWid / (float)expectWid;
		float hVg = resBmHei / (float)expectHei;
		float[] textures = new float[] { 
				0.0f, 0.0f, // LB
				wVg, 0.0f, // RB 
				0.0f, hVg, // LT
				wVg, hVg, // RT
		};
		setTextureCoordinates(textures);
	}
	
	/**
	 * 根据按钮状态获取不同的bitmap
	 */
	@Override
	protected Bitmap getTextureBm(int buttonState) {
		String picName = "street_arrow_normal.png";
		// The normal state uses the blue text colour; state 1 (pressed) switches to the pressed
		// image with white text, and state 2 or any other value keeps the normal look.
		int textColor = 0xff0379e8; 
		switch (buttonState) {
		case 1:
			picName = "street_arrow_pressed.png";
			textColor = 0xffffffff; 
			break;
		case 2:
			picName = "street_arrow_normal.png";
			break;
		default:
			break;
		}
		Bitmap bm = drawDriectionText(BitmapLoader.getInstance().getResBitmap(picName),textColor,mText);
		Bitmap newBm = TextureUtil.textureAdapt(bm);
		// The bitmap with text is only an intermediate and is recycled once textureAdapt has
		// produced the returned one.
		bm.recycle();
		return newBm;
	}
	
	@Override
	protected String getTextureUID() {
		// The direction text is the texture key, so arrows with the same label report the same key
		// whatever their pressed state.
		return mText;
	}
	
	@Override
	protected boolean onDraw(GL10 gl) {
		// The matrix is reset each frame so rotations do not pile up. The calls then apply, in
		// order, the heading rotation of 360 minus the angle about Y, a push 5 units along -Z and
		// 0.2 up, and a 25-degree tilt about X.
		Matrix.setIdentityM(mModelMatrix, 0);
		rotatef(gl,-mAngle+360,0,1,0);  // 回退方向
		translatef(gl,0,0.2f,-5);
		rotatef(gl,25,1,0,0);
		return isVisibility();
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		int actionCode = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch (actionCode) {
		case MotionEvent.ACTION_DOWN:
			lastDownX = x;
			lastDownY = y;
			// A down that testHint rejects leaves isStillDown false, so the following ACTION_UP is
			// not consumed.
			if(!testHint(x, y)){
				break;
			}
			isStillDown = true;
			if(longPressEnable){
				downTime = System.currentTimeMillis();
				if(mLongPressHandler == null){
					mLongPressHandler = new LongPressedHandler();
				}
				// If the finger is still down after 300 ms, the handler flags a long press;
				// touchRecycle removes the pending message when the touch ends first.
				mLongPressHandler.sendEmptyMessageDelayed(LONG_PRESS, LONGPRESS_TIMEOUT);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(isStillDown){
				// Only an UP after an armed DOWN acts: a long press moves by the held-time step,
				// otherwise the move uses the fixed tap step, and the event is consumed.
				if(isLongPress){
					handleLongPress();
				}else{
					handleTapConfirm();
				}
				touchRecycle();
				result = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			result = false;
			touchRecycle();
			break;
		case MotionEvent.ACTION_MOVE:
			float xx = x - lastDownX;
			float yy = y - lastDownY;
			float distance = (xx*xx + yy*yy);
			// Squared distance: a drag of (15, 15) gives 450, which is over 400 and cancels the
			// press, while (10, 10) gives 200 and keeps it.
			if(distance > CANCEL_DISTANCE){
				// Too long move , the click should be dropped.
				touchRecycle();
			}
			break;
		}
		return result;
	}
	
	/**
	 * Resets all press state and drops any pending long-press message, so a stale message cannot
	 * mark the next touch as long.
	 */
	private void touchRecycle() {
		isStillDown = false;
		isLongPress = false;
		downTime = 0;
		EventDispather.getInstance().dispathEvent(17);
		if(mLongPressHandler != null){
			mLongPressHandler.removeMessages(LONG_PRESS);
		}
	}
	
	private class LongPressedHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LONG_PRESS:
				// Sets the flag that ACTION_UP reads and dispatches event 16 when the press
				// becomes long.
				isLongPress = true;
				EventDispather.getInstance().dispathEvent(16);
				break;
			}
		}
	}

	@Override
	public String toString() {
		return "arrow:" + super.toString();
	}

	@Override
	protected boolean hasTexture() {
		return true;
	}

}
