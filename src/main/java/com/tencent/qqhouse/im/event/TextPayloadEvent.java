/*
 * Event with public title and content strings and no constructor arguments. Both stay null until
 * the sender assigns them.
 */
package com.tencent.qqhouse.im.event;

public class TextPayloadEvent extends BaseEvent {
    public String title;
    public String content;
}
