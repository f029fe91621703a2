/*
 * Buffers statistic events in the SQLite events table and passes them to the uploader in batches,
 * with each row either pending (status 1) or sending (status 2). insertEvent writes pending rows
 * on the caller's thread, while the jobs queued here run on one single-threaded scheduled
 * executor, one at a time in submission order. SendStoredEventsJob takes the oldest pending rows,
 * marks them sending, registers each under a fresh index in pendingIds and hands the serialized
 * batch to TaskExecutor. The caller of onBatchSent or onBatchFailed reports the upload outcome,
 * which queues jobs that find each record's row by that index to delete it or set it pending
 * again. totalCount and sendingCount mirror the row counts and decide how much the next send pass
 * may take.
 */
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
import com.tencent.odk.client.repository.CommonInfoRepository;
import com.tencent.odk.client.service.dispatch.EventDispatcher;
import com.tencent.odk.client.service.dispatch.SendCallback;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.repository.EventSizeLimit;
import com.tencent.odk.client.utils.TimeUtils;
import com.tencent.odk.client.service.core.EventBatch;
import com.tencent.odk.client.service.core.NetworkChecker;
import com.tencent.odk.client.utils.TaskExecutor;
import com.tencent.odk.client.utils.Uploader;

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

    /**
     * Set once by getInstance under double-checked locking; volatile so other threads do not see a
     * half-built store.
     */
    private static volatile EventStore instance;

    /**
     * One worker thread, so queued jobs run one after another, which lets them share pendingIds,
     * nextIndex and statusValues without locks.
     */
    private final ScheduledExecutorService dbExecutor = new ScheduledThreadPoolExecutor(1);

    SQLiteDatabase database;
    /**
     * Set true right after the database opens; while it is false, insertEvent refuses events and
     * DbTask and SendStoredEventsJob jobs do nothing.
     */
    volatile boolean ready = false;
    /**
     * 结果队列：记录下标 -> event_id，只在数据库线程中访问
     */
    final SparseArray<Long> pendingIds = new SparseArray<Long>();
    /**
     * Rows in the table across both statuses: raised on insert, lowered by deletes, reset from the
     * table by countEvents, and checked against OdkConfig.getMaxStoreEventCount before inserting.
     */
    final AtomicLong totalCount = new AtomicLong(0);
    /**
     * Rows taken to be in status 2: raised by markSending and at startup, lowered by one per
     * successful delete or recovery and by the rows ResetEventStatusJob updates.
     */
    final AtomicInteger sendingCount = new AtomicInteger(0);
    /**
     * Reused ContentValues for status updates; only jobs on the database thread write it, so the
     * executor serializes its use.
     */
    final ContentValues statusValues = new ContentValues();

    /**
     * Grows by one for every queried record and never goes back, so each fetched record gets a
     * pendingIds key no earlier record used.
     */
    private int nextIndex = 0;
    /**
     * Records reported as uploaded but not yet deleted; guarded by its own monitor because
     * onBatchSent and clearSentRecords can be called from threads other than the database thread.
     */
    private final List<EventRecord> sentRecords = new ArrayList<EventRecord>();
    /**
     * Read once into a local in onBatchSent, so a concurrent setSendCallback cannot change it
     * between the null check and the call.
     */
    private volatile SendCallback sendCallback;
    /**
     * 当前会话及其已存的事件数
     */
    private long reportSession;
    private int sessionReports;
    /**
     * Starts at construction time, so the first periodic send waits a full send period.
     */
    private long lastPeriodicSend = System.currentTimeMillis(); // 上次按周期发送的时间

    private EventStore(Context context) {
        try {
            // If opening throws, ready stays false and nothing is scheduled, leaving the store
            // inert; the failure is logged and reported as 7001.
            database = new EventDbHelper(context, DB_NAME).getWritableDatabase();
            ready = true;
            // 上次退出时仍在发送中的记录恢复为待发送
            long sending = DatabaseUtils.queryNumEntries(database, "events", "status = ?", new String[]{"2"});
            if (sending > 0) {
                // Counted first because ResetEventStatusJob subtracts the rows it actually
                // updates; for 3 stuck rows sendingCount goes 0, 3, 0.
                sendingCount.getAndAdd((int) sending);
                dbExecutor.execute(new ResetEventStatusJob(this, 0, false, "status = 2", (int) sending));
            }
            // Queued after the reset job on the same thread, so the stuck rows are pending again
            // before the first send pass.
            dbExecutor.schedule(new DelayedLoadJob(this), LOAD_DELAY_MILLIS, TimeUnit.MILLISECONDS);
            schedulePeriodicSend();
        } catch (Throwable t) {
            Logger.error("open event store", t);
            ErrorReporter.getInstance(context).report(t, 7001, "open event store " + t.toString(), 0);
        }
    }

    public static EventStore getInstance(Context ctx) {
        if (instance == null) {
            synchronized (EventStore.class) {
                if (instance == null) {
                    // A null context falls back to EventDispatcher.getAppContext(); only the first
                    // call's context is used.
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
     * 保存一个待发送事件；统计服务关闭、缓存数或本会话的事件数已达 OdkConfig 的上限（会话上限 0 为不限）时丢弃
     */
    public synchronized boolean insertEvent(String content) {
        // Runs on the caller's thread and is synchronized, so concurrent callers see consistent
        // session counts and limits; a store that failed to open or a disabled service drops the
        // event.
        if (!ready || !OdkConfig.isEnableStatService()) {
            return false;
        }
        // A new session id restarts the per-session count: with a limit of 50 the 51st event of a
        // session is dropped, and the first event after the id changes is accepted again.
        long session = CommonInfoRepository.getSessionId(EventDispatcher.getAppContext());
        if (session != reportSession) {
            reportSession = session;
            sessionReports = 0;
        }
        if (OdkConfig.getMaxSessionStatReportCount() > 0 && sessionReports >= OdkConfig.getMaxSessionStatReportCount()) {
            Logger.warn("session report count reached, drop event " + content);
            return false;
        }
        // The cap counts pending and sending rows alike, so rows waiting on an upload still take
        // room; hitting it reports 7002 with the current count.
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
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, in which case neither
        // counter moves.
        long eventId = database.insert("events", null, values);
        if (eventId == -1) {
            ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(null, 7002,
                    "insert event failed", totalCount.get());
            return false;
        }
        totalCount.incrementAndGet();
        sessionReports++;
        return true;
    }

    public long queryEventCount() {
        // Counts every row regardless of status, matching what totalCount tracks.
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
        // Only pending rows, oldest event_id first, at most limit of them; rows in status 2 are
        // skipped.
        Cursor cursor = database.query("events",
                new String[]{"event_id", "content", "status", "send_count", "timestamp"},
                "status = ?", new String[]{"1"}, null, null, "event_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                EventRecord record = new EventRecord(cursor.getLong(0), cursor.getString(1),
                        cursor.getInt(2), cursor.getInt(3), cursor.getLong(4));
                // Indexes are handed out only here; DeleteEventJob and RecoverSendingEventJob
                // later look the row id up through this mapping and remove the key, so a second
                // job for the same index finds nothing.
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
        // The status = 1 guard leaves rows already out of pending untouched, so the returned count
        // can be lower than the list size.
        StringBuilder sql = new StringBuilder("UPDATE events SET status = 2, send_count = send_count + 1 WHERE status = 1 AND event_id IN (");
        for (int i = 0; i < records.size(); i++) {
            // One placeholder per record, e.g. three records give IN (?,?,?); the send pass only
            // calls this with a non-empty list.
            sql.append(i == 0 ? "?" : ",?");
        }
        SQLiteStatement statement = database.compileStatement(sql.append(")").toString());
        try {
            for (int i = 0; i < records.size(); i++) {
                statement.bindLong(i + 1, records.get(i).getEventId());
            }
            // executeUpdateDelete returns the number of changed rows, and only that number is
            // added to sendingCount.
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
     * 每隔 OdkConfig 的发送周期发送一次缓存中的事件；每分钟按当前设置的周期检查一次
     */
    private void schedulePeriodicSend() {
        // Runs on dbExecutor, so the send pass it starts is serialized with the other database
        // jobs; the first check comes after one minute, then one minute after each check ends.
        dbExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The period is read on every check, so a change applies within a minute; with 5
                // minutes a pass runs once 300000 ms have elapsed since the last, up to a minute
                // late.
                if (System.currentTimeMillis() - lastPeriodicSend >= OdkConfig.getSendPeriodMinutes() * 60000L) {
                    lastPeriodicSend = System.currentTimeMillis();
                    new SendStoredEventsJob(EventStore.this).run();
                }
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    /**
     * 上报成功：记录加入已发送列表，由发送回调清除
     */
    public void onBatchSent(List<EventRecord> records) {
        // Records are collected rather than deleted here, so a registered callback decides when
        // clearSentRecords runs.
        synchronized (sentRecords) {
            sentRecords.addAll(records);
        }
        SendCallback callback = sendCallback;
        if (callback != null) {
            callback.onSendSuccess();
        } else {
            // Without a callback the sent rows are deleted right away.
            clearSentRecords();
        }
    }

    /**
     * 上报失败：记录恢复为待发送，下次发送时重发；已发送 OdkConfig 的最大次数的记录删除
     */
    public void onBatchFailed(List<EventRecord> records) {
        for (EventRecord record : records) {
            // getSendCount is the value read before markSending counted this attempt, hence the +
            // 1: with a retry limit of 3, a record read with count 2 has now gone out 3 times and
            // is deleted.
            if (record.getSendCount() + 1 >= OdkConfig.getMaxSendRetryCount()) {
                dbExecutor.execute(new DeleteEventJob(this, record.getIndex(), false, record));
            } else {
                // The row goes back to pending, where the next send pass picks it up again.
                dbExecutor.execute(new RecoverSendingEventJob(this, record.getIndex(), false, record));
            }
        }
    }

    /**
     * 删除已发送的记录，重新统计后继续发送剩下的记录
     */
    public void clearSentRecords() {
        List<EventRecord> records;
        // Copied and emptied under the lock, so records added meanwhile wait for the next call and
        // none is queued for deletion twice.
        synchronized (sentRecords) {
            records = new ArrayList<EventRecord>(sentRecords);
            sentRecords.clear();
        }
        for (EventRecord record : records) {
            dbExecutor.execute(new DeleteEventJob(this, record.getIndex(), false, record));
        }
        // Queued after the deletes on the single database thread, so the recount and the next send
        // pass see those rows gone.
        dbExecutor.execute(new CountEventsJob(this, 0, false));
        scheduleSend();
    }

    /**
     * 可进队列的抽象任务类<p>
     * 在任务队列中执行数据库操作，结果可按下标存入EventStore的结果队列
     *
     */
    abstract static class DbTask implements Runnable {

        /**
         * 外部类，只在此类使用
         */
        final EventStore cache;
        /**
         * 结果队列下标
         */
        private int index = 0;
        /**
         * 执行结果存储在队列的标记位
         */
        private boolean saveResult = false;

        /**
         *
         * @param cache 外部类
         * @param index 结果队列下标
         * @param saveResult true:执行结果存储在队列 false：不存储<br>
         * #see execute()应当返回一个long
         */
        public DbTask(EventStore cache, int index, boolean saveResult) {
            this.cache = cache;
            this.index = index;
            this.saveResult = saveResult;
        }

        /**
         * 在EventStore就绪时执行execute(),获取数据库执行的结果，异常也能被捕获并按照一定规格上报。<br>
         * <p>
         * ErrorReporter上报代号7003. 数据库操作异常.
         *
         */
        public void run() {
            try {
                // When the store never opened, the task is skipped without a report and no result
                // is stored.
                if (cache.ready) {
                    final long res = execute();
                    // The result overwrites pendingIds at this task's index, so that key then
                    // holds the returned value, not an event id.
                    if (saveResult) {
                        cache.pendingIds.put(index, res);
                    }
                }
            } catch (Throwable e) {
                Logger.error("database operator", e);
                ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(e, 7003,
                        "database operator " + e.toString(), cache.totalCount.get());
            }

        }

        /**
         * 提供给run（）方法的抽象数据库操作方法<br>
         *
         * @return 对应此数据库操作的结果
         */
        public abstract long execute();

    }

	/**
	 * 调用EventStore统计事件数量的Job <p>
	 *
	 */
	static class CountEventsJob extends DbTask {

		final EventStore cache;

		CountEventsJob(EventStore cache,int index, boolean saveResult){
			super(cache,index,saveResult);
			this.cache = cache;

		}
		@Override
		public long execute() {
			// Resets totalCount from a fresh row count; queued after deletes, it reflects them.
			return cache.countEvents();
		}

	}

	static class DelayedLoadJob implements Runnable {

		final EventStore cache;
		DelayedLoadJob(EventStore cache){
			this.cache = cache;
		}

		@Override
		public void run() {
			try {
				// Counts every row left from earlier runs; the reset job queued in the constructor
				// has already turned cut-off uploads back into pending rows.
				long cachedEventCount = cache.queryEventCount();// 本地恢复
				Logger.info("init local store has " + cachedEventCount + " records");
				cache.totalCount.set(cachedEventCount);

				EventDispatcher.getInstance(null).resendRecords(cachedEventCount);

				// Counted again after EventDispatcher has been told, so totalCount matches the
				// table before the first send pass is queued.
				cache.countEvents();
				cache.scheduleSend();
			} catch (Throwable e) {
				Logger.error("DelayedLoadJob", e);
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(e,
						7003, "DelayedLoadJob  "+e.toString(),
						cache.totalCount.get());
			}
		}

	}

	/**
	 * 删除Event Job<p>
	 * 通过下标序号获取要删除的条目id在数据库中找到相应的条目，将它依据id删除。
	 *
	 */
	static class DeleteEventJob extends DbTask {

		final EventStore cache;
		final EventRecord record;

		/**
		 * .
		 * @param cache 外部调用的数据库操作类指针
		 * @param index 下标
		 * @param saveResult  是否存储执行结果
		 * @param record 待删除的数据实例
		 */
		DeleteEventJob(EventStore cache, int index, boolean saveResult,EventRecord record){
			super(cache,index,saveResult);
			this.cache = cache;
			this.record = record;
		}

		@Override
		public long execute() {

			final int index = record.getIndex();
			long res = 0;
			// A missing key means the record was not fetched by queryRecords in this process or
			// was already settled by an earlier job; that is reported as 7005 and nothing is
			// deleted.
			if (cache.pendingIds.indexOfKey(index) >= 0) {
				final long eventId = cache.pendingIds.get(index);
				// The key is removed before the delete, so even a failed delete leaves the index
				// unusable for another job.
				cache.pendingIds.remove(index);
				final long startTime  = System.nanoTime();
				res = cache.database.delete("events",
						"event_id = " + eventId, null);
				final long cost = TimeUtils.toMillis((System.nanoTime() - startTime ));
				if (cost>EventSizeLimit.getSlowThreshold()){
					ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
							null, 7004, "deleteEvent excute too long  "+cost+" ms",
							cache.totalCount.get());
				}
				// Subtracts the rows really removed, so a delete that matched nothing leaves
				// totalCount as it was.
				cache.totalCount.getAndAdd(-(int)res);

				if (res != 1) {
					String errorMsg = "delete event failed , need delete count is  1 , real delete count is "
							+ res + " ,where COLUMN_ID = "
							+ eventId;
					Logger.debug(errorMsg);
					ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(null,
							7006, errorMsg, cache.totalCount.get());
				} else {
					// sendingCount drops only when exactly one row went, keeping it in step with
					// rows still marked sending.
					cache.sendingCount.getAndDecrement();
					Logger.debug("delete event successful , where event id =  "
							+ eventId);
				}
			} else {
				String errorMsg = "delete event but there is no this index  "
						+ index;
				Logger.warn(errorMsg);
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(null,
						7005, errorMsg, cache.totalCount.get());
			}
			return res;
		}

	}

	/**
	 * 重置独立条目记录状态Job<p>
	 * 通过下标序号获取条目id，将该条目状态更新为待发送。
	 * 如果更新的条目数目为1，说明更新成功。
	 *
	 */
	static class RecoverSendingEventJob extends DbTask {

		final EventStore cache;
		final EventRecord record;

		/**
		 * .
		 * @param cache 外部调用的数据库操作类指针
		 * @param index 下标
		 * @param saveResult  是否存储执行结果
		 * @param record 待更新的数据条目
		 */
		RecoverSendingEventJob(EventStore cache, int index, boolean saveResult,EventRecord record){
			super(cache,index,saveResult);
			this.cache = cache;
			this.record = record;
		}

		@Override
		public long execute() {
			final int index = record.getIndex();

			int res;
			// Same lookup as DeleteEventJob: without a pendingIds entry, 7005 is reported and 0
			// returned.
			if (cache.pendingIds.indexOfKey(index) >= 0) {
				final String where = "event_id = "
						+ cache.pendingIds.get(index);
				cache.pendingIds.remove(index);
				cache.statusValues
						.put("status",
								1);
				final long startTime = System.nanoTime();
				// The row stays in the table, so totalCount is unchanged; only its status returns
				// to pending.
				res = cache.database.update("events",
						cache.statusValues, where, null);
				final long endTime = System.nanoTime();
				long dbCost = TimeUtils.toMillis((endTime - startTime));
				if (dbCost>EventSizeLimit.getSlowThreshold()){
					ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
							null, 7004, "recoverySendingEvent excute too long  "+dbCost+" ms", cache.totalCount.get());
				}
				if (res != 1) {
					String errorMsg = "recoverySendingEvent failed, need update count is 1, but real update count = "
							+ res + " , where : " + where;
					Logger.warn(errorMsg);
					ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
							null, 7006, errorMsg, cache.totalCount.get());
				} else {
					cache.sendingCount.getAndDecrement();
					Logger.debug("set "+where+" no send successful ");
				}
			} else {
				String errorMsg = "recoverySendingEvent but there is no this index  "
						+ index;
				Logger.warn(errorMsg);
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
						null, 7005, errorMsg, cache.totalCount.get());
				res = 0;
			}
			return res;
		}

	}

	/**
	 * 重置记录状态Job<p>
	 * 将符合where条件的记录状态重置为“待发送”，
	 * 更新条数与预期数量一致说明更新成功。
	 *
	 */
	static class ResetEventStatusJob extends DbTask {

		final EventStore cache;
		final String where;
		final int whereCount;

		/**
		 * .
		 * @param cache
		 *            外部调用的数据库操作类指针
		 * @param index
		 *            下标
		 * @param saveResult
		 *            是否存储执行结果
		 * @param where
		 *            要更新的where条件
		 * @param whereCount
		 *            要更新的where 的数量
		 */
		ResetEventStatusJob(EventStore cache, int index, boolean saveResult,String where,int whereCount) {
			super(cache,index,saveResult);
			this.cache = cache;
			this.where = where;
			this.whereCount = whereCount;
		}

		@Override
		public long execute() {
			// Shares statusValues with RecoverSendingEventJob; both set status to 1 on the
			// database thread, so their writes do not interleave.
			cache.statusValues.put("status",
					1);
			final long startTime = System.nanoTime();
			final int res = cache.database.update("events",
					cache.statusValues, where, null);
			final long endTime = System.nanoTime();
			// whereCount was counted when the job was made; a different update count means rows
			// changed in between and is reported as 7006.
			if (res != whereCount) {
				String errorMsg = "recoverySendingEvent failed， need update count is" +
						" "+whereCount+" real update size = "+res+" where : " + where;
				Logger.warn(errorMsg);
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(null,
						7006, errorMsg, cache.totalCount.get());
			} else {
				Logger.debug("set "+where+" no send successful ");
			}
			// Subtracts the rows actually updated rather than whereCount, so sendingCount follows
			// what really went back to pending.
			cache.sendingCount.getAndAdd(-res);
			long dbCost = TimeUtils.toMillis((endTime - startTime));
			if (dbCost>EventSizeLimit.getSlowThreshold()){
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(
						null, 7004, "recoverySendingEvent list excute too long  "+dbCost+" ms", cache.totalCount.get());
			}

			return res;
		}

	}

	/**
	 * 发送存储事件的Job
	 * <p>
	 *  
	 * 发送存储的数据项。 主要流程是：
	 * 1.在所有判断无误后将事件按批次发送. 
	 * 2.从数据库读出记录，标记为发送中状态，然后追加到EventBatch中.
	 * 
	 */
	static class SendStoredEventsJob implements Runnable {

		final EventStore cache;

		SendStoredEventsJob(EventStore cache) {
			this.cache = cache;
		}

		public void run() {
			if (!cache.ready || !OdkConfig.isEnableStatService()) {
				return;
			}

			// Equal counts mean every stored row is already in status 2, so nothing is pending.
			if (cache.totalCount.get() == 0
					|| cache.totalCount.get() == cache.sendingCount.get()) { 
				// 等于的情况下，存储中的数据都是正在发送的，不用继续了。
				return; // 这里的条件是：没存数据，或者都正在发了。 
			}
			// EventSizeLimit.getMaxCount caps rows in flight at once; at or above it no new batch
			// starts.
			if (cache.sendingCount.get() >= EventSizeLimit.getMaxCount()) {
				return; // 已达本轮最大发送量，不发送，返回。
			}

			try {
				final int sendingCount = cache.sendingCount.get();
				int maxCanSendEvent =  EventSizeLimit.getMaxCount();
				final int unsendCount = (int)(cache.totalCount.get() - sendingCount);
				if (cache.sendingCount.get() != 0){ // 扣除正在发送的条数
					maxCanSendEvent = maxCanSendEvent - sendingCount;
				}
				// The budget is the smaller of free slots and pending rows: with a cap of 100, 30
				// sending and 50 stored, free slots are 70 and pending rows 20, so 20 may go.
				if (maxCanSendEvent > unsendCount){ // 取两者的最小值
					maxCanSendEvent= unsendCount;
				}

				final int batchSize = OdkConfig.getBatchSize();
				// Rounds up: 20 rows at a batch size of 8 give 2 full rounds plus one for the last
				// 4, so 3. A batch size of 0 throws here and ends in the 7003 report below.
				int needSendTime = maxCanSendEvent / batchSize; //待发送条数 /分批发送个数
				if (maxCanSendEvent % batchSize != 0) {
					needSendTime++;
				}
				Logger.debug("sendStoredEvent , totalCount : "
						+ cache.totalCount.get() + " , isSendingCount :  "
						+ cache.sendingCount + " maxCanSendEvent : "
						+ maxCanSendEvent);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < needSendTime; i++) {
					// Checked before every round; losing the network stops further batches while
					// earlier ones stay submitted.
					if (NetworkChecker.getInstance(null).isAvailable() == false){
						return;
					}
					// Each round queries afresh; the previous round's rows are now status 2, so
					// this returns the next oldest pending ones, and an empty result ends the
					// pass.
					List<EventRecord> recordsToSend = cache.queryRecords(OdkConfig.getBatchSize());
					if (recordsToSend == null || recordsToSend.size() == 0) {
						return;
					}
					// With no row updated nothing is uploaded and the pass stops after reporting
					// 7006.
					int updateCount = cache.markSending(recordsToSend);
					if (updateCount == 0) { // 没有一条状态更新成功

						String errorMsg = "sendingEvent failed, this time not send store, need update count is  "
								+ recordsToSend.size();
						ErrorReporter.getInstance(
								EventDispatcher.getAppContext())
								.report(null, 7006, errorMsg, cache.totalCount.get());
						return;
					}
					// A partial update is reported, but the whole list is still uploaded.
					if (updateCount != recordsToSend.size()) { // 只更新了一部分
						String errormsg = "sendingEvent excute error , need update count is  "
								+ recordsToSend.size()
								+ " real update size = "
								+ updateCount;
						ErrorReporter.getInstance(EventDispatcher.getAppContext())
								.report(null, 7006,
										errormsg, cache.totalCount.get());
					}

					EventBatch eventBatch = new EventBatch(
							EventDispatcher.getAppContext(), recordsToSend);
					// Builds a bracketed, comma-separated text of the records, e.g. [a,b] for two,
					// each first passed through TimeUtils.formatRecord with its send count.
					sb.append("[");
					for (EventRecord record : recordsToSend) {
						String content = record.getContent();
						String afterMod = TimeUtils.formatRecord(content,
								record.getSendCount());
						// Content is dropped once copied, so the EventBatch kept for the upload no
						// longer holds it.
						record.setContent(null);// release memory
						sb.append(afterMod).append(',');
					}
					// Removes the comma after the last record; the list is non-empty here, so one
					// is always there.
					sb.deleteCharAt(sb.length() - 1).append("]");
					final byte[] data = TimeUtils.toBytes(sb.toString());
					// Emptied so the builder is reused for the next round.
					sb.delete(0, sb.length());
					// The upload runs on TaskExecutor, off the database thread, so this loop does
					// not wait on the network.
					TaskExecutor.submit(new SendBatchJob(this, data, eventBatch));
				}

			} catch (Throwable e) {
				Logger.error("sendStoredEvent", e);
				ErrorReporter.getInstance(EventDispatcher.getAppContext()).report(e,
						7003,
						"sendStoredEvent " + e.toString(),
						cache.totalCount.get());
			}
		}
	}

	/**
	 * 将批量数据提交至发送接口<p>
	 * 由SendStoredEventsJob提交执行
	 */
	static class SendBatchJob implements Runnable {

		final SendStoredEventsJob owner;
		final byte[] bytes;
		final EventBatch request;

		SendBatchJob(SendStoredEventsJob owner, byte[] bytes,
				EventBatch request) {
			this.owner = owner;
			this.bytes = bytes;
			this.request = request;
		}

		/**
		 * Passes the serialized bytes together with the EventBatch built from the same records.
		 */
		@Override
		public void run() {
			//将批次请求发送至后台
			Uploader.upload(OdkConfig.getContext(), bytes, request);
		}

	}
}
