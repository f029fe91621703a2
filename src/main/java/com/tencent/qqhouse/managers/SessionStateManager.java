/*
 * Holds a session dirty flag in a lazily created singleton. reset clears the flag and asks
 * PushManager2 to set up its push tags again. isDirty reports the current value.
 */
package com.tencent.qqhouse.managers;

public class SessionStateManager {

    private boolean dirty;

    private SessionStateManager() {
    }

    public static SessionStateManager getInstance() {
        return SessionStateHolder.INSTANCE;
    }

    /**
     * Clears the flag first, then has PushManager2 rebuild its push tags.
     */
    public void reset() {
        dirty = false;
        PushManager2.getInstance().initPushTags();
    }

    public boolean isDirty() {
        return dirty;
    }

    private static class SessionStateHolder {
        private static SessionStateManager INSTANCE = new SessionStateManager();
    }
}
