/*
 * An activity that shows a due reminder's title, read from the intent extra, above an OK button,
 * in a centred vertical layout built in code. Closing through finish, whether from the button or
 * elsewhere, first stops the alarm through ReminderAlertManager.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.model.pojo.Reminder;
import com.tencent.qqhouse.service.ReminderAlertManager;

/**
 * A repayment reminder that has come due ("alert_reminder"): its title and an OK button, which
 * stops the alarm sound and closes.
 */
public class ReminderDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Reminder reminder = (Reminder) getIntent().getSerializableExtra("alert_reminder");
        // 20 density-independent pixels of padding on each side, for example 40 pixels at density
        // 2.0.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(this);
        // A missing extra shows an empty title instead of failing.
        titleView.setText(reminder != null ? reminder.getTitle() : "");
        content.addView(titleView);
        Button okButton = new Button(this);
        okButton.setText("知道了");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, which stops the alarm.
                finish();
            }
        });
        content.addView(okButton);
        setContentView(content);
    }

    @Override
    public void finish() {
        // Stopping the alarm here rather than in the button also covers other calls to finish,
        // such as the default back-key handling.
        ReminderAlertManager.stopAlarm(this);
        super.finish();
    }
}
