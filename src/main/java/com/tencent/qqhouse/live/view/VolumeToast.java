/*
 * Overlay toast that shows a volume level as a progress bar with a mute or sound icon. setVolume
 * updates it, shows it and cancels a pending hide. show posts a hide 300 ms later and hide hides
 * at once, both through the handler, so a setVolume call inside that delay keeps the toast on
 * screen.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;

public class VolumeToast extends BaseToastView {

    private ProgressBar volumeBar;
    private ImageView volumeIcon;

    // 0: hide after a short delay, 1: hide now
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 only schedules message 1, which setVolume can still cancel.
                    handler.sendEmptyMessageDelayed(1, 300);
                    break;
                case 1:
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public VolumeToast(Context context, ViewGroup parent) {
        setup(context, parent);
    }

    @Override
    protected void setup(Context context, ViewGroup parent) {
        // Null arguments leave the toast unset, and setVolume then always returns early.
        if (context == null || parent == null) {
            return;
        }
        this.context = context;
        this.parent = parent;
        view = View.inflate(this.context, R.layout.view_toast_volume, null);
        volumeBar = (ProgressBar) view.findViewById(R.id.pb_toast);
        // The progress drawable is set in code after inflation.
        volumeBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_horizontal));
        volumeIcon = (ImageView) view.findViewById(R.id.iv_volume);
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(vp);
        this.parent.addView(view);
        view.setVisibility(View.GONE);
    }

    public void setVolume(int value) {
        if (context == null || parent == null) {
            return;
        }
        if (view == null) {
            setup(context, parent);
        }
        // Exactly 0 shows the mute icon; any other value, including a negative one, shows the open
        // icon.
        if (value == 0) {
            volumeIcon.setImageResource(R.drawable.btn_mute_mute);
        } else {
            volumeIcon.setImageResource(R.drawable.btn_mute_open);
        }
        // The value goes to the bar unscaled, in whatever range the layout gives it.
        volumeBar.setProgress(value);

        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(1);
    }

    public void show() {
        handler.sendEmptyMessage(0);
    }

    public void hide() {
        handler.sendEmptyMessage(1);
    }
}
