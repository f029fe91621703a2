package com.tencent.qqhouse.live.common;

import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * Heights of the top of a live room page: the player and the picture banner are 16:9 of the
 * screen width, and the area kept free above the tabs is the player's height.
 */
public class LivePageItem {
    public static final int PLAYER_HEIGHT = DeviceInfoUtils.getScreenWidth() * 9 / 16;
    public static final int HEAD_BANNER_HEIGHT = PLAYER_HEIGHT;
    public static final int DEFAULT_HEIGHT = PLAYER_HEIGHT;
}
