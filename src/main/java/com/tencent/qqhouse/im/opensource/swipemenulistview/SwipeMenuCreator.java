package com.tencent.qqhouse.im.opensource.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
