/*
 * Holds a list item's time, silent, black and top state, and records whether any of it has
 * changed. Each setter marks the state dirty only when the new value differs from the old one.
 * Once set, dirty stays true until setDirty(false) resets it.
 */
package com.tencent.qqhouse.im.model.ui;

public class ItemState {

    private long time;

    private boolean silent;

    private boolean black;

    private boolean top;

    private boolean dirty = false;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        // Example: setTime(5) on a fresh state whose time is 0 sets dirty; a second setTime(5)
        // leaves dirty unchanged.
        if (this.time != time) {
            dirty = true;
            this.time = time;
        }
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        if (this.silent != silent) {
            dirty = true;
            this.silent = silent;
        }
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        if (this.black != black) {
            dirty = true;
            this.black = black;
        }
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        if (this.top != top) {
            dirty = true;
            this.top = top;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
