/*
 * Dialog with a title and three wheel pickers. setData fills each wheel from a string array and
 * preselects the entry equal to a given string. Cancel, OK and a touch outside all close it, and
 * only OK sends the three selected indexes, with the anchor view from setData, to an
 * OnConfirmListener.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.view.wheelview.WheelAdapter;
import com.tencent.qqhouse.ui.view.wheelview.WheelView;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class ThreeWheelDialog extends Dialog {

    private Activity activity;

    private ViewGroup cancelButton;

    private ViewGroup okButton;

    private WheelView wheel1;

    private WheelView wheel2;

    private WheelView wheel3;

    private TextView titleView;

    /**
     * The view passed to setData, returned unchanged in onConfirm; it is null until setData runs.
     */
    private View anchorView;

    private OnConfirmListener confirmListener;

    public interface OnConfirmListener {

        /**
         * The indexes are positions in the arrays last passed to setData.
         */
        public void onConfirm(View anchorView, int selected1, int selected2, int selected3);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Both buttons share this listener. It dismisses first, and the wheels keep their
            // current items afterwards, so OK can still read them.
            dismissSafely();

            // Compared by identity, so any view other than OK is treated as cancel.
            if (okButton == view) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(anchorView, wheel1.getCurrentItem(), wheel2.getCurrentItem(),
                            wheel3.getCurrentItem());
                }
            }
        }
    };

    public ThreeWheelDialog(Activity activity) {
        super(activity, R.style.Share_Dialog);
        // setup layout
        setContentView(R.layout.dlg_reminder_three_wheel);
        this.activity = activity;
        setupWindow();
        // A touch outside dismisses the dialog without calling the confirm listener.
        setCanceledOnTouchOutside(true);

        initViews();
        bindClicks();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txt_popup_title);
        cancelButton = (ViewGroup) findViewById(R.id.btn_cancel);
        okButton = (ViewGroup) findViewById(R.id.btn_ok);
        wheel1 = (WheelView) findViewById(R.id.double_wheel1);
        wheel2 = (WheelView) findViewById(R.id.double_wheel2);
        wheel3 = (WheelView) findViewById(R.id.double_wheel3);
    }

    private void bindClicks() {
        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
    }

    public void setData(String title, String item1[], String item2[], String item3[], String selectedItem1,
                        String selectedItem2, String selectedItem3, View view) {
        titleView.setText(title);
        this.anchorView = view;
        int value1 = 0;
        // Finds the index of the selected string; if it appears more than once the last match
        // wins, and with no match the wheel starts at 0. Example: item1 {"A","B","C"} with
        // selectedItem1 "B" gives value1 = 1. Each selected string must be non-null, since equals
        // is called on it.
        for (int i = 0; i < item1.length; i++) {
            if (selectedItem1.equals(item1[i])) {
                value1 = i;
            }
        }

        int value2 = 0;
        for (int i = 0; i < item2.length; i++) {
            if (selectedItem2.equals(item2[i])) {
                value2 = i;
            }
        }
        int value3 = 0;
        for (int i = 0; i < item3.length; i++) {
            if (selectedItem3.equals(item3[i])) {
                value3 = i;
            }
        }

        wheel1.setViewAdapter(new WheelAdapter<String>(activity, item1));
        wheel1.setCurrentItem(value1);
        wheel2.setViewAdapter(new WheelAdapter<String>(activity, item2));
        wheel2.setCurrentItem(value2);
        wheel3.setViewAdapter(new WheelAdapter<String>(activity, item3));
        wheel3.setCurrentItem(value3);
    }

    public void dismissSafely() {
        // Skipped once the activity is finishing; the dismissal runs on the UI thread and only if
        // the dialog is still showing.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }
    }

    private void setupWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // The height leaves out the status bar, and the width is the full display width.
        wl.height = display.getHeight() - DeviceInfoUtils.getStatusBarHeight(activity);
        wl.width = display.getWidth();
        window.setAttributes(wl);
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

}
