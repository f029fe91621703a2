/*
 * Keeps the current user's watch records in memory, keyed by cid and vid, as a single process-wide
 * instance. On construction it chooses a user (the logged-in account, or a default id) and queues
 * itself on TaskExecutor so that run() loads the data. uploadWatchRecord stamps a record, stores
 * it in the ordered local map and then calls invokeUpload. invokeUpload gathers records with an
 * empty recordId when the pass is forced or when five minutes have passed since the last batch.
 * Both maps are guarded by locking on recordIdMapping. logout snapshots the records, forces an
 * upload pass, clears the maps and drops the user id.
 */
package com.tencent.qqhouse.live.view;

import android.text.TextUtils;

import com.tencent.qqhouse.account.AccountManager;
import com.tencent.qqhouse.task.TaskExecutor;
import com.tencent.qqhouse.utils.DebugConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class WatchRecordModel extends NamedRunnable {

    /**
     * Created eagerly when the class loads, so the constructor's user setup and load are queued on
     * first use of the class.
     */
    private static final WatchRecordModel instance = new WatchRecordModel();

    public static WatchRecordModel getInstance() {

        return instance;
    }

    private WatchRecordModel() {

        // 注册登录监听
        try {

            // If this throws, the failure is swallowed and userId may stay null; invokeUpload then
            // does nothing until login sets an id.
            registerLoginListener();
        } catch (Throwable ex) {

            // 注册失败时忽略异常
        }
    }

    private static final String TAG = "WatchRecordModel";

    /**
     * 观看记录上传时间间隔
     */
    private static final long UPLOAD_INTERVAL = 60 * 5 * 1000;

    /**
     * from See KkWatchRecord::playFrom
     * 
     * @see KkWatchRecord
     */
    public static final int PLAY_FROM_APHONE = 3;

    /**
     * 记录本地映射的观看记录id集合, key为 String.format("cid=%s&vid=%s", cid, vid)
     */
    private final HashMap<String, KkWatchRecord> recordIdMapping = new HashMap<String, KkWatchRecord>();
    /**
     * 本地所有观看记录集合
     */
    private final HashMap<String, KkWatchRecord> localRecordIdMapping = new LinkedHashMap<String, KkWatchRecord>();

    /**
     * Holds the account, or the default id, or null after logout.
     */
    private String userId;

    /**
     * Epoch milliseconds of the last gathered batch; it starts at 0, so the first interval check
     * passes.
     */
    private long lastUploadTime;

    private static String recordToLocalRecordId(KkWatchRecord record) {

        return recordToLocalRecordId(record.cid, record.vid);
    }

    public static String recordToLocalRecordId(String cid, String vid) {

        // Null parts become "", so null and empty map to the same key; for example, cid null with
        // vid "v1" gives "cid=&vid=v1".
        return String.format("cid=%s&vid=%s", cid == null ? "" : cid, vid == null ? "" : vid);
    }

    /**
     * 注册登录监听
     */
    private void registerLoginListener() {
        if (null != AccountManager.getInstance().getUser()) {
            // An empty account still works, because login then falls back to the default id.
            String account = AccountManager.getInstance().getUser().getAccount();
            login(account);
        } else {
            userId = DebugConfig.getDefaultUserId();
            loadData();
        }
    }

    /**
     * 用户登录
     */
    public void login(String accout) {
        if (!TextUtils.isEmpty(accout)) {
            // Even when the account is unchanged, loadData below still runs, so every login
            // reloads.
            if (!accout.equals(userId)) {
                userId = accout;
            }
        } else {

            // 空登陆, 登陆为临时ID
            userId = DebugConfig.getDefaultUserId();
        }

        // 装载数据
        loadData();
    }

    /**
     * 用户注销
     */
    public void logout() {
        if (null == localRecordIdMapping) {
            return;
        }

        // 获得已往的观看记录集合
        ArrayList<KkWatchRecord> oldRecordList = new ArrayList<KkWatchRecord>();
        // Copies the values under the lock so that the later clear cannot change the snapshot.
        synchronized (recordIdMapping) {
            for (KkWatchRecord v : localRecordIdMapping.values()) {
                oldRecordList.add(v);
            }
        }

        // 注销前强制上传一次数据
        invokeUpload(true);

        // Clearing happens after the forced pass, so that pass still sees the pending records.
        synchronized (recordIdMapping) {
            // 清空内存数据
            recordIdMapping.clear();
            localRecordIdMapping.clear();
        }

        // With no user id, invokeUpload returns early until the next login.
        userId = null;

        NamedRunnable namedRunnable = new NamedRunnable("WatchRecordModel#logout") {

            @Override
            public void run() {
            }
        };
        TaskExecutor.execute(namedRunnable);
    }

    /**
     * 添加观看记录
     */
    public void uploadWatchRecord(KkWatchRecord record) {

        if (record == null || null == localRecordIdMapping) {

            return;
        }

        record.playFrom = PLAY_FROM_APHONE;
        // Seconds since the epoch, narrowed to int.
        record.uiDate = (int) (System.currentTimeMillis() / 1000);

        // 计算存储的recordId
        String localrecordId = recordToLocalRecordId(record);

        // 内存修改
        if (null != recordIdMapping) {

            synchronized (recordIdMapping) {

                // The key is set only for the put. A record with the same cid and vid replaces the
                // older one and keeps its place in the LinkedHashMap's insertion order.
                record.recordId = localrecordId;

                localRecordIdMapping.put(record.recordId, record);

                if (null != recordIdMapping) {

                    recordIdMapping.remove(record.recordId);
                }

                // Resetting to "" marks the record as not yet known to the server, so invokeUpload
                // picks it up.
                record.recordId = "";
            }
        }

        // 执行上传记录
        List<KkWatchRecord> watchRecordsIn = new ArrayList<KkWatchRecord>(1);

        watchRecordsIn.add(record);

        // A non-forced pass, so it is throttled by the upload interval.
        invokeUpload(false);

    }

    /**
     * 触发上传
     */
    public void invokeUpload(boolean forceUpload) {

        if (null == recordIdMapping || TextUtils.isEmpty(userId)) {

            return;
        }

        ArrayList<KkWatchRecord> watchRecords = new ArrayList<KkWatchRecord>();

        synchronized (recordIdMapping) {

            // 需要上传
            if (localRecordIdMapping.size() > 0) {
                // 强制上传 或 时间间隔满足上传
                if (forceUpload || System.currentTimeMillis() - lastUploadTime > UPLOAD_INTERVAL) {

                    // 服务端没有id, 本地存放上传服务的id;
                    for (KkWatchRecord v : localRecordIdMapping.values()) {

                        // An empty recordId means the server has not assigned an id yet.
                        if (TextUtils.isEmpty(v.recordId)) {

                            watchRecords.add(v);
                        }
                    }
                    // The timestamp advances only when something was gathered, so an empty pass
                    // does not restart the interval.
                    if (watchRecords.size() > 0) {
                        // 更新上传时间
                        lastUploadTime = System.currentTimeMillis();
                    }
                }
            }
        }

    }

    /**
     * 加载数据
     */
    private void loadData() {

        // Renames this shared runnable before queuing it; run() then executes on a TaskExecutor
        // thread.
        setThreadName("WatchRecordModel#loadData");
        TaskExecutor.execute(this);
    }

    /**
     * 获取本地记录数据, 如果为空,则返回null;
     */
    public KkWatchRecord getWatchRecord(String cid, String vid) {
        KkWatchRecord r = null;
        if (null != recordIdMapping) {
            synchronized (recordIdMapping) {
                // Returns the stored object itself, or null when no record exists for that cid and
                // vid.
                r = localRecordIdMapping.get(recordToLocalRecordId(cid, vid));
            }
        }
        return r;
    }

    @Override
    public void run() {
        if (null == recordIdMapping) {
            return;
        }

        synchronized (recordIdMapping) {

        }
    }
}
