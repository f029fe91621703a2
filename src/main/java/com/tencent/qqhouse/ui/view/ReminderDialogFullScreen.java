package com.tencent.qqhouse.ui.view;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The reminder shown over the lock screen, which it turns on.
 */
public class ReminderDialogFullScreen extends ReminderDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
}
