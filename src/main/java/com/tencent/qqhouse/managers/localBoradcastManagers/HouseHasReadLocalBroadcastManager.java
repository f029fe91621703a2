/*
 * Tells open house lists that a house has been read so they can redraw. sendHouseHasRead
 * broadcasts the HOUSE_HAS_READ action with the id under "houseId" over LocalBroadcastManager. The
 * base receiver ignores the id and refreshes its whole BaseAdapter. The RecyclerHouseAdapter
 * subclass looks up the matching row and refreshes only that one. Both receivers register through
 * the same registerReceiver, and unlike the other managers they act directly in onReceive without
 * posting through AppManager.
 */
package com.tencent.qqhouse.managers.localBoradcastManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.model.pojo.CommonHouse;
import com.tencent.qqhouse.ui.adapter.RecyclerHouseAdapter;

public class HouseHasReadLocalBroadcastManager {

	private HouseHasReadLocalBroadcastManager() {
		
	}
	
	public static HouseHasReadLocalBroadcastManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static class HouseHasReadBroadcastReceiver extends BroadcastReceiver {

		private BaseAdapter baseAdapter;

		public HouseHasReadBroadcastReceiver(BaseAdapter baseAdapter) {
			this.baseAdapter = baseAdapter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.tencent.qqhouse.action.HOUSE_HAS_READ".equals(intent.getAction())) {
				if (baseAdapter != null) {
					// The whole list is redrawn on every matching broadcast, whatever id was sent;
					// a null adapter makes this a no-op.
					baseAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public static class HouseHasReadBroadcastReceiverForNewHouseActivity extends HouseHasReadBroadcastReceiver {

		private RecyclerHouseAdapter houseAdapter;
		
		public HouseHasReadBroadcastReceiverForNewHouseActivity(RecyclerHouseAdapter houseAdapter) {
			// The base adapter is set to null, and this class overrides onReceive completely, so
			// the base refresh path is never used.
			super(null);
			this.houseAdapter = houseAdapter;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.tencent.qqhouse.action.HOUSE_HAS_READ".equals(intent.getAction())) {
				if (houseAdapter != null) {
					//只刷新当前有更改的房源信息
					String houseId = intent.getStringExtra("houseId");
					// A null or empty id refreshes nothing here, while the base receiver would
					// still redraw its whole list.
					if (!TextUtils.isEmpty(houseId)) {
						int changePos = -1;
						String currentHouseId = null;
						// The loop does not stop at a match, so with duplicate ids the last index
						// wins; for example, matches at 1 and 4 give changePos 4.
						for (int i = 0; i < houseAdapter.getDataList().size(); i++) {
							currentHouseId = houseAdapter.getDataList().get(i).getFid();
							if (currentHouseId.equals(houseId)) {
								changePos = i;
							}
						}
						//未找到对应房源时不刷新
						if (changePos != -1) {
							// changePos is an index into the data list; it goes through
							// getPositionWithHeader before notifyItemChanged, which expects an
							// adapter position.
							houseAdapter.notifyItemChanged(houseAdapter.getPositionWithHeader(changePos));
						}
					}
				}
			}
		}
		
	}

	public void registerReceiver(HouseHasReadBroadcastReceiver receiver) {
		if(receiver != null) {
			LocalBroadcastManager localBroadCastManager = LocalBroadcastManager.getInstance(AppManager.getInstance().getContext());
			IntentFilter intentFilter = new IntentFilter("com.tencent.qqhouse.action.HOUSE_HAS_READ");
			localBroadCastManager.registerReceiver(receiver, intentFilter);
		}
	}
	
	
	
	public void unregisterReceiver(HouseHasReadBroadcastReceiver receiver) {
		if(receiver != null) {
			LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).unregisterReceiver(receiver);
		}
	}
	
	
	/**
	 * A null fid is still broadcast; list receivers then redraw everything and row receivers do
	 * nothing.
	 */
	public void sendHouseHasRead(String fid) {
		Intent intent = new Intent("com.tencent.qqhouse.action.HOUSE_HAS_READ");
		intent.putExtra("houseId", fid);
		LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).sendBroadcast(intent);
	}

	private static class SingletonHolder {
		private static final HouseHasReadLocalBroadcastManager INSTANCE = new HouseHasReadLocalBroadcastManager();
	}
}
