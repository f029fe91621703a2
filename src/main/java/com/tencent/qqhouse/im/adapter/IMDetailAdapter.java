/*
 * Renders a chat conversation as a list with three row layouts: system notices, messages the user
 * sent, and messages the user received. getView picks the layout from getItemViewType and fills
 * the avatar, name, time label and one of four content views chosen by the message type. It also
 * wires click handlers that open detail screens, the photo viewer, and the copy or mask popups.
 * When a plain text message consists of a single URL, getView sends a URL-info request with the
 * adapter as callback. onHttpRecvOK then rewrites that stored message as a card or as type -2 and
 * calls notifyDataSetChanged so the row is bound again.
 */
package com.tencent.qqhouse.im.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.model.IMJsonParser;
import com.tencent.qqhouse.im.model.IMModelConverter;
import com.tencent.qqhouse.im.model.data.JsonH5Message;
import com.tencent.qqhouse.im.model.data.JsonMessage;
import com.tencent.qqhouse.im.model.data.JsonPhotoMessage;
import com.tencent.qqhouse.im.model.net.IMh5Content;
import com.tencent.qqhouse.im.ui.IMDetailActivity;
import com.tencent.qqhouse.im.ui.IMPhotoActivity;
import com.tencent.qqhouse.im.utils.AtUserUtils;
import com.tencent.qqhouse.im.view.BubbleImageView;
import com.tencent.qqhouse.im.view.IMPhotoView;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.imemoticonskeyboard.EmoticonTextWatcher;
import com.tencent.qqhouse.listener.ThrottledClickListener;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.adapter.ListDataAdapter;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.HouseNewsActivity;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.utils.ViewHolderHelper;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * List adapter over Message2 rows that also acts as the HTTP callback for the URL-info requests it
 * starts from getView.
 */
public class IMDetailAdapter extends ListDataAdapter<Message2> implements HttpCallback {
    /**
     * One link rule shared by every text row; it styles URLs matched by the regex and opens them
     * through LinkClickListener.
     */
    private com.klinker.android.link_builder.Link linkBuilder;
    /**
     * Chosen once per adapter; in group chats names are shown, agents' names are prefixed,
     * @-mentions are formatted and avatar taps open a chat, while one-to-one chats use the avatar
     * for the mask popup.
     */
    private boolean isGroupChat;
    private int contextHash;

    /**
     * Set from the user of the most recently bound received row in a one-to-one chat; the avatar
     * click and the popup's action both read this field, not the row's own message.
     */
    private long userId;

    /**
     * Throws a RuntimeException for any context that is not an IMDetailActivity, so the adapter
     * can only be built by that screen.
     */
    public IMDetailAdapter(Context context, boolean isGroupChat) {
        this.context = context;
        this.isGroupChat = isGroupChat;
        if (context instanceof IMDetailActivity) {
            contextHash = context.hashCode();
        } else {
            throw new RuntimeException("IMDetailAdapter context must be IMDetailActivity.");
        }
        linkBuilder = new com.klinker.android.link_builder.Link(Pattern.compile("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]"))
                .setTextColor(Color.parseColor("#1cb5cf"))
                .setTextColorOfHighlightedLink(Color.parseColor("#9bdfeb"))
                .setUnderlined(false)
                .setOnClickListener(new LinkClickListener(this.context));
    }

    /**
     * Static nested listener that holds the context only through a WeakReference; once the context
     * has been collected, clicks do nothing.
     */
    private static class LinkClickListener implements com.klinker.android.link_builder.Link.OnClickListener {
        private WeakReference<Context> contextRef;

        LinkClickListener(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * Opens the tapped URL in the common web view and reports a link-click event, but only
         * while the context is still reachable.
         */
        @Override
        public void onClick(String url) {
            Context context = contextRef.get();
            if (context != null) {
                WebViewCommonActivity.startWithUrl(context, url);
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                        "groupchat_link_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
            }
        }
    }

    /**
     * Must stay in step with getItemViewType, which returns only 0, 1 or 2, so that convertView is
     * reused only for a row of the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    // 0: 系统消息, 1: 自己发送的消息, 2: 收到的消息
    @Override
    public int getItemViewType(int position) {
        // Message type -1 is checked before getIsSelf, so a system row is never treated as sent or
        // received.
        Message2 message = items.get(position);
        if (-1 == message.getMsgType()) {
            return 0;
        }
        return message.getIsSelf() ? 1 : 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // user may be null; in that case only the row layout is prepared and all content binding
        // below is skipped.
        final Message2 message = items.get(position);
        final User user = message.getUser();
        View view;
        // getItemViewType is computed again here and below rather than stored; it reads the same
        // item each time, so the result stays the same within one call.
        if (getItemViewType(position) == 0) {
            ViewHolderHelper helper = ViewHolderHelper.from(context, convertView, parent, R.layout.im_view_detail_system_dialog);
            ((TextView) helper.getView(R.id.im_view_detail_system_dialog_tip)).setText(message.getContent());
            view = helper.getRootView();
        } else {
            ViewHolderHelper helper;
            TextView dateTv;
            CustomImageView avatar;
            TextView msgContent;
            TextView name;
            View houseCard;
            View dialogCard;
            IMPhotoView photoView;

            // The sent and received branches resolve differently named views into the same local
            // variables, so the shared binding code after them works for either layout.
            if (getItemViewType(position) == 1) {
                helper = ViewHolderHelper.from(context, convertView, parent, R.layout.im_view_detail_send_msg_dialog);

                dateTv = (TextView) helper.getView(R.id.im_view_detail_send_msg_dialog_date);
                avatar = (CustomImageView) helper.getView(R.id.im_view_detail_send_msg_dialog_avatar);
                avatar.setAvatarStyle();
                msgContent = (TextView) helper.getView(R.id.im_view_detail_send_msg_dialog_msg);
                name = (TextView) helper.getView(R.id.im_view_detail_send_msg_dialog_name);
                houseCard = helper.getView(R.id.im_view_detail_house_card);
                dialogCard = helper.getView(R.id.im_view_detail_card);
                dialogCard.setBackgroundResource(R.drawable.im_bubble_blue_selector);
                photoView = (IMPhotoView) helper.getView(R.id.im_view_detail_send_msg_dialog_photo);
                ImageView fail = (ImageView) helper.getView(R.id.im_view_detail_send_msg_dialog_error);
                // getSendStatus returns a boxed value compared with equals; only status 3 shows
                // the error icon, and any other status hides it so a recycled view does not keep
                // it.
                if (message.getSendStatus().equals(3)) {
                    fail.setVisibility(View.VISIBLE);
                } else {
                    fail.setVisibility(View.GONE);
                }
            } else {
                helper = ViewHolderHelper.from(context, convertView, parent, R.layout.im_view_detail_receive_msg_dialog);

                dateTv = (TextView) helper.getView(R.id.im_view_detail_receive_msg_dialog_date);
                avatar = (CustomImageView) helper.getView(R.id.im_view_detail_receive_msg_dialog_avatar);
                avatar.setAvatarStyle();
                msgContent = (TextView) helper.getView(R.id.im_view_detail_receive_msg_dialog_msg);
                name = (TextView) helper.getView(R.id.im_view_detail_receive_msg_dialog_name);
                houseCard = helper.getView(R.id.im_view_detail_house_card);
                dialogCard = helper.getView(R.id.im_view_detail_card);
                dialogCard.setBackgroundResource(R.drawable.im_bubble_grey_selector);
                photoView = (IMPhotoView) helper.getView(R.id.im_view_detail_receive_msg_dialog_photo);

                // In group chats the avatar opens a chat with that member; the listener captures
                // this row's user and returns early when it is null.
                if (isGroupChat) {
                    avatar.setOnClickListener(new ThrottledClickListener() {
                        @Override
                        public void onThrottledClick(View view) {
                            if (null == user) {
                                return;
                            }
                            IMDetailActivity.startAgentChat(context, user.getIsOnline(), IMModelConverter.toUserNet(user),
                                    "", user.getIsAgent());

                            //群聊--- 头像  点击数
                            BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                    "groupchat_headpic_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        }
                    });
                } else {
                    // Stores the id in the shared field instead of capturing it, so the mask popup
                    // acts on whichever user was bound last.
                    if (null != user) {
                        userId = user.getId();
                    }
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Reads the blocked state at tap time, so the popup's label reflects
                            // the current state rather than the state when the row was bound.
                            boolean mask = ImManager.getInstance().getUserInfoTaskManager().isUserBlack(userId);
                            showMaskMenu(v, mask);
                        }
                    });
                }
            }

            // The card's child views are looked up from dialogCard, which exists in both layouts,
            // and are used by the news and JSON-card branches.
            CustomImageView card_pic = (CustomImageView) dialogCard.findViewById(R.id.view_im_detail_card_pic);
            TextView card_text = (TextView) dialogCard.findViewById(R.id.view_im_detail_card_text);
            ImageView card_flag = (ImageView) dialogCard.findViewById(R.id.view_im_detail_card_flag);

            // Rows without a user show the layout as recycled, with no content reset.
            if (null == user) {
                view = helper.getRootView();
            } else {
                int defaultAvatarRes = R.drawable.toxiang_moren;
                avatar.setImageUrl(user.getAvatar(), defaultAvatarRes);

                if (isGroupChat) {
                    name.setText(user.getIsAgent() ? "置业顾问" + user.getNickName() : user.getNickName());
                    name.setVisibility(View.VISIBLE);
                } else {
                    name.setVisibility(View.GONE);
                }
                // getShowtime decides per message whether the time header appears; recycled rows
                // must hide it explicitly.
                if (message.getShowtime()) {
                    dateTv.setVisibility(View.VISIBLE);
                    Calendar currentCalendar = Calendar.getInstance();
                    currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    currentCalendar.set(Calendar.MINUTE, 0);
                    currentCalendar.set(Calendar.SECOND, 0);
                    currentCalendar.set(Calendar.MILLISECOND, 0);
                    // Midnight today in epoch seconds; message timestamps are compared in seconds
                    // as well, which is why they are multiplied by 1000 only when building the
                    // Date.
                    long currentDayTime = currentCalendar.getTimeInMillis() / 1000L;
                    long msgCreateAt = message.getTimestamp();
                    Date msgDate = new Date(msgCreateAt * 1000L);
                    String date;
                    // Worked example: if midnight is 1,000,000 s, a message at 1,000,500 shows
                    // "HH:mm", one at 999,000 (difference 1000) shows the yesterday format, and
                    // one at 900,000 (difference 100,000 > 86400) shows month and day.
                    if (msgCreateAt > currentDayTime) {
                        date = new SimpleDateFormat("HH:mm", Locale.CHINA).format(msgDate);
                    } else if (currentDayTime - msgCreateAt <= 86400L) {
                        date = new SimpleDateFormat("昨天 HH:mm", Locale.CHINA).format(msgDate);
                    } else {
                        date = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(msgDate);
                    }
                    dateTv.setText(date);
                } else {
                    dateTv.setVisibility(View.GONE);
                }

                // Each branch below sets this to true only when its content can be drawn; if it
                // stays false, the fallback at the end shows the "unsupported type" text.
                boolean supportType = false;
                if (message.getMsgType() == 2) {
                    msgContent.setVisibility(View.GONE);
                    houseCard.setVisibility(View.VISIBLE);
                    dialogCard.setVisibility(View.GONE);
                    photoView.setVisibility(View.GONE);

                    // Type 2 content is JSON for a SearchHouse; a null parse result leaves
                    // supportType false.
                    final SearchHouse searchHouse = IMJsonParser.parseJson(message.getContent(), SearchHouse.class);
                    supportType = searchHouse != null;

                    if (supportType) {
                        // Passes whether the row is a sent message, so the card uses the blue or
                        // the grey drawables to match the bubble.
                        bindHouseCard(searchHouse, houseCard, getItemViewType(position) == 1);

                        final String fid = searchHouse.getFid();
                        houseCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HouseDetailActivity.start(context, fid);
                                //群聊--- 楼盘卡片  点击数
                                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                        "groupchat_house_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                            }
                        });
                    }
                } else if (message.getMsgType() == 3) {
                    msgContent.setVisibility(View.GONE);
                    houseCard.setVisibility(View.GONE);
                    dialogCard.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);

                    final NewsData newsData = IMJsonParser.parseJson(message.getContent(), NewsData.class);
                    // A news card also needs a non-empty id; without it the row falls back to the
                    // unsupported-type text.
                    supportType = newsData != null && !TextUtils.isEmpty(newsData.getId());


                    if (supportType) {
                        card_pic.setVisibility(View.VISIBLE);
                        // A fixed default image URL is used when the item has no thumbnail, and
                        // list_default_image covers loading and failure.
                        card_pic.setImageUrl(TextUtils.isEmpty(newsData.getThumbnail()) ?
                                "http://static.example/img/logo_192x134.png"
                                : newsData.getThumbnail(), R.drawable.list_default_image);

                        card_text.setText(newsData.getTitle());

                        card_flag.setVisibility(View.VISIBLE);

                        dialogCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtil.openNewsDetail(context, newsData);

                                //群聊--- 资讯卡片  点击数
                                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                        "groupchat_news_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                            }
                        });
                    }
                } else if (message.getMsgType() == 4) {
                    msgContent.setVisibility(View.GONE);
                    houseCard.setVisibility(View.GONE);
                    dialogCard.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);

                    final JsonMessage jsonContent = IMJsonParser.parseJson(message.getContent(), JsonMessage.class);
                    supportType = jsonContent != null;


                    if (supportType) {
                        // Only inner types 1 and 2 have an H5 card; any other inner type clears
                        // supportType so the fallback text is shown.
                        switch (jsonContent.getType()) {
                            case 1:
                            case 2:
                                final JsonH5Message h5Data = jsonContent.getH5Data();

                                card_pic.setVisibility(View.VISIBLE);
                                card_pic.setImageUrl(TextUtils.isEmpty(h5Data.getPic()) ?
                                                "http://static.example/img/logo_192x134.png"
                                                : h5Data.getPic(),
                                        R.drawable.list_default_image);

                                card_text.setText(h5Data.getTitle());

                                card_flag.setVisibility(View.GONE);

                                dialogCard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Both inner types share the card layout; type 1 opens the
                                        // house-news screen with the title, and type 2 opens the
                                        // generic web view.
                                        if (jsonContent.getType() == 1) {
                                            HouseNewsActivity.start(context, h5Data.getUrl(), h5Data.getTitle());
                                        } else if (jsonContent.getType() == 2) {
                                            WebViewCommonActivity.startWithUrl(context, h5Data.getUrl());
                                        }
                                        //群聊--- h5卡片链接  点击数
                                        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                                                "groupchat_link_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                                    }
                                });
                                break;
                            default:
                                supportType = false;
                                break;
                        }
                    }
                } else if (message.getMsgType() == 1 || message.getMsgType() == -2) {
                    msgContent.setVisibility(View.VISIBLE);
                    houseCard.setVisibility(View.GONE);
                    dialogCard.setVisibility(View.GONE);
                    photoView.setVisibility(View.GONE);

                    String content = message.getContent();

                    // Emoticon codes are replaced with image spans sized to the TextView's font
                    // height before links and mentions are applied on top.
                    SpannableStringBuilder spannable = new SpannableStringBuilder(content);

                    // sj.keyboard.utils.EmoticonsKeyboardUtils.getFontHeight gives the text height
                    // the emoticon images are scaled to.
                    Spannable emotionSpannable = EmoticonTextWatcher.replaceEmoticons(context,
                            spannable, content, sj.keyboard.utils.EmoticonsKeyboardUtils.getFontHeight(msgContent), null);

                    // In group chats @-mentions are formatted using the dialog id of the message,
                    // so getDialog must be non-null for group messages.
                    if (isGroupChat) {
                        CharSequence sequence = AtUserUtils.formatAtUsers(emotionSpannable, message.getDialog().getDialogId());
                        msgContent.setText(sequence);
                    } else {
                        msgContent.setText(emotionSpannable);
                    }
                    // Applies the shared URL link rule to the text already set, so the styled
                    // links sit over the emoticon and mention spans.
                    com.klinker.android.link_builder.LinkBuilder.on(msgContent)
                            .addLink(linkBuilder)
                            .build();

                    // A long press shows the copy popup above the bubble; returning true stops any
                    // other long-click handling.
                    msgContent.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showCopyMenu((TextView) v);
                            return true;
                        }
                    });

                    // 纯链接的文本消息，请求链接信息以转成卡片
                    if (message.getMsgType() == 1
                            && content.matches("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]")) {
                        // Only type 1 triggers the request; onHttpRecvOK changes the message to
                        // type 4 or -2, so the same message does not start a new request each time
                        // it is bound again.
                        RequestSender.send(HouseRequestBuilder.buildUrlInfoRequest(content, message), this);
                    }
                    // Text rows are always supported, whatever their content.
                    supportType = true;
                } else if (message.getMsgType() == 5) {
                    msgContent.setVisibility(View.GONE);
                    houseCard.setVisibility(View.GONE);
                    dialogCard.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    // Type 5 content holds either a local image, used before upload, or a network
                    // response with several image sizes.
                    JsonPhotoMessage photoContent = IMJsonParser.parseJson(message.getContent(), JsonPhotoMessage.class);
                    supportType = photoContent != null;

                    if (supportType) {
                        boolean isSend = getItemViewType(position) == 1;
                        if (TextUtils.isEmpty(photoContent.getImageResourceId())) {
                            JsonPhotoMessage.Item localImage = photoContent.getLocalImage();
                            new IMPhotoView.PhotoViewBuilder(photoView).setState(isSend ? 0 : 1)
                                    .setSize(new Pair<>(localImage.getWidth(), localImage.getHeight()))
                                    .setBubbleRes(isSend ? R.drawable.im_bubble_blue_normal : R.drawable.im_bubble_grey_normal)
                                    .setUri("file://" + localImage.getUrl())
                                    .apply();
                        } else {
                            JsonPhotoMessage.NetJsonPhotoMessage netResponse = photoContent.getNetResponse();
                            JsonPhotoMessage.Item thumbnails = netResponse.getThumbnails();
                            new IMPhotoView.PhotoViewBuilder(photoView).setState(isSend ? 0 : 1)
                                    .setSize(new Pair<>(thumbnails.getWidth(), thumbnails.getHeight()))
                                    .setBubbleRes(isSend ? R.drawable.im_bubble_blue_normal : R.drawable.im_bubble_grey_normal)
                                    .setUri(thumbnails.getUrl())
                                    .apply();
                        }

                        // Send status 2 on a sent photo shows the loading overlay on top of the
                        // image.
                        if (isSend && (message.getSendStatus() == 2)) {
                            photoView.showLoading();
                        }

                        photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds the gallery from every type 5 message that parses, in
                                // list order, so the viewer can page through all photos in the
                                // chat.
                                List<Message2> messageList = getItems();
                                List<Message2> images = new ArrayList<>();
                                for (Message2 message : messageList) {
                                    if (message.getMsgType() == 5
                                            && IMJsonParser.parseJson(message.getContent(), JsonPhotoMessage.class) != null) {
                                        images.add(message);
                                    }
                                }
                                // Position of the tapped message within that filtered list; this
                                // tapped message was parsed successfully when bound, so it is in
                                // the list.
                                int pos = images.indexOf(message);
                                ArrayList<IMPhotoActivity.PhotoUriData> photoUris = new ArrayList<>();
                                for (Message2 image : images) {
                                    JsonPhotoMessage photoMessage = IMJsonParser.parseJson(image.getContent(), JsonPhotoMessage.class);
                                    if (TextUtils.isEmpty(photoMessage.getImageResourceId())) {
                                        String localUri = "file://" + photoMessage.getLocalImage().getUrl();
                                        photoUris.add(new IMPhotoActivity.PhotoUriData(localUri, localUri));
                                    } else {
                                        JsonPhotoMessage.NetJsonPhotoMessage response = photoMessage.getNetResponse();
                                        photoUris.add(new IMPhotoActivity.PhotoUriData(response.getBigImage().getUrl(),
                                                response.getOriginalImage().getUrl()));
                                    }
                                }
                                IMPhotoActivity.start(context, photoUris, pos);
                            }
                        });
                    }
                }

                // Reset all four content views for the unsupported case, because a recycled row
                // may still show another type's views.
                if (!supportType) {
                    msgContent.setVisibility(View.VISIBLE);
                    houseCard.setVisibility(View.GONE);
                    dialogCard.setVisibility(View.GONE);
                    photoView.setVisibility(View.GONE);
                    msgContent.setText(R.string.im_no_support_message_type);
                }

                view = helper.getRootView();
            }
        }

        return view;
    }

    /**
     * Builds a one-line popup under the avatar whose label depends on mask; tapping it flips the
     * blocked state of userId.
     */
    private void showMaskMenu(View v, final boolean mask) {
        TextView action_tv = new TextView(context);
        action_tv.setTextColor(Color.WHITE);
        action_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        action_tv.setGravity(Gravity.CENTER_HORIZONTAL);
        action_tv.setPadding(action_tv.getPaddingLeft(), DeviceInfoUtils.dp2px(7),
                action_tv.getPaddingRight(), action_tv.getPaddingBottom());
        action_tv.setText(mask ? R.string.im_user_unmask : R.string.im_user_mask);
        action_tv.setBackgroundResource(R.drawable.popup_action_bar_bk);

        action_tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DeviceInfoUtils.dp2px(30)));
        final PopupWindow popup = new PopupWindow(action_tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        // A negative y offset of twice the anchor height places the popup roughly one avatar
        // height above the avatar instead of below it.
        int offset = v.getHeight() * 2;
        popup.showAsDropDown(v, 0, -offset);

        action_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is written through the message task manager, while it is read in
                // getView through the user-info task manager.
                ImManager.getInstance().getMessageTaskManager().setUserBlack(userId, !mask);
                popup.dismiss();
            }
        });
    }

    /**
     * Shows a fixed-size "copy" popup centred above a text message; tapping it puts the text on
     * the clipboard and reports a copy event.
     */
    private void showCopyMenu(TextView tv) {
        TextView action_tv = new TextView(context);
        final TextView finalTv = tv;
        action_tv.setTextColor(Color.WHITE);
        action_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        action_tv.setGravity(Gravity.CENTER_HORIZONTAL);
        action_tv.setPadding(action_tv.getPaddingLeft(), DeviceInfoUtils.dp2px(7),
                action_tv.getPaddingRight(), action_tv.getPaddingBottom());
        action_tv.setText(R.string.copy);
        action_tv.setBackgroundResource(R.drawable.popup_action_bar_bk);

        action_tv.setLayoutParams(new ViewGroup.LayoutParams(DeviceInfoUtils.dp2px(45), DeviceInfoUtils.dp2px(30)));
        final PopupWindow popup = new PopupWindow(action_tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable());
        // Centres the 45dp popup over the text. For example, a 300px-wide view with 45dp = 135px
        // gives a left offset of (300-135)/2 = 82px.
        int margin = (tv.getWidth() - DeviceInfoUtils.dp2px(45)) / 2;
        // Lifts the popup above the text by the view's own height plus 25dp of space.
        int offset = tv.getHeight() + DeviceInfoUtils.dp2px(25);
        popup.showAsDropDown(tv, margin, -offset);

        action_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //群聊--- 消息复制  点击数
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                        "groupchat_copy_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                // The clipboard gets the TextView's current text, including its spans, as a
                // plain-text clip labelled "copy".
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("copy", finalTv.getText());
                clipboard.setPrimaryClip(clip);
                popup.dismiss();
            }
        });
    }


    /**
     * Fills the house card's name, price, address and cover image; isMe selects the blue
     * sent-message drawables or the grey received ones.
     */
    private void bindHouseCard(SearchHouse house, View view, boolean isMe) {
        View content = view.findViewById(R.id.view_house_card_content);
        content.setBackgroundResource(isMe ? R.drawable.house_card_blue_content : R.drawable.house_card_grey_content);

        TextView name = (TextView) view.findViewById(R.id.view_house_card_name);
        name.setText(house.getFname());

        TextView price = (TextView) view.findViewById(R.id.view_house_card_price);
        // Shows the formatted price followed by its unit only for a positive number; any other
        // value shows the no-price string.
        if (StringUtils.isPositiveNumber(house.getPrice_value())) {
            price.setText(StringUtils.formatNumber(house.getPrice_value()).concat(house.getPrice_unit()));
        } else {
            price.setText(R.string.txt_no_price);
        }

        TextView address = (TextView) view.findViewById(R.id.view_house_card_address);
        address.setText(house.getFaddress());

        View flag = view.findViewById(R.id.view_house_card_pic_flag);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) flag.getLayoutParams();
        // Changes the margin on the view's existing layout params object; sent cards use 6dp and
        // received cards use 12dp.
        layoutParams.leftMargin = isMe ? DeviceInfoUtils.dp2px(6) : DeviceInfoUtils.dp2px(12);

        BubbleImageView iv_show = (BubbleImageView) view.findViewById(R.id.view_house_card_pic);

        // The cover image is clipped to the bubble drawable, with list_default_image as the
        // placeholder.
        new BubbleImageView.Builder(iv_show)
                .setUri(house.getBig_cover())
                .setBubbleRes(isMe ? R.drawable.house_card_blue_pic : R.drawable.house_card_grey_pic)
                .setDefaultRes(R.drawable.list_default_image)
                .apply();
    }


    /**
     * Handles the URL-info reply started from getView; request.getExtraInfo carries the Message2
     * that was sent along with the request.
     */
    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        // Replies for other tags or with no data are ignored.
        if (request.getTag().equals(HttpTagDispatch.HttpTag.GET_URL_INFO) && data != null) {
            IMh5Content content = (IMh5Content) data;
            // On success the message changes only when the parsed link type is 1; any other type
            // leaves it as plain text.
            if (content.getRetcode() == 0) {
                if (content.getData().getType() == 1) {// h5 链接解析成功
                    // 更新这条消息
                    Message2 message2 = (Message2) request.getExtraInfo();

                    // 转成 json 格式，存入数据库
                    JsonMessage jsonMessage = new JsonMessage();
                    // Inner type 2 makes the card open in the generic web view when tapped.
                    jsonMessage.setType(2);
                    JsonH5Message jsonH5Message = new JsonH5Message();
                    jsonH5Message.setUrl(content.getData().getInfo_1().getUrl());
                    jsonH5Message.setTitle(content.getData().getInfo_1().getTitle());
                    jsonH5Message.setPic(content.getData().getInfo_1().getPic());
                    jsonMessage.setH5Data(jsonH5Message);
                    Gson gson = new Gson();
                    String newJsonStr = gson.toJson(jsonMessage);

                    // The record is reloaded and then updated with the new type and content; the
                    // dialog record below follows the same order.
                    message2.delete();
                    // Becomes a type 4 JSON card whose content is the Gson form of jsonMessage.
                    message2.setMsgType(4);
                    message2.setContent(newJsonStr);
                    message2.update();

                    // 是会话的最后一条消息时，同步更新会话
                    if (message2.getDialog().getMessage().getId().equals(message2.getId())) {
                        // The dialog keeps a copy of its last message's content, so it is updated
                        // only when this message is the dialog's latest one.
                        message2.getDialog().delete();
                        message2.getDialog().setContent(newJsonStr);
                        message2.getDialog().update();

                    }

                    // Triggers a new getView, which now draws the message through the type 4 card
                    // branch.
                    notifyDataSetChanged();
                }
            }

            // Any non-zero retcode changes the message to type -2; it is still drawn as text, but
            // it no longer matches the type 1 check that sends the request.
            if (content.getRetcode() != 0) {
                Message2 message2 = (Message2) request.getExtraInfo();
                message2.delete();
                message2.setMsgType(-2);
                message2.update();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Failures and cancellations for the URL-info tag leave the message unchanged.
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errMsg) {
        if (request.getTag().equals(HttpTagDispatch.HttpTag.GET_URL_INFO)) {

        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        // Cancellation is treated as an error with SYSTEM_CANCELLED and an empty message.
        onHttpRecvError(request, HttpCode.SYSTEM_CANCELLED, "");
    }
}
