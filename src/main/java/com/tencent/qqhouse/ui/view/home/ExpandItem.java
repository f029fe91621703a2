/*
 * A plain holder for an item's index, title, hint, content and checked state. The three text
 * getters pass their field through StringUtils.nullToEmpty. index and checked are returned as
 * stored and stay 0 and false until set.
 */
package com.tencent.qqhouse.ui.view.home;

import com.tencent.qqhouse.utils.StringUtils;

public class ExpandItem {
    private int index;
    private String title;
    private String hint;
    private String content;
    private boolean checked;

    public String getTitle() {
        return StringUtils.nullToEmpty(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return StringUtils.nullToEmpty(hint);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getContent() {
        return StringUtils.nullToEmpty(content);
    }

    public void setContent(String content) {
        this.content = content;
    }
}
