/*
 * Sets or clears the blacklist flag for one stored user on the server and mirrors the server's
 * answer locally. run loads the user by primary key and sends "1" to blacklist or "0" to clear,
 * with this task as the HTTP callback. On a zero retcode the callback stores the state the server
 * returned on the user and posts a TimedTextEvent for the account. The constructor raises the
 * connection count, and run or the callbacks for this request's tag release it.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import android.text.TextUtils;

import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.event.TimedTextEvent;
import com.tencent.qqhouse.im.model.net.IMCommonState;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;

import org.greenrobot.eventbus.EventBus;

public class SetUserBlackTask extends AsynTask implements HttpCallback {

    /**
     * Loaded in run and read in onHttpRecvOK, so run must come first.
     */
    private User mUser;
    private long mUserPk;
    private boolean mSetBlack = false;

    public SetUserBlackTask(DatabaseManager.DatabaseConnection userDatabaseConnect, long userPk, boolean setBlack) {
        mUserDatabaseConnect = userDatabaseConnect;
        mUserPk = userPk;
        mSetBlack = setBlack;

        increaseDBConnectionCount();
    }

    @Override
    protected String getTAG() {
        return SetUserBlackTask.class.getSimpleName();
    }

    @Override
    public void run() {
        DaoSession daoSession = mUserDatabaseConnect.getDaoSession();

        mUser = daoSession.getUserDao().load(mUserPk);

        // Without a stored user or a user id, no request is sent and the count is released at
        // once.
        if (mUser != null && !TextUtils.isEmpty(mUser.getUserId())) {
            RequestSender.send(HouseRequestBuilder.buildImSetBlackRequest(mUser.getUserId(),
                    mSetBlack ? String.valueOf(1) : String.valueOf(0)), this);
        } else {
            decreaseDBConnectionCount();
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        HttpTagDispatch.HttpTag tag = request.getTag();

        if (HttpTagDispatch.HttpTag.IM_SET_BLACK.equals(tag)) {
            // A null result releases the count without touching the user.
            if (result == null) {
                decreaseDBConnectionCount();
                return;
            }
            IMCommonState obj = (IMCommonState) result;
            if (obj.getRetcode() == 0) {
                mUser.delete();

                // The local flag follows the state the server returned, not mSetBlack. For
                // example, asking to blacklist but getting state 0 back stores isBlack false.
                int state = obj.getData().getState();
                mUser.setIsBlack(state == 1);
                mUserDatabaseConnect.getDaoSession().getUserDao().update(mUser);

                TimedTextEvent event = new TimedTextEvent(obj.getData().getState() == 1, mUser.getUserId(), mUser.getId());
                event.setAccountId(mUserDatabaseConnect.getName());
                EventBus.getDefault().post(event);
            }
            // Released whether or not the retcode was 0.
            decreaseDBConnectionCount();
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode httpCode, String msg) {
        HttpTagDispatch.HttpTag tag = request.getTag();

        if (HttpTagDispatch.HttpTag.IM_SET_BLACK.equals(tag)) {
            decreaseDBConnectionCount();

            IMLog.error(getTAG() + " onHttpRecvError : retCode = " + httpCode + "; msg = " + msg);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // A cancellation is handled as an error with SYSTEM_CANCELLED and an empty message.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }
}
