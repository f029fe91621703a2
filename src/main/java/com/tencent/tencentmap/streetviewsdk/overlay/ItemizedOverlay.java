/*
 * Base layer for items drawn in screen pixels. draw swaps in an orthographic projection sized to
 * the camera viewport, lets the base Overlay draw each item, then restores both matrices.
 * Subclasses supply size and getItem, and populate rebuilds the item list from them. A tap goes to
 * the first item that claims it and is reported by list index to onTap(int, float, float).
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import android.graphics.PointF;
import android.opengl.GLU;

import com.tencent.tencentmap.streetviewsdk.core.engine.Camera;
import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;
import com.tencent.tencentmap.streetviewsdk.event.EventDispather;
import com.tencent.tencentmap.streetviewsdk.overlay.model.ItemModel;

import javax.microedition.khronos.opengles.GL10;

/**
 * 
 * 聚簇的基类
 * 
 */
public abstract class ItemizedOverlay extends Overlay {

	@Override
	public final void draw(GL10 gl, TextureCache textureCache) {
		
		int viewportWidth = Camera.getInstance().getViewPort()[2];
		int viewportHeight = Camera.getInstance().getViewPort()[3];
	    
	    // 设置投影矩阵
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    // 保存现场
	    gl.glPushMatrix();
	    gl.glLoadIdentity();
	    // 设置正投影
	    GLU.gluOrtho2D(gl, 0f, viewportWidth, 0f, viewportHeight);
	    
	    // 设置模型视图矩阵
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    // 保存现场
	    gl.glPushMatrix();
	    
	    // Items must be drawn between these pushes and pops; the mode is switched before each pop
	    // because glPopMatrix acts on the current mode's stack.
	    super.draw(gl, textureCache);
	    
	    // 恢复现场
	    gl.glPopMatrix();
	    
	    // 恢复现场
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glPopMatrix();
	    
	    // Leaves GL in MODELVIEW mode for whatever draws next.
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void reDrawItem()
	{
		EventDispather.getInstance().dispathEvent(20);
	}
	
	public void refresh(int index) {
		// An index at or past the list size is ignored without dispatching anything.
		if (index < mItemList.size()) {
			ItemModel item = (ItemModel) mItemList.get(index);
			if (item != null) {
				item.refresh();
				
				EventDispather.getInstance().dispathEvent(20);
			}
		}
	}
	
	public abstract ItemModel getItem(int index);

	@Override
	public final boolean onTap(float e1, float e2) {
		PointF point = new PointF();
		synchronized (mItemList) {
			for (int i=0;i<mItemList.size();i++)
				{
				ItemModel item = (ItemModel) mItemList.get(i);
				if (item.onTap(e1, e2, point)) {
					// point holds the coordinates the item filled in; i is the position in
					// mItemList, which populate builds only from non-null items.
					onTap(i, point.x, point.y);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 如果要响应点击事件，只需override这个方法就可以了
	 * @param index
	 * @param x
	 * @param y
	 */
	public void onTap(int index, float x, float y){
		
	}

	public final void populate() {
		// Clearing first means the list holds exactly the non-null results of getItem for 0 to
		// size()-1.
		clear();
		for (int i = 0; i < size(); i++) {
			ItemModel item = getItem(i);
			if (item != null) {
				add(item);
			}
		}
		
		EventDispather.getInstance().dispathEvent(20);
	}

	public abstract int size();
}
