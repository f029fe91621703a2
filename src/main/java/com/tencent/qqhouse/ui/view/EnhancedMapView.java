/*
 * Extends the map view to turn raw touch events into three signals: a tap-up with no drag, a
 * double tap, and zoom or center changes that have settled after a drag. The isMoving flag is
 * shared by these paths. A move sets it, and both a touch-down and scheduleMapChecks clear it.
 * lastZoomLevel and lastMapCenter hold the last reported state, and they are updated after each
 * report so the next one is compared against them.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.mapapi.map.GeoPoint;
import com.tencent.mapapi.map.MapView;

import java.util.Timer;
import java.util.TimerTask;

public class EnhancedMapView extends MapView {

	/**
	 * Wait after the finger lifts before reporting zoom or center changes. A drag that ends sooner
	 * cancels and restarts the pending timer, so only the final position is reported.
	 */
	private long delayMillis = 500;

	// whether the map has been dragged since the last touch down
	private boolean isMoving = false;

	// used to emulate double-tap
	private int tapCount = 0;
	private long firstTapTime;
	private long secondTapTime;
	
	private OnTouchUpListener touchListener;
	OnCenterChangeListener centerListener;
	OnZoomChangeListener zoomListener;
	
	//these values are used to detect the actual changes on state
	int lastZoomLevel;
	GeoPoint lastMapCenter;
	
	//timers to run the flags checkers
	private Timer zoomTimer = new Timer();
	private Timer centerTimer = new Timer();
	/**
	 * Lets the anonymous timer tasks pass this view to listeners, because inside them this refers
	 * to the task.
	 */
	EnhancedMapView mapView = this;
	
	public EnhancedMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops pending checks from reporting after the view has left the window.
		zoomTimer.cancel();
		centerTimer.cancel();
		super.onDetachedFromWindow();
	}
	
	private long now(MotionEvent event) {
		return System.currentTimeMillis();
	}
	
	private void scheduleMapChecks() {
		// Acts only if a drag has happened since the last touch-down. Clearing the flag means a
		// later up without a drag schedules nothing.
		if(isMoving) {
			isMoving = false;
			
			if(getZoomLevel() != lastZoomLevel) {
				// A cancelled java.util.Timer cannot schedule again, so a fresh one replaces it.
				zoomTimer.cancel();
				zoomTimer = new Timer();
				zoomTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if(zoomListener != null) {
							zoomListener.onZoomChanged(mapView, getZoomLevel(), lastZoomLevel);
						}
						lastZoomLevel = getZoomLevel();
					}
				}, delayMillis);
			}
			
			// On the first drag, lastMapCenter is null and equals returns false, so that first
			// center is reported as a change.
			if(getMapCenter() != null && !getMapCenter().equals(lastMapCenter)) {
				centerTimer.cancel();
				centerTimer = new Timer();
				centerTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						if(centerListener != null) {
							centerListener.onCenterChanged(mapView, getMapCenter(), lastMapCenter);
						}
						lastMapCenter = getMapCenter();
					}
				}, delayMillis);
			}
		}	
	}

	public void setTouchListener(OnTouchUpListener listener) {
		this.touchListener = listener;
	}

	public void setCenterListener(OnCenterChangeListener centerListener) {
		this.centerListener = centerListener;
	}
	
	public void setZoomListener(OnZoomChangeListener zoomListener) {
		this.zoomListener = zoomListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			// The tap-up is reported only when no move arrived since the last touch-down.
			if(touchListener != null && !isMoving) {
				touchListener.onTouchUp();
			}
			scheduleMapChecks();
			break;
		// A second finger resets double-tap counting, so a pinch is not taken as taps.
		case MotionEvent.ACTION_POINTER_DOWN:
			tapCount = 0;
			firstTapTime = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			tapCount = 0;
			firstTapTime = 0;
			break;
		case MotionEvent.ACTION_DOWN:
			isMoving = false;
			tapCount++;
			if(tapCount == 1) {
				firstTapTime = now(event);
			} else if(tapCount == 2) {
				secondTapTime = now(event);
				// Downs at 1000 ms and 1300 ms give 300 < 400, which triggers the zoom report.
				// Downs at 1000 ms and 1500 ms report nothing, and the count still resets.
				if(secondTapTime - firstTapTime < 400) {
					if(zoomListener != null) {
						zoomListener.onZoomChanged(mapView, getZoomLevel(), lastZoomLevel);
					}
					lastZoomLevel = getZoomLevel();
				}
				tapCount = 0;
				firstTapTime = secondTapTime = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isMoving = true;
			tapCount = 0;
			firstTapTime = 0;
			break;
		}
		// The event is always passed on, so the map's own panning and zooming still work.
		return super.onTouchEvent(event);
	}
	
}
