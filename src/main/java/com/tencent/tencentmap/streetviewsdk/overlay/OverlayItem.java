/*
 * Base for drawable overlay units. draw skips items that are invisible or whose onDraw returns
 * false, and otherwise draws through Object3D. The texture is looked up in TextureCache by a key
 * made of getTextureUID plus the current state. A missing texture is built once from getTextureBm,
 * uploaded, cached, and its bitmap recycled.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.tencent.tencentmap.streetviewsdk.core.model.Object3D;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * overlay的单位
 * 
 * 
 */
public abstract class OverlayItem extends Object3D {

	boolean isVisible = true;

	/**
	 * 正常状态
	 */
	public static final int STATE_NORMAL = 2;

	/** Drawable state set to the item when it is pressed */
	public static final int STATE_PRESSED = 1;
	
	public static final int STATE_DISABLE = 3;

	/**
	 * Starts at 0, which is none of the three named states, until setState is called.
	 */
	protected int state;

	private void drawTexture(GL10 gl, TextureCache textureCache) {
		String uid = getIdByState();
		int texName = textureCache.getTexName(uid);

		// A cached name of 0 means nothing is cached yet. If the subclass returns no bitmap,
		// nothing is drawn and the load is tried again on the next draw.
		if (texName == 0) {
			Bitmap bm = getTextureBm(state);
			if (bm == null) {
				return;
			}
			texName = TextureUtil.loadTexture(gl, bm);
			// The bitmap is recycled right after upload, so getTextureBm must return a bitmap that
			// may be recycled here.
			bm.recycle();
			textureCache.addTexName(uid, texName);
		}

		 if (texName != 0)
		 {
		 super.drawWithTexture(gl, texName);
		 }
	}

	private String getIdByState() {
		// E.g. a UID "arrow" in the pressed state gives "arrow_1", so each state keeps its own
		// texture.
		return getTextureUID() + "_" + state;
	}

	public void draw(GL10 gl, TextureCache textureCache) {
		 if (isVisible && onDraw(gl)) {
			 if (hasTexture()) {
				 
				 drawTexture(gl, textureCache);
			 } else {
				 // Items without a texture still draw through Object3D, with texture name 0.
				 super.drawWithTexture(gl, 0);
			 }
		 }
	}

	/**
	 * state对应的图片，必须回收掉
	 * 
	 * @param state
	 * @return
	 */
	protected abstract Bitmap getTextureBm(int state);

	/**
	 * 图标 是否有纹理，若有，在onDraw之后纹理
	 * 
	 * @return
	 */
	protected abstract boolean hasTexture();

	/**
	 * 标识符
	 * 
	 * @return
	 */
	protected abstract String getTextureUID();

	/**
	 * 绘制之前
	 * 
	 * @return true 继续绘制 false 不帮忙绘制
	 */
	protected boolean onDraw(GL10 gl) {
		return true;
	}

	/**
	 * 单击事件的监听
	 * @param x
	 * @param y
	 * @return true表示此次点击位置属于本层，overlaymanager不需要向下继续执行 
	 */
	public boolean onTap(float x, float y) {
		return false;
	}

	/**
	 * 触摸事件的监听
	 * @param event
	 * @return true表示此次触摸事件用处1层，overlaymanager不需要向下继续执行 
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	public void setVisible(boolean visible) {
		this.isVisible = visible;
	}

	public void onClick(float x, float y) {

	}
}
