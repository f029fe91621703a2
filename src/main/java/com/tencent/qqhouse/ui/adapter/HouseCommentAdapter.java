/*
 * Binds each HouseComment to a row showing the author, the date, a star rating with its score, a
 * label for comment type 1, expandable comment text, a like count and up to four thumbnails.
 * getView looks up each child view through ViewHolderHelper into adapter fields, then fills them
 * from the comment at that position. Expansion flags live in one SparseBooleanArray keyed by
 * position, shared by every row. Taps on the like count go to the CommentActionListener, and taps
 * on a thumbnail open the photo screen at the matching large picture.
 */
package com.tencent.qqhouse.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.business.HouseComment;
import com.tencent.qqhouse.ui.main.HouseCommentPhotoActivity;
import com.tencent.qqhouse.ui.view.ExpandableTextView;
import com.tencent.qqhouse.ui.view.ratingbar.BaseRatingBar;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

public class HouseCommentAdapter extends ListDataAdapter<HouseComment> {

	/**
	 * Called with the comment's message id, its comment id and the row position when the like
	 * count is tapped.
	 */
	public interface CommentActionListener {
		void onLikeClicked(String msgId, String commentId, int position);
	}

	/**
	 * These view fields hold the row bound most recently; each getView call overwrites them, so
	 * they refer to one row only until the next call.
	 */
	private BaseRatingBar ratingBar;
	private TextView scoreView;
	private TextView userNameView;
	private TextView myCommentTag;
	private TextView dateView;
	private TextView essenceLabel;
	private TextView replyView;
	private TextView likeView;
	private CustomImageView avatarView;
	private ExpandableTextView commentTextView;
	private FrameLayout photoContainer;
	private TextView picCountView;
	private LinearLayout picLayout;
	private Context context6;
	private CommentActionListener commentActionListener;
	/**
	 * Passed with the position to every row's ExpandableTextView, so expansion is tracked per
	 * position rather than per recycled view.
	 */
	private final SparseBooleanArray expandedStates;
	private int imageHeight;
	private int imageWidth;
	private int imageMargin;

	public HouseCommentAdapter(Context context) {
		this.context6 = context;
		// Thumbnail side is a quarter of the screen width less 44dp; on a 1080px-wide screen at 3x
		// density that is (1080 - 132) / 4 = 237px, and the thumbnails are square because the
		// width copies it.
		imageHeight = (DeviceInfoUtils.getScreenWidth() - DeviceInfoUtils.dp2px(44)) / 4;
		imageWidth = imageHeight;
		// Gap added to the left of every thumbnail except the first.
		imageMargin = DeviceInfoUtils.dp2px(8);
		expandedStates = new SparseBooleanArray();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The helper is built from convertView and the comment layout, and its root view is the
		// row returned at the end.
		ViewHolderHelper viewHolder = ViewHolderHelper.from(context6, convertView, parent, R.layout.item_house_detail_comment);
		avatarView = viewHolder.getView(R.id.img_user_avatar);
		avatarView.reset();
		userNameView = viewHolder.getView(R.id.txt_user_name);
		myCommentTag = viewHolder.getView(R.id.txt_my_comment);
		dateView = viewHolder.getView(R.id.txt_comment_date);
		ratingBar = viewHolder.getView(R.id.rb_house_comment);
		scoreView = viewHolder.getView(R.id.txt_score);
		essenceLabel = viewHolder.getView(R.id.txt_essence_label);
		commentTextView = viewHolder.getView(R.id.txt_house_comment);
		photoContainer = viewHolder.getView(R.id.flt_pic_container);
		picCountView = viewHolder.getView(R.id.txt_pic_count);
		picLayout = viewHolder.getView(R.id.llt_comment_pic);
		replyView = viewHolder.getView(R.id.txt_reply);
		likeView = viewHolder.getView(R.id.txt_like);

		final HouseComment comment = items.get(position);
		if (comment != null) {
			avatarView.setImageUrl(comment.getUserPhoto(), R.drawable.toxiang_moren);
			userNameView.setText(comment.getUserName());
			// The tag for the user's own comment shows only when a user is cached and that user's
			// account equals the comment's user id; getAccount must be non-null whenever a user is
			// cached, since equals is called on it.
			if (UserInfoCache.getInstance().getUserInfo() != null
					&& UserInfoCache.getInstance().getUserInfo().getAccount().equals(comment.getUserId())) {
				myCommentTag.setVisibility(View.VISIBLE);
			} else {
				myCommentTag.setVisibility(View.GONE);
			}
			dateView.setText(comment.getDate());
			ratingBar.setStarPadding(DeviceInfoUtils.dp2px(3));
			// getScore must be a numeric string such as "4.5": it is parsed for the stars and
			// shown as-is in the score text.
			ratingBar.setRating(Float.parseFloat(comment.getScore()));
			scoreView.setText(comment.getScore());
			if (comment.getCommentType() == 1) {
				essenceLabel.setVisibility(View.VISIBLE);
			} else {
				essenceLabel.setVisibility(View.GONE);
			}

			commentTextView.bind(comment.getComment(), expandedStates, position);

			likeView.setText(comment.getLikeCount() + "");
			// Replaced on each bind so the captured comment and position match the row now shown;
			// with no listener set, taps are ignored.
			likeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (commentActionListener != null) {
						commentActionListener.onLikeClicked(comment.getCommentMsgId(), comment.getHouseCommentId(),
								position);
					}
				}
			});

			// A null picture list hides the container here, and an empty list hides it in the
			// inner else branch.
			if (comment.getCommentPicture() != null) {
				photoContainer.setVisibility(View.VISIBLE);
				int imageCount = comment.getCommentPicture().size();
				// At most four thumbnails are built: a list of 6 gives newSize 4 and the count
				// label "共6张", while a list of 3 gives three thumbnails and no label.
				int newSize = imageCount < 4 ? imageCount : 4;
				// Thumbnails from this recycled row's previous bind are removed before new ones
				// are added.
				picLayout.removeAllViews();
				if (newSize > 0) {
					for (int i = 0; i < newSize; i++) {
						String url = comment.getCommentPicture().get(i);
						// Index of the tapped thumbnail, the page the photo screen opens on.
						final int index = i;
						CustomImageView imageView = new CustomImageView(context6);
						imageView.setImageUrl(url, R.drawable.housedetail_default_comment_image);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
						if (i != 0) {
							params.leftMargin = imageMargin;
						}
						picLayout.addView(imageView, params);

						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the big-picture list, not the thumbnail list, at the
								// tapped index; the cast requires getCommentBigPicture to return a
								// non-null ArrayList, and an empty list makes the tap do nothing.
								List<String> commentBigPicture = comment.getCommentBigPicture();
								if (commentBigPicture.size() > 0) {
									HouseCommentPhotoActivity.start(context6,
											(ArrayList<String>) commentBigPicture,
											index,
											comment.getComment());
								}
							}
						});
					}

					if (imageCount > 4) {
						picCountView.setText("共" + imageCount + "张");
						picCountView.setVisibility(View.VISIBLE);
					} else {
						picCountView.setVisibility(View.GONE);
					}
				} else {
					photoContainer.setVisibility(View.GONE);
				}
			} else {
				photoContainer.setVisibility(View.GONE);
			}
		}
		return viewHolder.getRootView();
	}

	/**
	 * Read at tap time, so it may be set after rows are already bound.
	 */
	public void setOnCommentActionListener(CommentActionListener listener) {
		this.commentActionListener = listener;
	}

}
