/*
 * Tells whether an event's data came from the network or from the local database.
 */
package com.tencent.qqhouse.im.event.enums;

/**
 * 事件返回数据源
 */

public enum Source {
    Network, Database
}
