// Stand-in for XG push's local notification (com.tencent.android.tpush.XGLocalMessage), which
// XGPushManager.addLocalNotification shows, at once or at the date, hour and minute it is given.
package com.tencent.android.tpush;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class XGLocalMessage {

    private int type = 1;
    private String title = "";
    private String content = "";
    private String customContent = "";
    private int actionType = 1;
    private String date = "";
    private String hour = "00";
    private String min = "00";

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The map is kept as JSON, the form in which the click result hands it back. */
    public void setCustomContent(HashMap<String, Object> customContent) {
        this.customContent = customContent == null ? "" : new JSONObject(customContent).toString();
    }

    public void setAction_type(int actionType) {
        this.actionType = actionType;
    }

    /** The day to show it on, as yyyyMMdd. */
    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMin(String min) {
        this.min = min;
    }

    /** The local time that date, hour and minute name, or 0 when no date is given. */
    long getDueMillis() {
        try {
            return date.isEmpty() ? 0L : new SimpleDateFormat("yyyyMMddHHmm", Locale.US)
                    .parse(date + hour + min).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    int getType() {
        return type;
    }

    String getTitle() {
        return title;
    }

    String getContent() {
        return content;
    }

    String getCustomContent() {
        return customContent;
    }

    int getActionType() {
        return actionType;
    }
}
