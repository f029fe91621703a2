package com.tencent.odk.client.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.tencent.odk.OdkConfig;
import com.tencent.odk.client.report.ErrorReporter;
import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.odk.client.service.dispatch.SendCallback;
import com.tencent.odk.client.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 事件的本地缓存（SQLite events 表）。
 * status 1 为待发送，2 为发送中；DbTask 及各 Job 在单独的数据库线程中依次执行。
 */
public class EventStore {
    private static final String DB_NAME = "odk_events.db";
    /**
     * 启动后延时加载缓存记录数，等待 InitTask 完成
     */
    private static final long LOAD_DELAY_MILLIS = 3000;

    private static volatile EventStore instance;

    private final ScheduledExecutorService dbExecutor = new ScheduledThreadPoolExecutor(1);

    SQLiteDatabase database;
    volatile boolean ready = false;
    /**
     * 结果队列：记录下标 -> event_id，只在数据库线程中访问
     */
    final SparseArray<Long> pendingIds = new SparseArray<Long>();
    final AtomicLong totalCount = new AtomicLong(0);
    final AtomicInteger sendingCount = new AtomicInteger(0);
    final ContentValues statusValues = new ContentValues();

    private int nextIndex = 0;
    private final List<EventRecord> sentRecords = new ArrayList<EventRecord>();
    private volatile SendCallback sendCallback;

    private EventStore(Context context) {
        try {
            database = new EventDbHelper(context, DB_NAME).getWritableDatabase();
            ready = true;
            // 上次退出时仍在发送中的记录恢复为待发送
            long sending = DatabaseUtils.queryNumEntries(database, "events", "status = ?", new String[]{"2"});
            if (sending > 0) {
                dbExecutor.execute(new ResetEventStatusJob(this, 0, false, "status = 2", (int) sending));
            }
            dbExecutor.schedule(new DelayedLoadJob(this), LOAD_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            Logger.error("open event store", t);
            ErrorReporter.getInstance(context).report(t, 7001, "open event store " + t.toString(), 0);
        }
    }

    public static EventStore getInstance(Context ctx) {
        if (instance == null) {
            synchronized (EventStore.class) {
                if (instance == null) {
                    instance = new EventStore(ctx != null ? ctx : EventDispatcher.getAppContext());
                }
            }
        }
        return instance;
    }

    public void setSendCallback(SendCallback callback) {
        this.sendCallback = callback;
    }

    /**
     * 保存一个待发送事件；缓存数已达 OdkConfig 的上限时丢弃
     */
    public boolean insertEvent(String content) {
        if (!ready) {
            return false;
        }
        if (totalCount.get() >= OdkConfig.getMaxStoreEventCount()) {
            Logger.warn("store is full, drop event " + content);
            ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(null, 7002,
                    "store is full", totalCount.get());
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("status", 1);
        values.put("send_count", 0);
        values.put("timestamp", System.currentTimeMillis());
        long eventId = database.insert("events", null, values);
        if (eventId == -1) {
            ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(null, 7002,
                    "insert event failed", totalCount.get());
            return false;
        }
        totalCount.incrementAndGet();
        return true;
    }

    public long queryEventCount() {
        return DatabaseUtils.queryNumEntries(database, "events");
    }

    /**
     * 重新统计缓存记录数
     */
    public long countEvents() {
        totalCount.set(queryEventCount());
        return totalCount.get();
    }

    /**
     * 取最早的 limit 条待发送记录，并为每条分配结果队列下标
     */
    public List<EventRecord> queryRecords(int limit) {
        List<EventRecord> records = new ArrayList<EventRecord>();
        Cursor cursor = database.query("events",
                new String[]{"event_id", "content", "status", "send_count", "timestamp"},
                "status = ?", new String[]{"1"}, null, null, "event_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                EventRecord record = new EventRecord(cursor.getLong(0), cursor.getString(1),
                        cursor.getInt(2), cursor.getInt(3), cursor.getLong(4));
                record.setIndex(nextIndex++);
                pendingIds.put(record.getIndex(), record.getEventId());
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * 把记录标记为发送中并累加发送次数，返回更新的条数
     */
    public int markSending(List<EventRecord> records) {
        StringBuilder sql = new StringBuilder("UPDATE events SET status = 2, send_count = send_count + 1 WHERE status = 1 AND event_id IN (");
        for (int i = 0; i < records.size(); i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        SQLiteStatement statement = database.compileStatement(sql.append(")").toString());
        try {
            for (int i = 0; i < records.size(); i++) {
                statement.bindLong(i + 1, records.get(i).getEventId());
            }
            int count = statement.executeUpdateDelete();
            sendingCount.getAndAdd(count);
            return count;
        } finally {
            statement.close();
        }
    }

    public void scheduleSend() {
        dbExecutor.execute(new SendStoredEventsJob(this));
    }

    /**
     * 上报成功：记录加入已发送列表，由发送回调清除
     */
    public void onBatchSent(List<EventRecord> records) {
        synchronized (sentRecords) {
            sentRecords.addAll(records);
        }
        SendCallback callback = sendCallback;
        if (callback != null) {
            callback.onSendSuccess();
        } else {
            clearSentRecords();
        }
    }

    /**
     * 上报失败：记录恢复为待发送，下次发送时重发
     */
    public void onBatchFailed(List<EventRecord> records) {
        for (EventRecord record : records) {
            dbExecutor.execute(new RecoverSendingEventJob(this, record.getIndex(), false, record));
        }
    }

    /**
     * 删除已发送的记录，重新统计后继续发送剩下的记录
     */
    public void clearSentRecords() {
        List<EventRecord> records;
        synchronized (sentRecords) {
            records = new ArrayList<EventRecord>(sentRecords);
            sentRecords.clear();
        }
        for (EventRecord record : records) {
            dbExecutor.execute(new DeleteEventJob(this, record.getIndex(), false, record));
        }
        dbExecutor.execute(new CountEventsJob(this, 0, false));
        scheduleSend();
    }
}
