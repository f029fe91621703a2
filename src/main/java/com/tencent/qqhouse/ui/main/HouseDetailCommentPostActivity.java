/*
 * Screen where the user rates a house on five star bars, writes a comment and posts both to the
 * server. Ratings feed a live average in gradeText. Submit runs validateAndSubmit, then
 * submitComment, which sends a tagged request through sendRequest. The onHttpRecv callbacks turn
 * the outcome into handler messages. Those messages drive the loading dialog, a toast, and on
 * success an Activity result carrying a locally built HouseComment. Views are looked up once in
 * initViews, and every later step reads those fields, so it must run first.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.account.AccountManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.HouseComment;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpDataRequest;
import com.tencent.qqhouse.network.business.HouseCommentRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.HouseTitleBar;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.ToastManager;

import java.math.BigDecimal;

/**
 * 楼盘详情评论
 */
public class HouseDetailCommentPostActivity extends BaseActivity {

    /**
     * Message codes for the handler. The two post results also queue MESSAGE_HIDE_PROGRESS
     * themselves, so every outcome closes the dialog.
     */
    private static final int MESSAGE_POST_HOUSE_COMMENT_SUCCESS = 256;
    private static final int MESSAGE_POST_HOUSE_COMMENT_FAILED = 257;
    private static final int MESSAGE_SHOW_PROGRESS = 1001;
    private static final int MESSAGE_HIDE_PROGRESS = 1002;

    /**
     * Key of the result extra that carries the posted HouseComment back to the caller on
     * RESULT_OK.
     */
    private static final String PARAM_POST_HOUSE_COMMENT = "post_house_comment";
    /**
     * The next three keys are the Intent extras this screen reads in readIntent.
     */
    private static final String PARAM_COMMENT_POST_HOUSE_NAME = "param_comment_post_house_name";
    private static final String PARAM_COMMENT_POST_NUMS = "param_comment_post_nums";
    private static final String PARAM_COMMENT_HOUSE_ID = "param_comment_house_id";

    private Button submitButton;
    private EditText contentEdit;
    private RatingBar ratingBar0, ratingBar1, ratingBar2, ratingBar3, ratingBar4;
    private TextView starText0, starText1, starText2, starText3, starText4, gradeText, peopleNumsText;
    protected HouseTitleBar titleBar;
    private String houseId;
    private String houseName;
    private String peopleNums;
    private LoadingDialog loadingDialog;

    /**
     * Every network outcome and dialog change goes through this handler as a message code rather
     * than touching views inside the HTTP callbacks.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_POST_HOUSE_COMMENT_SUCCESS:
                    handler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS);
                    ToastManager.getInstance().showSuccess(getString(R.string.post_comment_succ_msg));
                    Intent i = new Intent();
                    HouseComment comment = new HouseComment();
                    // The comment is rebuilt from what is on screen when the message is handled,
                    // not from the data sent in the request. The date is a fixed string resource
                    // rather than a server timestamp.
                    comment.setSummary(HouseDetailCommentPostActivity.this.contentEdit.getText().toString());
                    // The score is the one-decimal average shown in gradeText, e.g. "4.2".
                    comment.setScore(gradeText.getText().toString());
                    comment.setUser(AccountManager.getInstance().getUserInfo().getNick());
                    comment.setDate(getString(R.string.post_comment_time));
                    i.putExtra(PARAM_POST_HOUSE_COMMENT, comment);
                    // The caller receives RESULT_OK plus the comment under
                    // PARAM_POST_HOUSE_COMMENT; a back press or the title-bar back button finishes
                    // without setting a result.
                    setResult(RESULT_OK, i);
                    finish();
                    break;
                case MESSAGE_POST_HOUSE_COMMENT_FAILED:
                    handler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS);
                    ToastManager.getInstance().showFailure(getString(R.string.post_comment_failed_msg));
                    break;
                case MESSAGE_SHOW_PROGRESS:
                    // The null check covers messages handled after onDestroy has cleared the
                    // dialog. The isShowing check keeps a second show request from restarting an
                    // already visible dialog.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.showLoading(getString(R.string.dialog_wait_msg));
                    }
                    break;
                case MESSAGE_HIDE_PROGRESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismissLoading();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail_comment);
        // initViews must come before readIntent and bindListeners, because both write to or attach
        // to the view fields it fills.
        initViews();
        readIntent(getIntent());
        bindListeners();
        // initStars runs last so the labels and the grade reflect the bars' starting ratings from
        // the layout.
        initStars();
    }

    private void initViews() {
        titleBar = (HouseTitleBar) findViewById(R.id.house_title_bar);
        titleBar.setTitleText(getResources().getString(R.string.house_comment_title));
        ratingBar0 = (RatingBar) findViewById(R.id.rb_0);
        ratingBar1 = (RatingBar) findViewById(R.id.rb_1);
        ratingBar2 = (RatingBar) findViewById(R.id.rb_2);
        ratingBar3 = (RatingBar) findViewById(R.id.rb_3);
        ratingBar4 = (RatingBar) findViewById(R.id.rb_4);
        starText0 = (TextView) findViewById(R.id.tv_star_0);
        starText1 = (TextView) findViewById(R.id.tv_star_1);
        starText2 = (TextView) findViewById(R.id.tv_star_2);
        starText3 = (TextView) findViewById(R.id.tv_star_3);
        starText4 = (TextView) findViewById(R.id.tv_star_4);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        peopleNumsText = (TextView) findViewById(R.id.tv_people_nums);
        contentEdit = (EditText) findViewById(R.id.ed_input);
        submitButton = (Button) findViewById(R.id.btn_submit);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * An absent extra yields null, and that null is then passed to String.format for the hint and
     * the people-count label.
     */
    private void readIntent(Intent intent) {
        if (intent != null) {
            houseName = intent.getStringExtra(PARAM_COMMENT_POST_HOUSE_NAME);
            peopleNums = intent.getStringExtra(PARAM_COMMENT_POST_NUMS);
            houseId = intent.getStringExtra(PARAM_COMMENT_HOUSE_ID);
            contentEdit.setHint(String.format(getString(R.string.house_comment_hint), houseName));
            peopleNumsText.setText(String.format(getString(R.string.house_comment_people_nums), peopleNums));
        }
    }

    /**
     * Each bar listener acts only when fromUser is true. Rating changes made in code do not
     * refresh the labels or the grade, which is why initStars does that once at startup.
     */
    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ratingBar0.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    // The label shows the rating truncated to a whole number, so 3.5 would display
                    // as 3.
                    starText0.setText(String.format(getString(R.string.house_comment_star_num), (int) rating));
                    updateGrade();
                }
            }
        });

        ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    starText1.setText(String.format(getString(R.string.house_comment_star_num), (int) rating));
                    updateGrade();
                }
            }
        });

        ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    starText2.setText(String.format(getString(R.string.house_comment_star_num), (int) rating));
                    updateGrade();
                }
            }
        });

        ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    starText3.setText(String.format(getString(R.string.house_comment_star_num), (int) rating));
                    updateGrade();
                }
            }
        });

        ratingBar4.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    starText4.setText(String.format(getString(R.string.house_comment_star_num), (int) rating));
                    updateGrade();
                }
            }
        });
    }

    /**
     * Without this step, the star labels and gradeText would stay blank until the user first
     * touched a bar, since the listeners fire only on user input.
     */
    private void initStars() {
        starText0.setText(String.format(getString(R.string.house_comment_star_num), (int) ratingBar0.getRating()));
        starText1.setText(String.format(getString(R.string.house_comment_star_num), (int) ratingBar1.getRating()));
        starText2.setText(String.format(getString(R.string.house_comment_star_num), (int) ratingBar2.getRating()));
        starText3.setText(String.format(getString(R.string.house_comment_star_num), (int) ratingBar3.getRating()));
        starText4.setText(String.format(getString(R.string.house_comment_star_num), (int) ratingBar4.getRating()));
        updateGrade();
    }

    /**
     * Averages the five bars and shows the result to one decimal place, rounding half up.
     */
    private void updateGrade() {
        // Example: ratings 4, 5, 3, 4, 5 give a sum of 21 and an average of 4.2.
        float rating = ratingBar0.getRating() + ratingBar1.getRating() + ratingBar2.getRating() + ratingBar3.getRating() + ratingBar4.getRating();
        String gradeStr;
        try {
            // The float average is converted exactly, so 4.2f is really 4.19999980926513671875.
            // setScale(1, ROUND_HALF_UP) turns it into "4.2" instead of printing the long binary
            // expansion.
            gradeStr = new BigDecimal(rating / 5).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        } catch (ArithmeticException e) {
            e.printStackTrace();
            // Fallback prints the unrounded float average.
            gradeStr = String.valueOf(rating / 5);
        }
        gradeText.setText(gradeStr);
    }

    private void submitComment() {
        // The dialog is requested before the request is built and sent. Every callback below sends
        // a hide message, either directly or through the failure message.
        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        // Arguments follow postHouseComment's parameter order, not the bar index order: bar 0,
        // then bars 2, 3, 4, then bar 1. Keep this order if the bars or the request change. The
        // two empty strings fill two parameters this screen leaves blank.
        HttpDataRequest request = HouseCommentRequest.postHouseComment(houseId, "", "",
                contentEdit.getText().toString(),
                String.valueOf(ratingBar0.getRating()),
                String.valueOf(ratingBar2.getRating()),
                String.valueOf(ratingBar3.getRating()),
                String.valueOf(ratingBar4.getRating()),
                String.valueOf(ratingBar1.getRating())
        );
        sendRequest(request, this);
    }

    private void validateAndSubmit() {
        String content = contentEdit.getText().toString();
        // The comment needs at least 2 characters. A null or empty text fails the first test, and
        // a single character fails the second.
        if (TextUtils.isEmpty(content) || content.length() < 2) {
            ToastManager.getInstance().showTip(getString(R.string.post_house_comment_length_tips));
            return;
        }
        // Every bar must be rated before posting. The int cast truncates, so a 0.5 rating would
        // count as 0 and block submission.
        if ((int) ratingBar0.getRating() == 0 || (int) ratingBar2.getRating() == 0
                || (int) ratingBar3.getRating() == 0 || (int) ratingBar4.getRating() == 0
                || (int) ratingBar1.getRating() == 0) {
            ToastManager.getInstance().showTip(getString(R.string.post_house_comment_grade_tips));
            return;
        }
        submitComment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the field cleared, so handler messages that arrive later
        // skip it through their null checks.
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
            loadingDialog = null;
        }
    }

    @Override
    public void onHttpRecvOK(HttpDataRequest request, Object response) {
        super.onHttpRecvOK(request, response);
        HttpTagDispatch.HttpTag tag = request.getHttpTag();
        // Only responses tagged POST_HOUSE_COMMENT are handled here. Other tags are left to the
        // superclass call above.
        if (HttpTagDispatch.HttpTag.POST_HOUSE_COMMENT.equals(tag)) {
            handler.sendEmptyMessage(MESSAGE_HIDE_PROGRESS);

            BaseResponse baseRsp = (BaseResponse) response;
            // Success requires a non-null response with retcode 0. A null response or any other
            // retcode is reported as a failed post.
            boolean isPostSuccess = (baseRsp != null && baseRsp.getRetcode() == 0);
            if (isPostSuccess) {
                handler.sendEmptyMessage(MESSAGE_POST_HOUSE_COMMENT_SUCCESS);
            } else {
                handler.sendEmptyMessage(MESSAGE_POST_HOUSE_COMMENT_FAILED);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpDataRequest request, HttpCode errorCode, String msg) {
        super.onHttpRecvError(request, errorCode, msg);
        HttpTagDispatch.HttpTag tag = request.getHttpTag();
        if (HttpTagDispatch.HttpTag.POST_HOUSE_COMMENT.equals(tag)) {
            // Errors and cancellations show the same failure toast. The dialog is closed through
            // the MESSAGE_POST_HOUSE_COMMENT_FAILED handler.
            handler.sendEmptyMessage(MESSAGE_POST_HOUSE_COMMENT_FAILED);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpDataRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag tag = request.getHttpTag();
        if (HttpTagDispatch.HttpTag.POST_HOUSE_COMMENT.equals(tag)) {
            handler.sendEmptyMessage(MESSAGE_POST_HOUSE_COMMENT_FAILED);
        }
    }

}
