/*
 * Outcome codes for event results: success, a general failure, and several more specific failure
 * cases.
 */
package com.tencent.qqhouse.im.event.enums;

/**
 * 事件执行结果的返回值,
 */

public enum RetCode {
    SUCCESS,
    FAILURE,
    USER_IT_FORBIDDEN,
    USER_YOU_FORBIDDEN,
    HAS_DIRTY_WORD,
    YOU_BLACK_BY_IT,
    IT_BLACK_BY_YOU,
    SEND_IN_QUIT_GROUP
}
