/*
 * Shows one chat conversation, either one-to-one with another user (chatType 0) or a group
 * (chatType 1), and sends typed text, emoticons, canned phrases, house cards and photos into it.
 * The static start methods pack intent extras that onCreate reads in a fixed order:
 * startLoginActivity picks chatType, initViews and initListeners build the UI and register with
 * EventBus, initChatData resolves the dialog, title and first history page, and initDefaultContent
 * adds group phrases. Loading and sending go through ImManager task managers, and results return
 * as EventBus events handled on the main thread. requestId tags requests so this instance acts
 * only on its own results, while fields such as conversation, lastMessage and oldestMessageId are
 * shared by those handlers, paging, sending and the unread shortcut.
 */
package com.tencent.qqhouse.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.adapter.IMDetailAdapter;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Group2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.event.GetMessageListFromDBResultEvent;
import com.tencent.qqhouse.im.event.ItemsAndIdsEvent;
import com.tencent.qqhouse.im.event.SendMessageResultEvent;
import com.tencent.qqhouse.im.event.TextPayloadEvent;
import com.tencent.qqhouse.im.event.TimedTextEvent;
import com.tencent.qqhouse.im.event.UnmatchedEvent;
import com.tencent.qqhouse.im.event.SearchHouseEvent;
import com.tencent.qqhouse.im.event.enums.RetCode;
import com.tencent.qqhouse.im.event.enums.Source;
import com.tencent.qqhouse.im.manager.AtYouGroupIdsManager;
import com.tencent.qqhouse.im.manager.DefaultContentManager;
import com.tencent.qqhouse.im.manager.GroupMemberListCacheManager;
import com.tencent.qqhouse.im.model.data.JsonPhotoMessage;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.utils.AtUserSpan;
import com.tencent.qqhouse.im.utils.AtUserUtils;
import com.tencent.qqhouse.im.utils.IMLog;
import com.tencent.qqhouse.im.utils.IMUserUtils;
import com.tencent.qqhouse.im.view.DefaultContentView;
import com.tencent.qqhouse.image.PhotoAlbumActivity;
import com.tencent.qqhouse.image.PhotoSelectActivity;
import com.tencent.qqhouse.imemoticonskeyboard.EmoticonTextWatcher;
import com.tencent.qqhouse.imemoticonskeyboard.ExpressionData;
import com.tencent.qqhouse.imemoticonskeyboard.IMFuncView;
import com.tencent.qqhouse.listener.ThrottledClickListener;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.systemBroadcastManagers.NetworkStatusBroadcastManager;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sj.keyboard.XhsEmoticonsKeyBoard;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.utils.imageloader.ImageBase;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

public class IMDetailActivity extends BaseActivity {

    /**
     * Intent extra keys written by the static start methods and read back in startLoginActivity
     * and initChatData; each key must match on both sides or the value reads as its default.
     */
    private static final String PARAM_IM_GROUP_PK = "param_im_group_pk";
    private static final String PARAM_IM_GROUP_WELCOME = "param_im_group_welcome";
    private static final String PARAM_IM_AGENT_INFO = "param_im_agent_info";
    private static final String PARAM_IM_AGENT_LINE_STATUS = "param_im_agent_line_status";
    private static final String PARAM_IM_IS_AGENT = "param_im_is_agent";
    private static final String PARAM_IM_LIST_DIALOG_PK = "param_im_list_dialog_pk";
    private static final String PARAM_IM_DETAIL_FROM = "param_im_detail_from";
    private static final String PARAM_DEFAULT_INPUT = "param_default_input";
    /**
     * OPTION names the extra holding the bundle from createOptionBundle, and TYPE and DATA are the
     * keys inside that bundle.
     */
    private static final String OPTION = "option";
    private static final String TYPE = "type";
    private static final String DATA = "data";
    /**
     * Value of PARAM_IM_DETAIL_FROM for a launch from the chat list; startAgentChat and
     * startGroupChat write the literals 0 and 1 instead.
     */
    private static final int FROM_CHAT_LIST = 2;

    /**
     * Opens a one-to-one chat with detailFrom 0, so chatType becomes 0. The agent is read back in
     * initChatData and its getUserId is called right away, so a null agent makes onCreate catch
     * the exception and finish.
     */
    public static void startAgentChat(Context context, boolean agentOnlineStatus, IMUserNet agent, String defaultInputContent, boolean isAgent) {
        Intent intent = new Intent(context, IMDetailActivity.class);
        intent.putExtra(PARAM_IM_AGENT_LINE_STATUS, agentOnlineStatus);
        intent.putExtra(PARAM_IM_AGENT_INFO, agent);
        intent.putExtra(PARAM_DEFAULT_INPUT, defaultInputContent);
        intent.putExtra(PARAM_IM_IS_AGENT, isAgent);
        intent.putExtra(PARAM_IM_DETAIL_FROM, 0);
        context.startActivity(intent);
    }

    /**
     * Opens a group chat with detailFrom 1. initChatData uses groupPk to look up the Group2, and a
     * non-empty groupWelcome is inserted into that group as a system message on every open.
     */
    public static void startGroupChat(Context context, long groupPk, String groupWelcome, String defaultInputContent) {
        Intent intent = new Intent(context, IMDetailActivity.class);
        intent.putExtra(PARAM_IM_GROUP_PK, groupPk);
        intent.putExtra(PARAM_IM_GROUP_WELCOME, groupWelcome);
        intent.putExtra(PARAM_IM_DETAIL_FROM, 1);
        intent.putExtra(PARAM_DEFAULT_INPUT, defaultInputContent);
        context.startActivity(intent);
    }

    /**
     * Opens an existing dialog by its primary key with detailFrom 2; chatType is then taken from
     * the stored dialog's type. A non-null option bundle is sent as a message 50 ms after setup.
     */
    public static void startListDialogChat(Context context, boolean agentOnlineStatus, boolean isAgent, long listDialogPk, Bundle option) {
        Intent intent = new Intent(context, IMDetailActivity.class);
        intent.putExtra(PARAM_IM_AGENT_LINE_STATUS, agentOnlineStatus);
        intent.putExtra(PARAM_IM_IS_AGENT, isAgent);
        intent.putExtra(PARAM_IM_LIST_DIALOG_PK, listDialogPk);
        intent.putExtra(PARAM_IM_DETAIL_FROM, 2);
        intent.putExtra(OPTION, option);

        context.startActivity(intent);
    }

    /**
     * Builds the option bundle for startListDialogChat; type becomes the message type and data the
     * message content passed to sendMessage.
     */
    public static Bundle createOptionBundle(int type, String data) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putString(DATA, data);
        return bundle;
    }

    private TextView noNetworkTip;
    private RelativeLayout offlineTipLayout;
    private ImageButton offlineTipCloseButton;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView messageListView;
    private IMDetailAdapter messageAdapter;
    private XhsEmoticonsKeyBoard keyboard;
    private EmoticonsEditText inputEditText;
    private HouseTitleBar titleBar;

    /**
     * Set from the intent only when detailFrom is 0; it stays null for list and group launches.
     */
    private IMUserNet agentUser;
    private Group2 group;
    /**
     * The Dialog2 being shown. It can be null in a first one-to-one chat until refreshSendMessage
     * gets a successful firstTalk result and adopts the dialog from that event.
     */
    private Dialog2 conversation;

    private boolean isAgent;
    private boolean agentOnline;
    /**
     * When true, pull-to-refresh stops at once without loading. It is set from each page's
     * allLoaded flag, and forced true when no dialog exists yet.
     */
    private boolean noMoreMessages;
    /**
     * Plain title without status suffix, passed to IMHouseSelectActivity when sharing a house.
     */
    private String title;
    /**
     * Holds the timestamp of the last item in the adapter; loadMessagesSince passes it so only
     * messages after it are fetched.
     */
    private Long oldestMessageId = 0L;
    /**
     * The adapter's first item, used as the paging anchor for older history and by the unread
     * shortcut to tell whether the first unread message is already loaded.
     */
    private Message2 lastMessage;
    // 0: chat with an agent, 1: group chat
    private int chatType;
    /**
     * Confirmation dialog for phone calls; created in onCreate and dismissed and cleared in
     * onDestroy.
     */
    private MessageDialog actionDialog;
    /**
     * Phone text from the peer user; the call button is shown only when it is non-empty.
     */
    private String tel;
    private boolean needShowKeyboard = false;
    private NetworkStatusBroadcastManager.NetworkStatusBroadcastReceiver networkStatusReceiver;
    /**
     * True when the peer is blocked by this user; sendMessage refuses to send while it is set, and
     * handleUserBlack keeps it in step with block events.
     */
    private boolean blacked;
    /**
     * Request code for the group settings screen; the camera uses 1, so the two results can be
     * told apart in onActivityResult.
     */
    private final int requestCodeGroupSetting = 100;
    /**
     * Per-instance tag passed with database loads, the house picker and the photo picker; handlers
     * compare it with the event's priority or requestCode and ignore any mismatch, so two open
     * chat screens do not react to each other's results.
     */
    private int requestId = hashCode();
    /**
     * Group launches only; filters the canned phrases in initDefaultContent and, when non-empty,
     * opens that panel at start.
     */
    private String defaultInput;
    private int detailFrom;
    /**
     * first is the unread count and second the earliest unread message; its id is compared with
     * list item ids to show, hide and target the unread shortcut.
     */
    private Pair<Long, Message2> unreadInfo;
    private TextView unreadShortcut;
    /**
     * Absolute path of the camera output file, set by createImageFile before the camera starts and
     * read when its result returns.
     */
    private String photoPath;
    private WeakHandler handler = new WeakHandler();

    @Override
    protected boolean shouldTrackPage() {
        // Page tracking is turned off on API 19 and 20 (KitKat up to but not including Lollipop)
        // and otherwise left to the base class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return super.shouldTrackPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order below matters: chatType must be known before initViews builds the
        // adapter, and the views must exist before initChatData writes the title, tips and input.
        // Any exception in setup finishes the activity rather than showing a half-built screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_detail);
        try {
            startLoginActivity();
            initViews();
            initListeners();
            initChatData();
            actionDialog = new MessageDialog(this);
            initDefaultContent();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void startLoginActivity() {
        // detailFrom defaults to -1 when the extra is absent; that falls to the default branch and
        // leaves chatType at 0.
        detailFrom = getIntent().getIntExtra(PARAM_IM_DETAIL_FROM, -1);
        switch (detailFrom) {
            case 0:
                chatType = 0;
                break;
            case 1:
                chatType = 1;
                break;
            case FROM_CHAT_LIST:
                long dialogPk = getIntent().getLongExtra(PARAM_IM_LIST_DIALOG_PK, -1);
                // -1 is the default returned when the dialog key extra is missing.
                if (dialogPk == -1) {
                    LogUtils.logError("IMDetailActivity from IMListFragment && dialogPk is NULL...");
                    finish();
                }
                conversation = ImManager.getInstance().getUserInfoTaskManager().getDialogById(dialogPk);
                // Any stored dialog type other than 1 is treated as a one-to-one chat.
                chatType = conversation.getType() == 1 ? 1 : 0;
                break;
            default:
                break;
        }
    }

    private void initViews() {
        keyboard = (XhsEmoticonsKeyBoard) findViewById(R.id.ek_bar);
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        noNetworkTip = (TextView) findViewById(R.id.im_activity_detail_no_network_tip);
        offlineTipLayout = (RelativeLayout) findViewById(R.id.im_activity_detail_offline_tip);
        offlineTipCloseButton = (ImageButton) offlineTipLayout.findViewById(R.id.im_activity_detail_offline_tip_close);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.im_activity_detail_swipe_refresh_layout);
        messageListView = (ListView) findViewById(R.id.im_activity_detail_listView);
        // The adapter is told whether this is a group chat, which is why chatType must be set
        // before this line runs.
        messageAdapter = new IMDetailAdapter(this, chatType == 1);
        // Starts from an empty list; refreshMessageList prepends and appends pages into it.
        messageAdapter.setData(new ArrayList<Message2>());
        messageListView.setAdapter(messageAdapter);
        // The keyboard owns the input field, so text, emoticons and mentions all go into this same
        // EmoticonsEditText.
        inputEditText = keyboard.getEtChat();

        initEmoticonKeyboard();
    }

    private void initListeners() {
        // Growing the input or popping the function panel shrinks the list area, so both scroll to
        // the newest message to keep it visible.
        keyboard.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                scrollToBottom();
            }
        });
        keyboard.addOnFuncKeyBoardListener(new FuncLayout.OnFuncKeyBoardListener() {
            @Override
            public void OnFuncPop(int h) {
                scrollToBottom();
            }

            @Override
            public void OnFuncClose() {
            }
        });
        // Registration happens inside onCreate's try block, so onDestroy checks isRegistered
        // before unregistering in case setup failed earlier.
        EventBus.getDefault().register(this);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setGroupListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group settings need a Group2 with a non-empty id; the screen returns through
                // onActivityResult with requestCodeGroupSetting.
                if (group == null || TextUtils.isEmpty(group.getGroupId())) {
                    return;
                }
                Intent intent = new Intent(IMDetailActivity.this, IMGroupSettingActivity.class);
                intent.putExtra("param_im_group_id", group.getGroupId());
                startActivityForResult(intent, requestCodeGroupSetting);
            }
        });
        titleBar.setCallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog text shows tel with commas swapped for a string resource, while
                // dialing strips hyphens; a failed call is caught and only printed.
                if (!TextUtils.isEmpty(tel)) {
                    actionDialog.setMessage(getString(R.string.new_house_confirm_call)
                            + tel.replace(",", getString(R.string.new_house_turn)));
                    actionDialog.setConfirmButton(getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionDialog.dismissSafely();
                            try {
                                String phone = tel.replace("-", "");
                                DeviceInfoUtils.callPhone(IMDetailActivity.this, phone);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    actionDialog.setCancelButton(getString(R.string.btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            actionDialog.dismissSafely();
                        }
                    });
                    actionDialog.show();
                }
            }
        });
        offlineTipCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineTipLayout.setVisibility(View.GONE);
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps a message at 300 characters: pasting 320 deletes positions 300 to 320 and
                // shows an error toast. Truncation runs before the at-user span pass, so that pass
                // sees the shortened text.
                if (s.length() > 300) {
                    s.delete(300, s.length());
                    TipsToast.getInstance().showError("单条消息请不要超过300字");
                }

                AtUserUtils.removeAtUserSpans(s);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no dialog there is no history to page through, so the spinner is cleared at
                // once.
                if (conversation == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if (!noMoreMessages) {
                    // Loads the next older page anchored on lastMessage; the spinner is cleared
                    // when refreshMessageList handles the result.
                    loadHistoryMessages(conversation, lastMessage);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        networkStatusReceiver = new NetworkStatusBroadcastManager.NetworkStatusBroadcastReceiver() {
            @Override
            public void onNetworkChanged(boolean connected) {
                // The offline tip is shown again on reconnect only for a one-to-one chat where
                // isAgent is true and agentOnline is false; losing the network hides it and shows
                // the no-network tip instead.
                if (connected) {
                    noNetworkTip.setVisibility(View.GONE);
                    if (chatType == 0 && !agentOnline && isAgent) {
                        offlineTipLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    noNetworkTip.setVisibility(View.VISIBLE);
                    offlineTipLayout.setVisibility(View.GONE);
                }
            }
        };
        NetworkStatusBroadcastManager.registerReceiver(this, networkStatusReceiver);
        // Uses a ThrottledClickListener so rapid taps are limited. The input is converted with
        // replaceAtSpansWithIds first; an empty result just clears the field, and anything else is
        // sent as message type 1, the type used for typed text.
        keyboard.getBtnSend().setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                String content = AtUserUtils.replaceAtSpansWithIds(inputEditText.getText());
                if (TextUtils.isEmpty(content))
                    inputEditText.setText("");
                else {
                    sendMessage(content, 1);
                }
            }
        });
    }

    /**
     * Refuses to send, with a warning toast, in this order: the peer is blocked by you, the
     * session's messageDao has status 1, agentUser has status 1, or the dialog's peer User has
     * status 1. Otherwise it clears the input and sends to the existing dialog, or, with no dialog
     * yet, to agentUser for chatType 0 or the group for chatType 1. Type 1 is used for text and
     * phrases, 2 for house cards and 5 for photos.
     */
    private void sendMessage(String content, int msgType) {
        if (blacked) {
            TipsToast.getInstance().showWarning(getString(R.string.im_user_black_by_you));
        } else {
            if (null != IMService.ImSession.messageDao
                    && IMService.ImSession.messageDao.getStatus() == 1) {
                TipsToast.getInstance().showWarning(getString(R.string.im_you_not_to_talk));
            } else if (null != agentUser &&
                    agentUser.getStatus() == 1) {
                TipsToast.getInstance().showWarning(getString(R.string.im_he_can_not_talk));
            } else {
                if (null != conversation) {
                    User user = ImManager.getInstance()
                            .getUserInfoTaskManager().getUserById(conversation.getToId());
                    if (null != user && user.getStatus() == 1) {
                        TipsToast.getInstance().showWarning(getString(R.string.im_he_can_not_talk));
                        return;
                    }
                }
                Message2 content_message = new Message2();
                content_message.setContent(content);
                content_message.setMsgType(msgType);

                // The input is cleared before routing, so every path past the checks above leaves
                // the field empty.
                inputEditText.setText("");
                // With no dialog yet the message goes to the user or group object, and the send
                // result later supplies the dialog through firstTalk.
                if (conversation == null) {
                    if (chatType == 0) {
                        if (agentUser != null) {
                            ImManager.getInstance().getMessageTaskManager()
                                    .sendMessage(agentUser, content_message);
                        } else {
                            IMLog.warn("IMDetailActivity",
                                    "--- 第一次与该置业顾问聊天时,取不到该置业顾问UserInfo信息 ---");
                        }
                    } else if (chatType == 1) {
                        if (group != null) {
                            ImManager.getInstance().getMessageTaskManager()
                                    .sendMessage(group, content_message);
                        } else {
                            IMLog.warn("IMDetailActivity",
                                    "--- 第一次与群聊天时,取不到group ---");
                        }
                    }
                } else {
                    ImManager.getInstance().getMessageTaskManager()
                            .sendMessage(conversation, content_message);
                }
            }
        }
    }

    private void initChatData() {
        switch (chatType) {
            case 0:
                // agentOnline defaults to true when the extra is missing, which keeps the offline
                // tip hidden.
                isAgent = getIntent().getBooleanExtra(PARAM_IM_IS_AGENT, false);
                agentOnline = getIntent().getBooleanExtra(
                        PARAM_IM_AGENT_LINE_STATUS, true);
                if (isAgent) {
                    if (agentOnline) {
                        offlineTipLayout.setVisibility(View.GONE);
                    } else {
                        // The offline tip is shown only while a network is present; the network
                        // receiver shows and hides it later.
                        if (NetworkStatusBroadcastManager.isNetworkConnected()) {
                            offlineTipLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    offlineTipLayout.setVisibility(View.GONE);
                }
                if (detailFrom == 0) {
                    agentUser = (IMUserNet) getIntent().getSerializableExtra(PARAM_IM_AGENT_INFO);
                    // A launch from startAgentChat looks up any existing dialog by the agent's
                    // user id with lookup type 2; the group branch uses 1.
                    conversation = ImManager.getInstance()
                            .getUserInfoTaskManager().getDialogFromToId(agentUser.getUserId(), 2);
                }
                // The title is the nickname, plus an online or offline suffix only when isAgent is
                // set, for example a nickname followed by the offline suffix when agentOnline is
                // false.
                StringBuilder builder = new StringBuilder();
                if (conversation != null) {
                    User user = ImManager.getInstance()
                            .getUserInfoTaskManager().getUserById(conversation.getToId());
                    // With a stored dialog, nickname, tel and block state come from the local User
                    // record; without one they come from the agentUser passed in the intent.
                    title = user.getNickName();
                    builder.append(user.getNickName());
                    if (isAgent) {
                        if (agentOnline) {
                            builder.append("(在线)");
                        } else {
                            builder.append("(离线)");
                        }
                    }
                    tel = user.getTel();
                    blacked = user.getIsBlack();
                } else {
                    title = agentUser.getNickName();
                    builder.append(agentUser.getNickName());
                    if (isAgent) {
                        if (agentOnline) {
                            builder.append("(在线)");
                        } else {
                            builder.append("(离线)");
                        }
                    }
                    tel = agentUser.getTel();
                    // No dialog means no stored history, so pull-to-refresh is disabled from the
                    // start.
                    noMoreMessages = true;
                    blacked = IMUserUtils.isBlacklisted(agentUser);
                }
                if (blacked) {
                    // A blocked peer gets a formatted suffix after the title, built with "(%1$s)".
                    titleBar.setTitleWithSuffix(builder.toString(), String.format("(%1$s)", getString(R.string.blacked)));
                } else {
                    titleBar.setTitleText(builder.toString());
                }
                if (TextUtils.isEmpty(tel)) {
                    titleBar.setCallVisible(false);
                } else {
                    titleBar.setCallVisible(true);
                }
                // A non-empty preset input puts the cursor at its end and sets needShowKeyboard,
                // which onWindowFocusChanged uses to raise the keyboard once.
                String inputContent = getIntent().getStringExtra(PARAM_DEFAULT_INPUT);
                if (!TextUtils.isEmpty(inputContent)) {
                    inputEditText.setText(inputContent);
                    inputEditText.setSelection(inputContent.length());
                    needShowKeyboard = true;
                }
                break;
            case 1:
                // toId comes from the group extra for group launches or from the stored dialog for
                // list launches; for any other source it stays 0.
                long toId = 0;
                if (detailFrom == 1) {
                    toId = getIntent().getLongExtra(PARAM_IM_GROUP_PK, -1);
                } else if (detailFrom == FROM_CHAT_LIST) {
                    toId = conversation.getToId();
                }
                group = ImManager.getInstance()
                        .getUserInfoTaskManager().getGroupById(toId);
                if (group == null) {
                    finish();
                }
                String groupWelcomeText = 
                        getIntent().getStringExtra(PARAM_IM_GROUP_WELCOME);

                // The welcome text is written into the group as a system message before the dialog
                // lookup below.
                if (!TextUtils.isEmpty(groupWelcomeText) && null != group) {
                    ImManager.getInstance()
                            .getUserInfoTaskManager()
                            .insertSystemMessage(group, groupWelcomeText);
                }
                // The group dialog is looked up by the group id in string form with lookup type 1,
                // and may be null.
                conversation = ImManager.getInstance()
                        .getUserInfoTaskManager().getDialogFromToId(String.valueOf(toId), 1);
                // The title suffix shows the group's count value in parentheses.
                titleBar.setTitleWithSuffix(group.getTitle(), String.format("(%1$s)", group.getCount()));
                title = group.getTitle();
                titleBar.setGroupVisible(true);
                if (null != group) {
                    // Prepares the member list cache for this group id, used for group features
                    // such as mentions.
                    GroupMemberListCacheManager.INSTANCE.init(group.getGroupId());
                }
                defaultInput = getIntent().getStringExtra(PARAM_DEFAULT_INPUT);
                break;
            default:
                break;
        }

        // With a dialog present: read the unread info first so the first page can use it, load the
        // newest page (lastMessage is still null), and mark the dialog read when it has a dialog
        // id.
        if (conversation != null) {
            loadUnreadInfo();
            loadHistoryMessages(conversation, lastMessage);
            if (!TextUtils.isEmpty(conversation.getDialogId())) {
                loadLatestMessages(conversation);
            }
        }
        Bundle arguments = getIntent().getBundleExtra(OPTION);
        if (arguments != null) {
            final int type = arguments.getInt(TYPE);
            final String jsonStr = arguments.getString(DATA);
            // Option messages are sent 50 ms later on a new Handler rather than inline during
            // onCreate, so the send runs after setup has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMessage(jsonStr, type);
                }
            }, 50);
        }
    }

    /**
     * Requests a page of 20 older messages from the database before fromMessage, or the newest
     * page when it is null; the result returns as a GetMessageListFromDBResultEvent tagged with
     * requestId.
     */
    private void loadHistoryMessages(Dialog2 dialog, Message2 fromMessage) {
        ImManager.getInstance().getMessageTaskManager()
                .loadMessageListFromDb(dialog, 20, fromMessage, requestId);
    }

    /**
     * Asks the database for messages after the oldestMessageId timestamp; refreshMessageList
     * handles the result.
     */
    private void loadMessagesSince(Dialog2 dialog) {
        ImManager.getInstance().getMessageTaskManager()
                .loadNewMessageListFromDb(dialog, oldestMessageId, requestId);
    }

    /**
     * Only marks the dialog's messages as read; it does not load anything itself.
     */
    private void loadLatestMessages(Dialog2 dialog) {
        ImManager.getInstance().getMessageTaskManager()
                .setMessageRead(dialog);
    }

    /**
     * Handles database page results for this instance only (priority must equal requestId) and
     * only on SUCCESS. type selects how the page is merged: 0 puts it at the top and jumps to the
     * bottom, 1 puts it at the top and keeps the reading position, 2 adds it at the end, and 3
     * puts it at the top and jumps to the first row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMessageList(GetMessageListFromDBResultEvent
                                           getMessageListFromDBResultEvent) {
        if (requestId == getMessageListFromDBResultEvent.priority) {
            IMLog.info("IMDetailActivity",
                    "Callback = refreshMessageList \nGetMessageListFromDBResultEvent = "
                            + getMessageListFromDBResultEvent.toString());
            if (RetCode.SUCCESS == getMessageListFromDBResultEvent.retCode) {
                switch (getMessageListFromDBResultEvent.type) {
                    case 0:
                        // This first page sets both anchors: lastMessage to the first item for
                        // older paging and oldestMessageId to the last item's timestamp for newer
                        // loads. It then scrolls to the bottom and checks the unread shortcut.
                        if (!getMessageListFromDBResultEvent.messages.isEmpty()) {
                            messageAdapter.prependData(getMessageListFromDBResultEvent.messages);
                            noMoreMessages = getMessageListFromDBResultEvent.allLoaded;
                            lastMessage = messageAdapter.getItemAt(0);
                            oldestMessageId = messageAdapter.getItemAt(messageAdapter.getCount() - 1).getTimestamp();

                            messageAdapter.notifyDataSetChanged();
                            messageListView.setSelection(messageAdapter.getCount() - 1);
                            showUnreadShortcut();
                        }
                        break;
                    case 1:
                        // The spinner is cleared even when the page is empty, so pull-to-refresh
                        // always ends.
                        swipeRefreshLayout.setRefreshing(false);
                        if (!getMessageListFromDBResultEvent.messages.isEmpty()) {
                            int count = messageAdapter.getCount();
                            messageAdapter.prependData(getMessageListFromDBResultEvent.messages);
                            noMoreMessages = getMessageListFromDBResultEvent.allLoaded;
                            // lastMessage is moved only when the new first item is older, so the
                            // anchor never jumps forward in time.
                            if (lastMessage.getTimestamp() > messageAdapter.getItemAt(0).getTimestamp()) {
                                lastMessage = messageAdapter.getItemAt(0);
                            }
                            messageAdapter.notifyDataSetChanged();
                            // Keeps the reader near where they were: with 20 rows shown and 20
                            // prepended, count is 20 and the selection becomes 40 - 20 - 1 = 19,
                            // the last new row just above the previous first row.
                            messageListView.setSelection(messageAdapter.getCount() - count - 1);
                        }
                        break;
                    case 2:
                        if (!getMessageListFromDBResultEvent.messages.isEmpty()) {
                            // Newer messages go at the end, the list jumps to the bottom, and
                            // oldestMessageId moves to the new last timestamp so the next load
                            // starts after them.
                            messageAdapter.appendData(getMessageListFromDBResultEvent.messages);
                            messageAdapter.notifyDataSetChanged();
                            messageListView.setSelection(messageAdapter.getCount() - 1);
                            oldestMessageId = messageAdapter.getItemAt(messageAdapter.getCount() - 1).getTimestamp();
                            // delete is called on the dialog object, and only then is the dialog
                            // marked read again.
                            conversation.delete();
                            loadLatestMessages(conversation);
                        }
                        break;
                    case 3:
                        swipeRefreshLayout.setRefreshing(false);
                        if (!getMessageListFromDBResultEvent.messages.isEmpty()) {
                            messageAdapter.prependData(getMessageListFromDBResultEvent.messages);
                            noMoreMessages = getMessageListFromDBResultEvent.allLoaded;
                            if (lastMessage.getTimestamp() > messageAdapter.getItemAt(0).getTimestamp()) {
                                lastMessage = messageAdapter.getItemAt(0);
                            }
                            messageAdapter.notifyDataSetChanged();
                            // Selecting row 0 shows the oldest loaded message at the top.
                            messageListView.setSelection(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies send results. It first drops events for another conversation: in a one-to-one chat
     * it compares dialog ids, or, with no dialog yet, the agent's local User id against the event
     * dialog's toId. In a group it needs a matching dialog id and a non-system message. Then
     * success inserts or replaces the row, failure marks it, refusal codes toast and remove it,
     * and a send to a quit group leaves the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSendMessage(SendMessageResultEvent sendMessageResultEvent) {

        switch (chatType) {
            case 0: {
                if (null != conversation) {
                    if (!conversation.getId().equals(sendMessageResultEvent.dialog.getId())) {
                        return;
                    }
                } else {
                    User user = ImManager.getInstance()
                            .getUserInfoTaskManager().getUserByAccount(agentUser.getUserId());
                    if (!sendMessageResultEvent.dialog.getToId().equals(user.getId())) {
                        return;
                    }
                }
                break;
            }
            case 1: {
                boolean isForGroup = group.getGroupId().equals(sendMessageResultEvent.dialog.getDialogId());
                // message type -1 marks system messages
                boolean isSystem = -1 == sendMessageResultEvent.message.getMsgType();
                if (!isForGroup || isSystem) {
                    return;
                }
                break;
            }
        }

        if (RetCode.SUCCESS ==
                sendMessageResultEvent.retCode) {
            if (sendMessageResultEvent.firstTalk) {
                // The first successful send in a new chat creates the dialog, so it is adopted
                // here for later sends and filtering.
                conversation = sendMessageResultEvent.dialog;
            }
            Message2 currentMessage =
                    ImManager.getInstance()
                            .getUserInfoTaskManager().getMessageById(sendMessageResultEvent.message.getId());
            List<Message2> messages = messageAdapter.getItems();
            if (sendMessageResultEvent.source == Source.Database) {
                // The database-side result adds the row only if it is newer than the current last
                // row: with a last id of 41, message 42 is appended, while a second event for 42
                // is skipped, which prevents duplicates.
                if (messages.isEmpty() || messages.get(messages.size() - 1).getId() < currentMessage.getId()) {
                    messages.add(currentMessage);
                }
            } else if (sendMessageResultEvent.source == Source.Network) {

                // The network-side result replaces the stored row with the same id, searching from
                // the end where recent sends sit. If the list is still empty the row is added
                // instead, covering a network result that arrives before the database one.
                if (!messages.isEmpty()) {
                    int index = -1;
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (messages.get(i).getId().equals(currentMessage.getId())) {
                            index = i;
                            break;
                        }
                    }
                    if (-1 != index) {
                        messages.set(index, currentMessage);
                    }
                    // A first sent message gives paging an anchor when no history was loaded.
                    if (null == lastMessage) {
                        lastMessage = currentMessage;
                    }
                } else {
                    messages.add(currentMessage);
                    IMLog.debug("IMDetailActivity", "Callback = refreshSendMessage\n  #SendMessageResultEvent Network " +
                            "is earlier than DB \nMessage = " + currentMessage.toString());
                }

            }
        } else if (sendMessageResultEvent.retCode ==
                RetCode.FAILURE) {
            IMLog.debug("IMDetailActivity", "Callback = refreshSendMessage\n  #SendMessageResultEvent sendMessage is ERROR \nMessage = " + sendMessageResultEvent.message.toString());
            // The failed row stays in the list with send status 3, searched from the end since it
            // is usually recent.
            for (int i = messageAdapter.getCount() - 1; i >= 0; i--) {
                Message2 item = messageAdapter.getItemAt(i);
                if (item.getId().equals(sendMessageResultEvent.message.getId())) {
                    // 3: sending failed
                    item.setSendStatus(3);
                    break;
                }
            }
        } else if (sendMessageResultEvent.retCode ==
                RetCode.HAS_DIRTY_WORD || sendMessageResultEvent.retCode == RetCode.USER_IT_FORBIDDEN
                || sendMessageResultEvent.retCode == RetCode.USER_YOU_FORBIDDEN
                || sendMessageResultEvent.retCode == RetCode.YOU_BLACK_BY_IT
                || sendMessageResultEvent.retCode == RetCode.IT_BLACK_BY_YOU) {
            // Each refusal code shows its own warning. For IT_BLACK_BY_YOU in a one-to-one chat it
            // also posts a TimedTextEvent with true, the agent's user id or "", the dialog's toId
            // or -1, and the session user id; handleUserBlack subscribes to that event type.
            switch (sendMessageResultEvent.retCode) {
                case HAS_DIRTY_WORD:
                    TipsToast.getInstance().showWarning(getString(R.string.im_content_has_dirty_word));
                    break;
                case USER_IT_FORBIDDEN:
                    TipsToast.getInstance().showWarning(getString(R.string.im_he_can_not_talk));
                    break;
                case USER_YOU_FORBIDDEN:
                    TipsToast.getInstance().showWarning(getString(R.string.im_you_not_to_talk));
                    break;
                case YOU_BLACK_BY_IT:
                    TipsToast.getInstance().showWarning(getString(R.string.im_user_black_by_other));
                    break;
                case IT_BLACK_BY_YOU:
                    TipsToast.getInstance().showWarning(getString(R.string.im_user_black_by_you));
                    if (chatType == 0) {
                        TimedTextEvent timedTextEvent = new TimedTextEvent(true,
                                null == agentUser ? "" : agentUser.getUserId(),
                                null == conversation ? -1 : conversation.getToId());
                        timedTextEvent.setAccountId(IMService.ImSession.userId);
                        EventBus.getDefault().post(timedTextEvent);
                    }
                    break;
                default:
                    break;
            }
            // Refused messages are removed from the visible list entirely, unlike failed ones,
            // which stay with status 3.
            for (int i = messageAdapter.getCount() - 1; i >= 0; i--) {
                Message2 item = messageAdapter.getItemAt(i);
                if (item.getId().equals(sendMessageResultEvent.message.getId())) {
                    if (null != messageAdapter.getItems()) {
                        messageAdapter.getItems().remove(item);
                    }
                    break;
                }
            }
        } else if (sendMessageResultEvent.retCode == RetCode.SEND_IN_QUIT_GROUP) {
            TipsToast.getInstance().showWarning(getString(R.string.im_user_send_to_quit_group));
            // Sending into a group the user has left deletes the group locally and closes the
            // screen.
            ImManager.getInstance().getMessageTaskManager()
                    .deleteGroup(group.getGroupId());
            finish();
        }
        // Always refreshes the list, but resends keep the current scroll position.
        messageAdapter.notifyDataSetChanged();
        if (!sendMessageResultEvent.reSendMessage) {
            messageListView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    /**
     * When a batch of new-message ids includes this dialog's id, it loads messages newer than
     * oldestMessageId. For group dialogs (type 1) it also clears this group from the at-you cache,
     * since the user is now viewing it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshNewMessageList(ItemsAndIdsEvent itemsAndIdsEvent) {
        if (conversation != null && itemsAndIdsEvent.ids.contains(conversation.getDialogId())) {
            loadMessagesSince(conversation);
            if (conversation.getType() == 1) {
                AtYouGroupIdsManager.INSTANCE.removeFromCache(conversation.getDialogId());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserBlack(TimedTextEvent timedTextEvent) {
        // Only one-to-one chats with a dialog react, and only when the event's timeMillis equals
        // the dialog's toId.
        if (chatType == 0 && conversation != null && (timedTextEvent.timeMillis == conversation.getToId())) {
            // Toasts and title changes happen only on a real change: from unblocked with enabled
            // true it shows the blocked suffix, from blocked with enabled false it clears it, and
            // any other pair only copies enabled into blacked.
            if (!blacked && timedTextEvent.enabled) {
                TipsToast.getInstance().showNeutral("屏蔽成功");
                titleBar.setTitleWithSuffix(conversation.getTitle(), String.format("(%1$s)", getString(R.string.blacked)));
            } else if (blacked && !timedTextEvent.enabled) {
                TipsToast.getInstance().showNeutral("取消屏蔽成功");
                titleBar.setTitleText(conversation.getTitle());
            }
            blacked = timedTextEvent.enabled;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShareHouseCard(SearchHouseEvent shareHouseCardEvent) {
        // Accepts house picks only for the current account and for this instance's requestId,
        // which was passed to IMHouseSelectActivity. The house is serialized with Gson and sent as
        // message type 2.
        if (shareHouseCardEvent.isForCurrentAccount() && requestId == shareHouseCardEvent.priority) {
            String value = new Gson().toJson(shareHouseCardEvent.house);
            sendMessage(value, 2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDBChanged(UnmatchedEvent unmatchedEvent) {
        // Closes the screen when the event says it belongs to a different account than the current
        // one.
        if (unmatchedEvent.isNotForCurrentAccount()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what initListeners set up: the network receiver and the EventBus registration.
        NetworkStatusBroadcastManager.unregisterReceiver(this, networkStatusReceiver);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (actionDialog != null) {
            actionDialog.dismissSafely();
            actionDialog = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Raises the keyboard once, 50 ms after the window gains focus, for a preset input;
        // clearing the flag stops later focus changes from reopening it.
        if (hasFocus && needShowKeyboard) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoUtils.toggleKeyboard(true, inputEditText);
                    needShowKeyboard = false;
                }
            }, 50);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == requestCodeGroupSetting) {

            if (resultCode == RESULT_OK) {
                // The group settings screen reports a quit through is_quit_im_group, and this
                // screen then closes as well.
                boolean isQuit = intent.getBooleanExtra("is_quit_im_group", false);
                if (isQuit) {
                    finish();
                }
            }
        } else if (requestCode == 1) {

            // Request code 1 is the camera started by openCamera. inJustDecodeBounds reads only
            // the image size, without loading pixels, so width and height can go into the photo
            // message with the local path; it is sent as type 5.
            if (resultCode == RESULT_OK) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, options);
                int width = options.outWidth;
                int height = options.outHeight;

                JsonPhotoMessage.Item localImage = new JsonPhotoMessage.Item();
                localImage.setUrl(photoPath);
                localImage.setWidth(width);
                localImage.setHeight(height);

                JsonPhotoMessage jsonPhotoMessage = new JsonPhotoMessage();
                jsonPhotoMessage.setLocalImage(localImage);
                String content = new Gson().toJson(jsonPhotoMessage);
                this.sendMessage(content, 5);
            }
        }
    }

    /**
     * requestLayout runs first, and the selection is posted so it runs after the pending layout
     * pass, when the list's new size is known.
     */
    private void scrollToBottom() {
        messageListView.requestLayout();
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelection(messageListView.getBottom());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAtUserEvent(TextPayloadEvent atUserEvent) {
        // Inserts a mention only for this instance's requestId. "@" plus content and a space
        // becomes the visible text, and "[@title]" is kept in the span as its annotation. A
        // trailing "@" the user typed is dropped first, so "hi @" with content Tom becomes "hi
        // @Tom " with the span covering "@Tom ".
        if (requestId == atUserEvent.priority) {
            final String annotation = String.format("[@%s]", atUserEvent.title);
            final String actual = String.format("@%s ", atUserEvent.content);
            Editable text = inputEditText.getText();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            if (!TextUtils.isEmpty(text)
                    && text.subSequence(text.length() - 1, text.length()).toString().equals("@")) {
                spannableStringBuilder.delete(text.length() - 1, text.length());
            }
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(actual);
            // SPAN_INCLUSIVE_EXCLUSIVE keeps text typed after the mention outside the span; the
            // cursor is then moved to the end of the text.
            spannableStringBuilder.setSpan(new AtUserSpan(AtUserUtils.AT_COLOR, annotation, actual),
                    start, spannableStringBuilder.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            inputEditText.setText(spannableStringBuilder);
            inputEditText.setSelection(inputEditText.getText().length());
        }
    }

    private void initEmoticonKeyboard() {

        // The delete cell sends a synthetic DEL key to the input, so it deletes like the hardware
        // key. Other cells insert the emoticon's content text at the cursor, and a null or empty
        // entry inserts nothing.
        final sj.keyboard.interfaces.EmoticonClickListener emoticonClickListener = new sj.keyboard.interfaces.EmoticonClickListener() {

            @Override
            public void onEmoticonClick(Object o, int actionType, boolean isDel) {
                if (isDel) {
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    keyboard.getEtChat().onKeyDown(KeyEvent.KEYCODE_DEL, event);
                } else {
                    if (o == null) {
                        return;
                    }
                    sj.keyboard.data.EmoticonEntity e = (sj.keyboard.data.EmoticonEntity) o;
                    String content = e.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        int index = keyboard.getEtChat().getSelectionStart();
                        Editable editable = keyboard.getEtChat().getText();
                        editable.insert(index, content);
                    }
                }
            }
        };

        // Binds each grid cell: the delete cell gets the delete drawable, other cells load their
        // icon from the icon URI, and every cell's click is forwarded to the click listener with
        // its entity and delete flag.
        final sj.keyboard.interfaces.EmoticonDisplayListener emoticonViewListener = new sj.keyboard.interfaces.EmoticonDisplayListener() {

            @Override
            public void onBindView(int i, ViewGroup parent, sj.keyboard.adpater.EmoticonsAdapter.ViewHolder viewHolder, Object o, final boolean isDelBtn) {
                final sj.keyboard.data.EmoticonEntity emoticon = (sj.keyboard.data.EmoticonEntity) o;
                if (o == null && !isDelBtn) {
                    return;
                }

                if (isDelBtn) {
                    viewHolder.iv_emoticon.setImageResource(R.drawable.icon_del);
                } else {
                    try {
                        sj.keyboard.utils.imageloader.ImageLoader.getInstance(viewHolder.iv_emoticon.getContext())
                                .displayImage(emoticon.getIconUri(), viewHolder.iv_emoticon);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        emoticonClickListener.onEmoticonClick(emoticon, 0, isDelBtn);
                    }
                });
            }
        };

        sj.keyboard.interfaces.PageViewInstantiateListener pageViewInstantiateItem = new sj.keyboard.interfaces.PageViewInstantiateListener<EmoticonPageEntity>() {
            @Override
            public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity) {
                // A page view is built only the first time and cached on the page entity, so
                // scrolling back to a page reuses it.
                if (pageEntity.getRootView() == null) {
                    EmoticonPageView pageView = new EmoticonPageView(container.getContext());
                    pageView.setNumColumns(pageEntity.getRow());
                    pageEntity.setRootView(pageView);
                    try {
                        sj.keyboard.adpater.EmoticonsAdapter adapter = new sj.keyboard.adpater.EmoticonsAdapter(container.getContext(), pageEntity, null);
                        adapter.setOnDisPlayListener(emoticonViewListener);
                        pageView.getEmoticonsGridView().setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return pageEntity.getRootView();
            }

        };

        // The emoticon set is built with setLine(3) and setRow(8), and its delete cell is the last
        // cell of each page; the page icon is an asset image.
        EmoticonPageSetEntity mExpressionPageSet =
                new EmoticonPageSetEntity.Builder<>()
                        .setLine(3)
                        .setRow(8)
                        .setEmoticonList(ExpressionData.getEmoticons())
                        .setIPageViewInstantiateItem(pageViewInstantiateItem)
                        .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.LAST)
                        .setIconUri(ImageBase.Scheme.ASSETS.toUri("Expression_1.png"))
                        .build();

        sj.keyboard.adpater.PageSetAdapter pageSetAdapter = new sj.keyboard.adpater.PageSetAdapter();
        pageSetAdapter.add(mExpressionPageSet);
        keyboard.setAdapter(pageSetAdapter);
        // Adds the EmoticonTextWatcher as an emoticon filter on the input.
        keyboard.getEtChat().addEmoticonFilter(new EmoticonTextWatcher());

        final IMFuncView imFuncView = new IMFuncView(this);
        // Function panel actions: 0 opens the house picker, 1 the photo album and 2 the camera.
        // keyboard.reset() runs first to close the panel. The pickers receive requestId so their
        // result events can be matched back here.
        imFuncView.setFuncViewClickListener(new IMFuncView.OnFuncClickListener() {
            @Override
            public void onFuncClick(int position) {
                keyboard.reset();
                switch (position) {
                    case 0:
                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "groupchat_housesshare_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        IMHouseSelectActivity.start(IMDetailActivity.this, false, "", title, requestId);
                        overridePendingTransition(R.anim.push_in_from_bottom, 0);
                        break;
                    case 1:
                        PhotoAlbumActivity.start(IMDetailActivity.this, 3, requestId);
                        overridePendingTransition(R.anim.push_in_from_bottom, 0);
                        break;
                    case 2:
                        try {
                            // Camera errors are caught and printed, so a failed camera start
                            // leaves the chat open.
                            openCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        keyboard.addFuncView(imFuncView);
    }

    private void initDefaultContent() {
        // Canned phrases exist only for group chats. A preset input filters the list and opens the
        // panel at once, and choosing a phrase closes the panel and sends it as type 1.
        if (chatType == 1) {
            DefaultContentView view = new DefaultContentView(this);
            view.setDataList(!TextUtils.isEmpty(defaultInput) ?
                    DefaultContentManager.INSTANCE.getDefaultContent(defaultInput) :
                    DefaultContentManager.INSTANCE.getDefaultContent());
            view.setCallBack(new DefaultContentView.OnContentSelectedListener() {
                @Override
                public void onContentSelected(String content) {
                    keyboard.reset();
                    sendMessage(content, 1);
                }
            });
            keyboard.addDefaultContentView(view);
            if (!TextUtils.isEmpty(defaultInput)) {
                keyboard.showDefaultContentView();
            }
        }
    }

    private void loadUnreadInfo() {
        // Runs before the first page loads so showUnreadShortcut can use unreadInfo when that page
        // arrives. The shortcut text is set only for a positive count; its visibility is decided
        // later.
        unreadShortcut = (TextView) findViewById(R.id.im_activity_detail_unread_shortcut);
        if (conversation != null) {
            unreadInfo = ImManager.getInstance()
                    .getUserInfoTaskManager().getUnreadMessage(conversation.getId());
            if (unreadInfo.first > 0) {
                unreadShortcut.setText(getString(R.string.im_new_message_number,
                        String.valueOf(unreadInfo.first)));
            }
        }
    }

    private void showUnreadShortcut() {
        // Waits 500 ms so the list has applied the bottom selection. The shortcut is shown when
        // the first visible message's id is greater than the earliest unread id, meaning the first
        // unread message is above the screen: with unread id 100 and first visible id 105, it
        // shows.
        if (unreadInfo != null && unreadInfo.first > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean has_unread = false;
                    Message2 firstVisibleMsg = messageAdapter.getItem(messageListView.getFirstVisiblePosition());
                    if (firstVisibleMsg != null) {
                        has_unread = firstVisibleMsg.getId() > unreadInfo.second.getId();
                    }
                    unreadShortcut.setVisibility(has_unread ? View.VISIBLE : View.GONE);
                    // Listeners are attached only once the shortcut has been considered, so they
                    // never run without unreadInfo set.
                    setUnreadShortcutListeners();
                }
            }, 500);
        }
    }

    private void setUnreadShortcutListeners() {
        unreadShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the oldest loaded message is at or before the first unread one (for example
                // ids 95 and 100), that message is in the list, so it scrolls there and hides the
                // shortcut. Otherwise (for example 120 and 100) it asks the database for the range
                // between them and shows the spinner while waiting.
                if (lastMessage != null) {
                    if (lastMessage.getId().compareTo(unreadInfo.second.getId()) <= 0) {
                        scrollToUnreadMessage();
                        unreadShortcut.setVisibility(View.GONE);
                    } else {
                        ImManager.getInstance().getMessageTaskManager().loadMessageListFromDb(conversation, lastMessage, unreadInfo.second, requestId);
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
            }
        });
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the shortcut is visible, scrolling up until the first visible id is at or
                // below the first unread id hides it, since the reader has reached the unread
                // messages.
                if (unreadShortcut.isShown()) {
                    Message2 firstVisibleMsg = messageAdapter.getItem(firstVisibleItem);
                    if (firstVisibleMsg != null && firstVisibleMsg.getId() <= unreadInfo.second.getId()) {
                        unreadShortcut.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void scrollToUnreadMessage() {
        // Finds the first unread message by id in the loaded list and selects its row; if it is
        // not loaded, nothing moves.
        if (unreadInfo == null || unreadInfo.second == null) {
            return;
        }
        int position = -1;
        for (Message2 message : messageAdapter.getItems()) {
            if (unreadInfo.second.getId().equals(message.getId())) {
                position = messageAdapter.getItems().indexOf(message);
                break;
            }
        }
        if (position != -1) {
            messageListView.requestLayout();
            messageListView.setSelection(position);
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Proceeds only when some app can take pictures and the output file was created. The photo
        // is written through the FileProvider authority, and the result returns to
        // onActivityResult with request code 1.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                "com.tencent.qqhouse.fileprovider",
                                photoFile));
                startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    private File createImageFile() throws IOException {
        // The prefix carries the current time in milliseconds, and File.createTempFile adds a
        // unique part between it and ".jpg", so repeated shots do not overwrite each other.
        String timeStamp = "JPEG_" + System.currentTimeMillis() + "_";
        String imageFileName = timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );
        // The path is saved before the camera starts because the camera result intent is not read
        // for it; onActivityResult uses this field.
        photoPath = image.getAbsolutePath();
        return image;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSelectPhoto(PhotoSelectActivity.PhotoSelectEvent event) {
        // Matches the album result to this instance through requestCode, the requestId given to
        // PhotoAlbumActivity. Each selected photo is sent as its own type 5 message with its path
        // and size.
        if (requestId == event.requestCode) {
            for (PhotoAlbumActivity.PhotoData data : event.photos) {
                JsonPhotoMessage.Item localImage = new JsonPhotoMessage.Item();
                localImage.setUrl(data.path);
                localImage.setWidth(data.width);
                localImage.setHeight(data.height);

                JsonPhotoMessage jsonPhotoMessage = new JsonPhotoMessage();
                jsonPhotoMessage.setLocalImage(localImage);
                String content = new Gson().toJson(jsonPhotoMessage);
                this.sendMessage(content, 5);
            }
        }
    }
}
