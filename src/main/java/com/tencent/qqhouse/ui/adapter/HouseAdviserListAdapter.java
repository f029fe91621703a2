/*
 * Builds one adviser row per HouseAdviserData entry, showing an avatar, a name, an optional slogan
 * and two buttons, one for phone and one for chat. getView inflates a row only when none can be
 * reused, keeps its child views in a ViewHolder stored as the row's tag, and rebinds that holder
 * for each position. The phone button passes the adviser's number to the listener given to
 * setPhoneCallListener. The chat button runs a chain of checks before opening a chat screen with
 * text prefilled from setDefaultMessage.
 */
package com.tencent.qqhouse.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.ui.IMDetailActivity;
import com.tencent.qqhouse.im.utils.IMUserUtils;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.listener.StringListener;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseAdviserData;
import com.tencent.qqhouse.ui.view.TipsToast;

/**
 * 项目详情顾问列表适配器
 */
public class HouseAdviserListAdapter extends ListDataAdapter<HouseAdviserData> {

    /**
     * Holds a row's child views so a recycled row is rebound without repeating the findViewById
     * lookups; each inflated row carries one holder in its tag.
     */
    private class ViewHolder {
        CustomImageView avatarView;
        String avatarUrl;
        TextView nameView;
        TextView sloganView;
        Button phoneButton;
        Button imButton;
    }

    /**
     * Receives the adviser's phone number when the phone button is tapped; while it is null, taps
     * on that button do nothing, and no click is tracked either.
     */
    private StringListener phoneCallListener;

    /**
     * Passed as the argument of the im_default_input format string to build the text the chat
     * screen opens with.
     */
    private String defaultMessage;

    /**
     * Used to inflate rows, read string resources and start the chat screen; the analytics calls
     * use the context from AppManager instead.
     */
    private Context context5;

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public HouseAdviserListAdapter(Context context, ListView listView) {
        this.context5 = context;
        // listView is a field inherited from ListDataAdapter.
        this.listView = listView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder attached as the tag; otherwise the holder attached earlier is read back.
        if (convertView == null) {
            // inflate layout
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's XML layout parameters are not applied;
            // the lint warning about this is suppressed on the method.
            convertView = LayoutInflater.from(context5).inflate(R.layout.item_house_adviser_list, null);
            holder.avatarView = (CustomImageView) convertView.findViewById(R.id.img_user_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_text_name);
            holder.sloganView = (TextView) convertView.findViewById(R.id.txt_text_slogan);
            holder.phoneButton = (Button) convertView.findViewById(R.id.img_phone);
            holder.imButton = (Button) convertView.findViewById(R.id.img_im);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the backing list directly, so position must lie within items; a null entry skips
        // all binding and returns the row as it is.
        final HouseAdviserData adviser = items.get(position);
        if (adviser != null) {
            holder.avatarUrl = adviser.getAvatar();
            holder.nameView.setText(adviser.getName());
            // The slogan shows only when it holds non-whitespace text; a null, empty or blank
            // slogan such as "  " sets GONE so it takes no space, and because rows are reused the
            // other branch must set VISIBLE again.
            if(adviser.getSlogan() != null && !TextUtils.isEmpty(adviser.getSlogan().trim())) {
                holder.sloganView.setVisibility(View.VISIBLE);
                holder.sloganView.setText(adviser.getSlogan());
            } else {
                holder.sloganView.setVisibility(View.GONE);
            }
            holder.avatarView.reset();
            holder.avatarView.setImageUrl(adviser.getAvatar(), R.drawable.guwen_default);
            // A new listener is set on every bind so the captured adviser matches the position now
            // shown, not the one a recycled row was built for.
            holder.phoneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (phoneCallListener != null) {
                        Context context = AppManager.getInstance().getContext();
                        BossSDKManager.trackCustomEvent(context, "houseagent_agent_call_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                        phoneCallListener.onString(adviser.getTel());
                    }
                }
            });

            // Both branches set the background because the row may be reused; the button stays
            // clickable either way, and its handler does its own checks.
            if (IMUserUtils.isOnline(adviser.getIMUserNet())) {
                holder.imButton.setBackgroundResource(R.drawable.btn_house_detail_im_selector);
            } else {
                holder.imButton.setBackgroundResource(R.drawable.btn_house_detail_im_disable);
            }
            // Records the click first, then stops at the first failing check: no IM account, the
            // account is the signed-in user, the session's message store reports status 1, or the
            // adviser's account reports status 1; the last three each show a toast.
            holder.imButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = AppManager.getInstance().getContext();
                    BossSDKManager.trackCustomEvent(context, "houseagent_agent_IM_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                    // Without an IM account the click ends here silently, after being tracked.
                    if (adviser.getIMUserNet() == null) {
                        return;
                    }
                    if (ImManager.getInstance().isCurrentUser(adviser.getIMUserNet().getUserId())) {
                        TipsToast.getInstance().showError(context5.getString(R.string.im_not_talk_to_self));
                        return;
                    }
                    if (IMService.ImSession.messageDao != null && IMService.ImSession.messageDao.getStatus() == 1) {
                        TipsToast.getInstance().showWarning(context5.getString(R.string.im_you_not_to_talk));
                        return;
                    }
                    if (adviser.getIMUserNet() != null && adviser.getIMUserNet().getStatus() == 1) {
                        TipsToast.getInstance().showWarning(context5.getString(R.string.im_he_can_not_talk));
                        return;
                    }
                    // The online flag is computed again at tap time rather than taken from the
                    // bind, and the prefilled text is im_default_input formatted with
                    // defaultMessage.
                    IMDetailActivity.startAgentChat(context5, IMUserUtils.isOnline(adviser.getIMUserNet()),
                            adviser.getIMUserNet(), String.format(context5.getString(R.string.im_default_input), defaultMessage), true);
                }
            });

        }
        return convertView;
    }

    /**
     * The listener is read at tap time, so setting or replacing it also affects rows already on
     * screen.
     */
    public void setPhoneCallListener(StringListener listener) {
        this.phoneCallListener = listener;
    }
}
