/*
 * Shows linked points of interest as screen-space items whose images are rendered from Android
 * views. mLinkPois and mLinkPoiViews are paired by index. getItem builds a LinkTextModel only when
 * both entries exist and the view has a non-zero laid-out size, and its marker adapter renders the
 * view into a bitmap on demand. A down and an up that both land inside a marker move to that poi's
 * position and svid through FootholdMgr.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.data.LinkStreetPoi;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;
import com.tencent.tencentmap.streetviewsdk.overlay.model.ItemModel;

import java.util.ArrayList;

public class LinkPoiOverlay extends ItemizedOverlay{
	private ArrayList<LinkStreetPoi> mLinkPois;
	private ArrayList<View> mLinkPoiViews;
	
	public LinkPoiOverlay(ArrayList<LinkStreetPoi> linkPois,
			ArrayList<View> linkPoiViews) {
		mLinkPois = linkPois;
		mLinkPoiViews = linkPoiViews;
	}

    /**
     * Renders the view into a transparent ARGB_8888 bitmap of the given size. For the pressed
     * state it redraws that bitmap at alpha 0x80, about half opacity, into a second bitmap and
     * recycles the first. The result is then passed through TextureUtil.textureAdapt.
     */
    private Bitmap createTipsBitmap(View view, int width, int height, int state) {
    	
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
    	Canvas tempCanvas = new Canvas(tempBitmap);
    	
    	tempBitmap.eraseColor(Color.TRANSPARENT);
    	
    	view.draw(tempCanvas);
    	Bitmap resultBitmap;
        
    	if (state == OverlayItem.STATE_PRESSED) {
    		Bitmap pressResultBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		Canvas pressCanvas = new Canvas(pressResultBm);
    		
    		pressResultBm.eraseColor(Color.TRANSPARENT);
    		Paint pressPaint = new Paint();
    		pressPaint.setAlpha(0x80);
    		pressCanvas.drawBitmap(tempBitmap, 0, 0, pressPaint);
    		
    		tempBitmap.recycle();
    		
    		resultBitmap = TextureUtil.textureAdapt(pressResultBm);
    	}
    	else {
    		resultBitmap = TextureUtil.textureAdapt(tempBitmap);
    	}
        return resultBitmap;
        
    }
    
	@Override
	public ItemModel getItem(int index)
	{
		// The poi is read before the views are range-checked, so index must be below
		// mLinkPois.size(); a missing or zero-size view yields null, which populate skips.
		LinkStreetPoi linkPoi = mLinkPois.get(index);
		ItemModel linkTextModel = null;
		if (index < mLinkPoiViews.size())
		{
			final View linkPoiView = mLinkPoiViews.get(index);
			if (linkPoi != null && linkPoiView != null) {
				final int width = linkPoiView.getWidth();
				final int height = linkPoiView.getHeight();
				// A view that has not been laid out reports 0 width or height, so it gets no item
				// until a later populate.
				if (width != 0 && height != 0) {
					linkTextModel = new LinkTextModel(linkPoi.x, linkPoi.y, linkPoi.svid, new ItemModel.IItemMarkerAdapter() {
						
						@Override
						public void onGetMarker(boolean success) {
							
						}
						
						@Override
						public String getMarkerUID() {
							// The key joins "linkpoi", the poi's svid and the current scene's
							// svid, so the same poi gets a separate key in each scene.
							return "linkpoi"+linkPoi.svid + FootholdMgr.getInstance().getCurSvid();
						}
						
						@Override
						public int getMarkerHeight() {
							return height;
						}
						
						@Override
						public Bitmap getMarker(int state) {					
							return createTipsBitmap(linkPoiView, width, height, state);
						}
						
						@Override
						public int getMarkerWidth() {
							return width;
						}
					});
				}
				
			}
			
		}
		return linkTextModel;
	}

	@Override
	public int size()
	{
		return mLinkPois.size();
	}
	
	private class LinkTextModel extends ItemModel{

		private static final int ITEM_HEIGHT_OFFSET = 0;
		private boolean mIsStillDown = false;
		/**
		 * Copy of the poi's position and svid, handed to FootholdMgr.move when a tap completes.
		 */
		private Point mGoPoint = new Point();
		
		public LinkTextModel(double x, double y,String svid,
				IItemMarkerAdapter adapter) {
			super(x, y, adapter);
			mGoPoint.x = x;
			mGoPoint.y = y;
			mGoPoint.svid = svid;
		}

		@Override
		protected float onGetItemHeightOffset() {
			return ITEM_HEIGHT_OFFSET;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			boolean result = false;
			// A touch outside the marker clears the pending press, so a finger that slides off
			// cannot trigger a move.
			if (!testHint(event.getX(), event.getY()))
			{
				mIsStillDown = false;
			}
			else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mIsStillDown = true;
					break;
				case MotionEvent.ACTION_UP:
					// If a press is still pending, the move is made and the case falls through to
					// ACTION_CANCEL, which clears the flag. An up with no prior down breaks out
					// and returns false.
					if (mIsStillDown) {
						FootholdMgr.getInstance().move(mGoPoint);
						result = true;
					}else {
						break;
					}
				case MotionEvent.ACTION_CANCEL:
					mIsStillDown = false;
					break;
				default:
					break;
				}
			}
			return result;
		}
		
	}
}
