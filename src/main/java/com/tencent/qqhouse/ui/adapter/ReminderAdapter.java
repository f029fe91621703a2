/*
 * Shows reminders as rows with a formatted time and a title. Day, hour and minute are zero-padded
 * to two digits and passed in that order into a format string taken from resources.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.Reminder;

public class ReminderAdapter extends ListDataAdapter<Reminder> {
    /**
     * This field hides the inherited context; the constructor fills this one, and getView uses it.
     */
    private Context context;

    public ReminderAdapter(Context context) {
        this.context = context;
    }

    static class ReminderViewHolder {
        TextView timeText;
        TextView titleText;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReminderViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ReminderViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_reminder_list, parent, false);
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.txt_reminder_time);
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.txt_reminder_title_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReminderViewHolder) convertView.getTag();
        }

        Reminder reminder = items.get(position);
        if (reminder != null) {
            // Values below 10 get a leading zero, e.g. day 5 becomes "05" while 12 stays "12".
            String day = reminder.getDay() + "";
            String hour = reminder.getHour() + "";
            String minute = reminder.getMinute() + "";
            if (reminder.getDay() < 10) {
                day = "0" + reminder.getDay();
            }
            if (reminder.getHour() < 10) {
                hour = "0" + reminder.getHour();
            }
            if (reminder.getMinute() < 10) {
                minute = "0" + reminder.getMinute();
            }
            // The resource format string receives three string arguments in the order day, hour,
            // minute.
            viewHolder.timeText.setText(String.format(
                    context.getString(R.string.reminder_time), day, hour,
                    minute));
            viewHolder.titleText.setText(reminder.getTitle());
        }

        return convertView;
    }
}
