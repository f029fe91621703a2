/*
 * Event carrying a SearchHouse; its constructor also sets the priority field inherited from
 * BaseEvent.
 */
package com.tencent.qqhouse.im.event;

import com.tencent.qqhouse.model.pojo.SearchHouse;

public class SearchHouseEvent extends BaseEvent {
    public SearchHouse house;

    public SearchHouseEvent(SearchHouse house, int priority) {
        this.house = house;
        this.priority = priority;
    }
}
