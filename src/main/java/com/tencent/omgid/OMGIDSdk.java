/*
 * Keeps one shared instance that loads a stored omg id on a single worker thread, then either
 * hands it to the caller's callback or asks the backend for a new or refreshed one through
 * ServiceRunnable. init must run first: the constructor stores the context and app id in static
 * fields that getContext and the getters expose, and queues the local load. An AtomicInteger state
 * moves from getting local to no local id, check needed today or no check needed today;
 * requestOmgId defers while a load or backend call is in flight, otherwise calls startCheck.
 * Backend results come back through resultCallback into onResult, which records the check time,
 * reloads the holder and notifies the callback.
 */
package com.tencent.omgid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.omgid.business.ReportExecutor;
import com.tencent.omgid.business.ResultCallback;
import com.tencent.omgid.business.SendErrorRunnable;
import com.tencent.omgid.business.SendPermissionCheckRunnable;
import com.tencent.omgid.business.ServiceRunnable;
import com.tencent.omgid.env.LocalOmgIds;
import com.tencent.omgid.env.OmgIdHolder;
import com.tencent.omgid.exception.IllegalParamException;
import com.tencent.omgid.exception.SdkErrorListener;
import com.tencent.omgid.storage.OmgIdStorage;
import com.tencent.omgid.util.CommonUtil;
import com.tencent.omgid.util.Logger;

import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * omgid sdk
 */
public class OMGIDSdk {
    /**
     * sdk 保存的appId
     */
    public static String appId;
    /**
     * sdk属性
     */
    public static Properties properties;
    /**
     * 由接入方定义的guid
     */
    private static String guid;
    /**
     * execute executor
     */
    private final static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 1, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(512));
    /**
     * package 渠道号
     */
    private static String channel;
    /**
     * 定义的字段
     */
    private static String extra;
    /**
     * app secret
     */
    private static String secret;
    /**
     * app context
     */
    private static Context appContext;
    /**
     * Read once into a local in onError, so a listener cleared concurrently is not called after
     * the null check.
     */
    public static SdkErrorListener errorListener = null;
    /**
     * OMGIDSdk 的实例
     */
    private static volatile OMGIDSdk instance;
    /**
     * Only the latest callback passed to requestOmgId is kept; notifyLocalCallback reads it once
     * per dispatch.
     */
    private volatile OnOmgIdCallback callback;
    /**
     * pending task
     */
    private RunnableFuture<?> pendingTask;
    /**
     * One reused task; a deferred check always runs startCheck(null), so the thirdInfo of a
     * deferred request is not passed on.
     */
    private DelayedInitOmgidRunnable delayedInitTask = new DelayedInitOmgidRunnable();
    private static final int STATE_NONE = 0;
    /**
     * Moved only by set in the constructor and compareAndSet elsewhere, so two threads cannot both
     * start the same transition.
     */
    private AtomicInteger state = new AtomicInteger(STATE_NONE);
    // 正在获取本地id
    private static final int STATE_GETTING_LOCAL_OMGID = 1;
    // 本地没有id item
    private static final int STATE_NO_LOCAL_OMGID = 2;
    // 第一次获取ID
    private static final int STATE_FIRST_GET_OMGIDING = 3;
    // 本地id信息需要今天检查
    private static final int STATE_LOCAL_OMGID_NEED_CHECK_TODAY = 4;
    // 正在检查本地id有效期
    private static final int STATE_LOCAL_OMGID_CHECKING = 5;
    // 本地id信息不需要今天检查
    private static final int STATE_LOCAL_OMGID_NO_NEED_CHECK_TODAY = 6;
    /**
     * 本地周期检查的时间
     */
    private AtomicLong lastCheckTime = new AtomicLong(0L);
    /**
     * Entry 0 is read as the omg id and entry 1 as the other id by initOmgIdHolder.
     */
    private OmgIdStorage storage;
    /**
     * Set when a stored omg id had no other id; onResult uses it to re-dispatch once a successful
     * check fills the gap.
     */
    private boolean otherIdMissing = false;
    /**
     * Bridges backend results from ServiceRunnable into the private onResult of this instance.
     */
    private ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success) {
            OMGIDSdk.this.onResult(success);
        }
    };

    private OMGIDSdk(Context context, String appIdParams, String guid) {
        appContext = context.getApplicationContext();
        appId = appIdParams;
        OMGIDSdk.guid = guid;
        storage = OmgIdStorage.create(appContext);
        // 开始获取本地id
        state.set(STATE_GETTING_LOCAL_OMGID);
        // The state is set before this submit, so a requestOmgId made right after init sees the
        // getting state and defers until this load has run on the single worker thread.
        executor.submit(new GetLocalOmgidRunnable());
        Logger.info("init complete, sdk version = 2.0.8 appid = " + appIdParams
                + " guid = " + guid);
    }

    public static void setErrorListener(SdkErrorListener errorListenerIn) {
        errorListener = errorListenerIn;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 设置日志的开关
     */
    public static void setLogEnabled(boolean logEnabled) {
        Logger.setEnabled(logEnabled);

    }

    /**
     * True when the last recorded check was not today, which makes a stored id need a backend
     * check before it counts as fresh.
     */
    private boolean needsDailyCheck() {
        return !CommonUtil.isToday(lastCheckTime.get());
    }

    /**
     * Rebuilds OmgIdHolder.instance from storage; with no stored omg id it returns early and
     * leaves any existing holder untouched.
     */
    private void initOmgIdHolder() {
        LocalOmgIds.OmgIdEntry omgIdItem = storage.getEntry(0);
        LocalOmgIds.OmgIdEntry otherIdItem = storage.getEntry(1);
        Logger.debug("initOmgIdHolder omgIdItem is " + (omgIdItem == null ? "null" : "not null")
                + " , otherIdItem is " + (otherIdItem == null ? "null" : "not null"));
        if (omgIdItem == null) {
            return;
        }
        OmgIdHolder omgIdHolder = new OmgIdHolder();
        omgIdHolder.omgIdEntry = omgIdItem;
        if (otherIdItem != null) {
            omgIdHolder.otherIdEntry = otherIdItem;
        } else {
            // other id缺失，只有omg id也能继续工作。
            this.otherIdMissing = true;
            omgIdHolder.otherIdEntry = null;
        }
        // Published only after both entries are set, so readers never see a holder with a
        // half-filled entry pair.
        OmgIdHolder.instance = omgIdHolder;
    }

    /**
     * 获取appid
     */
    public static String getAppId() {
        // Null is returned as "", and getGuid, getChannel, getExtra and getSecret below follow the
        // same rule.
        return null == appId ? "" : appId;
    }

    /**
     * 获取guid
     */
    public static String getGuid() {
        return null == guid ? "" : guid;
    }

    /**
     * 获取渠道号
     */
    public static String getChannel() {
        return null == channel ? "" : channel;
    }

    public static void setChannel(String packageChannel) {
        channel = packageChannel;
    }

    /**
     * 获取extra
     */
    public static String getExtra() {
        return null == extra ? "" : extra;
    }

    public static void setExtra(String extraIn) {
        extra = extraIn;
    }

    /**
     * get appSecret
     */
    public static String getSecret() {
        return null == secret ? "" : secret;
    }

    public static void setSecret(String secretIn) {
        secret = secretIn;
    }

    // 提供单例
    public static OMGIDSdk init(Context context, String appIdIn, String secretIn, String guidIn,
                                String channelIn, String extraIn) {
        // Double-checked locking on the volatile instance; a later init returns the existing
        // instance and ignores all of its arguments.
        if (instance == null) {
            synchronized (OMGIDSdk.class) {
                if (instance == null) {
                    instance = new OMGIDSdk(context, appIdIn, guidIn);
                    // Channel, extra and secret are set after the constructor has already queued
                    // the local load, and their public setters can change them later.
                    setChannel(channelIn);
                    setExtra(extraIn);
                    setSecret(secretIn);
                }
            }
        }
        return instance;
    }

    public static OMGIDSdk getInstance() {
        // Null until init has been called.
        return instance;
    }

    /**
     * 当前的 omg id，尚未获取到时为 ""
     */
    public static String getOmgId() {
        OmgIdHolder holder = OmgIdHolder.instance;
        // Reads the holder once, so a holder swapped in by initOmgIdHolder cannot change between
        // the null checks and getId.
        return holder != null && holder.omgIdEntry != null ? holder.omgIdEntry.getId() : "";
    }

    /**
     * 获取omgid
     *
     * @param callback 异步回调。不使用用户随时可以置空
     */
    public void requestOmgId(OnOmgIdCallback callback, String thirdInfo) {
        try {
            this.callback = callback;
            Logger.debug("initOmgId mSate = " + stateName(state.get()));
            // While a local load, first fetch or check is running, nothing new is started; instead
            // a deferred startCheck is queued behind it.
            if (state.get() == STATE_GETTING_LOCAL_OMGID || state.get() == STATE_FIRST_GET_OMGIDING
                    || state.get() == STATE_LOCAL_OMGID_CHECKING) {
                // 没拿到本地结果前不查询后台
                if (pendingTask != null) {
                    // Removes the previous deferred task if still queued, so repeated calls leave
                    // at most one waiting.
                    executor.remove(pendingTask);
                }
                // Submitting to the single-thread pool after the local load guarantees the
                // deferred check sees that load's final state; a full 512-slot queue throws here
                // and lands in the catch below.
                pendingTask = (RunnableFuture<?>) executor.submit(delayedInitTask);
            } else {
                startCheck(thirdInfo);
            }
        } catch (Throwable e) {
            // Any failure is logged and reported with code 816 instead of reaching the caller.
            Logger.error("initOmgId", e);
            IllegalParamException exception = new IllegalParamException(816,
                    "initOmgId " + e.toString());
            exception.setSourceThrowable(e);
            ReportExecutor.report(new SendErrorRunnable(appContext, exception, OmgIdHolder.instance));
        }
    }

    /**
     * From no-check-needed, gives the cached ids at once and only calls the backend if no check
     * has been recorded today; from no local id, starts the first fetch; from check-needed, gives
     * the cached ids then refreshes. In any busy state it does nothing.
     */
    private void startCheck(String thirdInfo) {
        if (state.get() == STATE_LOCAL_OMGID_NO_NEED_CHECK_TODAY) {
            notifyLocalCallback();
            if (CommonUtil.isToday(lastCheckTime.get())) {
                // 今天已经检查过了
                return;
            }
            // The compareAndSet lets only one caller move to checking and start the backend call.
            if (state.compareAndSet(STATE_LOCAL_OMGID_NO_NEED_CHECK_TODAY, STATE_LOCAL_OMGID_CHECKING)) {
                runService(thirdInfo);
            } else {
                Logger.debug("initOmgId mSate from  NO_NEED_CHECK to CHECKING"
                        + " failed, current state =  " + state);
            }

        }

        // Reached also after the branch above, but from no-check-needed or checking neither
        // compareAndSet matches, so no second service starts. Example: state 4 (check needed
        // today) becomes 5, the callback gets cached ids and one ServiceRunnable is queued.
        if (state.compareAndSet(STATE_NO_LOCAL_OMGID, STATE_FIRST_GET_OMGIDING)) {
            // 曾经没有本地id，此时第一次获取id
            runService(thirdInfo);
        } else if (state.compareAndSet(STATE_LOCAL_OMGID_NEED_CHECK_TODAY, STATE_LOCAL_OMGID_CHECKING)) {
            // 本地id需要今天检查
            notifyLocalCallback();
            runService(thirdInfo);
        }
    }

    public void requestOmgId(OnOmgIdCallback callback) {
        // Same as the two-argument form with no thirdInfo.
        requestOmgId(callback, null);
    }

    private void runService(String thirdInfo) {
        ServiceRunnable service = new ServiceRunnable(appContext, 1, thirdInfo,
                resultCallback);
        // Runs on the same single worker thread, after any task already queued.
        executor.submit(service);
    }

    /**
     * Sends the cached ids with status 0; it stays silent when there is no holder, no callback or
     * an empty omg id, but still dispatches when the other id is empty.
     */
    private void notifyLocalCallback() {
        OnOmgIdCallback dispatchCB = callback;
        OmgIdHolder omgIdHolder = OmgIdHolder.instance;
        if (omgIdHolder == null) {
            Logger.warn("notifyCallBackLocal mOmgidHolder is null, mState = " + stateName(state.get()));
            return;
        }
        if (dispatchCB == null) {
            Logger.debug("notifyCallBackLocal OnOmgEntityDispatchCallback is null");
            return;
        }
        String omgIdStr;
        String otherStr = "";
        if (omgIdHolder.omgIdEntry != null) {
            omgIdStr = omgIdHolder.omgIdEntry.id;
        } else {
            Logger.debug("notifyCallBackLocal omgidItem is null");
            return;
        }
        if (omgIdHolder.otherIdEntry != null) {
            otherStr = omgIdHolder.otherIdEntry.id;
        } else {
            Logger.debug("notifyCallBackLocal otheridItem is null");
        }
        if (TextUtils.isEmpty(omgIdStr)) {
            Logger.debug("notifyCallBackLocal omgid is null");
            return;
        }
        if (TextUtils.isEmpty(otherStr)) {
            Logger.debug("notifyCallBackLocal otherid is null");
        }
        dispatchCB.dispatch(0, omgIdStr, otherStr);
    }

    /**
     * On success the check time is saved and the state settles to no-check-needed; on failure the
     * state rolls back so the next requestOmgId retries.
     */
    private void onResult(boolean success) {
        Log.i("OMGID", "get omgid " + (success ? "successful" : "failed"));
        Logger.debug("onResult " + success + " state = " + OMGIDSdk.stateName(state.get()));
        if (success) {
            // 先设置时间，后面的分支需要判断时间是否为today
            long current = System.currentTimeMillis();
            lastCheckTime.set(current);
            // Persisted so the next GetLocalOmgidRunnable run loads it and skips the daily check
            // on the same day.
            storage.saveLastCheckTime(current);
            if (state.get() == STATE_FIRST_GET_OMGIDING) {
                // After a first successful fetch the holder is rebuilt from storage before the
                // callback is told.
                initOmgIdHolder();
                // 成功获取，发送初始化数据
                state.compareAndSet(STATE_FIRST_GET_OMGIDING, STATE_LOCAL_OMGID_NO_NEED_CHECK_TODAY);
                notifyLocalCallback();
            } else if (state.compareAndSet(STATE_LOCAL_OMGID_CHECKING, STATE_LOCAL_OMGID_NO_NEED_CHECK_TODAY)
                    && otherIdMissing) {
                // 更新本地
                initOmgIdHolder();
                // 刚才存在other id缺失，现在获取到回调修复
                notifyLocalCallback();
                // 清除标志位
                otherIdMissing = false;
            }
        } else {
            // Failure reverts first-fetch to no local id and checking to check-needed; with other
            // states neither compareAndSet matches and nothing changes.
            if (state.compareAndSet(STATE_FIRST_GET_OMGIDING, STATE_NO_LOCAL_OMGID)) {
                // 这里不做任何事情，之后再次启动时仍然进行该流程
            } else if (state.compareAndSet(STATE_LOCAL_OMGID_CHECKING, STATE_LOCAL_OMGID_NEED_CHECK_TODAY)) {
                // 下次启动仍然检查本地
            }
        }

    }

    /**
     * Reports the error and then forwards it to the registered listener, if any.
     */
    public void onError(IllegalParamException exception) {
        // 接入方和后台的错误通用错误
        ReportExecutor.report(new SendErrorRunnable(appContext, exception, OmgIdHolder.instance));
        SdkErrorListener errorListenerLocal = errorListener;
        if (errorListenerLocal != null) {
            errorListenerLocal.onError(exception);
        }
    }

    /**
     * Runs on the worker queue, so by the time it runs the earlier local load or backend call has
     * finished or moved the state.
     */
    private class DelayedInitOmgidRunnable implements Runnable {

        @Override
        public void run() {
            startCheck(null);
        }
    }

    /**
     * Only used to make state numbers readable in log lines; unknown values are printed as a
     * number.
     */
    private static String stateName(int state) {
        switch (state) {
            case STATE_NONE:
                return "STATE_NONE";
            case STATE_LOCAL_OMGID_NO_NEED_CHECK_TODAY:
                return "STATE_LOCAL_OMGID_NO_NEED_CHECK_TODAY";
            case STATE_FIRST_GET_OMGIDING:
                return "STATE_FIRST_GET_OMGIDING";
            case STATE_GETTING_LOCAL_OMGID:
                return "STATE_GETTING_LOCAL_OMGID";
            case STATE_NO_LOCAL_OMGID:
                return "STATE_NO_LOCAL_OMGID";
            case STATE_LOCAL_OMGID_CHECKING:
                return "STATE_LOCAL_OMGID_CHECKING";
            case STATE_LOCAL_OMGID_NEED_CHECK_TODAY:
                return "STATE_LOCAL_OMGID_NEED_CHECK_TODAY";
            default:
                return "unknown state " + state;
        }
    }

    /**
     * First task on the worker thread: loads the last check time and stored ids, then moves the
     * state out of getting local.
     */
    private class GetLocalOmgidRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Loaded before needsDailyCheck below, which reads this value.
                lastCheckTime = new AtomicLong(storage.loadLastCheckTime());
                initOmgIdHolder();
                if (OmgIdHolder.instance != null) {
                    if (needsDailyCheck()) {
                        // A permission check report is sent when the stored id needs today's check
                        // and also when no id is stored.
                        ReportExecutor.report(new SendPermissionCheckRunnable(appContext, OmgIdHolder.instance));
                        // Each compareAndSet here only fires from the getting state set in the
                        // constructor.
                        state.compareAndSet(STATE_GETTING_LOCAL_OMGID, STATE_LOCAL_OMGID_NEED_CHECK_TODAY);
                    } else {
                        // 不需要隔天检查
                        state.compareAndSet(STATE_GETTING_LOCAL_OMGID, STATE_LOCAL_OMGID_NO_NEED_CHECK_TODAY);
                    }
                } else {
                    ReportExecutor.report(new SendPermissionCheckRunnable(appContext, OmgIdHolder.instance));
                    state.compareAndSet(STATE_GETTING_LOCAL_OMGID, STATE_NO_LOCAL_OMGID);
                }
            } catch (Throwable e) {
                // Any failure is treated as having no local id, so the next request starts a first
                // fetch, and is reported with code 807.
                Logger.warn("GetLocalOmgid", e);
                state.compareAndSet(STATE_GETTING_LOCAL_OMGID, STATE_NO_LOCAL_OMGID);
                IllegalParamException exception = new IllegalParamException(
                        807, "get local omgid exception " + e.toString());
                exception.setSourceThrowable(e);
                ReportExecutor.report(new SendErrorRunnable(appContext, exception, OmgIdHolder.instance));
            }
        }
    }


}
