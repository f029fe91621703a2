/*
 * Binds one row layout for every entry in the message list. An entry is a chat dialog, the
 * hot-news summary, the house-message summary or the route-message summary. getView inflates the
 * row only when there is no view to reuse, and the ViewHolder stores itself in the row's tag.
 * bindItem then dispatches on the IMItem type to a binder that fills in the avatar, badge, title,
 * time, content text and status icon. For dialogs, buildSummary turns the latest message into a
 * preview string according to its message type. It can also overwrite the dialog's stored content
 * for link messages before the row text is composed. getItemViewType keeps dialog types 1 and 2,
 * and blacklisted type-2 dialogs, in separate recycling pools from all other rows.
 */
package com.tencent.qqhouse.im.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.database.Dialog2;
import com.tencent.qqhouse.im.database.Message2;
import com.tencent.qqhouse.im.database.User;
import com.tencent.qqhouse.im.manager.AtYouGroupIdsManager;
import com.tencent.qqhouse.im.model.IMJsonParser;
import com.tencent.qqhouse.im.model.data.JsonMessage;
import com.tencent.qqhouse.im.model.ui.IMItem;
import com.tencent.qqhouse.im.opensource.swipemenulistview.BaseSwipeListAdapter;
import com.tencent.qqhouse.im.utils.AtUserUtils;
import com.tencent.qqhouse.imemoticonskeyboard.EmoticonTextWatcher;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.model.pojo.HouseMessage;
import com.tencent.qqhouse.model.pojo.MessageSwitch;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.model.pojo.SearchHouse;
import com.tencent.qqhouse.ui.view.BadgeView;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.StringUtils;

import java.util.List;

/**
 * The items list is kept by reference as passed in, so getCount and getItemAt read whatever that
 * list holds at call time.
 */
public class MessageListAdapter extends BaseSwipeListAdapter {
    protected List<IMItem> items;
    protected Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MessageListAdapter(Context context, List<IMItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return null != items ? items.size() : 0;
    }

    public IMItem getItemAt(int position) {
        // Returns null for a null list and for any position that is negative or at least the size.
        // Callers check for null instead of catching exceptions.
        return null != items && position < items.size() && position > -1 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when entries are inserted or reordered.
        return position;
    }

    @Override
    public boolean isSwipeEnabled(int position) {
        IMItem item = getItemAt(position);
        // A missing item defers to the base class. Among present items, only NormalDialog entries
        // can be swiped. Hot news, house messages and route messages never can.
        return null == item || item.getType().equals(IMItem.ItemType.NormalDialog) ? super.isSwipeEnabled(position) : false;
    }

    @Override
    public int getItemViewType(int position) {
        IMItem item = getItemAt(position);
        // The mapping is: 1 for dialog type 1, 2 for dialog type 2, 3 for a type-2 item whose
        // isBlack is true, and 0 for everything else. These values must stay below
        // getViewTypeCount.
        if (null != item && item.getType() == IMItem.ItemType.NormalDialog) {
            Dialog2 dialog = item.getDialog();
            if (null != dialog) {
                if (dialog.getType() == 1) {
                    return 1;
                } else if (dialog.getType() == 2) {
                    return item.isBlack() ? 3 : 2;
                }
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Four types cover values 0 through 3 from getItemViewType, even though every type
        // inflates the same layout.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_view_list_item, parent, false);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        // The tag is always a ViewHolder. New rows get one in the branch above, and recycled rows
        // were created the same way.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        IMItem item = getItemAt(position);
        // With a null item the recycled row keeps whatever it showed before.
        if (item != null) {
            bindItem(item, holder);
        }
        return convertView;
    }

    private void bindItem(IMItem item, ViewHolder holder) {
        if (item.getType() != null) {
            // A null type is skipped. The switch has no default, so any other enum value leaves
            // the row unbound.
            switch (item.getType()) {
                case NormalDialog:
                    bindNormalDialog(item, holder);
                    break;
                case HotNews:
                    bindHotNews(item, holder);
                    break;
                case HouseMessage:
                    bindHouseMessage(item, holder);
                    break;
                case RouteMessage:
                    bindRouteMessage(item, holder);
                    break;
            }
        }
    }

    private void bindRouteMessage(IMItem item, ViewHolder holder) {
        MessageSwitch ms = item.getRouteMessage();
        if (ms != null) {
            holder.avatarView.setActualResUri(R.drawable.ic_xianlu);
            holder.badgeView.setRedDotCount(ms.getRedDotCount());
            holder.nameView.setText(context.getResources().getString(R.string.message_2_title));
            // A null or non-numeric datetime makes parseLong throw, and the exception is caught
            // and logged. The time then stays 0 and the time view is hidden. Only a positive value
            // is formatted and shown.
            long time = 0;
            try {
                time = Long.parseLong(ms.getDatetime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (time > 0) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(CommonUtil.formatClockTime(time));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            holder.contentView.setText(ms.getContent());
            // The status icon is hidden here because a recycled row may still show a dialog's
            // sending or failed icon.
            holder.statusIcon.setVisibility(View.GONE);
        }
    }

    private void bindHouseMessage(IMItem item, ViewHolder holder) {
        HouseMessage.HouseMessageItemInfo msgItem = item.getHouseMessage();
        if (msgItem != null) {
            holder.avatarView.setActualResUri(R.drawable.ic_dongtai);
            holder.badgeView.setRedDotCount(msgItem.getRedDotCount());
            holder.nameView.setText(context.getResources().getString(R.string.message_1_title));
            // Same time handling as the route binder: an unparsable or non-positive time hides the
            // time view.
            long time = 0;
            try {
                time = Long.parseLong(msgItem.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (time > 0) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(CommonUtil.formatClockTime(time));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            holder.contentView.setText(msgItem.getTitle());
            holder.statusIcon.setVisibility(View.GONE);
        }
    }

    private void bindHotNews(IMItem item, ViewHolder holder) {
        NewsData newsData = item.getHotNews();
        if (newsData != null) {
            holder.avatarView.setActualResUri(R.drawable.ic_redian);
            holder.badgeView.setRedDotCount(newsData.getRedDotCount());
            holder.nameView.setText(context.getResources().getString(R.string.message_0_title));
            // An unparsable or non-positive update time hides the time view, as in the other
            // summary binders.
            long time = 0;
            try {
                time = Long.parseLong(newsData.getUpdateTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (time > 0) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(CommonUtil.formatClockTime(time));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            holder.contentView.setText(newsData.getSummary());
            holder.statusIcon.setVisibility(View.GONE);
        }
    }

    private void bindNormalDialog(IMItem item, ViewHolder holder) {
        Dialog2 dialog = item.getDialog();
        if (null != dialog) {
            // Type-1 dialogs only set a placeholder image. Type-2 dialogs load the dialog avatar,
            // with a fallback drawable.
            if (dialog.getType() == 1) {
                holder.avatarView.setPlaceHolderImageResource(R.drawable.im_group_message_default);
            } else if (dialog.getType() == 2) {
                holder.avatarView.loadImage(dialog.getAvatar(), R.drawable.im_share_house_dialog_default);
            }
            Message2 messageItem = dialog.getMessage();
            if (messageItem != null) {
                holder.contentView.setVisibility(View.VISIBLE);
                // The summary is built first, since buildSummary may rewrite the dialog content
                // for link messages. It also needs the content view's font height to size
                // emoticons.
                CharSequence summary = buildSummary(messageItem, dialog, holder);
                switch (dialog.getType()) {
                    case 1:
                        String nickName;
                        // Message type -1 uses a fixed sender name. Every other type reads the
                        // message's user, which must be non-null here.
                        if (messageItem.getMsgType() == -1) {
                            nickName = "系统";
                        } else {
                            User user = messageItem.getUser();
                            nickName = user.getNickName();
                        }
                        // For unread group dialogs the mention prefix wins when the dialog id is
                        // in the mention cache. Otherwise a silent dialog shows the unread count
                        // inside the text, and other dialogs show the plain "name:summary" form.
                        if (dialog.getUnReadCount() > 0) {
                            if (AtYouGroupIdsManager.INSTANCE.existInCache(dialog.getDialogId())) {
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format("[有人@我] %s:%s", nickName, summary));
                                // The span covers characters 0 to 6, which is exactly the
                                // six-character bracketed prefix, so only the prefix is colored.
                                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff694a")), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                holder.contentView.setText(spannableStringBuilder);
                            } else if (item.isSilent()) {
                                // Silent dialogs put the count in the text because their badge
                                // below is given -1 instead of the count.
                                holder.contentView.setText(String.format("[%1$s条消息] %2$s:%3$s", dialog.getUnReadCount(), nickName, summary));
                            } else {
                                holder.contentView.setText(String.format("%1$s:%2$s", nickName, summary));
                            }
                        } else {
                            holder.contentView.setText(String.format("%1$s:%2$s", nickName, summary));
                        }
                        break;
                    case 2:
                        holder.contentView.setText(summary);
                        break;
                }
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
            switch (dialog.getType()) {
                case 1:
                    // A silent group with unread messages passes -1 to the badge. Every other case
                    // passes the real unread count, including 0.
                    if (dialog.getUnReadCount() > 0) {
                        if (item.isSilent())
                            holder.badgeView.setRedDotCount(-1L);
                        else
                            holder.badgeView.setRedDotCount(dialog.getUnReadCount());
                    } else {
                        holder.badgeView.setRedDotCount(dialog.getUnReadCount());
                    }
                    break;
                case 2:
                    holder.badgeView.setRedDotCount(dialog.getUnReadCount());
                    break;
            }
            holder.nameView.setText(dialog.getTitle());
            // The timestamp is a boxed Long. A null or non-positive value hides the time view.
            if (dialog.getTimestamp() != null && dialog.getTimestamp() > 0) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(CommonUtil.formatClockTime(dialog.getTimestamp()));
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            // The black label is decided from the user looked up by the dialog's toId, not from
            // the item's isBlack flag used for the view type. An unknown user, or a type-1 dialog,
            // hides the label.
            boolean isBlack = false;
            if (dialog.getType() == 2) {
                User user = ImManager.getInstance().getUserInfoTaskManager().getUserById(dialog.getToId());
                if (null != user) {
                    isBlack = user.getIsBlack();
                }
            }
            holder.blackLabel.setVisibility(isBlack ? View.VISIBLE : View.GONE);
            if (messageItem != null) {
                // send status 3: failed, 1: sending
                if (messageItem.getSendStatus().equals(3)) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.im_list_error);
                } else if (messageItem.getSendStatus().equals(1)) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(R.drawable.im_list_sending);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                }
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses the preview by message type. Type 2 is parsed with Gson as a house card, 3 as news,
     * 4 as a link, and 5 is an image placeholder. Types -2, 1 and -1 are text with emoticons, and
     * anything else gets the unsupported-type string. Every branch except type 4 reads
     * dialog.getContent() rather than the message's own content. A failed parse falls back to the
     * unsupported-type string.
     */
    private CharSequence buildSummary(@NonNull Message2 messageItem, @NonNull Dialog2 dialog, @NonNull ViewHolder holder) {
        CharSequence summary;
        SearchHouse searchHouse = null;
        JsonMessage jsonMessage = null;
        if (messageItem.getMsgType() == 2) {
            Gson gson = new Gson();
            try {
                searchHouse = gson.fromJson(dialog.getContent(), SearchHouse.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (searchHouse != null) {
                // When price_value is a positive number, the preview is the house name, the
                // formatted price and the unit. Otherwise the no-price string replaces both the
                // price and the unit.
                summary = StringUtils.isPositiveNumber(searchHouse.getPrice_value()) ? String.format("[楼盘]%1$s %2$s%3$s", searchHouse.getFname(), StringUtils.formatNumber(searchHouse.getPrice_value()), searchHouse.getPrice_unit()) : String.format("[楼盘]%1$s %2$s", searchHouse.getFname(), context.getString(R.string.txt_no_price));
            } else {
                summary = context.getString(R.string.im_no_support_message_type);
            }
        } else if (messageItem.getMsgType() == 3) {
            NewsData newsData = IMJsonParser.parseJson(dialog.getContent(), NewsData.class);
            if (newsData != null) {
                summary = String.format("[资讯]%1$s", newsData.getTitle());
            } else {
                summary = context.getString(R.string.im_no_support_message_type);
            }
        } else if (messageItem.getMsgType() == 4) {
            // This changes the dialog object itself. Its content is replaced by the latest
            // message's content when they differ, so the parse below and later binds use the
            // message content. Both contents must be non-null.
            if (!dialog.getContent().equals(dialog.getMessage().getContent())) {
                dialog.setContent(dialog.getMessage().getContent());
            }
            jsonMessage = IMJsonParser.parseJson(dialog.getContent(), JsonMessage.class);
            if (jsonMessage != null) {
                // A parsed message is assumed to have non-null H5 data.
                summary = String.format("[链接]%1$s", jsonMessage.getH5Data().getTitle());
            } else {
                summary = context.getString(R.string.im_no_support_message_type);
            }
        } else if (messageItem.getMsgType() == 5) {
            summary = "[图片]";
        } else if (messageItem.getMsgType() == -2 || messageItem.getMsgType() == 1 || messageItem.getMsgType() == -1) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(dialog.getContent());
            Spannable spannable = EmoticonTextWatcher.replaceEmoticons(context, spannableString, dialog.getContent(), sj.keyboard.utils.EmoticonsKeyboardUtils.getFontHeight(holder.contentView), null);
            // Group dialogs keep the spans and get @-user formatting. Type-2 dialogs are converted
            // to a plain String.
            if (dialog.getType() == 1) {
                summary = AtUserUtils.formatAtUsers(spannable, dialog.getDialogId());
            } else {
                summary = spannable.toString();
            }
        } else {
            summary = context.getString(R.string.im_no_support_message_type);
        }
        return summary;
    }

    /**
     * Created only when a row is inflated, and saved as that row's tag. Each row therefore builds
     * its BadgeView and sets the avatar style once, not on every bind.
     */
    private class ViewHolder {
        CustomImageView avatarView;
        BadgeView badgeView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        ImageView statusIcon;
        TextView blackLabel;

        public ViewHolder(View view) {
            avatarView = (CustomImageView) view.findViewById(R.id.img_message);
            avatarView.setAvatarStyle();
            badgeView = new BadgeView(MessageListAdapter.this.context);
            // The badge is attached to the avatar view, so red-dot counts set while binding appear
            // on the avatar.
            badgeView.setTargetView(avatarView);
            nameView = (TextView) view.findViewById(R.id.txt_message_name);
            timeView = (TextView) view.findViewById(R.id.txt_msg_updateTime);
            contentView = (TextView) view.findViewById(R.id.txt_msg);
            statusIcon = (ImageView) view.findViewById(R.id.img_send_status);
            blackLabel = (TextView) view.findViewById(R.id.im_view_list_item_black);
            view.setTag(this);
        }
    }
}
