/*
 * RecyclerView adapter for the live news list, where every row shares one layout. bindItem
 * switches on item type to show a group header or a divider, then fills in the thumbnail and the
 * split title. It then switches on the live type to show a tag, start time, comment count or an
 * order button. Ordering records the room id and start time in LiveOrderHelper and schedules a
 * reminder through LiveManager. Times from liveinfo are in seconds.
 */
package com.tencent.qqhouse.live.adapter;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.live.manager.LiveManager;
import com.tencent.qqhouse.live.model.info.LiveItem;
import com.tencent.qqhouse.live.util.LiveOrderHelper;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.pulltorefreshrecyclerview.BaseViewHolder;
import com.tencent.qqhouse.pulltorefreshrecyclerview.ListRecyclerAdapter;
import com.tencent.qqhouse.ui.view.TextViewEx;
import com.tencent.qqhouse.ui.view.TipsToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图文资讯adapter
 *
 */
public class NewsListAdapter extends ListRecyclerAdapter<LiveItem> {
	/**
	 * Formats start times as month, day, hour and minute with the China locale; one instance
	 * exists per adapter and it is used only on bind.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);

	private Context context;
	private float titleTextSize;

	public NewsListAdapter(RecyclerView recyclerView) {
		super(recyclerView);
		this.context = recyclerView.getContext();

		// Pixel title size, read once and handed to setSplitText on every bind.
		this.titleTextSize = this.context.getResources().getDimension(R.dimen.news_list_item_title_text_size);
	}

	@Override
	protected int getItemLayoutId(@IntRange(from = 0L) int type) {
		return R.layout.item_news_list;
	}

	@Override
	protected void bindItem(BaseViewHolder holder, final LiveItem item, int position, int posInBatch) {
		// 分组标题
		holder.getView(R.id.list_group_title);
		// Type 1 shows a group header whose text comes from the item's url field and hides the
		// divider. Type 2 shows the divider and hides the header.
		if (item.getType() == 1) {
			View dividerLine = holder.getView(R.id.list_divider_line);
			dividerLine.setVisibility(View.GONE);
			TextView textTitle = (TextView) holder.getView(R.id.list_group_title);
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText(item.getUrl());
		} else if (item.getType() == 2) {
			// 分隔线
			holder.getView(R.id.list_divider_line).setVisibility(View.VISIBLE);
			holder.getViewOfType(R.id.list_group_title, TextView.class).setVisibility(View.GONE);
		}

		holder.getView(R.id.layout_photo_and_text).setVisibility(View.VISIBLE);
		holder.getViewOfType(R.id.img_main, CustomImageView.class).loadImage(item.getNews().getGroupthumbnail(), R.drawable.list_default_image);

		TextViewEx tvText = (TextViewEx) holder.getView(R.id.list_abstract_text2);
		tvText.setSplitText(item.getNews().getTitle(), holder.getViewOfType(R.id.list_abstract_text1, TextView.class), titleTextSize);
		tvText.requestLayout();

		ImageView liveState = (ImageView) holder.getView(R.id.item_news_list_live_state);
		switch (item.getNews().getLiveinfo().getLivetype()) {
			// Live type 1 shows a video tag only when a video id exists, along with the start time
			// and the order control.
			case 1: {
				if (TextUtils.isEmpty(item.getNews().getLiveinfo().getVideoid())) {
					liveState.setVisibility(View.GONE);
				} else {
					liveState.setBackgroundResource(R.drawable.ic_live_list_tag_video);
					liveState.setVisibility(View.VISIBLE);
				}
				holder.getView(R.id.item_news_list_live_fires).setVisibility(View.GONE);
				String liveTime = String.format("直播时间: %1$s",
						dateFormat.format(new Date(item.getNews().getLiveinfo().getStime() * 1000L)));
				holder.getViewOfType(R.id.txt_text_news_source, TextView.class).setText(liveTime);
				holder.getView(R.id.txt_text_news_source).setVisibility(View.VISIBLE);
				holder.getView(R.id.txt_text_comment).setVisibility(View.GONE);

				final CheckedTextView textOrder = (CheckedTextView) holder.getView(R.id.item_new_list_live_order);
				// Three states: already ordered shows a checked label with no click handler; more
				// than two minutes from start shows an unchecked order button; within two minutes
				// hides the control.
				if (LiveOrderHelper.isOrdered(item.getNews().getLiveinfo().getRoseid())) {
					textOrder.setText(R.string.live_ordered);
					textOrder.setChecked(true);
					textOrder.setOnClickListener(null);
					textOrder.setVisibility(View.VISIBLE);
				} else if (!isWithinTwoMinutes(item.getNews().getLiveinfo().getStime())) {
					textOrder.setText(R.string.live_order);
					textOrder.setChecked(false);
					textOrder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both conditions are checked again at click time because the row may
							// have been bound long before, and the two-minute window may have been
							// entered since.
							if (!LiveOrderHelper.isOrdered(item.getNews().getLiveinfo().getRoseid())) {
								if (isWithinTwoMinutes(item.getNews().getLiveinfo().getStime())) {
									TipsToast.getInstance().showWarning("距直播时间2分钟内不允许预约");
								} else {
									BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "livelist_res_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
									TipsToast.getInstance().showNeutral("预约成功,我们会在直播前提醒您");
									((CheckedTextView) v).setText(R.string.live_ordered);
									((CheckedTextView) v).setChecked(true);
									// The order is stored and the reminder scheduled only after
									// the label flips to ordered. Later binds see isOrdered and
									// show the checked state.
									LiveOrderHelper.addOrder(item.getNews().getLiveinfo().getRoseid(), item.getNews().getLiveinfo().getStime());
									LiveManager.getInstance().addOrderRemind(item.getNews().getLiveinfo().getStime());
								}
							}
						}
					});
					textOrder.setVisibility(View.VISIBLE);

				} else {
					textOrder.setVisibility(View.GONE);
				}
				break;
			}
			// Live type 2 always shows a live tag, word or video depending on whether a video id
			// exists, plus the fire mark and the comment count.
			case 2: {
				if (TextUtils.isEmpty(item.getNews().getLiveinfo().getVideoid())) {
					liveState.setBackgroundResource(R.drawable.ic_item_view_img_tag_word_living);
				} else {
					liveState.setBackgroundResource(R.drawable.ic_item_view_img_tag_video_living);
				}
				liveState.setVisibility(View.VISIBLE);

				holder.getView(R.id.item_news_list_live_fires).setVisibility(View.VISIBLE);
				holder.getView(R.id.txt_text_news_source).setVisibility(View.GONE);
				TextView commentCount = (TextView) holder.getView(R.id.txt_text_comment);
				commentCount.setText(String.format(context.getString(R.string.how_many_comment), String.valueOf(item.getNews().getCommentcount())));
				commentCount.setVisibility(View.VISIBLE);
				holder.getView(R.id.item_new_list_live_order).setVisibility(View.GONE);
				break;
			}
			// Live type 3 uses type 1's tag rule but shows the comment count instead of the start
			// time or order control.
			case 3: {
				if (TextUtils.isEmpty(item.getNews().getLiveinfo().getVideoid())) {
					liveState.setVisibility(View.GONE);
				} else {
					liveState.setBackgroundResource(R.drawable.ic_live_list_tag_video);
					liveState.setVisibility(View.VISIBLE);
				}
				holder.getView(R.id.item_news_list_live_fires).setVisibility(View.GONE);
				holder.getView(R.id.txt_text_news_source).setVisibility(View.GONE);

				TextView comment = (TextView) holder.getView(R.id.txt_text_comment);
				comment.setText(String.format(context.getString(R.string.how_many_comment), String.valueOf(item.getNews().getCommentcount())));
				comment.setVisibility(View.VISIBLE);
				holder.getView(R.id.item_new_list_live_order).setVisibility(View.GONE);
				break;
			}
		}
	}

	private boolean isWithinTwoMinutes(long liveTimeStamp) {
		// True when now and the start are less than 120 s apart in either direction. Start 1000
		// and now 1090 gives 90, inside the window; now 1130 gives 130, outside it.
		return Math.abs(liveTimeStamp - (int) (System.currentTimeMillis() / 1000)) < 2 * 60;
	}

}
