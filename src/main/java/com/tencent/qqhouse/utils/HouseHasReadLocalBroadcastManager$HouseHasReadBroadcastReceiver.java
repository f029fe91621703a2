package com.tencent.qqhouse.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class HouseHasReadLocalBroadcastManager$HouseHasReadBroadcastReceiver
        extends BroadcastReceiver {
    private BaseAdapter adapter;

    public HouseHasReadLocalBroadcastManager$HouseHasReadBroadcastReceiver(
            BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only this action with a non-null adapter triggers notifyDataSetChanged, so views bound to
     * the adapter redraw.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (("com.tencent.qqhouse.action.HOUSE_HAS_READ".equals(intent.getAction()))
                && (adapter != null))
            adapter.notifyDataSetChanged();
    }
}
