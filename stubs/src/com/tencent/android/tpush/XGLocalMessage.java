// Stand-in for XG push's local notification (com.tencent.android.tpush.XGLocalMessage), which
// XGPushManager.addLocalNotification shows.
package com.tencent.android.tpush;

import org.json.JSONObject;

import java.util.HashMap;

public class XGLocalMessage {

    private int type = 1;
    private String title = "";
    private String content = "";
    private String customContent = "";
    private int actionType = 1;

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
