/*
 * Implements SubscriberInfoIndex with no entries: getSubscriberInfo ignores the class it is given.
 */
package com.tencent.qqhouse;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * EventBus 订阅者索引。没有注解处理器生成的条目时返回 null，EventBus 改用反射查找 @Subscribe 方法
 */
public class EventBusIndex implements SubscriberInfoIndex {

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return null;
    }
}
