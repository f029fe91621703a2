/*
 * Event whose isNotForCurrentAccount returns the negation of BaseEvent's account check.
 */
package com.tencent.qqhouse.im.event;

public class UnmatchedEvent extends BaseEvent {

    public UnmatchedEvent() {
    }

    public boolean isNotForCurrentAccount() {
        return !isForCurrentAccount();
    }
}
