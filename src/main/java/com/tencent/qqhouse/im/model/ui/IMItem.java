/*
 * One row of a message list, wrapping one of four payloads chosen by ItemType: a Dialog2, a
 * NewsData, a HouseMessage item or a MessageSwitch. getDialogKey, getLastTime and getUnreadDotNum
 * re-derive their value from the payload that matches the type on every call and cache it in a
 * field. When the type or payload gives nothing, they fall back to the cached or previously set
 * value. setUnreadDotNum also writes through to that payload. setType must be called before any of
 * these methods.
 */
package com.tencent.qqhouse.im.model.ui;

import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.model.pojo.HouseMessage;
import com.tencent.qqhouse.model.pojo.MessageSwitch;
import com.tencent.qqhouse.model.pojo.NewsData;

public class IMItem {

    /**
     * Selects which payload field the derived getters read. Switching on it while it is null
     * throws NullPointerException, except in getLastTime, where the exception is swallowed.
     */
    private ItemType type;

    private Dialog2 dialog;

    private NewsData hotNews;

    private HouseMessage.HouseMessageItemInfo houseMessage;

    private MessageSwitch routeMessage;

    private String dialogKey;

    private long unreadDotNum;

    private boolean silent;

    private boolean black;

    private long lastTime;

    public String getDialogKey() {
        // Only NormalDialog derives a key; for example, dialog id 42 gives normal_dialog42. Other
        // types return whatever setDialogKey stored, and a null dialog throws here.
        switch (type) {
            case NormalDialog:
                dialogKey = "normal_dialog" + dialog.getDialogId();
                break;
        }
        return dialogKey;
    }

    public void setDialogKey(String dialogKey) {
        this.dialogKey = dialogKey;
    }

    public long getLastTime() {
        // Every failure in this block, such as a null payload or a value Long.valueOf cannot
        // convert, is swallowed, so the previous lastTime is returned (0 if none was ever
        // derived).
        try {
            switch (type) {
                case NormalDialog:
                    lastTime = dialog.getTimestamp();
                    break;
                case HotNews:
                    lastTime = Long.valueOf(hotNews.getUpdateTime());
                    break;
                case HouseMessage:
                    lastTime = Long.valueOf(houseMessage.getTime());
                    break;
                case RouteMessage:
                    lastTime = Long.valueOf(routeMessage.getDatetime());
                    break;
            }
        } catch (Exception e) {
        }
        return lastTime;
    }

    public long getUnreadDotNum() {
        switch (type) {
            case NormalDialog:
                // Null payloads are skipped rather than thrown on, so the last cached or set count
                // is returned.
                if (dialog != null) {
                    unreadDotNum = dialog.getUnReadCount();
                }
                break;
            case HotNews:
                if (hotNews != null) {
                    unreadDotNum = hotNews.getRedDotCount();
                }
                break;
            case HouseMessage:
                if (houseMessage != null) {
                    unreadDotNum = houseMessage.getRedDotCount();
                }
                break;
            case RouteMessage:
                if (routeMessage != null) {
                    unreadDotNum = routeMessage.getRedDotCount();
                }
                break;
        }
        return unreadDotNum;
    }

    public void setUnreadDotNum(long unreadCount) {
        switch (type) {
            case NormalDialog:
                if (dialog != null) {
                    dialog.setUnReadCount(unreadCount);
                }
                break;
            case HotNews:
                if (hotNews != null) {
                    hotNews.setRedDotCount(unreadCount);
                }
                break;
            case HouseMessage:
                if (houseMessage != null) {
                    houseMessage.setRedDotCount(unreadCount);
                }
                break;
            case RouteMessage:
                if (routeMessage != null) {
                    routeMessage.setRedDotCount(unreadCount);
                }
                break;
        }
        // The cache is updated even when the payload is null, so getUnreadDotNum keeps reporting
        // this value for that type.
        unreadDotNum = unreadCount;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public Dialog2 getDialog() {
        return dialog;
    }

    public void setDialog(Dialog2 dialog) {
        this.dialog = dialog;
    }

    public NewsData getHotNews() {
        return hotNews;
    }

    public void setHotNews(NewsData hotNews) {
        this.hotNews = hotNews;
    }

    public HouseMessage.HouseMessageItemInfo getHouseMessage() {
        return houseMessage;
    }

    public void setHouseMessage(HouseMessage.HouseMessageItemInfo houseMessage) {
        this.houseMessage = houseMessage;
    }

    public MessageSwitch getRouteMessage() {
        return routeMessage;
    }

    public void setRouteMessage(MessageSwitch routeMessage) {
        this.routeMessage = routeMessage;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean isBlack) {
        black = isBlack;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public String toString() {
        // Omits the dialog key, the last time and the non-dialog payloads, and prints the cached
        // unread count without re-deriving it.
        return "IMItem{" +
                "unReadDotNum=" + unreadDotNum +
                ", type=" + type +
                ", dialog=" + dialog +
                ", isSilent=" + silent +
                ", isBlack=" + black +
                '}';
    }

    public enum ItemType {
        /**
         * Each id equals the constant's ordinal position, from 0 to 3.
         */
        NormalDialog(0), HotNews(1), HouseMessage(2), RouteMessage(3);

        private int id;

        private ItemType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

}
