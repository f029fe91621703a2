/*
 * Event kinds; getValue returns the number written to the event, 1 through 6 in declaration order.
 */
package com.tencent.odk.client.service.event;

/**
 * 事件类型，上报字段 "et"
 */
public enum EventType {
    CUSTOM(1), PAGE_VIEW(2), ERROR(3), MONITOR_STAT(4), MTA_GAME_USER(5), ADDITION(6);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
