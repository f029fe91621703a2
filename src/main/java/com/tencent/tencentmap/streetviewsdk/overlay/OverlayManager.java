/*
 * Holds the ordered list of layers, at most one per class name, guarded by synchronizing on
 * mOverlayList. draw visits layers from first added to last. onTap and onTouch visit them from
 * last added to first and stop at the first layer that reports handling. Three switches hide the
 * arrow, road and park-entrance layers by their overLayType. A hidden layer stays in the list but
 * is neither drawn nor offered taps or touches.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import android.view.MotionEvent;

import com.tencent.tencentmap.streetviewsdk.core.texture.TextureCache;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 管理Overlay，并接管touch事件 1.管理Overlay，可绘制、添加、删除Overlay
 * 2.只要有一个Overlay处理Touch事件，后面的Overlay便放弃处理事件了。Overlay(越后add的，越先处理事件，有点像android的view体系) 
 * 3.接管点击事件，只要有一个Overlay处理了点击事件，就不再向下传递了
 * 
 * 
 */
public class OverlayManager{
	
	/**
	 * All three switches start enabled; a change takes effect on the next draw, tap or touch.
	 */
	boolean enableUserNavigation = true;
	boolean enableStreetNames = true;
	boolean enableIndoorGuidance = true;
	
	private ArrayList<Overlay> mOverlayList;

	public OverlayManager() {
		mOverlayList = new ArrayList<Overlay>();
	}

	public void addOverlay(Overlay overlay) {
		
		synchronized (mOverlayList) {
			for (Overlay over : mOverlayList) {
				// A layer whose class name is already present is dropped without notice, so
				// replacing one means calling removeOverlay with that class name first.
				if (over.getClass().getName().equals(overlay.getClass().getName())) {
					return;
				}
			}
			
			mOverlayList.add(overlay);
		}
	}

    public void setUserNavigationEnabled(boolean enabled) {
    	enableUserNavigation = enabled;
    }
    
    public void setStreetNamesEnabled(boolean enabled) {
    	enableStreetNames = enabled;
    }
    
    public void setIndoorGuidanceEnabled(boolean enabled) {
    	enableIndoorGuidance = enabled;
    }
    
	public void clear() {
		synchronized (mOverlayList) {
			mOverlayList.clear();
		}
	}

	
	public void draw(GL10 gl, TextureCache textureCache) {
		synchronized (mOverlayList) {
		    for (Overlay o : mOverlayList) {
		        if ((!enableUserNavigation && o.overLayType == Overlay.ArrowOverlay)
		             || (!enableStreetNames && o.overLayType == Overlay.RoadOverlay)
		             || (!enableIndoorGuidance && o.overLayType == Overlay.ParkEntranceOverlay_2))
		        {
		            continue;
		        }
		        o.draw(gl, textureCache);
		    }
		}
	}

	
	/**
	 * 单击事件的监听
	 * @param x
	 * @param y
	 * @return true表示本次点击被处理了
	 */
	public final boolean onTap(float x, float y) {
		synchronized (mOverlayList) {
			// Walking backwards gives the most recently added layer the first claim, e.g. with
			// layers [A, B, C] the order is C, B, A.
			for (int i = mOverlayList.size()-1; i >= 0; i--) {
				Overlay o = mOverlayList.get(i);
				
				if ((!enableUserNavigation && o.overLayType == Overlay.ArrowOverlay)
					|| (!enableStreetNames && o.overLayType == Overlay.RoadOverlay)
					|| (!enableIndoorGuidance && o.overLayType == Overlay.ParkEntranceOverlay_2))
				{
					continue;
				}
				
				if (o.onTap(x, y)) {
					return true;
				}
			}
			return false;
		}
	}

	
	
	/**
	 * 触摸事件的监听
	 * @param event
	 * @return true表示本次触摸事件被处理了
	 */
	public boolean onTouch(MotionEvent event) {
		synchronized (mOverlayList) {
			// Same reverse order and type filter as onTap, so a hidden layer cannot swallow
			// touches.
			for (int i = mOverlayList.size()-1; i >= 0 ; i--) {
				Overlay o = mOverlayList.get(i);
				
				if ((!enableUserNavigation && o.overLayType == Overlay.ArrowOverlay)
						|| (!enableStreetNames && o.overLayType == Overlay.RoadOverlay)
						|| (!enableIndoorGuidance && o.overLayType == Overlay.ParkEntranceOverlay_2))
					{
					continue;
					}
				
				if (o.onTouch(event)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 根据类加载类名，清除指定图层
	 * @param overlayName
	 */
	public void removeOverlay(String overlayName) {
		synchronized (mOverlayList) {
			int pos = -1;
			for (int i = 0, size = mOverlayList.size(); i < size; i++) {
				Overlay o = mOverlayList.get(i);
				// Compares against the fully qualified name from getClass().getName(). Only the
				// first match is removed, and an unknown name changes nothing.
				if (o.getClass().getName().equals(overlayName)) {
					pos = i;
					break;
				}
			}
			if (pos != -1) {
				mOverlayList.remove(pos);
			}
		}
	}
}
