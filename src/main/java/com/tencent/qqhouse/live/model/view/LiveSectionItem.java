/*
 * Describes one section by a title, a layout resource id and a LiveExtraInfo. createView inflates
 * that layout, and the getters return an empty title or a new stored LiveExtraInfo when the values
 * are null.
 */
package com.tencent.qqhouse.live.model.view;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqhouse.live.model.info.LiveExtraInfo;

public class LiveSectionItem {
    private final CharSequence title;
    private final int layoutId;
    private LiveExtraInfo data;

    /**
     * @param title    The section title
     * @param layoutId The layout resource id
     */
    public LiveSectionItem(CharSequence title, int layoutId, LiveExtraInfo data) {
        this.title = title;
        this.layoutId = layoutId;
        this.data = data;
    }

     public static LiveSectionItem create(CharSequence title, @LayoutRes int layoutId, LiveExtraInfo data) {
        return new LiveSectionItem(title, layoutId, data);
    }

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so the inflated view gets layout params from parent but is not
        // added to it; the caller must attach the returned view itself.
        return inflater.inflate(layoutId, parent, false);
    }

    public CharSequence getTitle() {
        return title == null ? "" : title;
    }

    public LiveExtraInfo getData() {
        // The created LiveExtraInfo is stored, so changes made through it persist for later
        // getData calls.
        if (data == null) {
            data = new LiveExtraInfo();
        }
        return data;
    }
}
