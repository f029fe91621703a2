/*
 * Runnable base that carries a thread name and priority for whatever runs it, while subclasses
 * supply run(). Null or blank names fall back to "NoName", the priority defaults to 3, and
 * toString appends both values.
 */
package com.tencent.qqhouse.live.view;

/**
 * 带线程名称和优先级的Runnable：
 * 1、支持线程名称声明
 * 2、支持优先级别
 */
public abstract class NamedRunnable implements Runnable {
    public static final String NO_NAME = "NoName";
    /**
     * Each constant lies within Thread.MIN_PRIORITY to MAX_PRIORITY (1..10), so setThreadPriority
     * accepts all of them.
     */
    public static final int PRIORITY_LOW = 2;
    public static final int PRIORITY_HIGH = 4;
    public static final int PRIORITY_UI = 5;
    public static final int PRIORITY_NORMAL = 3;
    public static final int PRIORITY_LOWEST = 1;

    private String mThreadName = NO_NAME;
    private int mThreadPriority = PRIORITY_NORMAL;

    public NamedRunnable() {
        super();
    }

    public NamedRunnable(String aThreadName) {
        super();
        setThreadName(aThreadName);
    }

    public NamedRunnable(String aThreadName, int aThreadPriority) {
        super();
        setThreadName(aThreadName);
        setThreadPriority(aThreadPriority);
    }

    public String getThreadName() {
        if (mThreadName == null || mThreadName.length() == 0) {
            return NO_NAME;
        }
        return mThreadName;
    }

    public void setThreadName(String aThreadName) {
        // Whitespace-only names become NoName, but an accepted name is stored untrimmed, so " io "
        // stays " io ".
        if (aThreadName == null || aThreadName.trim().length() == 0) {
            mThreadName = NO_NAME;
        } else {
            mThreadName = aThreadName;
        }
    }

    public int getThreadPriority() {
        return mThreadPriority;
    }

    public void setThreadPriority(int aThreadPriority) {
        // Out-of-range values such as 0 or 11 are ignored, and the previous priority stays.
        if (aThreadPriority >= Thread.MIN_PRIORITY && aThreadPriority <= Thread.MAX_PRIORITY) {
            mThreadPriority = aThreadPriority;
        }
    }

    @Override
    public String toString() {
        // Appends to Object's class@hash string, giving for example
        // "Task@hash(tName:io/tPriority:4)".
        String str = super.toString();
        StringBuilder builder = new StringBuilder(80);
        builder.append(str).append("(tName:").append(mThreadName).append("/tPriority:").append(mThreadPriority).append(')');
        return builder.toString();
    }

}
