/*
 * Shows a fixed three-row message list (hot news, house trends, route sign-up) whose placeholder
 * rows are built in onCreate and then updated in place from cached data and server responses.
 * initData registers a broadcast receiver, builds the rows and fills row 0 from the cached hot
 * news list. The public refreshUnreadMessages reads cached unread counts and either shows the
 * cached latest house and route rows or requests both message lists again. onRequestSucceeded
 * writes the first returned item into row 1 or row 2, caches that row per account and city, and
 * posts message 1 to the handler. Every method indexes rows 0, 1 and 2 directly, so their order
 * from addDefaultMessages must not change.
 */
package com.tencent.qqhouse.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.api.ApiRequestFactory;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.model.Message;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.HotNewsList;
import com.tencent.qqhouse.model.pojo.MessageSwitch;
import com.tencent.qqhouse.model.pojo.MessageSwitchList;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.UnreadNum;
import com.tencent.qqhouse.task.TaskExecutor;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.MessageListAdapter;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.user.UserManager;
import com.tencent.qqhouse.utils.AppCacheUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MessageActivity extends BaseActivity {
    /**
     * Holds the list rows in the order set by addDefaultMessages: index 0 hot news, 1 house
     * trends, 2 route messages; the adapter is given this same list object.
     */
    private List<Message> messages;

    //receiver of the GROUP_SIGNUP_SUCCESS and XG_PUSH_NEWS_ARRIVED broadcasts.
    private MessageBroadcastReceiver receiver;

    /**
     * Set true when data for that row has been applied; requestAllMessages resets the two message
     * flags before new requests.
     */
    boolean hasHotNews;
    boolean hasHouseMessage;
    boolean hasGroupMessage;

    private City city;

    //the message list(include hot new, house trends, route message)
    PullRefreshListView listView;
    MessageListAdapter adapter;

    /**
     * Sent to the server as a string; nothing shown here changes it from 1.
     */
    private int pageIndex = 1;

    /**
     * Receives message 1 after each successful message-list response.
     */
    Handler handler = new MessageHandler(this);

    //format the time string to MM月dd日. if it's the same day,then show 今天, if it's the day before, show 昨天.
    @SuppressLint("SimpleDateFormat")
    private String formatTime(String timeStamp) {
        // The timestamp is in seconds and is multiplied by 1000 below; parseInt throws on null or
        // non-numeric input, and the value must fit in an int.
        long time = Integer.parseInt(timeStamp);
        long current = System.currentTimeMillis();
        // Milliseconds elapsed since the last local midnight, because local epoch millis modulo one
        // day is taken. For example, at 06:00 local time this is 21,600,000.
        long today = (current + TimeZone.getDefault().getOffset(current)) % (24 * 3600 * 1000);
        // The yesterday bound reaches one full day further back than the last midnight, so
        // anything between the two most recent midnights counts as yesterday.
        long yestoday = today + 24 * 3600 * 1000;

        String timeString = "";

        // Example at 06:00 local time (today = 21,600,000): a message 2 hours old has 7,200,000
        // elapsed, which is less, so it is today; one 10 hours old has 36,000,000, which is above
        // today but below 108,000,000, so it is yesterday.
        if (current - time * 1000 < today) {
            timeString = "今天";
        } else if (current - time * 1000 > today
                && current - time * 1000 < yestoday) {
            timeString = "昨天";
        } else {
            // Anything older than the midnight before last, or exactly on a bound, is shown as
            // month and day in the default time zone.
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日");

            timeString = format.format(new Date(time * 1000));
        }

        return timeString;
    }

    //start login activity for result.
    private void startLoginForResult(int requestID) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, requestID);
        if (getParent() != null) {
            getParent().overridePendingTransition(R.anim.push_in_from_bottom, 0);
        }
    }

    //init list view without divider and set its adapter.
    private void initListView() {
        listView = (PullRefreshListView) findViewById(R.id.lv_message);
        listView.setPullRefreshEnabled(false);
        listView.setLoadMoreEnabled(false);
        listView.setDivider(null);
        listView.hideFooterView();
        adapter = new MessageListAdapter(this, listView);
        listView.setAdapter(adapter);
    }

    //set message list's item click listener.
    private void initListeners() {
        listView.setOnItemClickListener(new MessageItemClickListener(this));
    }

    //init GROUP_SIGNUP_SUCCESS and XG_PUSH_NEWS_ARRIVED's receiver.And
    //get messages by using cache data.And set these messages to list view's adapt.
    private void initData() {
        hasHotNews = false;
        receiver = new MessageBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqhouse.action.GROUP_SIGNUP_SUCCESS");
        filter.addAction("com.tencent.qqhouse.action.XG_PUSH_NEWS_ARRIVED");
        // Registered with a permission, so only broadcasts from senders holding it arrive;
        // onDestroy unregisters it.
        registerReceiver(receiver, filter, "com.tencent.qqhouse.permission.RECEIVE_BROADCAST", null);
        messages = new ArrayList<Message>();
        // The rows must exist before loadHotNewsSummary, which writes into index 0.
        addDefaultMessages();
        loadHotNewsSummary();
        // adapter is created in initListView, so onCreate must call that first.
        adapter.setMessages(messages);
    }

    private void addDefaultMessages() {
        Message message = new Message();
        message.setMsgAvarUrl("2130837815");
        message.setMsgContent("每天最新热点资讯推荐");
        message.setMsgName("热点资讯");
        message.setMsgUpdateTime("");
        message.setMsgUreadNum("");
        messages.add(message);

        message = new Message();
        message.setMsgAvarUrl("2130837765");
        message.setMsgContent("报名团购，实时获取最新动态");
        message.setMsgName("楼盘动态消息");
        message.setMsgUpdateTime("");
        message.setMsgUreadNum("");
        messages.add(message);

        message = new Message();
        message.setMsgAvarUrl("2130837832");
        message.setMsgContent("报名看房团，免费接送，礼品丰厚");
        message.setMsgName("线路报名消息");
        message.setMsgUpdateTime("");
        message.setMsgUreadNum("");
        messages.add(message);
    }

    //request the message list of type "1" for the current city and page index from the server.
    private void requestHouseMessages() {
        // With no current city nothing is requested, and the has-message flags stay false.
        if (city != null) {
            TaskExecutor.execute(ApiRequestFactory.getInstance().getMessageList(city.getCityid(),
                    "1", "" + pageIndex, null), this);
        }
    }

    //request the message list of type "2" for the current city and page index from the server.
    private void requestGroupMessages() {
        if (city != null) {
            TaskExecutor.execute(ApiRequestFactory.getInstance().getMessageList(city.getCityid(),
                    "2", "" + pageIndex, null), this);
        }
    }

    //request both message lists of the current city from the server.
    private void requestAllMessages() {
        hasHouseMessage = false;
        hasGroupMessage = false;

        // The city is read from the cache again on each refresh, so a city change is picked up by
        // the next requests.
        city = AppCacheUtil.getCurrentCity();
        requestGroupMessages();
        requestHouseMessages();
    }

    final void openHotNews() {
        Intent intent = new Intent(this, HotNewsActivity.class);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    final void openHouseMessage() {
        Intent intent = new Intent(this, HouseMessageActivity.class);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    final void openRouteMessage() {
        Intent intent = new Intent(this, RouteMessageActivity.class);
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
    }

    //if has cache hot new data.show the hot new summary in message list.otherwise keep the default content.
    final void loadHotNewsSummary() {
        HotNewsList hotNewsList = AppCacheUtil.getHotNewsList();
        if (hotNewsList != null && hotNewsList.getData() != null && hotNewsList.getData().size() > 0) {
            // Only the first news item is shown; its update time goes through formatTime, so it is
            // expected in seconds.
            messages.get(0).setMsgContent(((NewsData) hotNewsList.getData().get(0)).getSummary());
            messages.get(0).setMsgUpdateTime(formatTime(((NewsData) hotNewsList.getData().get(0)).getUpdateTime()));
            hasHotNews = true;
        }
    }

    //set the unread message count of route and house trends message.according to the unread message count we get the cache message value and show.
    public void refreshUnreadMessages() {
        // A logged-in user is required; the logged-out branch resets rows 1 and 2 to their
        // placeholder text.
        if (UserManager.getInstance().getUserInfo() != null) {
            UnreadNum unreadNum = AppCacheUtil.getUnreadNum();
            if (unreadNum != null && unreadNum.getData() != null) {
                int totalUnreadMsgNum = 0;
                Map<String, String> unreadMap = unreadNum.getData();
                for (String key : unreadMap.keySet()) {
                    int counter = 0;
                    try {
                        // Values that cannot be parsed are skipped and add nothing to the total.
                        counter = Integer.valueOf(unreadMap.get(key));
                    } catch (Exception e) {
                        continue;
                    }

                    if (counter > 0) {
                        // Key "1" drives row 2 (route) and key "2" drives row 1 (house trends); a
                        // positive count sets the row's unread field to "0", and a zero or
                        // negative count clears it to an empty string.
                        if (key.equals("1")) {
                            messages.get(2).setMsgUreadNum("0");
                        } else if (key.equals("2")) {
                            messages.get(1).setMsgUreadNum("0");
                        }

                    } else {
                        if (key.equals("1")) {
                            messages.get(2).setMsgUreadNum("");
                        } else if (key.equals("2")) {
                            messages.get(1).setMsgUreadNum("");
                        }
                    }
                    // Example: {"1":"3","2":"0"} gives a total of 3, so the code takes the branch
                    // that requests both lists from the server.
                    totalUnreadMsgNum += counter;
                }

                //no unread messages: show the cached latest messages.
                if (totalUnreadMsgNum == 0) {
                    Message houseMessage = null, groupMessage = null;
                    city = AppCacheUtil.getCurrentCity();
                    if (city != null) {
                        // The cache key is the account joined with the city id, the same key
                        // onRequestSucceeded writes under.
                        houseMessage = AppCacheUtil.getCachedHouseMessage(UserManager.getInstance().getUserInfo().getAccount() + city.getCityid());
                        groupMessage = AppCacheUtil.getCachedGroupMessage(UserManager.getInstance().getUserInfo().getAccount() + city.getCityid());

                    }
                    if (houseMessage != null) {
                        messages.get(1).setMsgContent(houseMessage.getMsgContent());
                        messages.get(1).setMsgUpdateTime(houseMessage.getMsgUpdateTime());
                    } else {
                        messages.get(1).setMsgContent("报名团购，实时获取最新动态");
                        messages.get(1).setMsgUpdateTime("");
                        messages.get(1).setMsgUreadNum("");
                    }
                    if (groupMessage != null) {
                        messages.get(2).setMsgContent(groupMessage.getMsgContent());
                        messages.get(2).setMsgUpdateTime(groupMessage.getMsgUpdateTime());
                    } else {
                        messages.get(2).setMsgContent("报名看房团，免费接送，礼品丰厚");
                        messages.get(2).setMsgUpdateTime("");
                        messages.get(2).setMsgUreadNum("");
                    }
                    //when no cache message.should refresh message name,time from server;
                    if (houseMessage == null && groupMessage == null) {
                        requestAllMessages();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (totalUnreadMsgNum > 0) {
                    requestAllMessages();
                }
            } else {
                // No cached unread data at all also triggers a fresh request.
                requestAllMessages();
            }
        } else {
            messages.get(1).setMsgContent("报名团购，实时获取最新动态");
            messages.get(1).setMsgUpdateTime("");
            messages.get(1).setMsgUreadNum("");
            messages.get(2).setMsgContent("报名看房团，免费接送，礼品丰厚");
            messages.get(2).setMsgUpdateTime("");
            messages.get(2).setMsgUreadNum("");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestStarted(HttpTag tag) {
        super.onRequestStarted(tag);
    }

    @Override
    public void onRequestFailed(HttpTag tag, HttpCode errorCode, String errorMessage) {
        super.onRequestFailed(tag, errorCode, errorMessage);
    }

    @Override
    public void onRequestSucceeded(HttpTag tag, Object target, Object data) {
        super.onRequestSucceeded(tag, target, data);
        // Only the first entry of the returned array is used; an empty or null array leaves the
        // row, its flag and the handler untouched.
        if (HttpTag.GET_HOUSE_MESSAGE_LIST.equals(tag)) {
            MessageSwitchList messageSwitchList = (MessageSwitchList) data;
            if (messageSwitchList != null && messageSwitchList.getData() != null && messageSwitchList.getData().length > 0) {
                MessageSwitch messageSwitch = messageSwitchList.getData()[0];
                if (messageSwitch != null && messages != null && messages.get(1) != null) {
                    messages.get(1).setMsgContent(messageSwitch.getContent());
                    messages.get(1).setMsgUpdateTime(formatTime(messageSwitch.getDatetime()));
                    city = AppCacheUtil.getCurrentCity();
                    if (city != null && UserManager.getInstance().getUserInfo() != null) {
                        // The updated row object itself is cached, so refreshUnreadMessages can
                        // later restore its content and time without a request.
                        AppCacheUtil.cacheHouseMessage(UserManager.getInstance().getUserInfo().getAccount() + city.getCityid(), messages.get(1));
                    }
                }
                // The flag is set and the handler notified whenever the array is non-empty, even
                // if its first entry was null and the row was not changed.
                hasHouseMessage = true;
                handler.sendEmptyMessage(1);
            }
        } else if (HttpTag.GET_GROUP_MESSAGE_LIST.equals(tag)) {
            MessageSwitchList messageSwitchList = (MessageSwitchList) data;
            if (messageSwitchList != null && messageSwitchList.getData() != null && messageSwitchList.getData().length > 0) {
                MessageSwitch messageSwitch = messageSwitchList.getData()[0];
                if (messageSwitch != null && messages != null && messages.get(2) != null) {
                    messages.get(2).setMsgContent(messageSwitch.getContent());
                    messages.get(2).setMsgUpdateTime(formatTime(messageSwitch.getDatetime()));
                    city = AppCacheUtil.getCurrentCity();
                    if (city != null && UserManager.getInstance().getUserInfo() != null) {
                        AppCacheUtil.cacheGroupMessage(UserManager.getInstance().getUserInfo().getAccount() + city.getCityid(), messages.get(2));
                    }
                }
                hasGroupMessage = true;
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result opens nothing; any other result code for request 4 or 5 opens the
        // matching screen.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 4:
                openRouteMessage();
                break;
            case 5:
                openHouseMessage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // listView and adapter must exist before listeners are attached and before initData hands
        // the rows to the adapter.
        initListView();
        initListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Guards against onDestroy running before initData registered the receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
