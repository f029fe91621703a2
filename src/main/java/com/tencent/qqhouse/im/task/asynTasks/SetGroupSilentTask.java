/*
 * Sets whether a group's messages arrive silently, first on the server and then locally. run sends
 * the request, or ends at once when the group id is empty. A successful reply updates the stored
 * Group2 row and posts a NameFlagEvent carrying the state the server confirmed.
 */
package com.tencent.qqhouse.im.task.asynTasks;

import android.text.TextUtils;

import com.tencent.qqhouse.im.database.DaoSession;
import com.tencent.qqhouse.im.database.DatabaseManager;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.GroupDao;
import com.tencent.qqhouse.im.event.NameFlagEvent;
import com.tencent.qqhouse.im.model.net.IMCommonState;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *     设置群聊接收消息状态
 * </pre>
 */
public class SetGroupSilentTask extends AsynTask implements HttpCallback {
    private static final String TAG = "SetGroupSilentTask";

    private String mGroupId;
    private boolean isSilent;

    public SetGroupSilentTask(DatabaseManager.DatabaseConnection userDatabaseConnect,
                              String groupId , boolean isSilent) {
        this.mUserDatabaseConnect = userDatabaseConnect;
        this.mGroupId = groupId;
        this.isSilent = isSilent;
        increaseDBConnectionCount();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void run() {
        // An empty group id ends the task without a request, but still lowers the connection count
        // raised in the constructor.
        if (TextUtils.isEmpty(mGroupId)) {
            decreaseDBConnectionCount();
            return;
        }
        setGroupSilent(mGroupId, isSilent);
    }

    private void setGroupSilent(String groupId, boolean isSilent) {
        // The server takes the flag as the string "1" for silent and "0" otherwise.
        HttpRequest request = HouseRequestBuilder.buildImGroupSetSilentRequest(groupId, isSilent? "1": "0");
        RequestSender.send(request, this);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        //处理群消息提醒
        if (HttpTagDispatch.HttpTag.IM_GROUP_SET_SILENT.equals(tag)) {
            IMCommonState iMCommonState = (IMCommonState)data;
            if(iMCommonState != null && iMCommonState.getRetcode() == 0){
                // The state comes from the reply rather than from isSilent, so the local row and
                // the event follow what the server stored; 1 means silent.
                int state = iMCommonState.getData().getState();
                DaoSession session = mUserDatabaseConnect.getDaoSession();
                GroupDao groupDao = session.getGroupDao();
                Group2 group = groupDao.queryBuilder().where(GroupDao.Properties.GroupId.eq(mGroupId)).unique();
                // A group missing from the local database is not created; only the event is
                // posted.
                if(group != null){
                    group.setIsSilent(state == 1);
                    groupDao.update(group);
                }

                //消息提醒设置成功
                NameFlagEvent messageSendBack = new NameFlagEvent(mGroupId, state == 1);
                messageSendBack.setAccountId(mUserDatabaseConnect.getName());
                EventBus.getDefault().post(messageSendBack);
            }
            // Lowered for any reply with this tag, including a null reply or a non-zero return
            // code, neither of which posts an event.
            decreaseDBConnectionCount();
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode code, String msg) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        // Errors and cancellations only log: no event is posted and the local group is left
        // unchanged.
        if (HttpTagDispatch.HttpTag.IM_GROUP_SET_SILENT.equals(tag)) {
            decreaseDBConnectionCount();
            IMLog.error(getTAG() + " onHttpRecvError : retCode = " + code + "; msg = " + msg);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }

}
