/*
 * Caches group info as JSON in preferences, keyed by group id under version v1. init checks the
 * cache and, on a miss, sends a group-info request with this singleton as the callback.
 * onHttpRecvOK then stores the response data under the group id taken from the request's extra
 * info. Errors and cancellations are ignored, so a failed fetch leaves no cache entry until init
 * runs again.
 */
package com.tencent.qqhouse.im.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.qqhouse.im.model.net.IMGroupInfo;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;

public enum GroupMemberListCacheManager implements HttpCallback {
    INSTANCE;


    private static final String VERSION = "v1";

    public void init(String groupId) {
        IMGroupInfo.DataBean dataBean = getCache(groupId);
        if (dataBean == null) {
            HttpRequest request = HouseRequestBuilder.buildImGetGroupInfoRequest(groupId);
            RequestSender.send(request, this);
        }
    }

    public void cache(String groupId, IMGroupInfo.DataBean dataBean) {
        // A new Gson is created for each call; the JSON string replaces whatever ImPrefsStore
        // holds for this group and version.
        ImPrefsStore.saveGroupMember(groupId, new Gson().toJson(dataBean), VERSION);
    }

    public IMGroupInfo.DataBean getCache(String groupId) {
        IMGroupInfo.DataBean dataBean = null;
        String s = ImPrefsStore.getGroupMember(groupId, VERSION);
        // A missing or empty entry, or JSON that Gson cannot parse, yields null, which init treats
        // as a cache miss.
        if (!TextUtils.isEmpty(s)) {
            try {
                dataBean = new Gson().fromJson(s, IMGroupInfo.DataBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataBean;
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        // Only IM_GET_GROUP_INFO responses are handled; a response with any other tag is ignored.
        if (HttpTagDispatch.HttpTag.IM_GET_GROUP_INFO.equals(tag)) {
            IMGroupInfo imGroupInfo = (IMGroupInfo) result;
            if (imGroupInfo != null) {
                // The group id comes back through the request's extra info and is cast to String,
                // so the stored key matches the id passed to init.
                String groupId = (String) request.getExtraInfo();
                cache(groupId, imGroupInfo.getData());
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
    }
}
