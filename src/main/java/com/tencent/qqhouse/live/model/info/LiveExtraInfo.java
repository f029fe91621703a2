/*
 * Holds a name, a description and a LiveCommentListener; the name and description getters turn
 * null into an empty string, while the listener getter returns whatever was set.
 */
package com.tencent.qqhouse.live.model.info;

import com.tencent.qqhouse.live.listener.LiveCommentListener;

public class LiveExtraInfo {
    private String name;
    private String desc;
    private LiveCommentListener extra;

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * No default is put in place here, so this returns null until setExtra has been called with a
     * listener.
     */
    public LiveCommentListener getExtra() {
        return extra;
    }

    public void setExtra(LiveCommentListener extra) {
        this.extra = extra;
    }
}
