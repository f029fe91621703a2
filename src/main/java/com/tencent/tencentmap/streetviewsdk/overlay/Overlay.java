/*
 * Base layer holding a list of OverlayItems, guarded by synchronizing on mItemList itself. draw
 * renders each item inside its own matrix push/pop, and onTap stops at the first item that claims
 * the tap. onTouch first updates pressed and normal states, then offers the event to visible items
 * in insertion order until one handles it. overLayType lets OverlayManager hide whole layers by
 * kind.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import android.view.MotionEvent;

import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public abstract class Overlay {
	protected ArrayList<OverlayItem> mItemList;
	/**
	 * Holds one of the four constants below; subclasses set it in their constructors.
	 */
	protected int overLayType = OtherOverlay;
	final static int OtherOverlay = 0;
	final static int ArrowOverlay = 1;
	final static int RoadOverlay = 2;
	final static int ParkEntranceOverlay_2 = 3;
	protected boolean mIsNeedRemoved;

	public Overlay() {
		mItemList = new ArrayList<OverlayItem>();
	}
	
	/**
	 * On ACTION_DOWN only the first item whose testHint contains the point becomes PRESSED; on
	 * ACTION_UP every item returns to NORMAL. Disabled items are never changed, and other actions
	 * such as MOVE leave states untouched.
	 */
	private void setItemState(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			synchronized (mItemList) {
				for (OverlayItem item : mItemList) {
					if (item.testHint(x, y)) {
						int state = OverlayItem.STATE_NORMAL;
						if (action == MotionEvent.ACTION_DOWN) {
							state = OverlayItem.STATE_PRESSED;
						}
						
						if (item.state != OverlayItem.STATE_DISABLE) {
							item.setState(state);
						}
						return;
					}
				}
				break;
			}
			
		case MotionEvent.ACTION_UP:
			synchronized (mItemList) {
				for (OverlayItem item : mItemList) {
					
					if (item.state != OverlayItem.STATE_DISABLE)
					{
						item.setState(OverlayItem.STATE_NORMAL);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public void add(OverlayItem item) {
		synchronized (mItemList) {
			mItemList.add(item);
		}
	}
	
	public final void clear() {
		synchronized (mItemList) {
			mItemList.clear();
		}
	}

	
	public void draw(GL10 gl, TextureCache textureCache) {
		synchronized (mItemList) {
			for (OverlayItem item : mItemList) {
				// The push/pop keeps one item's transforms from carrying into the next.
				gl.glPushMatrix();
				item.draw(gl, textureCache);
				gl.glPopMatrix();
			}
		}
	}

	
	/**
	 * 单击事件的监听
	 * @param x
	 * @param y
	 * @return true表示此次点击位置属于本层，overlaymanager不需要向下继续执行 
	 */
	public boolean onTap(float x, float y) {
		synchronized (mItemList) {
			for (OverlayItem item : mItemList) {
				if (item.onTap(x, y)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 触摸事件的监听
	 * @param event
	 * @return true表示此次触摸事件用处1层，overlaymanager不需要向下继续执行 
	 */
	public boolean onTouch(MotionEvent event) {
		// States are set before dispatch, so an item's onTouchEvent already sees the state for
		// this event.
		setItemState(event);
		
		synchronized (mItemList) {
			for (OverlayItem item : mItemList) {
				if (item.isVisible && item.onTouchEvent(event)) {
					return true;
				}
			}
			return false;
		}
	}

	public void remove(OverlayItem item) {
		synchronized (mItemList) {
			if (mItemList.contains(item)) {
				mItemList.remove(item);
			}
		}
	}
}
