/*
 * An abstract overlay for video controls. It inflates its layout, fades the control bar and title
 * bar in and out, and slides a container in step with the fade progress. It also holds the mute
 * logic that its subclasses share. Mute state comes from two places, the player controller's mute
 * flag and the music stream volume: isMuted counts either one as muted, and refreshMuteIcons
 * repaints every mute icon from it. A subclass must bind titleBar and then call initView before
 * any mute or fade method runs, because initView creates the animations, the AudioManager and the
 * shared click listener. updateState passes show or hide to per-mode hooks that subclasses
 * override.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.R;

/**
 * 视频控制条基类<br>
 * 包含静音、声音Icon显示时机控制<br>
 */
public abstract class BaseVideoControllerView extends FrameLayout implements VideoControlCallback {

	/** 区分竖屏，横屏，详情页的状态 */
	protected int viewState;

	/**
	 * Created in initView and given to the mute button, the title bar and the global icon, so
	 * every mute control goes through onMuteClicked.
	 */
	protected View.OnClickListener muteClickListener;

	/**
	 * Moved vertically by updateSlide while a fade runs; when it is null, the slide is skipped and
	 * the fade still plays.
	 */
	protected FrameLayout slideContainer;
	/** 控制条本身 */
	protected RelativeLayout controllerLayout;

    /**
     * Set through setPlayerController. While it is null, isMuted reports false, so onMuteClicked
     * can only set mute, and only if the controller is non-null.
     */
    protected PlayerController playerController;

	/** 控制条的遮罩层 */
	protected RelativeLayout overlayLayout = null;

	/** 控制条的状态机 */
	protected int visibilityMode = 1;
    
	/**
	 * In landscape mode (3002), playing and autoHide together keep the global mute icon hidden in
	 * showIconDelayed.
	 */
	protected boolean playing = false;
	
	protected boolean autoHide = true;
	
	/** 是否反向动画 */
	protected boolean reversed = false;

	/** 是否允许淡入淡出效果 */
    protected boolean fadeEnabled = true;
    
    /** 是否锁定 */
    protected boolean locked = false;
    
    /**
     * 在静音，声音改变时用来保留用户操作以便恢复
     */
    protected int savedVolume = -1;
    
    /**********通用静音按钮控制共有逻辑***********/
    /**
     * 静音按钮点击逻辑回调
     */
    private View.OnClickListener muteClickCallback;
    /** 静音按钮 */
    protected ImageButton muteButton;
    /** 声音Icon,根据不同模式会有变化 */
    protected ImageView globalMuteIcon;
    /** Icon是否已被隐藏 */
    protected boolean iconHidden = false;

    /**
     * Looked up from the application context in initView. Every read and write goes to
     * STREAM_MUSIC, and applyVolumeChange does nothing while it is null.
     */
    AudioManager audioManager;
    
    /**
     * Created in initView only when still null, so a subclass may assign its own first. Fade-in
     * lasts 300 ms and fade-out 500 ms, and both keep their final alpha.
     */
    protected VideoControllerFadeAnimation fadeInAnimation;
    protected VideoControllerFadeAnimation fadeOutAnimation;
    /** 标题栏 */
    protected VideoBaseTitleBar titleBar;

    /** 上滑或淡出滑动Layout的最大距离，最小距离 */
    float maxOffset;
    /**
     * initView sets these to 15 and 68, so updateSlide moves the container through a range of 53
     * pixels.
     */
    float minOffset;
    
    protected Context context;
    
    /** 声音Icon是否允许显示，0为不显示 */
    protected int showIconFlag = 1;
    /** 声音Icon延时隐藏时间，10s */
    final int hideDelayMs = 100 * 100;
    /**
     * 延时隐藏声音Icon任务
     */
    Runnable hideIconTask = new Runnable() {
		
		@Override
		public void run() {
			// Posted after hideDelayMs (100 * 100 = 10000 ms) by showIconDelayed and cancelled by
			// cancelHide. refreshMuteIcons also runs it directly when the player is not playing,
			// and iconHidden records that it ran.
			if (globalMuteIcon != null) {
				globalMuteIcon.setVisibility(View.GONE);
				iconHidden = true;
			}
		}
	};

	/**
	 * Read by updateSlide and isPlayerLocked, which both treat a null config as isIndex being
	 * false.
	 */
	ViewConfig viewConfig = null;

    /**
     * No constructor calls initView, so a subclass must call it itself once titleBar is assigned.
     */
    public BaseVideoControllerView(Context context) {
        super(context);
    }

    public BaseVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout that initView inflates; a subclass overrides this to use another layout.
     */
    protected int getResourceId() {
    	return R.layout.view_live_video_controller;
    }
    
    protected void initView(Context context) {
        this.context = context;
        
    	// Attaches to this view, so findViewById below can find controller_mute among its
    	// children.
    	LayoutInflater.from(context).inflate(getResourceId(), this, true);

        if (fadeOutAnimation == null) {
            fadeOutAnimation = new VideoControllerFadeAnimation(1.0f, 0f);
            fadeOutAnimation.setDuration(500);
            fadeOutAnimation.setFillAfter(true);
        }
        
        if (fadeInAnimation == null) {
            fadeInAnimation = new VideoControllerFadeAnimation(0f, 1.0f);
            fadeInAnimation.setDuration(300);
            fadeInAnimation.setFillAfter(true);
        }
        
        
        // The hidden state is reported only when the fade-out ends, while animateControls reports
        // the shown state as soon as the fade-in starts.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleBar.clearAnimation();
                updateState(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
                
        // Both fades report their progress to fadeListener, which drives updateSlide.
        fadeInAnimation.setFadeListener(fadeListener);
        fadeOutAnimation.setFadeListener(fadeListener);

        minOffset = 15.0f;
        maxOffset = 68.0f;
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        muteButton = (ImageButton) findViewById(R.id.controller_mute);

        //全局音频按钮处理流程，所有View共用，不需要单独处理
        muteClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMuteClicked(v);
			}
		};
        muteButton.setOnClickListener(muteClickListener);
        
        // Uses titleBar with no null check, so it must be assigned before initView runs.
        titleBar.setMuteListener(muteClickListener);

    }
    
    /**
     * When muted, calls the external callback first, restores the volume if the music stream is at
     * zero, and then clears both the global and the player mute flags. When not muted, it sets
     * both flags. The icons are repainted at the end either way.
     */
    private final void onMuteClicked(View v) {
		
		if (isMuted()) {
			if (muteClickCallback != null) {
				muteClickCallback.onClick(v);
			}
			
			if (isVolumeZero()) {
				// Stream type 2 with a volume of 0: if no saved volume is usable,
				// applyVolumeChange falls back to 30% of the stream's maximum.
				applyVolumeChange(false, 2, 0);
				
			}
			
			if (playerController.isMuted()) {
				PlayerController.globalMute = false;
				playerController.setMute(false);
			}
		} else if (playerController != null) {
			PlayerController.globalMute = true;
			playerController.setMute(true);
		}
		
		refreshMuteIcons();
	}

    /**
     * 通过音量大小，直接判断是否处于静音状态
     */
    private boolean isVolumeZero() {
		// False while audioManager is null, so before initView a zero volume never counts as
		// muted.
		return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0; 
	}
    
    /**
     * Does nothing when controllerLayout is null or fading is off. A fade-in calls
     * updateState(true) at once; a fade-out leaves updateState(false) to onAnimationEnd.
     */
    protected void animateControls(boolean show) {
    	if (controllerLayout == null || !fadeEnabled) {
    		return;
    	}

    	if (show) {
    		controllerLayout.startAnimation(fadeInAnimation);
    		titleBar.startControllerAnimation(fadeInAnimation);
    		updateState(true);
    	} else {
    		controllerLayout.startAnimation(fadeOutAnimation);
    		titleBar.startControllerAnimation(fadeOutAnimation);
    	} 
    	
    }

	/**
	 * Reports the hidden state directly, without running the fade-out.
	 */
	@Override
	public void onControllerHidden() {
		updateState(false);
	}
	
	
	/**
	 * 3001 goes to the portrait hook, 3002 to the landscape hook and 3003 to the detail hook.
	 * onModeChanged follows only the first two, and any other value is ignored.
	 */
	public void updateState(boolean show) {

		switch (viewState) {
		case 3001:
			onPortraitState(show);
			onModeChanged(viewState);
			break;
		case 3002:
			onLandscapeState(show);
			onModeChanged(viewState);
			break;
		case 3003:
			onDetailState(show);
			break;
		default:
			break;
		}
		
	}

	/**
	 * 详情页视频状态通知
	 * 
	 * show:当页状态为可显示
	 */
	protected void onDetailState(boolean show) {
		
	}
	/**
	 * 横屏：显示判断
	 * @param show
	 */
	protected void onLandscapeState(boolean show) {
		
	}
	
	/**
	 * 竖屏显示判断
	 * @param show
	 */
	protected void onPortraitState(boolean show) {

	}

	/**
	 * 控制条模式改变
	 * @param containerState 
	 */
	protected void onModeChanged(int containerState) {

	}

	/*
	 * 慢滑出效果，主要调出与隐藏使用
	 */
	protected VideoControllerFadeAnimation.FadeListener fadeListener = new VideoControllerFadeAnimation.FadeListener() {
		@Override
		public void onFadeProgress(float process) {
			// Keeps the latest progress for subclasses before moving the container.
			fadeProgress = process;
			updateSlide(process);
		}
	};
    
	protected float fadeProgress = 0f;
	
	/**
	 * 慢滑出效果，主要调出与隐藏使用
	 * @param process
	 */
	protected void updateSlide(float process) {
		// With dis = 53: when not reversed, progress 0 gives -53 and progress 1 gives 0; when
		// reversed, progress 0 gives 0 and progress 1 gives -53. A locked view skips this unless
		// its config is marked isIndex.
		final float dis = maxOffset - minOffset;
        boolean isIndex = viewConfig != null ? viewConfig.isIndex : false;
		boolean isAdPlay = locked && !isIndex;
    	if (!fadeEnabled || isAdPlay) {
    		return;
    	}
    	
    	if (reversed) {

        	if (slideContainer != null) {
        		slideContainer.setTranslationY(-dis * process);
        	}
    	} else {
    		
    		if (slideContainer != null) {
    			slideContainer.setTranslationY(-dis * (1 - process));
    		}    		
    	}
    }
	
	/**
	 * These callback methods are empty or return fixed values here; subclasses that have the
	 * matching controls override them.
	 */
	@Override
	public void setPlayingState(int stateId, boolean startNow) {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public boolean isPanelShowing() {
		return false;
	}
	
    /**
     * 设置Seekbar的进度和缓冲进度
     * 
     * @param progress 进度
     * @param secondProgress 缓冲进度
     */
	@Override
	public void setProgress(int progress, int secondProgress) {
		
	}

    /**
     * 设置播放按钮
     * 
     * @param resId 播放按钮背景资源ID
     */
	@Override
    public void setPlayButton(int resId) {
		
	}

    /**
     * 设置播放标题
     * 
     * @param title 标题文字
     * @param subtitle
     */
	@Override
    public void setTitleText(String title, String subtitle) {
		
	}

    
    /**
     * 设置已经播放时间和总时间
     * 
     * @param position
     * @param duration
     */
	@Override
    public void setDurationProgress(long position, long duration) {
		
	}
    
    /**
     * 设置播放界面锁屏icon
     * 
     * @param isLock
     */
	@Override
    public void setLockScreenBtnState(boolean isLock) {
		
	}

    
    /**
     * 设置码率信息
     * 
     * @param defaultIndex
     * @param tags
     */
	@Override
    public void setQualityOptions(int defaultIndex, String[] tags) {
		
	}

    
    /**
     * 设置播放界面controller所有控件的监听器
     * 
     * @param pauseListener，播放/暂停
     * @param stopListener，停止
     * @param lastListener，上一个
     * @param nextListener，下一个
     * @param seekChangeListener，进度条监听
     * @param volumeChangeListener,音量条
     * @param lockScreenListener,锁屏
     * @param tError,
     * @param backStartListener,后退
     * @param forwardStartListener,前进
     */
	@Override
    public void setControlListeners(View.OnClickListener pauseListener, 
            View.OnClickListener stopListener, View.OnClickListener lastListener, 
            View.OnClickListener nextListener, SeekBar.OnSeekBarChangeListener seekChangeListener,
            SeekBar.OnSeekBarChangeListener volumeChangeListener, View.OnClickListener lockScreenListener,
            final View.OnTouchListener tError, View.OnClickListener backStartListener, View.OnClickListener forwardStartListener) {
		
	}
    
    /**
     * 设置播放源
     * @param streamList
     */
	@Override
    public void setStreamSource(String streamList, boolean broadcast) {
		
	}

    /**
     * Must be set before any mute action works, because isMuted, onMuteClicked and
     * refreshMuteIcons all read it.
     */
    @Override
    public void setPlayerController(PlayerController mPlayerController) {
        playerController = mPlayerController;
    }

    @Override
    public void setControlsVisible(boolean visible, boolean temp) {
    }

    @Override
    public void setOnShareClick(OnClickListener listener) {
    	
    }

    @Override
    public boolean getInnerGestureEnable() {
        return false;
    }

    @Override
    public void setSharePanelViewVisibility(int v) {
    	
    }
    
    /**********通用静音按钮控制共有逻辑***********/
    /**
     * 设置音量变化，静音为音量变化的一种特例
     * @param mute
     * @param streamType
     * @param volume
     */
    @Override
	public void applyVolumeChange(boolean mute, int streamType, int volume) {
    	
    	// Stream types 2 and 3 change the music volume. Muting saves the given volume and sets the
    	// stream to 0, unless both the given volume and the current volume are already 0. For
    	// example, (true, 3, 7) saves 7, and a later (false, 3, 0) restores 7.
    	if (audioManager != null) {
    		
    		if (streamType == 2 || streamType == 3) {
    			
        		if (mute) {
        			if (volume != 0 || audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
        				savedVolume = volume;
        				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        			}
        		} else if (!mute) {
        			// A saved volume of -1 or 0 is not restored. Type 2 then uses 30% of the
        			// maximum instead: with a maximum of 15, Math.round(4.5) gives 5.
        			if (savedVolume != -1 && savedVolume != 0) {
        				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        			} else if (streamType == 2) {
        				int round = Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3f);
        				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, round, 0);
        			}
        		}
    			
    		}
    		
			// Type 1 with volume 0 clears savedVolume to 0, so a later unmute cannot restore an
			// older level.
			if (streamType == 1 && volume == 0) {
				savedVolume = 0;
			} 
    		
    		// The icon refresh is posted through the application instance with getSwitchIconDelay,
    		// which is 0 here, so it runs after this call instead of inside it.
    		QQHouseApplication.getInstance().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refreshMuteIcons();
				}
			}, getSwitchIconDelay());
    		
		}

	}
    
	/**
	 * 设置全局声音Icon，并按静音状态设置图标
	 */
    public void setGlobalMuteIcon(ImageView globalMuteIcon) {
    	// A null argument is ignored and the previous icon is kept. Call this after initView,
    	// otherwise the icon gets a null listener.
    	if (globalMuteIcon != null) {
    		this.globalMuteIcon = globalMuteIcon;
    		this.globalMuteIcon.setOnClickListener(muteClickListener);
    		
    		boolean mute = isMuted();
    		this.globalMuteIcon.setImageResource(mute ? R.drawable.btn_mute_mute
    				:R.drawable.btn_mute_open);
    	}
	}

    /**
    * 根据静音状态更新各静音按钮的图标
    */
    protected void refreshMuteIcons() {
    	final int muteId = R.drawable.btn_mute_mute;
        final int unmuteId = R.drawable.btn_mute_open;
        
        boolean mute = isMuted();
        // muteButton and titleBar are used without checks, so initView must have run.
        muteButton.setImageResource(mute ? muteId : unmuteId);
        titleBar.getMuteIcon().setImageResource(mute ? muteId : unmuteId);
        if (globalMuteIcon != null) {
        	globalMuteIcon.setClickable(true);
            // While playing, the icon is shown unless the mode is detail (3003) or showIconFlag is
            // 0, and it is never hidden here. When not playing, it is hidden if unmuted or if
            // isPlayerLocked is true.
            if (playerController != null 
            		&& playerController.isPlaying()) {
            	if (viewState != 3003
    					&& showIconFlag != 0) {
            		globalMuteIcon.setVisibility(View.VISIBLE);
    			} 
                globalMuteIcon.setImageResource(mute ? muteId : unmuteId);
            } else {
            	globalMuteIcon.setImageResource(mute ? muteId : unmuteId);
            	if (!mute || isPlayerLocked()) {
            		hideIconTask.run();	
            	}
            }
        }
    }
    
    /**
     * 是否为静音
     */
    public boolean isMuted() {
    	// A null controller reports false, a set controller mute flag reports true, and otherwise
    	// a zero music volume counts as muted.
    	return 
        	playerController == null ? 
        			false : (playerController.isMuted() ? true : isVolumeZero());
    }
    /**
     * 更新静音图标的延时
     */
    protected long getSwitchIconDelay() {
    	// Subclasses override this to delay the icon refresh after a volume change.
    	return 0;
    }

    /**
     * 取消延时隐藏声音Icon
     */
    @Override
	public void cancelHide() {
		iconHidden = false;
		// Only removes a hideIconTask that was posted on this view, as showIconDelayed does.
		removeCallbacks(hideIconTask);
	}
    
    @Override
    public void showIconDelayed(boolean show) {
    	if (globalMuteIcon == null || playerController == null
    			|| !show) {
    		return;
    	}
    	// Removing the pending hide first means each call restarts the 10-second timer.
    	removeCallbacks(hideIconTask);
		
		// && binds tighter than ||, so this reads: flag is 0, or detail mode, or (landscape and
		// playing and autoHide).
		if (showIconFlag == 0 
				|| viewState == 3003
				|| viewState == 3002
					&& playing
					&& autoHide) {
			
			globalMuteIcon.setVisibility(View.GONE);
		} else {
			
			QQHouseApplication.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					
					// Checked again after 200 ms with isMuted added, so the icon appears only
					// while muted; when unmuted, its visibility is left as it is.
					boolean showIcon = isMuted() 
							&& (showIconFlag != 0)
							&& (viewState != 3003)
							&& !(viewState == 3002
								&& playing
								&& autoHide);
					if (showIcon) {
						globalMuteIcon.setVisibility(View.VISIBLE);
					}
					
				}
			}, 200);
			// The hide is scheduled whether or not the delayed check ends up showing the icon.
			postDelayed(hideIconTask, hideDelayMs);
		}
    }
    
    /**
     * 设置Mute点击直播服务逻辑
     * 设置的回调函数
     * @param c 回调
     */
    public void setMuteClickCallBack(View.OnClickListener c) {
    	// Called only from the muted branch of onMuteClicked, before the volume is restored.
    	muteClickCallback = c;
    }
    
    protected boolean isPlayerLocked() {
    	// Returns the config's isIndex flag, or false when there is no config.
    	return viewConfig != null ? viewConfig.isIndex : false;
    }

    // 空函数
    @Override
    public void setViewConfig(ViewConfig config) {
	}

    @Override
    public void setShowing(boolean showState) {
    }
}
