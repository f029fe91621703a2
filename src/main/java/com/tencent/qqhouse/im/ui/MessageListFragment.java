/*
 * Builds the message tab as one list that mixes three fixed rows (hot news, house messages and
 * route messages) with IM chat rows, kept newest first by insertItemSorted. initData seeds the
 * fixed rows with placeholder text, overlays cached data, starts network requests and pulls in the
 * dialog list already held in memory. After that, the list changes only through EventBus
 * subscribers, HTTP callbacks and user taps. Rows are found by their dialog key: each fixed row
 * has a constant key, and chat rows use "normal_dialog" plus the dialog id. The swipe menu's
 * delete and block actions only ask the IM message task manager to act, and the rows change when
 * the matching events arrive.
 */
package com.tencent.qqhouse.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.adapter.MessageListAdapter;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.event.AtGroupsChangedEvent;
import com.tencent.qqhouse.im.event.DialogEvent;
import com.tencent.qqhouse.im.event.IMItemRedDotClickedEvent;
import com.tencent.qqhouse.im.event.ItemListResultEvent;
import com.tencent.qqhouse.im.event.ItemsAndIdsEvent;
import com.tencent.qqhouse.im.event.NameFlagEvent;
import com.tencent.qqhouse.im.event.ResultWithDialogEvent;
import com.tencent.qqhouse.im.event.SendMessageResultEvent;
import com.tencent.qqhouse.im.event.SingleIMItemEvent;
import com.tencent.qqhouse.im.event.TimedTextEvent;
import com.tencent.qqhouse.im.event.UserOperationEvent;
import com.tencent.qqhouse.im.event.enums.RetCode;
import com.tencent.qqhouse.im.manager.AtYouGroupIdsManager;
import com.tencent.qqhouse.im.manager.UnreadManager;
import com.tencent.qqhouse.im.model.ui.IMItem;
import com.tencent.qqhouse.im.opensource.swipemenulistview.SwipeMenu;
import com.tencent.qqhouse.im.opensource.swipemenulistview.SwipeMenuCreator;
import com.tencent.qqhouse.im.opensource.swipemenulistview.SwipeMenuItem;
import com.tencent.qqhouse.im.opensource.swipemenulistview.SwipeMenuListView;
import com.tencent.qqhouse.im.utils.UnreadCountUtils;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.HotNewsList;
import com.tencent.qqhouse.model.pojo.HouseMessage;
import com.tencent.qqhouse.model.pojo.MessageSwitch;
import com.tencent.qqhouse.model.pojo.MessageSwitchList;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.ui.fragment.BaseFragment;
import com.tencent.qqhouse.ui.main.HotNewsActivity;
import com.tencent.qqhouse.ui.main.HouseMessageActivity;
import com.tencent.qqhouse.ui.main.RouteMessageActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * IM组件的消息列表模块
 */
public class MessageListFragment extends BaseFragment {
    public static final String TAG = MessageListFragment.class.getSimpleName();

    private HouseTitleBar mHouseTitleBar;
    /**
     * Swipe-enabled list whose menus are built per view type by the creator set in initViews.
     */
    private SwipeMenuListView lvMessages;
    /**
     * The adapter is built over this same list, which the code below changes in place and then
     * follows with notifyDataSetChanged. It is kept in descending last-time order by
     * insertItemSorted, and callers remove an existing row before reinserting it.
     */
    private List<IMItem> items = new ArrayList<>();
    private MessageListAdapter adapter;
    /**
     * Current city, read in initData and handleSwitchCity. When it is null, house and route
     * requests, per-city unread lookups and cache writes are skipped.
     */
    private City city;

    @Override
    protected int getLayoutId() {
        return R.layout.im_fragment_message_list;
    }

    @Override
    protected void initViews() {
        mHouseTitleBar = (HouseTitleBar) findView(R.id.house_title_bar);
        mHouseTitleBar.setLeftLayoutVisible(false);
        mHouseTitleBar.setTitleText(getResources().getString(R.string.message_title));

        lvMessages = (SwipeMenuListView) findView(R.id.lv_message);

        adapter = new MessageListAdapter(getActivity(), items);
        lvMessages.setAdapter(adapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The view type picks the menu. Type 1 gets only delete, type 2 gets block then
                // delete, and type 3 gets unblock then delete. Any other type gets no buttons.
                switch (menu.getViewType()) {
                    case 1:
                        menu.addMenuItem(createDeleteItem());
                        break;
                    case 2:
                        addBlockMenu(menu, 0);
                        break;
                    case 3:
                        addBlockMenu(menu, 1);
                        break;
                    default:
                        break;
                }
            }

            // The block button goes first, so it sits at index 0 and delete sits at index 1, which
            // is the layout onMenuItemClick relies on.
            private void addBlockMenu(SwipeMenu menu, int shield) {
                menu.addMenuItem(createBlockItem(shield));
                menu.addMenuItem(createDeleteItem());
            }

            private SwipeMenuItem createDeleteItem() {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ff0000")));
                deleteItem.setWidth(DeviceInfoUtils.dp2px(80));
                deleteItem.setTitleColor(Color.parseColor("#ffffff"));
                deleteItem.setTitleSize(16);
                deleteItem.setTitle("删除");
                return deleteItem;
            }

            // A shield value of 1 labels the button 解除屏蔽 and anything else labels it 屏蔽. Both
            // labels lead to the same toggleBlock call.
            private SwipeMenuItem createBlockItem(int shield) {
                SwipeMenuItem menuItem = new SwipeMenuItem(getActivity());
                menuItem.setBackground(new ColorDrawable(Color.parseColor("#ff9c00")));
                menuItem.setWidth(DeviceInfoUtils.dp2px(80));
                menuItem.setTitleColor(Color.parseColor("#ffffff"));
                menuItem.setTitleSize(16);
                if (shield == 1) {
                    menuItem.setTitle("解除屏蔽");
                } else {
                    menuItem.setTitle("屏蔽");
                }
                return menuItem;
            }

        };

        // set creator
        lvMessages.setMenuCreator(creator);
    }

    @Override
    protected void initListeners() {
        // 注册对象为EventBus的订阅者,接收订阅事件
        EventBus.getDefault().register(this);

        // Registration above is undone in onDestroy, and the @Subscribe methods below receive
        // nothing until it has run.
        lvMessages.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the button position inside the menu. Index 1 is always delete, because
                // it exists only in the two-button menus of types 2 and 3. Index 0 means delete
                // for type 1 and the block toggle for types 2 and 3.
                switch (index) {
                    case 1:
                        deleteDialog(position);
                        break;
                    case 0:
                        if (menu.getViewType() == 1) {
                            deleteDialog(position);
                        } else if (menu.getViewType() == 2) {
                            //屏蔽
                            toggleBlock(position);
                        } else if (menu.getViewType() == 3) {
                            //解除屏蔽
                            toggleBlock(position);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Out-of-range positions and rows without a type are ignored, since
                // handleItemClick switches on the type.
                if (position >= 0 && position < items.size()) {
                    IMItem item = items.get(position);
                    if (item == null || item.getType() == null) {
                        return;
                    }
                    handleItemClick(item);
                }
            }
        });
    }

    /**
     * 屏蔽个人
     */
    private void toggleBlock(int position) {
        // Sends the inverse of the row's current black flag for the dialog's counterpart id, so
        // the stored flag decides the direction, not which button was pressed. The row itself
        // changes only when onIMSetBlackEvent reports the new flag.
        if (position >= 0 && position < items.size()) {
            IMItem item = items.get(position);
            if (item != null) {
                boolean isBlack = item.isBlack();
                Dialog2 dialog2 = item.getDialog();
                if (dialog2 != null) {
                    ImManager.getInstance().getMessageTaskManager().setUserBlack(dialog2.getToId().longValue(), !isBlack);
                }
            }
        }
    }

    /**
     * 删除会话框
     */
    private void deleteDialog(int position) {
        // Dialog type 2 is removed with deleteDialog on the whole dialog, and every other type
        // goes through deleteGroup with the dialog id. The row stays in items until
        // onDialogItemDeleted receives a DialogEvent with its key.
        if (position >= 0 && position < items.size()) {
            IMItem item = items.get(position);
            if (item != null) {
                Dialog2 dialog2 = item.getDialog();
                if (dialog2 != null) {
                    if (dialog2.getType().equals(2)) {
                        ImManager.getInstance().getMessageTaskManager().deleteDialog(dialog2);
                    } else {
                        ImManager.getInstance().getMessageTaskManager().deleteGroup(dialog2.getDialogId());
                    }
                }
            }
        }
    }

    private void handleItemClick(IMItem item) {
        // Only the four listed types open anything, and any other type is ignored.
        switch (item.getType()) {
            case NormalDialog:
                openDialog(item);
                break;
            case HotNews:
                handleHotNewsClick(item);
                break;
            case HouseMessage:
                handleHouseMessageClick(item);
                break;
            case RouteMessage:
                handleRouteMessageClick(item);
                break;
        }
    }

    private void openDialog(IMItem item) {
        // 打开对话框界面
        Dialog2 dialog = item.getDialog();
        if (dialog != null) {
            // Type 1 rows are group chats: besides the click report, the group's id is removed
            // from the AtYouGroupIdsManager cache when present. Type 2 rows are private chats and
            // only get their report.
            if (dialog.getType().intValue() == 1) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "message_groupchat_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                if (AtYouGroupIdsManager.INSTANCE.existInCache(dialog.getDialogId())) {
                    AtYouGroupIdsManager.INSTANCE.removeFromCache(dialog.getDialogId());
                }
            } else if (dialog.getType().intValue() == 2) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "message_prichat_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
            // openChat still runs for types other than 1 and 2, but it opens nothing for them.
            openChat(dialog);
        }
    }

    private void handleHotNewsClick(IMItem item) {
        // 热闻点击事件
        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "message_hotnews_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        // 处理红点数
        if (item.getUnreadDotNum() < 0) {
            // 发送通知，清空未读数，设置IMItem
            IMItemRedDotClickedEvent event = new IMItemRedDotClickedEvent();
            // A negative unread number marks a plain red dot, because updateHotNewsRedDot sets -1.
            // Only in that case is the dot-cleared event posted, the row zeroed and the stored
            // hot-news unread count reset to 0. Zero or positive values go straight to opening the
            // screen.
            event.setItemType(item.getType());
            event.setRedDotShown(false);
            EventBus.getDefault().post(event);
            item.setUnreadDotNum(0L);
            //清空未读数
            UnreadCountUtils.setHotNewsUnread(0);
            adapter.notifyDataSetChanged();
        }
        // The hot-news screen opens whether or not the user is logged in, unlike the house and
        // route rows.
        openHotNews();
    }

    /**
     * Needs a logged-in user; otherwise it opens login with request code 1, so onActivityResult
     * can continue to the house message screen. A plain dot (-1) is cleared on the row, and the
     * stored unread count is reset only when a city is known.
     */
    private void handleHouseMessageClick(IMItem item) {
        // 房源消息
        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "message_housedynamic_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        // 先判断用户是否已登录
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            // 处理红点数，去除红点设置
            if (item.getUnreadDotNum() < 0) {
                // 清除红点显示
                IMItemRedDotClickedEvent event = new IMItemRedDotClickedEvent();
                event.setItemType(item.getType());
                event.setRedDotShown(false);
                EventBus.getDefault().post(event);
                item.setUnreadDotNum(0L);
                //去除红点显示
                adapter.notifyDataSetChanged();
                //清空未读数
                if (city != null) {
                    UnreadCountUtils.setHouseMessageUnread(city.getCityid(), 0);
                }
            }
            openHouseMessage();
        } else {
            openLogin(1);
        }
    }

    /**
     * Same flow as handleHouseMessageClick, but it clears the route unread count and uses login
     * request code 0.
     */
    private void handleRouteMessageClick(IMItem item) {
        // 路线消息
        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "message_housegroupbaoming_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
        // 判断用户是否已经登录
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            // 红点处理，去除红点显示，清空未读数
            if (item.getUnreadDotNum() < 0) {
                //清除红点显示
                IMItemRedDotClickedEvent event = new IMItemRedDotClickedEvent();
                event.setItemType(item.getType());
                event.setRedDotShown(false);
                EventBus.getDefault().post(event);
                item.setUnreadDotNum(0L);
                //去除红点显示
                adapter.notifyDataSetChanged();
                //清空未读数
                if (city != null) {
                    UnreadCountUtils.setRouteMessageUnread(city.getCityid(), 0);
                }
            }
            openRouteMessage();
        } else {
            openLogin(0);
        }
    }

    /**
     * 打开聊天界面
     */
    private void openChat(Dialog2 dialog) {
        // Refuses to open any chat when the current session's message DAO reports status 1,
        // showing the im_you_not_to_talk warning instead.
        if (IMService.ImSession.messageDao != null && IMService.ImSession.messageDao.getStatus() == 1) {
            TipsToast.getInstance().showWarning(getActivity().getString(R.string.im_you_not_to_talk));
            return;
        }

        // Group dialogs (type 1) open directly by dialog id. Private dialogs (type 2) first look
        // up the counterpart user. Status 1 shows im_he_can_not_talk, and a user that is not found
        // opens nothing. Otherwise the user's online and agent flags are passed to the chat
        // screen.
        if (dialog.getType().intValue() == 1) {
            IMDetailActivity.startListDialogChat(getActivity(), false, false, dialog.getId(), null);
        } else if (dialog.getType().intValue() == 2) {
            User user = ImManager.getInstance().getUserInfoTaskManager().getUserById(dialog.getToId());
            if (user != null && user.getStatus() == 1) {
                TipsToast.getInstance().showWarning(getActivity().getString(R.string.im_he_can_not_talk));
                return;
            }
            if (user != null) {
                IMDetailActivity.startListDialogChat(getActivity(), user.getIsOnline(), user.getIsAgent(), dialog.getId(), null);
            }
        }
    }

    /**
     * 跳转至热闻
     */
    private void openHotNews() {
        Intent intent = new Intent(getActivity(), HotNewsActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转至房源消息
     */
    private void openHouseMessage() {
        Intent intent = new Intent(getActivity(), HouseMessageActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转至路线消息
     */
    private void openRouteMessage() {
        Intent intent = new Intent(getActivity(), RouteMessageActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转至登入
     */
    private void openLogin(int flag) {
        //flag 0 路线消息, 1 房源消息
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // flag doubles as the request code, which onActivityResult maps back: 0 to the route
        // screen and 1 to the house screen.
        startActivityForResult(intent, flag);
        // Called right after starting the activity, so login enters from the bottom and this
        // screen gets no exit animation.
        getActivity().overridePendingTransition(R.anim.push_in_from_bottom, 0);
    }

    // 数据请求

    @Override
    protected void initData() {
        // 设置默认的items
        city = DataCache.getCurrentCity();
        // The default rows go in first because the refresh methods below update only rows they can
        // find by key. city is read just before, since the rows, cache keys and requests all use
        // it.
        initDefaultItems();
        // 设置热闻
        refreshHotNews();
        // 设置用户信息
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            // Only logged-in users get cached house and route data and fresh requests; guests keep
            // the placeholders.
            refreshUserMessages(userInfo);
            loadMessageLists();
        }

        // 设置 items
        boolean needWaitNetReady = false;
        // false takes the synchronous path of loadDialogs, which reads the dialog list the user
        // info task manager already holds.
        loadDialogs(needWaitNetReady);

        // 设置列表
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化默认的记录条目
     */
    private void initDefaultItems() {
        // hot news
        addHotNewsItem();
        // house message
        addHouseMessageItem();
        // route message
        addRouteMessageItem();
    }

    /**
     * 向界面中添加热闻条目
     */
    private void addHotNewsItem() {
        // Builds placeholder content from a string resource with a zero red-dot count. If a row
        // with the fixed key exists, it is removed and reused. Repeated calls therefore reset its
        // content without adding a second hot-news row, and the row goes back in at its sorted
        // place.
        NewsData newsData = new NewsData();
        newsData.setSummary(getActivity().getResources().getString(R.string.message_0_content));
        newsData.setUpdateTime("-9998");
        newsData.setRedDotCount(0L);

        IMItem item = findItemById("hot_news_item_default_id");
        if (item == null) {
            item = new IMItem();
        } else {
            items.remove(item);
        }
        item.setDialogKey("hot_news_item_default_id");
        item.setType(IMItem.ItemType.HotNews);
        item.setHotNews(newsData);

        insertItemSorted(item);
    }

    /**
     * 向界面中添加房源消息条目
     */
    private void addHouseMessageItem() {
        // Same reset pattern as addHotNewsItem. handleLogout and handleSwitchCity call it to drop
        // the previous account's or city's content. Every lookup of this row uses this exact key
        // string.
        HouseMessage.HouseMessageItemInfo houseMessage = new HouseMessage.HouseMessageItemInfo();
        houseMessage.setTitle(getActivity().getResources().getString(R.string.message_1_content));
        houseMessage.setTime("-9999");
        houseMessage.setRedDotCount(0L);

        IMItem item = findItemById("house_mesasage_item_default_id");
        if (item == null) {
            item = new IMItem();
        } else {
            items.remove(item);
        }
        item.setDialogKey("house_mesasage_item_default_id");
        item.setType(IMItem.ItemType.HouseMessage);
        item.setHouseMessage(houseMessage);

        insertItemSorted(item);
    }

    /**
     * 向界面中添加报名收支通知条目
     */
    private void addRouteMessageItem() {
        // Same reset pattern for the route row (报名收支通知), under its own fixed key.
        MessageSwitch messageSwicth = new MessageSwitch();
        messageSwicth.setContent(getActivity().getResources().getString(R.string.message_2_content));
        messageSwicth.setDatetime("-10000");
        messageSwicth.setRedDotCount(0L);

        IMItem item = findItemById("route_message_item_default_id");
        if (item == null) {
            item = new IMItem();
        } else {
            items.remove(item);
        }
        item.setDialogKey("route_message_item_default_id");
        item.setType(IMItem.ItemType.RouteMessage);
        item.setRouteMessage(messageSwicth);

        insertItemSorted(item);
    }

    /**
     * 更新热闻
     */
    private void refreshHotNews() {
        // Takes the first entry of the cached hot-news list as the row's content, sets the dot
        // from the stored unread count and re-sorts the row. Nothing changes when the cache is
        // empty or the row is missing.
        HotNewsList hotNewsList = DataCache.getHotNewsList();
        if (hotNewsList != null && hotNewsList.getData() != null && hotNewsList.getData().size() > 0) {
            // 数据列表不为空
            NewsData newsData = hotNewsList.getData().get(0);
            // item
            IMItem item = findItemById("hot_news_item_default_id");
            if (item != null) {
                item.setHotNews(newsData);
                // 更新红点显示
                updateHotNewsRedDot(item);
                // adapter
                items.remove(item);
                insertItemSorted(item);
            }
        }
    }

    /**
     * 更新热闻的红点显示
     */
    private void updateHotNewsRedDot(IMItem item) {
        // A positive stored count becomes -1, which the click handlers read as a dot to clear;
        // otherwise the row gets 0. The number itself is not copied onto the row, and rows of
        // other types are left untouched.
        if (item.getType().equals(IMItem.ItemType.HotNews)) {
            if (UnreadCountUtils.getHotNewsUnread() > 0) {
                item.setUnreadDotNum(-1);
            } else {
                item.setUnreadDotNum(0);
            }
        }
    }

    /**
     * 按照id 来查找ImItem
     *
     * @param id 指定Dialog的id
     * @return 返回找到的ImItem 或者null
     */
    private IMItem findItemById(String id) {
        // Linear search by dialog key. id must be non-null because it is the receiver of equals.
        // index stays -1 when nothing matches, so the method returns null rather than the last row
        // visited. Example: keys [a, b] with id c leave item pointing at b and index at -1, which
        // gives null.
        int index = -1;
        IMItem item = null;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item != null) {
                if (item.getDialogKey() != null && id.equals(item.getDialogKey())) {
                    index = i;
                    break;
                }
            }
        }
        return index != -1 ? item : null;
    }

    /**
     * 查找对象
     */
    private IMItem findItemByChatId(long toId) {
        // Same search, but on the dialog's counterpart id, which block updates use. Rows without a
        // dialog, such as the fixed rows built here, are skipped, and the first match wins.
        int index = -1;
        IMItem item = null;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item != null) {
                Dialog2 dialog2 = item.getDialog();
                if (dialog2 != null && dialog2.getToId() == toId) {
                    index = i;
                    break;
                }
            }
        }
        return index != -1 ? item : null;
    }

    /**
     * 更新user相关消息，包括房源消息和报名收支通知
     */
    private void refreshUserMessages(UserInfo userInfo) {
        // Cached house and route data are read under account plus city id, the same key
        // onHttpRecvOK writes, so each account and city pair has its own cache. Only the first
        // entry of each cached list is shown, and each row is re-sorted after its content changes.
        if (city != null) {
            // 房源消息
            HouseMessage.HouseMessageItemInfo houseMessage = extractHouseMessageInfo(
                    DataCache.getHouseMessage(userInfo.getAccount() + city.getCityid()));
            if (houseMessage != null) {
                // item
                IMItem item = findItemById("house_mesasage_item_default_id");
                item.setHouseMessage(houseMessage);
                // 更新红点显示
                updateHouseMessageRedDot(item);
                // adapter
                items.remove(item);
                insertItemSorted(item);
            }

            // 报名收支通知
            MessageSwitch routeMessage = extractRouteMessage(
                    DataCache.getMessageSwitchList(userInfo.getAccount() + city.getCityid()));
            if (routeMessage != null) {
                // item
                IMItem item = findItemById("route_message_item_default_id");
                item.setRouteMessage(routeMessage);
                // 更新红点显示
                updateRouteMessageRedDot(item);
                // adapter
                items.remove(item);
                insertItemSorted(item);
            }
        }
    }

    /**
     * 更新房源消息红点显示
     */
    private void updateHouseMessageRedDot(IMItem item) {
        // Same -1/0 rule as updateHotNewsRedDot, but the stored count is per city, so without a
        // city the dot is cleared.
        if (item.getType().equals(IMItem.ItemType.HouseMessage)) {
            if (city != null && UnreadCountUtils.getHouseMessageUnread(city.getCityid()) > 0) {
                item.setUnreadDotNum(-1);
            } else {
                item.setUnreadDotNum(0);
            }
        }
    }

    /**
     * 更新报名信息红点显示
     */
    private void updateRouteMessageRedDot(IMItem item) {
        // Route counterpart of updateHouseMessageRedDot, reading the per-city route unread count.
        if (item.getType().equals(IMItem.ItemType.RouteMessage)) {
            if (city != null && UnreadCountUtils.getRouteMessageUnread(city.getCityid()) > 0) {
                item.setUnreadDotNum(-1);
            } else {
                item.setUnreadDotNum(0);
            }
        }
    }

    /**
     * 已登入 -加载房源消息，报名收支通知
     */
    private void loadMessageLists() {
        // Both requests name this fragment as receiver, and onHttpRecvOK handles the house and
        // group message tags.
        requestHouseMessages();
        requestGroupMessages();
    }

    /**
     * 加载对话框（IM对话框）
     */
    private void loadDialogs(boolean needWaitNetReady) {
        // true only asks the message task manager to load dialogs from the database and does not
        // wait for a result. false reads the list the user info task manager holds; on SUCCESS for
        // the current account it replaces all chat rows, and other results leave the list alone.
        if (needWaitNetReady) {
            ImManager.getInstance().getMessageTaskManager().loadDialogListFromDb();
        } else {
            ItemListResultEvent event = ImManager.getInstance().getUserInfoTaskManager().getDialogList();
            if (event == null || !event.isForCurrentAccount()) {
                return;
            }

            RetCode retCode = event.getRetCode();
            List<IMItem> newItems = event.getItems();

            if (retCode.equals(RetCode.SUCCESS)) {
                // 删除旧的项目，添加新的项目
                removeItemsOfType(IMItem.ItemType.NormalDialog);
                // 添加新的项
                addItems(newItems);
            }
        }
    }

    /**
     * 新会话框的创建使用dialog的“会话框模块名” + "会话框ID"
     */
    private String getDialogItemId(Dialog2 dialog2) {
        // Example: dialog id 42 gives "normal_dialog42". onIMSetGroupSilentEvent builds the same
        // form from a group id string.
        return "normal_dialog" + dialog2.getDialogId();
    }

    // 消息事件通知

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewMessageArrived(ItemsAndIdsEvent newItemsEvent) {
        // The local items list shadows the field, so the field is reached as this.items when
        // removing. Each non-null item replaces any row with the same dialog key and is reinserted
        // at its sorted place. The adapter is refreshed once after the whole batch, and events for
        // another account are dropped.
        if (newItemsEvent == null) {
            return;
        }
        List<IMItem> items = newItemsEvent.items;
        if (items == null || !newItemsEvent.isForCurrentAccount()) {
            return;
        }

        for (IMItem item : items) {
            if (item != null) {
                // 替换已有的同一条目
                IMItem existItem = findItemById(item.getDialogKey());
                if (existItem != null) {
                    this.items.remove(existItem);
                }
                insertItemSorted(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDialogList(ItemListResultEvent event) {
        if (event == null || !event.isForCurrentAccount()) {
            return;
        }

        RetCode retCode = event.getRetCode();
        List<IMItem> newItems = event.getItems();

        // Only NormalDialog rows are removed, so the three fixed rows stay while all chat rows are
        // swapped for the delivered ones.
        if (retCode.equals(RetCode.SUCCESS)) {
            // 删除旧的项目，添加新的项目
            removeItemsOfType(IMItem.ItemType.NormalDialog);
            // 添加新的项
            addItems(newItems);
            // 刷新adapter
            adapter.notifyDataSetChanged();
        }
        // 如果获取失败，则不更新
    }

    /**
     * 发送消息的订阅者
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageSendStatusChanged(SendMessageResultEvent event) {
        if (event == null || !event.isForCurrentAccount()) {
            return;
        }

        Dialog2 dialog = event.dialog;
        if (dialog == null) {
            return;
        }

        // 查找typeId IMItem
        IMItem item = findItemById(getDialogItemId(dialog));
        // When no row matches the dialog key, a new chat row is made from the dialog. For a group
        // (type 1) the silent flag is read, and for any other type the black flag, from the user
        // info task manager using the dialog's counterpart id.
        if (item == null) {
            // 创建新的对话记录
            item = new IMItem();
            item.setType(IMItem.ItemType.NormalDialog);
            item.setDialog(dialog);

            if (dialog.getType().intValue() == 1) {
                // 群
                long groupId = dialog.getToId();
                item.setSilent(ImManager.getInstance().getUserInfoTaskManager().isGroupSilent(groupId));
            } else {
                // 个人
                long userId = dialog.getToId();
                item.setBlack(ImManager.getInstance().getUserInfoTaskManager().isUserBlack(userId));
            }

            insertItemSorted(item);
        } else {
            // An existing row gets the updated dialog and is moved to its sorted position. Its
            // silent and black flags are kept.
            item.setDialog(dialog);
            items.remove(item);
            insertItemSorted(item);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 消息读取订阅者
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReadStatusChanged(ResultWithDialogEvent event) {
        // Only successful read results for the current account count. Rows whose unread number is
        // 0 or negative (a plain dot) are ignored. A positive number is sent in a Sub event, in
        // its item-id field together with the row, and the row is then zeroed.
        if (event == null || event.retCode != RetCode.SUCCESS || !event.isForCurrentAccount()) {
            return;
        }

        Dialog2 dialog = event.dialog;
        if (dialog == null) {
            return;
        }

        // 查找typeId IMItem
        IMItem item = findItemById(getDialogItemId(dialog));
        if (item == null || item.getUnreadDotNum() <= 0) {
            return;
        }

        // 发送event，撤销消息
        IMItemRedDotClickedEvent newEvent = new IMItemRedDotClickedEvent();
        newEvent.setItemType(item.getType());
        newEvent.setNumType(IMItemRedDotClickedEvent.NumType.Sub);
        newEvent.setItemId(item.getUnreadDotNum());
        newEvent.setImItem(item);
        EventBus.getDefault().post(newEvent);

        // 删除Item未读
        item.setUnreadDotNum(0);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogItemDeleted(DialogEvent event) {
        if (event == null || !event.isForCurrentAccount()) {
            return;
        }

        Dialog2 dialog = event.dialog;
        if (dialog == null) {
            return;
        }

        // 查找typeId IMItem
        IMItem item = findItemById(getDialogItemId(dialog));
        // Rows removed through deleteDialog leave the list here; a key that matches no row changes
        // nothing.
        if (item != null) {
            // item 数据处理
            items.remove(item);
            // 刷新列表
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewItemArrived(SingleIMItemEvent event) {
        if (event == null) {
            return;
        }
        IMItem item = event.getImItem();
        // A row is accepted when it has no type, is hot news, or belongs to the current account,
        // so the first two skip the account check. Any existing row with the same key is replaced.
        if (item != null && (item.getType() == null || item.getType().equals(IMItem.ItemType.HotNews) || event.isForCurrentAccount())) {
            IMItem existItem = findItemById(item.getDialogKey());
            if (existItem != null) {
                items.remove(existItem);
            }
            insertItemSorted(item);

            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOperationEvent(UserOperationEvent event) {
        if (event == null || event.getOperationType() == null) {
            return;
        }

        // Operation types other than the five listed do nothing.
        switch (event.getOperationType()) {
            case Login:
                handleLogin(event);
                break;
            case Logout:
                handleLogout(event);
                break;
            case SwitchCity:
                handleSwitchCity();
                break;
            case SignInSuccess:
                handleSignInSuccess();
                break;
            case GetUnReadNumSuccess:
                handleUnReadNumSuccess();
                break;
        }
    }

    /**
     * 免打扰订阅者
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMSetGroupSilentEvent(NameFlagEvent event) {
        if (event == null) {
            return;
        }

        // The event's display value carries the group id and its enabled flag the silent state.
        String groupId = event.getDisplayValue();
        boolean isSlient = event.isEnabled();

        if (!TextUtils.isEmpty(groupId)) {
            group_label:
            {
                IMItem item = findItemById("normal_dialog" + groupId);
                if (item != null) {
                    if (item.isSilent() == isSlient) {
                        // The labelled break skips the redraw when the row already has the
                        // requested state, so unchanged or unknown groups cause no refresh.
                        break group_label;
                    }

                    item.setSilent(isSlient);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 个人拉黑
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMSetBlackEvent(TimedTextEvent event) {
        if (event == null) {
            return;
        }

        // The event's timeMillis field carries the counterpart id and enabled the black state. The
        // same TimedTextEvent also reaches handleUserBlackEvent, which only redraws.
        long toId = event.timeMillis;
        boolean isBlack = event.enabled;

        IMItem item = findItemByChatId(toId);
        if (item == null || item.isBlack() == isBlack) {
            return;
        }

        item.setBlack(isBlack);
        adapter.notifyDataSetChanged();
    }

    private void handleLogin(UserOperationEvent event) {
        // 设置用户信息
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            // The house and route rows first get the new account's cached data, then fresh
            // requests go out.
            refreshUserMessages(userInfo);
            loadMessageLists();

            // 删除旧的项目，添加新的项目
            removeItemsOfType(IMItem.ItemType.NormalDialog);
            // Chat rows were cleared before this check, so an event for another account leaves
            // only the fixed rows.
            if (!event.isForCurrentAccount()) {
                adapter.notifyDataSetChanged();
                return;
            }
            List<IMItem> newItems = event.getItems();
            if (newItems != null) {
                // 添加新的项
                addItems(newItems);
            }
            // 刷新adapter
            adapter.notifyDataSetChanged();
        }
    }

    private void handleLogout(UserOperationEvent event) {
        // 设置默认Items
        addHouseMessageItem();
        addRouteMessageItem();
        // 删除旧的项目，添加新的项目
        removeItemsOfType(IMItem.ItemType.NormalDialog);
        if (!event.isForCurrentAccount()) {
            adapter.notifyDataSetChanged();
            return;
        }
        List<IMItem> newItems = event.getItems();
        if (newItems != null) {
            // 添加新的项
            addItems(newItems);
        }
        // 刷新adapter
        adapter.notifyDataSetChanged();
    }

    private void handleSwitchCity() {
        // city is reread first because the reset rows, cache keys and requests below all use it.
        city = DataCache.getCurrentCity();

        // 重置 HouseMessage
        addHouseMessageItem();
        // 重置 RouteMessage
        addRouteMessageItem();
        // HouseMessage and RouteMessage
        UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
        if (userInfo != null) {
            refreshUserMessages(userInfo);
            loadMessageLists();
        }
    }

    private void handleSignInSuccess() {
        // 判断是否登入
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            // Only asks for unread numbers; the list is updated in handleUnReadNumSuccess, reached
            // through the GetUnReadNumSuccess operation.
            UnreadManager.getInstance().requestUnreadNum();
        }
    }

    /**
     * Requests house and route data again and recomputes both dots from UnreadCountUtils, skipping
     * rows that are missing; it does nothing when no user is logged in.
     */
    private void handleUnReadNumSuccess() {
        // 判断是否登入
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            // 重新获取HouseMessage and RouteMessage
            loadMessageLists();
            // 更新RedDotCount
            IMItem houseItem = findItemById("house_mesasage_item_default_id");
            if (houseItem != null) {
                updateHouseMessageRedDot(houseItem);
            }
            IMItem routeItem = findItemById("route_message_item_default_id");
            if (routeItem != null) {
                updateRouteMessageRedDot(routeItem);
            }
            // 更新列表
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 按照时间的逆序插入IMItem
     */
    private void insertItemSorted(IMItem item) {
        // Walks from the top and inserts before the first row whose last time is not later than
        // the new one, keeping the list newest first, with ties placing the new row above older
        // equals. Example: times [50, 30, 10] and a new 30 stop at index 1, giving [50, 30 new,
        // 30, 10]. A null item never breaks the loop and is appended at the end, and null rows
        // already in the list are stepped over.
        int index;
        IMItem curItem;
        for (index = 0; index < items.size(); index++) {
            curItem = items.get(index);
            // 如果时间大于等于对比的项目
            if (curItem != null && item != null && item.getLastTime() >= curItem.getLastTime()) {
                break;
            }
        }
        items.add(index, item);
    }

    /**
     * 将项目按照时间顺序插入
     */
    private void addItems(List<IMItem> imItems) {
        // imItems must be non-null. Null entries are skipped and each row is inserted on its own,
        // so the result is sorted whatever the input order.
        for (int i = 0; i < imItems.size(); i++) {
            IMItem item = imItems.get(i);
            if (item != null) {
                insertItemSorted(item);
            }
        }
    }

    /**
     * 删除某一类型的项目
     */
    private void removeItemsOfType(IMItem.ItemType itemType) {
        // Iterator.remove drops rows during the walk without a ConcurrentModificationException;
        // null rows and rows without a type are kept.
        IMItem tmp_item;
        Iterator<IMItem> it = items.iterator();
        while (it.hasNext()) {
            tmp_item = it.next();
            if (tmp_item != null) {
                if (tmp_item.getType() != null) {
                    if (tmp_item.getType().equals(itemType)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * 请求房源消息
     */
    private void requestHouseMessages() {
        // Skipped without a city, since the request is built from the city id.
        if (city != null) {
            // 获取最新的房源消息
            RequestSender.send(HouseRequestBuilder.buildHouseMessageListNewRequest(city.getCityid(),
                    "2", "1", String.valueOf(1)), this);
        }
    }

    /**
     * 请求路线消息（收支通知）
     */
    private void requestGroupMessages() {
        // Same city guard as requestHouseMessages; the fourth builder argument is passed as null.
        if (city != null) {
            // 获取最新的路线消息
            RequestSender.send(
                    HouseRequestBuilder.buildMessageListRequest(
                            city.getCityid(), "1", String.valueOf(1), null),
                    this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login does nothing. Any other result resumes the screen the user tapped,
        // using the request code set in openLogin.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 1://跳转到房源消息页面
                    openHouseMessage();
                    break;
                case 0:// 跳转到路线消息页面
                    openRouteMessage();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in initListeners, so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);

        // 房源消息和路线消息请求成功
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        // The reply is used only when it has at least one entry, a city is set and a user is still
        // logged in. The row's current unread number is copied into the new info first, so fresh
        // content keeps the dot state. The row is then re-sorted, and the whole response is cached
        // under account plus city id for refreshUserMessages.
        if (HttpTagDispatch.HttpTag.GET_HOUSE_MESSAGE_LIST_NEW.equals(httpTag)) {
            // 房源消息
            final HouseMessage houseMessage = (HouseMessage) result;
            HouseMessage.HouseMessageItemInfo houseMessageItemInfo = extractHouseMessageInfo(houseMessage);
            if (houseMessageItemInfo != null && city != null && UserInfoCache.getInstance().getUserInfo() != null) {

                // item
                IMItem item = findItemById("house_mesasage_item_default_id");

                houseMessageItemInfo.setRedDotCount(item.getUnreadDotNum());
                item.setHouseMessage(houseMessageItemInfo);
                // adapter
                items.remove(item);
                insertItemSorted(item);
                adapter.notifyDataSetChanged();
                // 缓存数据
                DataCache.saveHouseMessage(UserInfoCache.getInstance().getUserInfo().getAccount() + city.getCityid(), houseMessage);
            }
        } else if (HttpTagDispatch.HttpTag.GET_GROUP_MESSAGE_LIST.equals(httpTag)) {
            // 报名收支通知
            final MessageSwitchList messageSwitchList = (MessageSwitchList) result;
            // Route counterpart of the house branch, cached under the same account plus city id
            // key.
            MessageSwitch messageSwitch = extractRouteMessage(messageSwitchList);
            if (messageSwitch != null && city != null && UserInfoCache.getInstance().getUserInfo() != null) {
                // item
                IMItem item = findItemById("route_message_item_default_id");
                messageSwitch.setRedDotCount(item.getUnreadDotNum());
                item.setRouteMessage(messageSwitch);
                // adapter
                items.remove(item);
                insertItemSorted(item);
                adapter.notifyDataSetChanged();
                // 缓存数据
                DataCache.saveMessageSwitchList(UserInfoCache.getInstance().getUserInfo().getAccount() + city.getCityid(), messageSwitchList);
            }
        }
    }

    /**
     * A failed request leaves the house and route rows as they were.
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errCode, String errMsg) {
        super.onHttpRecvError(request, errCode, errMsg);
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
    }

    /**
     * 获取最新的houseItemInfo
     */
    private HouseMessage.HouseMessageItemInfo extractHouseMessageInfo(HouseMessage houseMessage) {
        // The first list entry is taken as the latest. null is returned when the response, its
        // data or its list is missing or empty.
        if (houseMessage != null && houseMessage.getData() != null && houseMessage.getData().getList() != null && houseMessage.getData().getList().size() > 0) {
            return houseMessage.getData().getList().get(0);
        } else {
            return null;
        }
    }

    /**
     * 获取最新的messageSwitch
     */
    private MessageSwitch extractRouteMessage(MessageSwitchList messageSwitchList) {
        // The first element of the data array is taken as the latest. null is returned when the
        // list, its data or the array is missing or empty.
        if (messageSwitchList != null && messageSwitchList.getData() != null && messageSwitchList.getData().length > 0) {
            return messageSwitchList.getData()[0];
        } else {
            return null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserBlackEvent(TimedTextEvent event) {
        // Shares the TimedTextEvent with onIMSetBlackEvent; this subscriber only redraws, and only
        // for the current account.
        if (event.isForCurrentAccount()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshList(AtGroupsChangedEvent event) {
        // Only redraws the rows; the items list itself is not touched.
        adapter.notifyDataSetChanged();
    }
}
