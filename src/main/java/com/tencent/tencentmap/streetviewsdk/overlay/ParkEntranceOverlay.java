/*
 * Shows up to three indoor entrances as screen-space items rendered from Android views, paired
 * with mEntranceList by index. getItem builds a plain ItemModel at the entrance's rex/rey when its
 * view is present and laid out. Tapping an item records the current status with
 * saveStatusBeforeIndoor, then moves to a point whose svid is the entrance's reid. The layer type
 * lets OverlayManager hide it while indoor guidance is disabled.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.tencent.tencentmap.streetviewsdk.core.texture.TextureUtil;
import com.tencent.tencentmap.streetviewsdk.data.EntranceInfo;
import com.tencent.tencentmap.streetviewsdk.data.Point;
import com.tencent.tencentmap.streetviewsdk.main.FootholdMgr;
import com.tencent.tencentmap.streetviewsdk.overlay.model.ItemModel;

import java.util.ArrayList;

public class ParkEntranceOverlay extends ItemizedOverlay {

	public static final int MAX_INDOOR_ENTRANCES = 3;
	
	private ArrayList<EntranceInfo> mEntranceList;
	private ArrayList<? extends View> mEntranceViews;
	
	public ParkEntranceOverlay(ArrayList<EntranceInfo> entranceList, ArrayList<? extends View> views) {
		overLayType = Overlay.ParkEntranceOverlay_2;
		mEntranceList = entranceList;
		mEntranceViews = views;
	}

	@Override
	public ItemModel getItem(int position) {
		final EntranceInfo entrance = mEntranceList.get(position);
		ItemModel linkTextModel = null;
		if (position < mEntranceViews.size())
		{
			final View linkPoiView = mEntranceViews.get(position);
			if (entrance != null && linkPoiView != null) {
				final int width = linkPoiView.getWidth();
				final int height = linkPoiView.getHeight();
				if (width != 0 && height != 0) {
					// The marker UID joins "entrance", the entrance's reid and the current svid.
					// getMarker ignores the state, so pressed and normal states render the same
					// image.
					linkTextModel = new ItemModel(entrance.rex, entrance.rey, new ItemModel.IItemMarkerAdapter() {
						
						@Override
						public void onGetMarker(boolean success) {
							
						}
						
						@Override
						public String getMarkerUID() {
							return "entrance"+entrance.reid + FootholdMgr.getInstance().getCurSvid();
						}
						
						@Override
						public int getMarkerHeight() {
							return height;
						}
						
						@Override
						public Bitmap getMarker(int state) {					
							return createTipsBitmap(linkPoiView, width, height);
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
	public int size() {
		// Caps the item count, e.g. five entrances yield three items with indices 0 to 2.
		return Math.min(MAX_INDOOR_ENTRANCES, mEntranceList.size());
	}
	

    private Bitmap createTipsBitmap(View view, int width, int height) {
    	
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
    	Canvas tempCanvas = new Canvas(tempBitmap);
    	
    	tempBitmap.eraseColor(Color.TRANSPARENT);
    	
    	view.draw(tempCanvas);
    	Bitmap resultBitmap;
        
		resultBitmap = TextureUtil.textureAdapt(tempBitmap);
        return resultBitmap;
        
    }
    
    @Override
    public void onTap(int index, float x, float y) {
    	
    	// index comes from ItemizedOverlay.onTap as the item's position in the item list.
    	EntranceInfo reInfo = mEntranceList.get(index);
		
		if (reInfo != null) {
			Point indoorPoint = new Point();
			indoorPoint.x = reInfo.rex;
			indoorPoint.y = reInfo.rey;
			indoorPoint.svid = reInfo.reid;
			
			// Saving before the move means the stored status is that of the scene being left.
			FootholdMgr.getInstance().saveStatusBeforeIndoor();
			
			FootholdMgr.getInstance().move(indoorPoint);
			
		}
    }
}
