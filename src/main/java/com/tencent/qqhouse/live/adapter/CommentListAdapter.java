/*
 * Recycler adapter for live-room comments. Each NewsComment is typed by whether its uin matches
 * the logged-in account, and the type picks one of two row layouts. bindItem then fills in avatar,
 * nick, relative time and content, and marks replies with a grey @nick suffix.
 */
package com.tencent.qqhouse.live.adapter;

import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.pojo.NewsComment;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.pulltorefreshrecyclerview.BaseViewHolder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.utils.CommonUtil;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class CommentListAdapter extends ListRecyclerAdapter<NewsComment> {
	/**
	 * Bottom padding of 45 dp converted to pixels, applied only to the row at position 0. Other
	 * rows get zero, so a recycled row loses it.
	 */
	private final int avatarPadding;

	public CommentListAdapter(RecyclerView view) {
		super(view);
		avatarPadding = DeviceInfoUtils.dp2px(45);
	}

	@Override
	protected int getItemType(int position) {
		NewsComment comment = getItem(position);
		// Type 1 is the user's own comment and type 0 is everyone else's; a null item falls to
		// type 0.
		return comment != null && isOwnComment(comment.getUin()) ? 1 : 0;
	}

	@Override
	protected int getItemLayoutId(@IntRange(from = 0) int type) {
		return type == 1 ? R.layout.view_live_my_comment_item : R.layout.view_live_normal_comment_item;
	}

	private boolean isOwnComment(String uin) {
		UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
		if (userInfo != null) {
			String qqid = userInfo.getAccount();
			// Both values must be non-empty, so an empty uin never counts as the user's own, even
			// when the account is also empty.
			if (!TextUtils.isEmpty(qqid) && !TextUtils.isEmpty(uin) && qqid.equals(uin)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void bindItem(BaseViewHolder holder, NewsComment item, int position, int posInBatch) {
		if (item == null) {
			return;
		}
		CustomImageView avatar = (CustomImageView) holder.getView(R.id.img_avatar);

		avatar.loadImage(item.getHead(), R.drawable.ic_jiabin);

		avatar.setAvatarStyle();

		holder.getViewOfType(R.id.txt_name, TextView.class).setText(item.getNick());

		holder.getViewOfType(R.id.txt_date, TextView.class).setText(CommonUtil.formatRelativeTime(item.getTimestamp()));

		String content = item.getContent();
		String finalContent;
		// Only isreply equal to "1" builds the HTML form: the content in dark text, then two
		// spaces, @ and the HTML-encoded reply nick in grey. Other rows pass the content straight
		// to Html.fromHtml.
		if (!TextUtils.isEmpty(item.getIsreply()) && item.getIsreply().equals("1")) {
			String textLeft = "<font color=\"#1a1a1a\">" + content + "</font>";
			String replyNick = item.getReplynick();
			String textRight = "<font color=\"#9b9b9b\">" + "  @" + (replyNick == null ? "null" : TextUtils.htmlEncode(replyNick)) + "</font>";
			finalContent = textLeft + textRight;
		} else {
			finalContent = content;
		}
		holder.getViewOfType(R.id.txt_content, TextView.class).setText(Html.fromHtml(finalContent));

		holder.itemView.setPadding(0, 0, 0, position == 0 ? avatarPadding : 0);
	}


}
