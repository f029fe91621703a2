/*
 * Handles push-service callbacks. A shown notification whose custom JSON has "pt" equal to "8"
 * becomes a news item: it is stored at the head of the cached hot-news list and announced as a
 * hot-news IM entry with a red dot. A pass-through text message is posted on the default EventBus
 * as a push event and then acknowledged. The register, unregister, tag and click callbacks do
 * nothing.
 */
package com.tencent.qqhouse.receiver;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.event.IMItemRedDotClickedEvent;
import com.tencent.qqhouse.im.event.PushMessageEvent;
import com.tencent.qqhouse.im.event.SingleIMItemEvent;
import com.tencent.qqhouse.im.model.ui.IMItem;
import com.tencent.qqhouse.im.utils.UnreadCountUtils;
import com.tencent.qqhouse.managers.PushManager2;
import com.tencent.qqhouse.model.pojo.HotNewsList;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class XgMessageReceiver extends XGPushBaseReceiver {

    @Override
    //通知展示
    public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
        if (context == null || result == null) {
            return;
        }

        String customContent = result.getCustomContent();
        if (customContent == null || customContent.equals("")) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(customContent);
            //判断类消息提示ID为8时为资讯类
            String pt = obj.getString("pt");
            if (pt.equals("8")) {
                // Every optional field falls back to null when absent, except the comment count,
                // which falls back to 0, and the summary, which falls back to the notification's
                // content text.
                String newsId = obj.has("newsid") ? obj.getString("newsid") : null;
                String type = obj.has("type") ? obj.getString("type") : null;
                int commentcount = obj.has("commentcount") ? obj.getInt("commentcount") : 0;
                String commentid = obj.has("commentid") ? obj.getString("commentid") : null;
                String thumbnail = obj.has("thumbnail") ? obj.getString("thumbnail") : null;
                String content=result.getContent();
                String summary = obj.has("summary") ? obj.getString("summary") : content;
                String pageUrl = obj.has("pageurl") ? obj.getString("pageurl") : null;
                String surl = obj.has("surl") ? obj.getString("surl") : null;
                String roseid = obj.has("roseid") ? obj.getString("roseid") : null;

                NewsData newsData = new NewsData();
                newsData.setId(newsId);
                newsData.setType(type);
                newsData.setCommentid(commentid);
                newsData.setPageurl(pageUrl);
                newsData.setSurl(surl);
                // Live info is always attached, even when no roseid is present, in which case its
                // roseid is null.
                NewsData.LiveInfo liveInfo = new NewsData.LiveInfo();
                liveInfo.setRoseid(roseid);
                newsData.setLiveinfo(liveInfo);
                newsData.setCommentcount(commentcount);
                newsData.setSummary(summary);
                newsData.setThumbnail(thumbnail);

                // The item is cached before the events are posted.
                saveNewsToHotList(newsData);
                postNewsAsIMItem(newsData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    //通知点击回调
    public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {

    }

    @Override
    //删除标签回调
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    //反注册结果回调
    public void onUnregisterResult(Context context, int errorCode) {

    }

    @Override
    //注册结果回调
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {

    }

    @Override
    //设置标签回调
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    //透传消息
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (message != null) {
            LogUtils.logDebug("XgMessageReceiver", "receive im push:" + message);
            // Both branches post the same event with the current IM user id; they differ only in
            // the boolean, which tells whether a session is active.
            if (DeviceInfoUtils.hasActiveSession()) {
                PushMessageEvent event = new PushMessageEvent(message, true);
                event.setAccountId(IMService.ImSession.userId);
                EventBus.getDefault().post(event);
            } else {
                PushMessageEvent event = new PushMessageEvent(message, false);
                event.setAccountId(IMService.ImSession.userId);
                EventBus.getDefault().post(event);
            }

            // The acknowledgement is sent whether or not a session is active.
            PushManager2.getInstance().sendImMessageAck(message);
        }
    }

    private void saveNewsToHotList(NewsData newsData) {
        // Seconds since the epoch as a string, for example 12345678 ms becomes "12345".
        String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
        newsData.setUpdateTime(currentTime);

        HotNewsList localList = DataCache.getHotNewsList();
        HotNewsList saveList = new HotNewsList();

        if (localList == null) {
            localList = new HotNewsList();
            localList.getData().add(newsData);
        } else {
            // New items go to index 0, so the list stays newest-first.
            localList.getData().add(0, newsData);
        }

        // Keeps at most 20 items. Example: 20 cached items plus the new one gives 21, so indices
        // 0–19 are copied and the oldest is dropped. The copy turns the subList view into a
        // separate list.
        if (localList.getData().size() > 20) {
            List<NewsData> newsDataList = new ArrayList<NewsData>();
            newsDataList.addAll(localList.getData().subList(0, 20));
            saveList.setData(newsDataList);
        } else {
            // At 20 items or fewer, the same list object is saved as it is.
            saveList.setData(localList.getData());
        }

        DataCache.saveHotNewsList(saveList);
    }

    private void postNewsAsIMItem(NewsData newsData) {
        IMItem imItem = new IMItem();
        // Every news push uses this same fixed dialog key and the HotNews type.
        imItem.setDialogKey("hot_news_item_default_id");
        imItem.setType(IMItem.ItemType.HotNews);
        imItem.setHotNews(newsData);
        imItem.setUnreadDotNum(-1L);

        SingleIMItemEvent singleIMItemEvent = new SingleIMItemEvent(imItem);
        EventBus.getDefault().post(singleIMItemEvent);

        // A constant 1 is passed for each push, not a running count.
        UnreadCountUtils.setHotNewsUnread(1);
        IMItemRedDotClickedEvent imItemRedDotClickedEvent = new IMItemRedDotClickedEvent();
        imItemRedDotClickedEvent.setItemType(imItem.getType());
        // Announces that the hot-news entry's red dot is now shown.
        imItemRedDotClickedEvent.setRedDotShown(true);
        EventBus.getDefault().post(imItemRedDotClickedEvent);
    }
}
