/*
 * Binds message rows in a list, each with a read marker, an optional fixed title, a time stamp and
 * the message text. messageType is set once in the constructor and decides, for every row, whether
 * the fixed title shows and whether the arrow hides.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.MessageSwitch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageSwitchAdapter extends ListDataAdapter<MessageSwitch> {

    private Context context9;
    private String messageType;
    /**
     * Month, day, hour and minute pattern in the China locale; one instance serves all rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日  HH:mm", Locale.CHINA);

    public MessageSwitchAdapter(Context context, String descType) {
        this.context9 = context;
        this.messageType = descType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context9).inflate(R.layout.item_message_switch_list, parent, false);
            holder.readIcon = (ImageView) convertView.findViewById(R.id.img_read_status);
            holder.titleView = (TextView) convertView.findViewById(R.id.txt_msg_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.txt_msg_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.txt_msg_content);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.img_right_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageSwitch ms = items.get(position);
        if (ms != null) {
            //是否已读
            String readstatus = ms.getReadstatus();
            // The marker shows only when readstatus is exactly "1"; null or any other value hides
            // it.
            if (readstatus != null && "1".equals(readstatus)) {
                holder.readIcon.setVisibility(View.VISIBLE);
            } else {
                holder.readIcon.setVisibility(View.GONE);
            }
            //标题
            if ("1".equals(messageType)) {
                holder.arrowIcon.setVisibility(View.INVISIBLE);
                holder.titleView.setText(R.string.msg_singup_success);
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowIcon.setVisibility(View.VISIBLE);
                holder.titleView.setText("");
                holder.titleView.setVisibility(View.GONE);
            }
            //时间
            try {
                // The datetime is in seconds and is scaled to milliseconds, so "60" becomes 60000
                // ms, one minute past the epoch. A null or non-numeric value throws, and the time
                // is left blank.
                long msTime = Long.valueOf(ms.getDatetime());
                Date curDate = new Date(msTime * 1000);
                holder.timeView.setText(dateFormat.format(curDate));
            } catch (Exception e) {
                holder.timeView.setText("");
            }
            //内容
            holder.contentView.setText(ms.getContent());
        }
        return convertView;
    }


    static class ViewHolder {
        ImageView readIcon;
        TextView titleView;
        TextView timeView;
        TextView contentView;
        ImageView arrowIcon;
    }
}
