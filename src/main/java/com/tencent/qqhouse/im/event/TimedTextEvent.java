/*
 * Event carrying a hint text, a flag that turns it on or off, and a long timeMillis value, all set
 * in the constructor.
 */
package com.tencent.qqhouse.im.event;

public class TimedTextEvent extends BaseEvent {

    public boolean enabled;//开启或关闭提示文字

    public String text;//提示文字

    public long timeMillis;

    public TimedTextEvent(boolean enabled, String text, long timeMillis) {
        this.enabled = enabled;
        this.text = text;
        this.timeMillis = timeMillis;
    }

}
