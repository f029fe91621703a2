/*
 * Edits a reminder's title and its day, hour and minute in a full-screen dialog, and hands the
 * result to an OnReminderSaveListener. bindReminder must be called before the dialog is shown or
 * the time row tapped, because the click handler and the picker callback both read the reminder
 * field it sets. Tapping the time row opens a ThreeWheelDialog filled from three string-array
 * resources. The chosen indices are written back into the reminder and rendered as zero-padded
 * text, and confirm is enabled only while both the title and the time text are non-empty.
 */
package com.tencent.qqhouse.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.Reminder;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class ReminderEditDialog extends Dialog {

    private Activity activity;

    private TextView titleText;
    private RelativeLayout reminderTimeLayout;
    private TextView timeText;
    private ClearContentEditText titleEdit;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Wheel labels are loaded once from resources. A day value d sits at index d-1, while hour and
     * minute values equal their indices.
     */
    private String[] days, hours, minutes;

    private ThreeWheelDialog timePicker;

    private Reminder reminder;

    private OnReminderSaveListener saveListener;

    private boolean isAdding;

    /**
     * activity must be set before setWindowLayout, which needs the status bar height, and before
     * loadArrays, which needs resources. setContentView must come before bindViews.
     */
    public ReminderEditDialog(Activity activity) {
        super(activity, R.style.Common_Dialog);
        setContentView(R.layout.dlg_edit_reminder_layout);
        this.activity = activity;

        setWindowLayout();
        setCanceledOnTouchOutside(false);

        bindViews();
        loadArrays();
        bindListeners();
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.txt_title);
        reminderTimeLayout = (RelativeLayout) findViewById(R.id.layout_reminder_time);
        timeText = (TextView) findViewById(R.id.txt_reminder_time);
        titleEdit = (ClearContentEditText) findViewById(R.id.edit_reminder_title);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm_signup);

        timePicker = new ThreeWheelDialog(activity);
    }

    private void loadArrays() {
        days = activity.getResources().getStringArray(R.array.reminder_days);
        hours = activity.getResources().getStringArray(R.array.reminder_hours);
        minutes = activity.getResources().getStringArray(R.array.reminder_minutes);
    }

    private void bindListeners() {
        reminderTimeLayout.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        timeText.addTextChangedListener(new ButtonStateWatcher());
        titleEdit.addTextChangedListener(new ButtonStateWatcher());

        timePicker.setConfirmListener(new ThreeWheelDialog.OnConfirmListener() {
            @Override
            public void onConfirm(View data, int firstIndex, int secondIndex, int thirdIndex) {
                // Indices are zero-based, so the first day entry becomes day 1. Hour and minute
                // are stored as the raw index.
                reminder.setDay(firstIndex + 1);
                reminder.setHour(secondIndex);
                reminder.setMinute(thirdIndex);

                updateTimeText();
            }
        });
    }

    /**
     * Pads each part below 10 with a leading zero before filling the reminder_time pattern. For
     * example, day 3, hour 9 and minute 30 become "03", "09" and "30".
     */
    @SuppressLint("StringFormatMatches")
    private void updateTimeText() {
        String days = "" + reminder.getDay();
        String hours = "" + reminder.getHour();
        String minutes = "" + reminder.getMinute();

        days = reminder.getDay() < 10 ? "0" + reminder.getDay() : days;
        hours = reminder.getHour() < 10 ? "0" + reminder.getHour() : hours;
        minutes = reminder.getMinute() < 10 ? "0" + reminder.getMinute() : minutes;

        timeText.setText(String.format(String.format(activity.getString(R.string.reminder_time), days, hours, minutes)));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (reminderTimeLayout == v) {
                if (null != timePicker) {
                    // A day of 0 selects index 0, the same as day 1. Hour and minute are used as
                    // indices directly, so they must lie within their arrays.
                    timePicker.setData(activity.getString(R.string.reminder_time_hint), days, hours, minutes, days[reminder.getDay() == 0 ? 0 : (reminder.getDay() - 1)], hours[reminder.getHour()], minutes[reminder.getMinute()], v);
                    timePicker.show();
                }
            } else if (confirmButton == v) {
                // The title is copied into the reminder and the dialog is closed before the
                // listener runs. The listener receives the dialog's own reminder object, not the
                // one passed to bindReminder.
                reminder.setTitle(titleEdit.getText().toString().trim());
                dismissSafely();
                if (null != saveListener) {
                    saveListener.onSaved(isAdding, reminder);
                }
            } else if (cancelButton == v) {
                dismissSafely();
            }
        }
    };

    /**
     * Both branches build a fresh Reminder; when editing, the id, title, day, hour and minute are
     * copied, so edits here never touch the caller's object. Adding clears the time and title
     * text, which makes the watchers disable confirm. Editing fills both fields, which enables
     * confirm when neither is empty.
     */
    public void bindReminder(boolean isAdding, Reminder reminder) {
        this.isAdding = isAdding;
        if (isAdding) {
            this.reminder = new Reminder();
            titleText.setText(R.string.dialog_title_add_reminder);
            timeText.setText("");
            titleEdit.setText("");
        } else {
            this.reminder = new Reminder();
            this.reminder.setId(reminder.getId());
            this.reminder.setTitle(reminder.getTitle());
            this.reminder.setHour(reminder.getHour());
            this.reminder.setMinute(reminder.getMinute());
            this.reminder.setDay(reminder.getDay());

            titleText.setText(R.string.dialog_title_edit_reminder);
            updateTimeText();
            titleEdit.setText(this.reminder.getTitle());
        }
    }

    /**
     * Skips dismissal when the activity is finishing. Otherwise it dismisses on the UI thread, and
     * only if the dialog is showing.
     */
    public void dismissSafely() {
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

    public void setSaveListener(OnReminderSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    /**
     * Sizes the window to the display width and to the display height minus the status bar. The
     * soft keyboard is kept visible whenever the window takes focus.
     */
    private void setWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        params.height = d.getHeight() - DeviceInfoUtils.getStatusBarHeight(activity);
        params.width = d.getWidth();
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private class ButtonStateWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks both fields whichever one changed, because a separate watcher instance is
            // attached to each of them.
            confirmButton.setEnabled(!TextUtils.isEmpty(titleEdit.getText().toString().trim())
                    && !TextUtils.isEmpty(timeText.getText().toString().trim()));
        }
    }

    public interface OnReminderSaveListener {
        void onSaved(boolean isNewReminder, Reminder reminder);
    }
}
