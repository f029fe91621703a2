/*
 * Header for a sign-in page: an animated figure and a button the user taps to sign in, a scrolling
 * notice line built from bulletin data, and a lottery area. Taps go to an OnSignInListener until
 * markSigned(true, ...) records a sign-in; after that the same taps only change the text and the
 * image. setData fills in the notice and marks the view signed when the data says so, and
 * startInform and stopInform control the notice scrolling.
 */
package com.tencent.qqhouse.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.model.pojo.ActivityBulletin;
import com.tencent.qqhouse.utils.LogUtils;

public class SignInHeaderView extends LinearLayout {

    private Context context;

    private static final String TAG = SignInHeaderView.class.getSimpleName();

    private AlwaysMarqueeTextView informText;

    private RelativeLayout informContainer;

    private TextView signInButton;

    private ImageView sweatView;

    private ImageView helpView;

    private TextView addTenView;

    private RelativeLayout lotteryLayout;

    private ImageView signInView;

    private AnimationDrawable signAnimation;

    private OnSignInListener signInListener;

    private OnHelpClickListener helpClickListener;

    /**
     * Passed to onSignIn on every tap; nothing in this class changes it from true.
     */
    private boolean lotteryEnabled = true;

    private TextView signInTipView;

    private Animation addTenAnimation;

    /**
     * Set once a non-empty notice has been shown; setData never clears it.
     */
    private boolean informShown = false;

    /**
     * Once true it stays true, because markSigned(false, ...) does not clear it.
     */
    private boolean signedIn = false;

    public SignInHeaderView(Context context) {
        super(context);
        this.context = context;
        initViews();
        initListeners();
    }

    private void initViews() {
        // If inflation runs out of memory, every view field stays null and initListeners returns
        // early, which leaves the header empty.
        try {
            LayoutInflater.from(context).inflate(R.layout.view_sign_in_header, this, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            LogUtils.logError("WRONG: " + TAG + " OOM!");
            return;
        }

        informContainer = (RelativeLayout) findViewById(R.id.rlt_inform_container);
        informText = (AlwaysMarqueeTextView) findViewById(R.id.txt_inform);

        signInButton = (TextView) findViewById(R.id.txt_sign_in);
        addTenView = (TextView) findViewById(R.id.txt_add_10);

        sweatView = (ImageView) findViewById(R.id.img_sweat);
        helpView = (ImageView) findViewById(R.id.img_sign_in_help);
        lotteryLayout = (RelativeLayout) findViewById(R.id.rlt_attend_lottery);

        signInView = (ImageView) findViewById(R.id.img_sign_in_click);
        signInView.setImageResource(R.drawable.babyq_anim);
        signAnimation = (AnimationDrawable) signInView.getDrawable();
        // The frame animation keeps running until markSigned stops it.
        signAnimation.start();

        signInTipView = (TextView) findViewById(R.id.txt_sign_in_tip);
        String tip = "签到得<font color='#00caff'>10积分</font>奖励";
        // Html.fromHtml turns the font tag into coloured text for the points amount.
        signInTipView.setText(Html.fromHtml(tip));

        addTenAnimation = AnimationUtils.loadAnimation(context, R.anim.add_10);
    }

    private void initListeners() {
        if (signInView == null) {
            return;
        }
        OnTouchListener onTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    sweatView.setVisibility(View.VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sweatView.setVisibility(View.INVISIBLE);
                }
                // Returning false lets the click listener still receive the tap.
                return false;
            }

        };

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Every tap is reported as a user event, whether or not the user has already
                // signed in.
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "checkin_checkbutton_clicknun",
                        BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));

                // Once signed in, further taps only show the come-back-tomorrow text and a crying
                // image; the listener is not called again.
                if (signedIn) {
                    String tip = "明天再来吧";
                    signInButton.setText(tip);
                    signInView.setImageResource(R.drawable.babyq_cry2);
                    return;
                }

                signInListener.onSignIn(lotteryEnabled);
            }
        };
        signInView.setOnClickListener(onClickListener);
        signInButton.setOnClickListener(onClickListener);

        signInView.setOnTouchListener(onTouchListener);

        helpView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (helpClickListener != null) {
                    helpClickListener.onHelpClick();
                }
            }
        });
    }

    public void setData(ActivityBulletin.InternData data) {
        if (data != null) {
            // info gathers HTML. Example: a latest prize with status 1 and info "X", plus activity
            // info "Y", gives a red "X", four spaces, then "Y". With no qualifying prize the
            // result is four spaces then "Y", which still counts as non-empty.
            String info = "";
            if (data.getLatestprize() != null) {
                int status = data.getLatestprize().getStatus();
                String prizeInfo = data.getLatestprize().getInfo();
                if (status == 1 && !TextUtils.isEmpty(prizeInfo)) {
                    info = "<font color='#FF0000'>" + prizeInfo + "</font>";
                }
            }

            if (data.getActivity() != null) {
                String actInfo = data.getActivity().getInfo();
                if (!TextUtils.isEmpty(actInfo)) {
                    info = info + "    " + actInfo;
                } else {
                    // An activity with empty info hides the lottery area; when getActivity() is
                    // null the lottery area is left as it was.
                    lotteryLayout.setVisibility(GONE);
                }
            }

            if (!TextUtils.isEmpty(info)) {
                informContainer.setVisibility(View.VISIBLE);
                informText.setText(Html.fromHtml(info));
                informShown = true;
                informText.startFor0();
            } else {
                informContainer.setVisibility(View.GONE);
            }

            if (data.getSigninstatus() == 1) {
                // Passing shouldAnimate false means the +10 animation does not play for a sign-in
                // state that comes from the data.
                markSigned(true, false);
            }
        } else {
            // Null data only hides the notice, and the sign-in state and lottery area stay as they
            // were.
            informContainer.setVisibility(GONE);
        }
    }

    public void setOnSignInListener(OnSignInListener listener) {
        signInListener = listener;
    }

    public void setOnHelpClickListener(OnHelpClickListener listener) {
        helpClickListener = listener;
    }

    public boolean isInformShown() {
        return informShown;
    }

    public void startInform() {
        informText.startScroll(false);
    }

    public void stopInform() {
        informText.stopScroll();
    }

    public void markSigned(boolean isSigned, boolean shouldAnimate) {
        // Only true has any effect; false resets nothing.
        if (isSigned) {
            signedIn = true;
            if (signAnimation != null && signAnimation.isRunning()) {
                // Stops the idle frame animation before the static image below replaces it.
                signAnimation.stop();
            }

            if (shouldAnimate) {
                // The +10 view is made visible only for an animated sign-in, and nothing here
                // hides it again.
                addTenView.setVisibility(VISIBLE);
                addTenView.startAnimation(addTenAnimation);
            }

            signInView.setImageResource(R.drawable.babyq_cry1);
            signInButton.setText("您已签到");
            signInButton.setBackgroundResource(R.drawable.btn_sign_in_red);
            String tip = "签到成功，为您奉上<font color='#00caff'>10积分</font>";
            signInTipView.setText(Html.fromHtml(tip));
            // Once the user has signed in, the lottery area is hidden.
            lotteryLayout.setVisibility(GONE);
        }
    }

    public interface OnSignInListener {

        public void onSignIn(boolean isLottery);
    }

    public interface OnHelpClickListener {

        public void onHelpClick();
    }
}
