/*
 * Holds a link's title, two URLs, a type code and two candidate strings, and works out from the
 * type whether it is in text mode and which string to display. The constructor and update set
 * every field by the same rule, so an updated instance behaves like a freshly built one.
 * isAvailable checks whether the stored data is complete for its type.
 */
package com.tencent.qqhouse.live.model.info;

import android.text.TextUtils;

import com.tencent.qqhouse.utils.StringUtils;

public class LiveLinkInfo {

    private String title;
    private String linkUrl;
    private String iconUrl;
    private String type;
    private String text;
    private String value;


    private boolean textMode;
    private String displayText;

    public LiveLinkInfo(String title, String linkUrl, String iconUrl, String type, String text, String value) {
        this.title = title;
        this.linkUrl = linkUrl;
        this.iconUrl = iconUrl;
        this.type = type;
        this.text = text;
        this.value = value;
        // Only type "5" chooses value with textMode false; a null or empty type, "1" or any other
        // code selects text mode and shows text. For example, type "5", text "a", value "b" gives
        // displayText "b".
        if (TextUtils.isEmpty(type) || !"5".equals(type)) {
            textMode = true;
            displayText = text;
        } else {
            textMode = false;
            displayText = value;
        }
    }

    public void update(String title, String linkUrl, String iconUrl, String type, String text, String value) {
        this.title = title;
        this.linkUrl = linkUrl;
        this.iconUrl = iconUrl;
        this.type = type;
        this.text = text;
        this.value = value;
        // This repeats the constructor's choice and must be kept identical to it, or an updated
        // instance would display differently from a new one.
        if (TextUtils.isEmpty(type) || !"5".equals(type)) {
            textMode = true;
            displayText = text;
        } else {
            textMode = false;
            displayText = value;
        }
    }

    public boolean isAvailable() {
        // Availability needs a non-empty title plus either type "1" with non-empty text or type
        // "5" with non-empty value. A type such as "2" is shown in text mode but is never
        // available.
        boolean isTextTypeAvailable = "1".equals(type) && !TextUtils.isEmpty(text);
        boolean isImageTypeAvaliable = "5".equals(type) && !TextUtils.isEmpty(value);

        return !TextUtils.isEmpty(title) && (isTextTypeAvailable || isImageTypeAvaliable);
    }

    public String getLinkUrl() {
        return StringUtils.nullToEmpty(linkUrl);
    }

    public String getIconUrl() {
        return StringUtils.nullToEmpty(iconUrl);
    }

    public boolean isTextMode() {
        return textMode;
    }

    public String getType() {
        return StringUtils.nullToEmpty(type);
    }

    public String getDisplayText() {
        return StringUtils.nullToEmpty(displayText);
    }
}
