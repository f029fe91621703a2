/*
 * Payload-free event that AtYouGroupIdsManager.removeFromCache posts on the default EventBus after
 * a group id leaves its cached set.
 */
package com.tencent.qqhouse.im.event;

/**
 * At群数量变化事件
 */

public class AtGroupsChangedEvent extends BaseEvent {

    public AtGroupsChangedEvent() {
    }
}
