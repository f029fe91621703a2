package com.tencent.qqhouse.im.manager;

import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.event.ItemListResultEvent;
import com.tencent.qqhouse.im.event.UiModelHolder;
import com.tencent.qqhouse.im.event.UserOperationEvent;
import com.tencent.qqhouse.im.model.ui.IMItem;
import com.tencent.qqhouse.im.model.ui.ItemState;
import com.tencent.qqhouse.im.utils.UnreadCountUtils;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.UnreadNum;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.DataCache;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Red dot of the message tab. While started it counts every few seconds the unread chat messages
 * and the unread rows of hot news, house messages and route messages, and posts the result as a
 * UiModelHolder.
 */
public class UnreadManager implements HttpCallback {

    private static final long PERIOD = 5000L;

    private static final UnreadManager INSTANCE = new UnreadManager();

    private Timer timer;

    public static UnreadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        timer = new Timer("im-red-dot", true);
        // Each firing of this task on the Timer's thread calls updateRedDot.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateRedDot();
            }
        }, 0, PERIOD);
        requestUnreadNum();
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void onLogin() {
        requestUnreadNum();
        updateRedDot();
    }

    public void onLogout() {
        updateRedDot();
    }

    /** Asks the server how many house and route messages of the current city are unread. */
    public void requestUnreadNum() {
        City city = DataCache.getCurrentCity();
        if (UserInfoCache.getInstance().getUserInfo() != null && city != null) {
            RequestSender.send(HouseRequestBuilder.buildUnreadNumRequest(city.getCityid(),
                    String.valueOf(System.currentTimeMillis() / 1000)), this);
        }
    }

    void updateRedDot() {
        ItemState state = new ItemState();
        ItemListResultEvent dialogs = ImManager.getInstance().getUserInfoTaskManager().getDialogList();
        if (dialogs != null) {
            // The event's timestamp carries the unread count of the dialogs that are not silent.
            state.setTime(dialogs.getTimestamp());
            for (IMItem item : dialogs.getItems()) {
                Long unread = item.getDialog() == null ? null : item.getDialog().getUnReadCount();
                if (item.isSilent() && unread != null && unread > 0) {
                    state.setSilent(true);
                }
            }
        }
        City city = DataCache.getCurrentCity();
        boolean fixedRowsUnread = UnreadCountUtils.getHotNewsUnread() > 0
                || (UserInfoCache.getInstance().getUserInfo() != null && city != null
                && (UnreadCountUtils.getHouseMessageUnread(city.getCityid()) > 0
                || UnreadCountUtils.getRouteMessageUnread(city.getCityid()) > 0));
        state.setTop(fixedRowsUnread);
        EventBus.getDefault().post(new UiModelHolder(state));
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        City city = DataCache.getCurrentCity();
        if (!(result instanceof UnreadNum) || city == null) {
            return;
        }
        Map<String, String> counts = ((UnreadNum) result).getData();
        if (counts != null) {
            // Key "2" counts the house messages and key "1" the route messages.
            UnreadCountUtils.setHouseMessageUnread(city.getCityid(), toInt(counts.get("2")));
            UnreadCountUtils.setRouteMessageUnread(city.getCityid(), toInt(counts.get("1")));
        }
        EventBus.getDefault().post(new UserOperationEvent(UserOperationEvent.OperationType.GetUnReadNumSuccess));
        updateRedDot();
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
    }
}
