/*
 * Passes a new comment count from a sender to registered listeners over LocalBroadcastManager,
 * using the context from AppManager. sendCommentCount puts the int under "comment_sumnum" on the
 * REFRESH_NEWS_COMMENT action. Receivers filter on that action and post a runnable through
 * AppManager that reads the count and calls onCommentCountChanged. Register and unregister use the
 * same receiver instance, and a null receiver is ignored.
 */
package com.tencent.qqhouse.managers.localBoradcastManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.qqhouse.hotfix.AppManager;

public class CommentNumberRefreshBroadcastManager {
	public static abstract class CommentNumberRefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// The action is checked again, so any other intent delivered here is dropped.
			if ("com.tencent.qqhouse.action.REFRESH_NEWS_COMMENT".equals(intent.getAction())) {
				AppManager.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						// If the extra is missing, the default 0 is reported, so a count of 0 and
						// a missing count look the same to subclasses.
						int commentNumber = intent.getIntExtra("comment_sumnum", 0);
						onCommentCountChanged(commentNumber);
					}
				});
			}
		}

		protected abstract void onCommentCountChanged(int commentNumber);
	}

	private CommentNumberRefreshBroadcastManager() {

	}

	public static  CommentNumberRefreshBroadcastManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void registerReceiver(CommentNumberRefreshBroadcastReceiver receiver) {
		if(receiver != null) {
			LocalBroadcastManager localBroadCastManager = LocalBroadcastManager.getInstance(AppManager.getInstance().getContext());
			IntentFilter intentFilter = new IntentFilter("com.tencent.qqhouse.action.REFRESH_NEWS_COMMENT");
			localBroadCastManager.registerReceiver(receiver, intentFilter);
		}
	}

	public void unregisterReceiver(CommentNumberRefreshBroadcastReceiver receiver) {
		if(receiver != null) {
			LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).unregisterReceiver(receiver);
		}
	}

	/**
	 * Any int is sent as is, including negatives; nothing here limits the range.
	 */
	public void sendCommentCount(int number) {
		Intent intent = new Intent("com.tencent.qqhouse.action.REFRESH_NEWS_COMMENT");
		intent.putExtra("comment_sumnum", number);
		LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).sendBroadcast(intent);
	}

	private static class SingletonHolder {
		private static final CommentNumberRefreshBroadcastManager INSTANCE = new CommentNumberRefreshBroadcastManager();
	}
}
