/*
 * Builds a house-detail card of articles from a HouseInfo: a title row that opens the full article
 * list, one inflated row per article, and a row of equal-width buttons. bindData fills the card
 * and hides the whole view when the house has no article info or an empty article list. Every
 * click first reports a tracking event through BossSDKManager, then starts a web view activity
 * with the target URL.
 */
package com.tencent.qqhouse.ui.view.housedetailview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.util.DensityUtil;
import com.tencent.qqhouse.hotfix.HotFixManager;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.HouseInfo;
import com.tencent.qqhouse.model.pojo.HouseWxArticleInfo;
import com.tencent.qqhouse.ui.view.TextViewEx;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;
import com.tencent.qqhouse.webview.ui.WebViewSharedActivity;

import java.util.List;

public class HouseDetailWxArticleView extends AbsHouseDetailView {

	private TextView titleView;
	private RelativeLayout titleLayout;

	private LinearLayout articleContainer;
	private HouseWxArticleInfo wxArticleInfo;
	private ImageView moreImage;
	/**
	 * Set in bindData; when empty, the arrow is hidden and a title click only sends the tracking
	 * event.
	 */
	private String articleListUrl;

	/**
	 * Top and bottom padding in dp, converted to pixels in initView.
	 */
	private final int defaultPadding = 16;
	private final int defaultMargin = 0;
	private HouseInfo houseInfo;
	/**
	 * Article title size, 15 sp converted to pixels once when the view is created, then handed to
	 * setAutoFitText.
	 */
	private float articleTextSize = DensityUtil.sp2px(15);

	public HouseDetailWxArticleView(Context context) {
		super(context);
	}

	public HouseDetailWxArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HouseDetailWxArticleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_housedetail_card, this,
				true);
		// Left and right padding come from the inherited leftPaddingDp and rightPaddingDp; all
		// four values are converted from dp to pixels.
		setPadding(DensityUtil.dip2px(leftPaddingDp), DensityUtil.dip2px(defaultPadding),
				DensityUtil.dip2px(rightPaddingDp), DensityUtil.dip2px(defaultMargin));
		setupViews();
	}

	@Override
	void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.house_detail_wx_article_title);
		titleLayout = (RelativeLayout) findViewById(R.id.rlt_title);
		moreImage = (ImageView) findViewById(R.id.img_more);
		articleContainer = (LinearLayout)findViewById(R.id.ll);
	}

	@Override
	void setListeners() {
		titleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BossSDKManager.trackCustomEvent(HotFixManager.getInstance().getContext(),"housedetail_morenewthing_ckicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
				// The event is tracked before this check, so it is counted even when there is
				// nowhere to go.
				if (TextUtils.isEmpty(articleListUrl)) {
					return;
				}
				Intent intent = new Intent(context,
						WebViewSharedActivity.class);
				 intent.putExtra("webview_load_url", articleListUrl);
				 intent.putExtra("webview_user_syn", true);
				 // Same extras as an article click: the URL to load, the user sync flag, and
				 // source page 2.
				 intent.putExtra("param_from_page", 2);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Expects a HouseInfo; null leaves the view as it was, and any other type throws
	 * ClassCastException. Each call appends rows and buttons to articleContainer, and nothing here
	 * removes earlier ones.
	 */
	public void bindData(Object object) {
		houseInfo = (HouseInfo) object;
		if (houseInfo != null) {
			wxArticleInfo = houseInfo.getWxarticleinfo();
			if (wxArticleInfo != null) {
				setVisibility(View.VISIBLE);
				articleListUrl = wxArticleInfo.getArticlelist_url();
				if (TextUtils.isEmpty(articleListUrl)) {
					// 隐藏显示更多的箭头
					moreImage.setVisibility(View.GONE);
				}else {
					moreImage.setVisibility(View.VISIBLE);
				}
				List<HouseWxArticleInfo.WxArticle> wxArticles = wxArticleInfo.getArticlelist();
				// An empty article list hides the card before any rows or buttons are built, even
				// if buttons exist.
				if (wxArticles.size() == 0) {
					setVisibility(View.GONE);
					return;
				}
				for (HouseWxArticleInfo.WxArticle wxArticle : wxArticles) {
					View articleView = createArticleView(wxArticle);
					// createArticleView returns null for a null entry, and that entry is skipped.
					if (articleView != null) {
						articleContainer.addView(articleView);
					}
				}

				LinearLayout buttonContainer = new LinearLayout(context);
				buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
				List<HouseWxArticleInfo.WxButton> wxButtons = wxArticleInfo.getButton();
				for (int i = 0; i < wxButtons.size(); i++) {
					View buttonView = createButtonView(wxButtons.get(i));
					if (buttonView != null) {
						// Width 0 with weight 1 splits the row evenly: three buttons each get a
						// third of what is left after two 8 dp gaps; the height is fixed at 35 dp.
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, DensityUtil.dip2px(35), 1);
						// i indexes the button list, not the added views, so if the first button
						// is rejected, the first visible one still gets the 8 dp margin.
						if (i != 0) {
							p.leftMargin = DensityUtil.dip2px(8);
						}
						buttonContainer.addView(buttonView, p);
					}
				}
				// The row is added only if at least one button passed the checks in
				// createButtonView, with 15 dp below it.
				if (buttonContainer.getChildCount() > 0) {
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					p.bottomMargin = DensityUtil.dip2px(15);
					articleContainer.addView(buttonContainer, p);
				}
			}else {
				setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns null for a null article; otherwise it inflates the row with no parent so that
	 * bindData can add it to the container.
	 */
	private View createArticleView(final HouseWxArticleInfo.WxArticle wxArticle) {
		View inflate = null;
		if (wxArticle != null) {
			inflate = inflate(context, R.layout.item_house_wx_acticle, null);
			CustomImageView img_wx_article = (CustomImageView) inflate.findViewById(R.id.img_wx_article);
			TextView txt_wx_article_desc = (TextView) inflate.findViewById(R.id.list_title_text1);
			TextViewEx txt_wx_article_title = (TextViewEx) inflate.findViewById (R.id.list_title_text2);
			TextView txt_wx_article_time = (TextView) inflate.findViewById(R.id.txt_wx_article_time);
			img_wx_article.loadImage(wxArticle.getPicurl(), R.drawable.list_default_image);
			txt_wx_article_title.setAutoFitText(wxArticle.getTitle(), txt_wx_article_desc, articleTextSize);
			txt_wx_article_time.setText(wxArticle.getTime());

			// Held in a final local so each row's listener captures its own article's URL.
			final String wxUrl = wxArticle.getUrl();
			inflate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BossSDKManager.trackCustomEvent(HotFixManager.getInstance().getContext(),"housedetail_newthing_ckicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
					if (TextUtils.isEmpty(wxUrl)) {
						return;
					}
					// 跳转到文章页面
					Intent intent = new Intent(context,
							WebViewSharedActivity.class);
					 intent.putExtra("webview_load_url", wxUrl);
					 intent.putExtra("webview_user_syn", true);
					 intent.putExtra("param_from_page", 2);
					context.startActivity(intent);
				}
			});
		}

		return inflate;
	}

	private View createButtonView(final HouseWxArticleInfo.WxButton wxButton) {
		TextView textView = null;
		// A button is built only with both a name and a URL, which is why its click handler
		// doesn't check the URL again.
		if (wxButton != null && !TextUtils.isEmpty(wxButton.getName()) && !TextUtils.isEmpty(wxButton.getUrl())) {
			textView = new TextView(context);
			textView.setBackgroundColor(Color.parseColor("#ffe6e6e6"));
			textView.setTextColor(Color.parseColor("#ff373737"));
			textView.setText(wxButton.getName());
			// TextView.setTextSize(float) uses sp, so this matches the 15 sp article title size.
			textView.setTextSize(15);
			textView.setGravity(Gravity.CENTER);
			final String buttonUrl = wxButton.getUrl();
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BossSDKManager.trackCustomEvent(HotFixManager.getInstance().getContext(),"housedetail_newthingbutton_ckicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
					// Buttons open WebViewCommonActivity with the button name as the title, while
					// article rows and the title row open WebViewSharedActivity.
					Intent intent = new Intent(context, WebViewCommonActivity.class);
					intent.putExtra("webview_load_url", buttonUrl);
					intent.putExtra("webview_title", wxButton.getName());
					context.startActivity(intent);
				}
			});
		}

		return textView;
	}

}
