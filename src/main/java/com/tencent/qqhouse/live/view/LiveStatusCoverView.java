/*
 * Draws an overlay over the video with four children: cover image, loading progress, play button
 * and status text. An error label is added on demand. setStatus maps a server status string to one
 * of the private show* methods, each setting the visibility of the four children. showIdle,
 * showLoading and reset are public states callers set directly. Most states set alpha back to 1.
 * showLoading dims the overlay to 0.6, at once in full screen or through an 800ms fade held at its
 * end otherwise; setStatus and reset cancel that fade.
 */
package com.tencent.qqhouse.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.image.CustomImageView;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

/**
 * 直播状态封面(各种状态)
 */
public class LiveStatusCoverView extends RelativeLayout {

    protected CustomImageView coverImage;
    protected LiveVideoLoadingProgress loadingView;
    private ImageButton playButton;
    private TextView statusText;
    private AlphaAnimation fadeAnimation;
    private Context context;
    /**
     * Stays null until the first showError call; after that the same instance is reused, detached
     * or reattached.
     */
    public TextView errorText;

    public LiveStatusCoverView(Context context) {
        this(context, null);
    }

    public LiveStatusCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveStatusCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_live_status_cover, this);
        coverImage = (CustomImageView) findViewById(R.id.img_video_cover);
        loadingView = (LiveVideoLoadingProgress) findViewById(R.id.live_video_loading_progress);
        playButton = (ImageButton) findViewById(R.id.ibtn_video_play);
        statusText = (TextView) findViewById(R.id.txt_video_status);
        removeErrorView();
        initAnimation();
    }

    public void setCoverImage(String coverUri) {
        if (coverImage != null) {
            coverImage.loadImage(coverUri, R.drawable.pic_video_default);
        }
    }

    /**
     * A null listener is ignored, so any listener already on the play button stays.
     */
    public void setIBtnVideoPlayClickedListerner(OnClickListener listener) {
        if (listener != null) {
            playButton.setOnClickListener(listener);
        }
    }

    public void setStatus(boolean chatroomState, String status) {
        // A null or empty status changes nothing, not even the loading view's info area.
        if (!TextUtils.isEmpty(status)) {
            // The chat-room flag only decides whether the loading view shows its info area.
            if (chatroomState){
                loadingView.setInfoVisible(true);
            } else {
                loadingView.setInfoVisible(false);
            }
            final int NS_STARTING = 0;
            final int NS_RUNNING = 1;
            final int NS_PLAY_BACK = 2;
            final int NS_PRE_PLAYBACK = 3;
            final int NS_END = 4;
            int newStatus = -1;
            // Server codes: "3" not started, "1" running, "4" playback, "5" pre-playback, "2" end;
            // any other string, e.g. "7", leaves -1 and falls to showEnded.
            switch (status) {
                case "3":
                    newStatus = NS_STARTING;
                    break;
                case "1":
                    newStatus = NS_RUNNING;
                    break;
                case "4":
                    newStatus = NS_PLAY_BACK;
                    break;
                case "5":
                    newStatus = NS_PRE_PLAYBACK;
                    break;
                case "2":
                    newStatus = NS_END;
                    break;
            }
            // Cancels the fade from showLoading, so the new state does not stay held at the faded
            // alpha.
            clearAnimation();
            switch (newStatus){
                case NS_RUNNING:
                    showRunning();
                    break;
                case NS_PLAY_BACK:
                    showComplete();
                    break;
                case NS_PRE_PLAYBACK:
                    showReplay();
                    break;
                case  NS_END:
                    showOffline();
                    break;
                case NS_STARTING:
                    showNotStarted();
                    break;
                default:
                    showEnded();
                    break;
            }
        }
    }

    private void showNotStarted(){
        setAlpha(1.0f);
        statusText.setText(R.string.live_detail_not_start);
        statusText.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
    }

    /**
     * Hides every child so the video shows through; unlike the other states it leaves alpha as it
     * was.
     */
    private void showRunning(){
        statusText.setText(R.string.live_video_running);
        statusText.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        coverImage.setVisibility(GONE);
    }

    private void showComplete(){
        setAlpha(1.0f);
        statusText.setText(R.string.live_detail_complete);
        statusText.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
    }

    private void showEnded(){
        setAlpha(1.0f);
        statusText.setText(R.string.live_video_end);
        statusText.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
    }

    private void showOffline(){
        setAlpha(1.0f);
        statusText.setText(R.string.live_video_off_line);
        statusText.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        coverImage.setVisibility(VISIBLE);
    }

    /**
     * The only status-driven state that shows the play button together with the status text.
     */
    private void showReplay(){
        setAlpha(1.0f);
        statusText.setText(R.string.live_replay_text);
        statusText.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        coverImage.setVisibility(VISIBLE);
    }

    /**
     * Cover and play button only, no text or spinner; alpha is back at 1.
     */
    public void showIdle() {
        setAlpha(1.0f);
        statusText.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        coverImage.setVisibility(VISIBLE);
    }

    /**
     * Full screen dims the whole overlay and hides the cover; otherwise the cover stays and fades
     * from 1 to 0.6.
     */
    public void showLoading(boolean isFullScreen) {
        if (isFullScreen) {
            setAlpha(0.6f);
            coverImage.setVisibility(GONE);
        } else {
            coverImage.setVisibility(VISIBLE);
            startAnimation(fadeAnimation);
        }

        statusText.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
    }

    /**
     * Hides all four children and restores full alpha; the error label is left as it is.
     */
    public void reset() {
        this.clearAnimation();
        statusText.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        coverImage.setVisibility(GONE);

        setAlpha(1.0f);
    }

    public void removeErrorView(){
        // Only detaches the label when it is attached; the instance is kept for the next
        // showError.
        if(errorText != null && errorText.getParent() != null){
            removeView(errorText);
        }
    }

    /**
     * Creates the label once, at the bottom right with 15dp margins, as 11sp white text with a
     * black shadow. It is added again if it was removed. The text is the error_code format filled
     * with the two codes.
     */
    public void showError(int errorCode, int symbolCode) {
        if (errorText == null) {
            errorText = new TextView(context);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.setMargins(0, 0, DeviceInfoUtils.dp2px(15), DeviceInfoUtils.dp2px(15));
            textParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            textParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            errorText.setLayoutParams(textParams);
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            errorText.setTextColor(context.getResources().getColor(R.color.white));
            // 文字增加阴影
            errorText.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.black));
            errorText.setVisibility(VISIBLE);
        }
        if(errorText.getParent()==null){
            addView(errorText);
        }
        errorText.setText(String.format(context.getString(R.string.error_code),errorCode,symbolCode));
    }

    private void initAnimation() {
        fadeAnimation = new AlphaAnimation(1.0f, 0.6f);
        fadeAnimation.setDuration(800);
        fadeAnimation.setFillAfter(true);
    }
}
