/*
 * Pairs a camera button with a cover model that stays hidden until the button reports it is
 * waiting for a finger-up; from then on the cover is shown and its touch result is returned.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import android.view.MotionEvent;

import com.tencent.tencentmap.streetviewsdk.overlay.model.CameraButtonModel;
import com.tencent.tencentmap.streetviewsdk.overlay.model.CoversModel;

public class CoversOverlay extends Overlay
	{

	private CoversModel mCoversModel = new CoversModel();
		
	private CameraButtonModel mCameraButtonModel ;
	
	public CoversOverlay()
		{
		mCoversModel.setVisible(false);
		mCameraButtonModel = new CameraButtonModel();
		
		add(mCoversModel);
		add(mCameraButtonModel);
		
		}
	
	@Override
	public boolean onTouch(MotionEvent event)
		{
		boolean result = mCameraButtonModel.onTouchEvent(event);
		if (mCameraButtonModel.isWaitingUp())
			{
			mCoversModel.setVisible(true);
			// While the button waits for up, the cover's return value replaces the button's, and
			// on ACTION_UP the button is reset with init.
			result = mCoversModel.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP)
				{
				//图标回到最初的状态
				mCameraButtonModel.init();
				}
			}
			
		return result ;
		}

	}
