/*
 * A cover overlay for a video. It shows a cover image, a play button, a loading progress view and,
 * when needed, error code text. setLoading, hideCover and showLoadingState set all of these at
 * once, then pass a state code to setCoverState, which calls one of three hooks. fadeCover dims
 * the whole view and, 680 ms later, calls reverse on the animator and shows the progress.
 * setCoverImageState(false) instead ends the animator and, 200 ms later, hides the image and
 * progress and restores full alpha. fadingOut keeps the progress view hidden while a dim is under
 * way.
 */
package com.tencent.qqhouse.live.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.util.DebugConfig;
import com.tencent.qqhouse.image.CustomImageView;

/**
 * 视频封面
 */
public class CoverView extends RelativeLayout {

	protected Context context;

	/** 封面图 */
	protected CustomImageView coverImageView;
	
	/**
	 * May be a VideoLoadingProgress, whose animation setProgressAnimating turns on or off.
	 */
	protected View progressView;
	
	protected View playView;
	
	protected Button durationButton;

	protected boolean playButtonVisible = true;

	protected boolean hasLoaded = false;

	private boolean progressShown = false;
	
	/**
	 * init hides progressView only while this flag is false.
	 */
	protected boolean progressHidden = false;

	private boolean progressPending = true;

	protected boolean prepared = false;

	protected boolean paused = false;
	
	/** 显示错误代码的文本 */
    public TextView errorView;

	/**
	 * Each constructor calls init, which calls the overridable inflateLayout while a subclass's
	 * own fields still hold their default values.
	 */
	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CoverView(Context context) {
		super(context);
		init(context);
	}

	private final void init(Context context) {
		
		// Inflates first so progressView exists for the check below. context is assigned
		// afterwards, so inflateLayout must use its parameter.
		inflateLayout(context);
		this.context = context;
		
		if (progressView != null && !progressHidden) {
			progressView.setVisibility(View.GONE);
		}
		
		removeErrorView();
		// Creates fadeAnimator, which resetCover, startFade and endFade all use.
		initFadeAnimator();
	}
	
	public void setProgressAnimating(boolean shouldAnimating) {
		if (progressView != null && progressView instanceof VideoLoadingProgress) {
			((VideoLoadingProgress) progressView).setAnimating(shouldAnimating);
		}
	}
	
	protected int getLayoutResId() {
		return R.layout.video_album_cover;
	}

	/**
	 * 布局构造
	 */
	protected void inflateLayout(Context context) {
		
		LayoutInflater infater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches to this view. The lookups below assume the layout contains video_cover, because
		// the image view is configured without a null check.
		infater.inflate(getLayoutResId(), this);
		progressView = findViewById(R.id.video_load_progress);
		coverImageView = (CustomImageView) findViewById(R.id.video_cover);
        coverImageView.setActualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
		playView = findViewById(R.id.video_play);
	}

	/**
	 * 封面图显示状态
	 * 显示时直接显示，隐藏时延时隐藏
	 */
	public void setCoverImageState(boolean isShow) {
		// Alpha is reset first. Showing takes effect at once, while hiding goes through endFade
		// with a 200 ms delay.
		if (coverImageView != null) {
			coverImageView.setAlpha(1);
			if (isShow) {
				coverImageView.setVisibility(View.VISIBLE);
			} else {
	            
				endFade(0.4f, 0f, 200);
			}
			
		}
	}

	/**
	 * 播放按钮显示状态
	 */
	public void setPlayButtonState(boolean isShow, int id) {
		
		// Stored even when playView is missing, so getPlayButtonState returns the last request.
		playButtonVisible = isShow;
		
		if (playView != null) {
			
			if (playButtonVisible) {
				playView.setVisibility(View.VISIBLE);
			} else {
				playView.setVisibility(View.GONE);
			}
			
		}
	}

	public boolean getPlayButtonState() {
		return playButtonVisible;
	}

	public void setProgressBarState(boolean isShow) {
		// The request is always recorded. The view becomes visible only when progress is requested
		// and no fade is running.
		progressPending = isShow;
		if (progressView != null) {
			if (!isShow || fadingOut) {
				// 为了处理动画播放时隐藏进度条的异常情况，fadingOut为false才会显示进度条
				progressView.setVisibility(View.GONE);
			} else {
				progressView.setVisibility(View.VISIBLE);
			}
		}
		
		progressShown = isShow;
	}
	
	public boolean isProgressShown() {
		return progressShown;
	}

	/**
	 * 时长按钮显示状态，默认不处理
	 */
	public void setDurationState(boolean isShow) {

	}

	/**
	 * 设置播放按钮点击的监听
	 */
	public void setOnPlayClickListener(View.OnClickListener listener) {
		
		// No null check: the layout must include video_play.
		playView.setOnClickListener(listener);
		
	}

	/**
	 * 设置播放时长
	 * @param durationStr
	 */
	public void setDuration(String durationStr) {
		if (durationButton != null) {
			durationButton.setText(durationStr);
		}
	}

	/**
	 * 设置封面图片
	 * 
	 * @param url
	 */
	public void setCoverImage(String url) {
		if (coverImageView != null) {
            coverImageView.loadImage(url, R.drawable.pic_video_default);
		}
	}

    /**
     * 状态枚举<br>
     * 加载状态，显示状态，错误状态
     * 
     */
	public final void setCoverState(int state) {

		// 3001 calls the loading hook, 3002 the show hook and 3003 the error hook, and other
		// values do nothing. The method is final, so subclasses customize only through the hooks.
		switch (state) {

		case 3001:
			onLoadingState();
			break;

		case 3002:
			onShowState();
			break;

		case 3003:
			onErrorState();
			break;

		default:
			break;
		}
	}

	protected void onShowState() {
		
	}

	protected void onLoadingState() {
		

	}

	protected void onErrorState() {

	}

	/**
	 * 封面图片
	 * 
	 * @param bitmap
	 */
	public void setCoverImage(Bitmap bitmap) {
		
		coverImageView.setImageBitmap(bitmap);
		
	}

	/**
	 * 重置封面
	 */
	public void resetCover() {
		
		/** 取消渐隐动画 */
		if (fadeAnimator != null) {
			fadeAnimator.cancel();
		}
		
		// Dropping both tasks keeps a delayed showLoadingTask from showing progress and a delayed
		// resetCoverTask from hiding the image that is about to be shown.
		removeCallbacks(resetCoverTask);
		removeCallbacks(showLoadingTask);
		
		hideProgress();
		
		
		setAlpha(1);
		
		
		setDurationState(true);
		setProgressBarState(false);	
		setCoverImageState(true);		
		removeErrorView(); 
	}
    
	
    public void hideProgress() {
    	// Hides the view but does not change progressShown.
    	progressPending = true;
    	if (progressView != null) {
    		progressView.setVisibility(View.GONE);
    	}
    }
    
	/**
	 * 正在加载，显示loading进度
	 */
	public void setLoading(int state) {
		
		// Brings the cover to the front, shows the image and progress, and hides the play button.
		this.bringToFront();
		this.setVisibility(View.VISIBLE);
		
		setPlayButtonState(false, state);
		setCoverImageState(true);		
		setProgressBarState(true);
		setDurationState(true);
				
		setCoverState(state);
	}

	public void hideCover(int state) {
		this.setVisibility(View.GONE);
		
		setProgressBarState(false);	

		// This still schedules resetCoverTask, which restores alpha to 1 after 200 ms.
		setCoverImageState(false);		
		setDurationState(false);
		setPlayButtonState(false, state);
		
		setCoverState(state);
	}
	
	public void showLoadingState(int state) {

		// Hides the image, progress and play button but leaves this view's own visibility
		// unchanged.
		setProgressBarState(false);
		setDurationState(false);
		setPlayButtonState(false, state);
		setCoverImageState(false);
		setCoverState(state);
	}

	/** 移除错误代码文本 */
    public void removeErrorView() {
        // Only detaches the view, so showErrorCode reuses the same TextView.
        if (errorView != null && errorView.getParent() != null) {
            removeView(errorView);
        }
    }
    
    public void showErrorCode(int arg1, int arg2) {
       
        // Built once, aligned bottom-right with 15 dp margins, in 11 sp white text with a black
        // shadow.
        if (errorView == null) {
            errorView = new TextView(context);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, DebugConfig.dipToPx(15), DebugConfig.dipToPx(15));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            errorView.setLayoutParams(lp);
            errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            errorView.setTextColor(context.getResources().getColor(R.color.white));
            errorView.setShadowLayer(2.0f, 2.0f, 2.0f, context.getResources().getColor(R.color.black));
            errorView.setVisibility(View.VISIBLE);
        }
       
        // Added again if removeErrorView detached it.
        if (errorView.getParent() == null) {
            addView(errorView);
        }
         
        // Fills the error_code string resource with the two integers.
        String errorCode = String.format(context.getString(R.string.error_code), arg1, arg2);
        errorView.setText(errorCode);
    }

    /** 是否正在渐隐 */
    protected boolean fadingOut = false;
    /** 是否允许渐隐淡出动画*/
    protected boolean fadeEnabled = true;
    FadeAnimator fadeAnimator;
    
    private void initFadeAnimator() {
    	// Animates the whole view's alpha from 1 to 0.6 over 800 ms.
    	ObjectAnimator propertyAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.6f);
    	propertyAnimator.setDuration(800);
    	fadeAnimator = new FadeAnimator(propertyAnimator);
    }
    
    public void fadeCover() {
    	if (!fadeEnabled) {
			return;
		}
        
    	// Only the 680 ms delay is used; that is when showLoadingTask runs.
    	startFade(1, 0.4f, 680, false);
    }
    
    
	private void startFade(float fromAlpha, float toAlpha, int getReady, boolean transFlag) {
		
		// Set before setProgressBarState(false), so the progress stays hidden until
		// showLoadingTask clears the flag.
		this.fadingOut = true;
		fadeAnimator.start();
		
		setProgressBarState(false);
		
		// Removing before posting leaves one pending task, so repeated calls restart the 680 ms
		// wait.
		removeCallbacks(showLoadingTask);
		postDelayed(showLoadingTask, 
				getReady);
	}
    
	private Runnable showLoadingTask = new Runnable() {
		
		@Override
		public void run() {

			// Must be cleared before setProgressBarState(true), because a set flag would keep the
			// progress hidden.
			fadingOut = false;
			fadeAnimator.reverse();
			setProgressBarState(true);
		}
	};
	/** 隐藏封面图并恢复进度条 */
	private Runnable finishCoverTask = new Runnable() {
		
		@Override
		public void run() {

			if (coverImageView != null) {
				coverImageView.clearAnimation();

				coverImageView.setVisibility(View.GONE);
			}
			fadingOut = false;
			
			if (progressPending) {
				setProgressBarState(true);
			}
			progressPending = false;
			
			removeErrorView();

		}
	};
	
	
	private void endFade(float fromAlpha, float toAlpha, int playDelayed) {
		
		fadeAnimator.end();
		// Clears the flag and cancels showLoadingTask, so a pending task cannot show progress
		// again after the cover hides.
		fadingOut = false;
		/** 取消延时显示loading */
		removeCallbacks(showLoadingTask);

		setProgressBarState(false);
		
		// Removing before posting keeps only one pending reset.
		removeCallbacks(resetCoverTask);
		postDelayed(resetCoverTask, playDelayed);
	}

	/** 隐藏封面图和进度条并恢复透明度 */
	protected Runnable resetCoverTask = new Runnable() {
		
		@Override
		public void run() {
			if  (coverImageView != null) {
				coverImageView.setVisibility(View.GONE);
			}
			
			hideProgress();
			// Restores full alpha, undoing any dim from fadeCover.
			setAlpha(1f);
		}
	};

	
}
