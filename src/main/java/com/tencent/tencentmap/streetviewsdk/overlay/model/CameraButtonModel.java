/*
 * A screen-fixed button drawn near the lower-left corner under an orthographic projection sized to
 * the viewport, showing normal, pressed or disabled art by state. Touches inside an enlarged hit
 * box press it, and lifting within 10 pixels of the down point dispatches event 5. Dragging
 * further disables it and sets mIsWaitingUp, after which every touch is ignored until init()
 * clears both flags.
 */
package com.tencent.tencentmap.streetviewsdk.overlay.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.tencent.tencentmap.streetviewsdk.core.algorithm.StreetAlgorithmUtil;
import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.model.Vertex;
import com.tencent.tencentmap.streetviewsdk.core.model.VertexList;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.main.BitmapLoader;
import com.tencent.tencentmap.streetviewsdk.overlay.OverlayItem;

import javax.microedition.khronos.opengles.GL10;

public class CameraButtonModel extends OverlayItem{ 

	private final static int MARGIN = 15;
	private final static int TOUCH_OUTSIDE = 35;
	private boolean mIsHandlePersonButton;
	private boolean mIsWaitingUp;
	private int mWidth;
	private int mHeight;
	
	private float mDownX;
	private float mDownY;
	
	public CameraButtonModel() {
		super();
		Point size = BitmapLoader.getInstance().getResWidAndHei("peg_button_normal.png");
		
		int resBmWid = size.x;
		int resBmHei = size.y;
		int expectWid = StreetAlgorithmUtil.calNearLen(resBmWid);	
		int expectHei = StreetAlgorithmUtil.calNearLen(resBmHei);
		// This is the fraction of the padded texture that the image fills; the quad itself is
		// sized to the padded dimensions mWidth and mHeight, not the raw image size.
		float wVg = (float) resBmWid / expectWid; 
		float hVg = (float) resBmHei / expectHei;
		
		float[] textureArr = new float[] { 
			0.0f, 0.0f ,
			0.0f, hVg,
			wVg, hVg , 
			wVg, 0.0f };
		setTextureCoordinates(textureArr);
		mWidth = expectWid;
		mHeight = expectHei;
		buildIcon(mWidth,mHeight);
	}
	
	private  void buildIcon(int width,int height) {
		VertexList vlist = new VertexList();
		
		/*LB*/ vlist.add(new Vertex(MARGIN, height + MARGIN, 0));
		/*LT*/ vlist.add(new Vertex(MARGIN, MARGIN, 0));
		/*RT*/ vlist.add(new Vertex(width + MARGIN, MARGIN, 0));
		/*RB*/ vlist.add(new Vertex(width + MARGIN, height + MARGIN, 0));
		setVertices(vlist.conver2FloatArray());
		
		setIndices(new short[] { 
				0, 1, 2, 
				3, 0, 2
		});
	}

	private boolean isOverOffset(float currentX,float currentY) {
		
		// Either axis over 10 pixels counts as moved, so (11, 0) is over and (10, 10) is not.
		if(Math.abs(mDownX - currentX) > 10 ||  
				Math.abs(mDownY - currentY) > 10 ){
			return true;
		}
		return false;
	}

	@Override
	public void draw(GL10 gl,TextureCache cache){
			// Modelview is saved and cleared, then projection is saved and replaced by a pixel
			// ortho. The pops run in reverse, projection first and then modelview, so the 3D
			// camera matrices are restored for later items.
			gl.glPushMatrix();
			gl.glLoadIdentity();				
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			GLU.gluOrtho2D(gl, 
					0, 
					Camera.getInstance().getViewPort()[2],
					0, 
					Camera.getInstance().getViewPort()[3]);
			
			 // This is the same premultiplied blend pair the road overlay uses, reset to the
			 // normal mode after drawing.
			 gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);  
			 super.draw(gl,cache);
			 gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);  
			
			gl.glPopMatrix();
		
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPopMatrix();
	}


	@Override
	protected Bitmap getTextureBm(int buttonState) {
		String picName = "peg_button_normal.png";
		switch (buttonState) {
		// States: 1 pressed, 2 normal, 3 disabled; any other value falls back to normal.
		case 2:
			picName = "peg_button_normal.png";
			break;
		case 1:
			picName = "peg_button_pressed.png";
			break;
		case 3:
			picName = "peg_button_disable.png";
			break;
		default:
			break;
		}
		Bitmap bmSrc = BitmapLoader.getInstance().getResBitmap(picName);
		Bitmap resultBm = TextureUtil.textureAdapt(bmSrc);
		bmSrc.recycle();
		return resultBm;
	}

	@Override
	protected String getTextureUID() {
		// A constant key, so every state reports the same UID.
		return "peg_button";
	}

	@Override
	protected boolean hasTexture() {
		return true;
	}

	public void init(){
		mIsHandlePersonButton = false;
		mIsWaitingUp = false;
	}
	public boolean isWaitingUp() {
		return mIsWaitingUp;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		// Once a drag has disabled the button, it returns false for every event until init() is
		// called.
		if(mIsWaitingUp){
			return result;
		}
		int actionCode = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		
		int deltaOffest = TOUCH_OUTSIDE;
		// Touch y grows downwards, so the hit box is measured up from the screen bottom and
		// reaches 35 pixels past the image to the top and right: with an 800-pixel viewport and a
		// 64-pixel button, y runs from 686 to 785 and x from 15 to 114.
		int screenHeight = Camera.getInstance().getViewPort()[3];
		float top = screenHeight - MARGIN - mHeight - deltaOffest;
		float bottom = top + mHeight + deltaOffest;
		RectF pressedRange = new RectF(MARGIN , top, MARGIN + mWidth + deltaOffest, bottom);
		boolean handle = pressedRange.contains(x,y);
		
		// Once a press has started, later events are handled even outside the hit box, so the drag
		// and the lift are still tracked.
		if(mIsHandlePersonButton || handle ){
			switch(actionCode){
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				mIsHandlePersonButton = true;
				setState(1);
				break;
			case MotionEvent.ACTION_MOVE:
				if(mIsHandlePersonButton && isOverOffset(x,y)){
					setState(3);

					mIsHandlePersonButton = false;
					mIsWaitingUp = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				mIsHandlePersonButton = false;
				// A lift within 10 pixels of the down point counts as a click and dispatches event
				// 5; the state returns to normal either way.
				if(!isOverOffset(x,y)){
					EventDispather.getInstance().dispathEvent(5);
				}
				setState(2);
				break;
			}
			result = true;
		}
		return result;
	}
}
