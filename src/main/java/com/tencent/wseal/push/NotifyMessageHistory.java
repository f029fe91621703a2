/*
 * Keeps a file-backed history of push messages so that each is broadcast and retried a limited
 * number of times. One lazily created instance holds the list. loadHistory reads the saved list
 * and keeps items stamped within 12 hours of now. addMessageItem merges by message and uin and
 * rewrites the file. The unnotified queries return items still in the received state, inside that
 * window and tried at most 20 times. NotifyService adds received items, marks sent ones notified
 * and bumps their try counts.
 */
package com.tencent.wseal.push;

import com.tencent.wseal.utils.CFileHandle;
import com.tencent.wseal.utils.CPath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class NotifyMessageHistory {

    private static NotifyMessageHistory instance = null;

    private ArrayList<MessageItem> msgHistory = null;

    private static final String MSGHISTORY = "messagehhhistorys.d";

    /**
     * An item whose tryTimes has reached 21 is no longer returned as unnotified, which ends its
     * retries.
     */
    private static final int MAX_TRY_DISPLAY_TIMES = 20;

    /**
     * 1000*60*60*12 = 43,200,000 ms, which is 12 hours. The window runs from now minus this to now
     * plus this, so an item stamped 13 hours ago is dropped on load and skipped by the queries.
     */
    private static final long DAY_MILL_SEC = (long) 1000 * 60 * 60 * 12;

    private NotifyMessageHistory() {
    }

    public static NotifyMessageHistory getInstance() {
        if (instance == null) {
            instance = new NotifyMessageHistory();
        }
        return instance;
    }

    /**
     * Both bounds are inclusive.
     */
    private boolean inRange(long value, long rangStart, long rangEnd) {
        if (value >= rangStart && value <= rangEnd) {
            return true;
        }
        return false;
    }

    /**
     * Null is ignored, and the history is loaded on first use. For an item that matches on message
     * and uin, only the state is overwritten; its time and tryTimes are kept. Otherwise the item
     * is appended. Either way the whole list is written back.
     */
    public void addMessageItem(MessageItem msgi) {
        if (msgi == null)
            return;
        if (msgHistory == null) {
            msgHistory = loadHistory();
        }
        boolean same = false;
        MessageItem item = null;
        for (Iterator<MessageItem> iter = msgHistory.iterator(); iter.hasNext();) {
            item = iter.next();
            if (item.equals(msgi)) {
                same = true;
                break;
            }
        }
        if (!same) {
            msgHistory.add(msgi);
            saveHistory();
        } else {
            item.state = msgi.state;
            saveHistory();
        }
    }

    /**
     * Unlike addMessageItem, this never loads the history, so it returns 0 until something has
     * loaded it.
     */
    public int getUnNotifyMsgCount() {
        int count = 0;
        if (msgHistory != null) {
            long startTime = System.currentTimeMillis() - DAY_MILL_SEC;
            long endTime = System.currentTimeMillis() + DAY_MILL_SEC;
            MessageItem item = null;
            for (Iterator<MessageItem> iter = msgHistory.iterator(); iter.hasNext();) {
                item = iter.next();
                if (item.state == MessageItem.MSG_RECEIVED && inRange(item.time, startTime, endTime)
                        && item.tryTimes <= MAX_TRY_DISPLAY_TIMES) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Returns null, not an empty list, when nothing qualifies. The returned items are the stored
     * objects, so a caller that increments tryTimes changes the history itself.
     */
    public ArrayList<MessageItem> getUnNotifyedMessages() {
        ArrayList<MessageItem> out = null;
        if (msgHistory != null) {
            long startTime = System.currentTimeMillis() - DAY_MILL_SEC;
            long endTime = System.currentTimeMillis() + DAY_MILL_SEC;
            MessageItem item = null;
            for (Iterator<MessageItem> iter = msgHistory.iterator(); iter.hasNext();) {
                item = iter.next();
                if (item.state == MessageItem.MSG_RECEIVED && inRange(item.time, startTime, endTime)
                        && item.tryTimes <= MAX_TRY_DISPLAY_TIMES) {
                    if (out == null) {
                        out = new ArrayList<MessageItem>();
                    }
                    out.add(item);
                }
            }
        }
        return out;
    }

    /**
     * True only when a matching item is stored as notified; a match still in the received state
     * gives false.
     */
    public boolean isDisplayed(MessageItem msgi) {
        if (msgi != null) {
            if (msgHistory == null) {
                msgHistory = loadHistory();
            }
            for (Iterator<MessageItem> iter = msgHistory.iterator(); iter.hasNext();) {
                MessageItem item = iter.next();
                if (item.equals(msgi) && item.state == MessageItem.MSG_NOTIFIED) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Keeps the loaded list as the history, as NotifyService reads it right after its start. */
    public ArrayList<MessageItem> loadHistory() {
        msgHistory = loadHistory(System.currentTimeMillis() - DAY_MILL_SEC, System.currentTimeMillis() + DAY_MILL_SEC);
        return msgHistory;
    }

    @SuppressWarnings("unchecked")
    public ArrayList<MessageItem> loadHistory(long rangStart, long endTime) {
        ArrayList<MessageItem> list = (ArrayList<MessageItem>) CFileHandle.readObjectFromPath(CPath.getFullPath(MSGHISTORY,
                8577915));
        if (list == null) {
            list = new ArrayList<MessageItem>();
        }
        if (list.size() > 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                MessageItem item = list.get(i);
                if (!inRange(item.time, rangStart, endTime)) {
                    list.remove(i);
                }
            }
            return list;
        }
        return list;
    }

    public boolean saveHistory() {
        return CFileHandle.writeObjectToFilePath(msgHistory, CPath.getFullPath(MSGHISTORY, 8577915));
    }

    public static class MessageItem implements Serializable {

        private static final long serialVersionUID = -7290590243887154255L;
        public String uin = null;
        public String msg = null;
        public int state = MSG_RECEIVED;
        public int tryTimes = 0;
        public long time = System.currentTimeMillis();
        public static final int MSG_RECEIVED = 1;
        public static final int MSG_NOTIFIED = 2;

        public MessageItem(String msg, String uin) {
            this.uin = uin;
            this.msg = msg;
        }

        /**
         * Only hashCode values are compared, so items with the same message and uin are equal
         * whatever their state, time or tryTimes.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && (o instanceof MessageItem)) {
                MessageItem item = (MessageItem) o;
                if (hashCode() == item.hashCode()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the message and uin joined by an underscore: "hi" and "42" give "hi_42". A
            // null message appears as "null".
            return (msg + "_" + uin).hashCode();
        }
    }
}
