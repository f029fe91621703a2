/*
 * Gatekeeps video playback on the network state. With no connection it only shows a toast, and on
 * Wi-Fi it continues at once. On any other network it shows a stop-or-continue dialog unless the
 * user already chose continue for that network type, in which case it continues with a reminder
 * toast. The choice is remembered per type for the life of the instance.
 */
package com.tencent.qqhouse.live.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.ui.view.TipsToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络弹框
 *
 */
public class PlayNetworkGuard {
    /**
     * Type from the latest checkNetworkAndPlay call; the dialog's continue button records its
     * choice under this value at click time.
     */
    private int networkType = 0;
    private Map<Integer, Boolean> continueAllowed = new HashMap<Integer, Boolean>();

    public static synchronized PlayNetworkGuard getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        public static PlayNetworkGuard instance = new PlayNetworkGuard();
    }

    public interface NetworkPlayCallback {
        void onStop();

        void onContinue();
    }

    public PlayNetworkGuard() {
        // Only these keys are preset, so netType must be 0, 1 or 3; any other value finds no entry
        // and unboxing it throws.
        continueAllowed.put(0, false);
        continueAllowed.put(1, false);
        continueAllowed.put(3, false);
    }

    private void showNetworkDialog(Context context, final NetworkPlayCallback callback) {
        // The dialog cannot be cancelled, so the user must choose. The positive button stops
        // playback; the negative button continues and remembers the choice.
        AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false)
                .setTitle(context.getResources().getString(R.string.video_net_status_tips))
                .setMessage(context.getResources().getString(R.string.video_net_status_message))
                .setPositiveButton(context.getResources().getString(R.string.video_stop_play),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (callback != null) {
                                    callback.onStop();
                                }
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.video_continue_play),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                continueAllowed.put(networkType, true);
                                if (callback != null) {
                                    callback.onContinue();
                                }
                            }
                        })
                .create();

        // The context must be an Activity. If it is finishing, the dialog is not shown and neither
        // callback runs.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public void checkNetworkAndPlay(Context context, int netType, NetworkPlayCallback callback) {
        networkType = netType;

        if (NetStatusReceiver.isNetworkConnected()) {
            if (NetStatusReceiver.isWifi()) {
                // The callback must be non-null on these paths, because it is called without a
                // check.
                callback.onContinue();
            } else if (!continueAllowed.get(networkType)) {
                showNetworkDialog(context, callback);
            } else {
                callback.onContinue();
                TipsToast.getInstance().showSmile(context.getResources().getString(R.string.video_net_mobile_tips));
            }
        } else {
            TipsToast.getInstance().showSmile(context.getResources().getString(R.string.tips_no_network));
        }
    }
}
