/*
 * Error categories; getValue yields the numeric code written to the event, 0 through 3 in
 * declaration order.
 */
package com.tencent.odk.client.service.event;

/**
 * 错误类型，上报字段 "ea"
 */
public enum ErrorType {
    AUTO_EXCEPTION(0), USER_EXCEPTION(1), USER_MSG(2), NATIVE_CRASH(3);

    private final int value;

    ErrorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
