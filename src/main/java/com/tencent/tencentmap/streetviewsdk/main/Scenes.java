/*
 * Holds the indoor-entrance scene list with a focus index and a load state that goes idle, then
 * loading, then ready. setScenes stores the list and marks it ready in one synchronized step.
 * getScene bounds-checks, so a missing list or an out-of-range index (including the no-focus value
 * -1) gives null rather than throwing.
 */
package com.tencent.tencentmap.streetviewsdk.main;

import com.tencent.tencentmap.streetviewsdk.data.Scene;

import java.util.ArrayList;

/**
 * 室内入口弹出框场景(Scene)的列表类封装
 */
public class Scenes {
	/**
	 * Starts as HAVE_NOFOCUS, so getFocus returns null until setFocus gets a valid index.
	 */
	private int mFocusIndex = -1;
	private int mState = 0;
	/** 无焦点 */
	public static final int HAVE_NOFOCUS = -1;
	/** 空闲状态 */
	public static final int STATE_IDLE = 0;
	/** 加载状态 */
	public static final int STATE_LOADING = 1;
	/** 就绪状态 */
	public static final int STATE_READY = 2;
	private ArrayList<Scene> mScenes;
	/** 获取焦点场景 */
	public Scene getFocus() {
		return getScene(mFocusIndex);
	}

	/** 获取焦点 */
	public int getFocusIndex() {
		return mFocusIndex;
	}

	/**
	 * 获取指定索引位置的场景
	 * @param index
	 * 			索引
	 * @return 场景信息
	 */
	public synchronized Scene getScene(int index) {
		return mScenes == null || index < 0 || index >= mScenes.size() ? null : mScenes.get(index);
	}

	/**
	 * 判断是否是焦点
	 * 
	 * @param index
	 *           焦点位置
	 * @return true:相等 false:不相等
	 */
	public boolean isFocus(int index) {
		return mFocusIndex == index;
	}

	/** 是否是加载状态 */
	public boolean isLoading() {
		return mState == STATE_LOADING;
	}
	/** 是否是就绪状态 */
	public synchronized boolean isReady() {
		return mState == STATE_READY;
	}
	/** 设置焦点 */
	public void setFocus(int focus) {
		mFocusIndex = focus;
	}
	/** 设置加载状态 */
	public void setLoading() {
		mState = STATE_LOADING;
	}
	/**
	 * 设置嵌入场景信息
	 * @param scenes
	 * 				场景数据
	 */
	public synchronized void setScenes(ArrayList<Scene> scenes) {
		mScenes = scenes;
		// Ready is set even when scenes is null; size then reports 0.
		mState = STATE_READY;
	}

	/** 获取场景长度 */
	public synchronized int size() {
		return mScenes == null ? 0 : mScenes.size();
	}
}
