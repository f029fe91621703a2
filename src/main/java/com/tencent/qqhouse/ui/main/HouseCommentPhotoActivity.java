/*
 * Shows a comment's photos in a swipeable pager, with the comment text and a 1-based "n/total"
 * counter. start() packs the URL list, the comment and a starting index into intent extras, and
 * startLoginActivity reads them back. initViews then opens the pager at that index, and
 * initListeners keeps the counter matched to the current page.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.opensource.ViewPagerFixed;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.HousePhotoPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HouseCommentPhotoActivity extends BaseActivity {

	
	private ImageButton backButton; //返回按钮
	private ViewPagerFixed viewPager; // 标题图集
	private HousePhotoPagerAdapter photoAdapter; // 标题图集适配器
	private TextView indexText; // 图集索引
	private TextView commentText; //评论
	private List<String> photoUrls; // 图片URL
	private String commentContent; //评论
	private int photoCount; // 图集个数
	private int photoIndex; // 页索引

	
	/**
	 * These extra keys must match the ones read in startLoginActivity.
	 */
	public static void start(Context context, ArrayList<String> photoUrlData, int initIndex,String comment) {
		Intent intent = new Intent(context, HouseCommentPhotoActivity.class);
		intent.putExtra("param_comment_photo_url_data", photoUrlData);
		intent.putExtra("param_comment_content", comment);
		intent.putExtra("param_comment_photo_index", initIndex);
		context.startActivity(intent);
	}

	@Override
	protected boolean shouldTrackPage() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_comment_photo);
		startLoginActivity();
		initViews();
		initListeners();
	}

	/**
	 * Calls finish() when there is no intent or no URL list; photoCount is set only when the list
	 * is present, and is otherwise left at 0.
	 */
	private void startLoginActivity() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		photoUrls = intent.getStringArrayListExtra("param_comment_photo_url_data");
		commentContent = intent.getStringExtra("param_comment_content");
		// Falls back to index 0 when no starting index was passed.
		photoIndex = intent.getIntExtra("param_comment_photo_index", 0);
		if (photoUrls == null) {
			finish();
		} else {
			photoCount = photoUrls.size();
		}
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ibn_back);
		indexText = (TextView) findViewById(R.id.txt_index_of_photo);
		commentText = (TextView) findViewById(R.id.txt_house_comment);
		commentText.setText(commentContent);
		// Lets a long comment scroll inside its TextView.
		commentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		viewPager = (ViewPagerFixed) findViewById(R.id.vp_photo_view_pager);
		photoAdapter = new HousePhotoPagerAdapter(this, photoUrls);
		viewPager.setAdapter(photoAdapter);
		viewPager.setCurrentItem(photoIndex);
		// The addition runs left to right, so photoIndex + 1 is computed before the text is
		// joined; index 2 of 5 photos shows "3/5".
		indexText.setText(photoIndex + 1 + "/" + photoCount);
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so it gets the same +1 as the first counter.
				indexText.setText(position + 1 + "/" + photoCount);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void closePage() {
		finish();
		overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
	}

}
