/*
 * Collects a house comment in three text fields, checks them and posts them for the house id
 * passed in the "house_id" extra. validateInput copies the field texts into package-private
 * strings, and submitComment then sends them through TaskManager with this activity as
 * CommandCallback. The outcome comes back through onHttpSuccess, onHttpError or onHttpCancel, each
 * of which turns it into numeric messages for PostCommentHandler.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.api.HouseApi;
import com.tencent.qqhouse.command.CommandCallback;
import com.tencent.qqhouse.command.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.http.HttpEngine.HttpCode;
import com.tencent.qqhouse.model.BaseModel;
import com.tencent.qqhouse.task.TaskManager;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.ShareMenuView;
import com.tencent.qqhouse.ui.view.TipManager;

/**
 * 发表楼盘评论页
 * 
 *
 */
public class PostHouseCommentActivity extends BaseActivity implements View.OnClickListener, CommandCallback {
    /**
     * Gets 1001 right after a submit is queued. Each outcome of the post first sends 1002, then
     * 1101 on success or 1102 on failure.
     */
    Handler handler = new PostCommentHandler(this);
    
    TextView advCountView;
    
    TextView disadvCountView;
    
    TextView allCountView;
    
    ShareMenuView tipDialog;
    
    private Button cancelButton;
    private Button doneButton;
    private EditText advantageInput;
    private EditText disadvantageInput;

    /**
     * Filled only by validateInput, so submitComment must follow a passing validation; otherwise
     * it sends stale or null text.
     */
    String advantage;
    String disadvantage;
    String comment;
    private EditText commentInput;
    private String houseId;
    
    /**
     * 根据id取得UI组件
     */
    private void findViews() {
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        doneButton = (Button) findViewById(R.id.btn_done);
        advantageInput = (EditText) findViewById(R.id.et_house_comment_adv);
        disadvantageInput = (EditText) findViewById(R.id.et_house_comment_disadv);
        commentInput = (EditText) findViewById(R.id.et_house_comment_all);
        
        advCountView = (TextView) findViewById(R.id.txt_adv_limit_count);
        disadvCountView = (TextView) findViewById(R.id.txt_disadv_limit_count);
        allCountView = (TextView) findViewById(R.id.txt_all_limit_count);
    }
    
    /**
     * 
     * 输入是否合法
     * 
     */
    private boolean validateInput() {
        // Valid when at least one field has text and every non-empty field has at least two
        // characters. With all three fields empty it shows post_house_comment_tips. With advantage
        // "a" and the others empty it shows the length tip.
        boolean valid = false;
        advantage = advantageInput.getText().toString();
        disadvantage = disadvantageInput.getText().toString();
        comment = commentInput.getText().toString();
        if (TextUtils.isEmpty(advantage) && TextUtils.isEmpty(disadvantage) && TextUtils.isEmpty(comment)) {
            TipManager.getInstance().showTip(getString(R.string.post_house_comment_tips));
        } else if (!TextUtils.isEmpty(advantage) && advantage.length() < 2) {
            TipManager.getInstance().showTip(getString(R.string.post_house_comment_length_tips));
        } else if (!TextUtils.isEmpty(disadvantage) && disadvantage.length() < 2) {
            TipManager.getInstance().showTip(getString(R.string.post_house_comment_length_tips));
        } else if (!TextUtils.isEmpty(comment) && comment.length() < 2) {
            TipManager.getInstance().showTip(getString(R.string.post_house_comment_length_tips));
        } else {
            valid = true;
        }
        return valid;
    }
    
    /**
     * 初始化相关信息
     * 
     */
    private void initData() {
        tipDialog = new ShareMenuView(this);
        
        // houseId stays null if the extra is missing, and it is passed unchanged into the post
        // command.
        houseId = getIntent().getStringExtra("house_id");
        
        // Each counter starts at 140. The watchers bound in bindListeners carry the keys "adv",
        // "disadv" and "all", which match these three views.
        advCountView.setText(String.valueOf(140));
        disadvCountView.setText(String.valueOf(140));
        allCountView.setText(String.valueOf(140));
    }
    
    /**
     * 绑定监听器到UI组件
     */
    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        advantageInput.addTextChangedListener(new CommentTextWatcher(this, "adv"));
        disadvantageInput.addTextChangedListener(new CommentTextWatcher(this, "disadv"));
        commentInput.addTextChangedListener(new CommentTextWatcher(this, "all"));
    }
    
    /**
     * 
     * 提交评论
     * 
     */
    private void submitComment() {
        // Runs asynchronously with this activity as callback, so 1001 is posted before any result
        // can arrive.
        TaskManager.execute(HouseApi.getInstance().createPostCommentCommand(houseId, advantage, disadvantage, comment), this);
        
        handler.sendEmptyMessage(1001);
    }
    
    final void exitPage() {
        finish();
        this.overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }
    
    @Override
    public void onHttpCancel(HttpTag httpTagId) {
        // A cancel is handled like an error: 1002, then the failure code 1102.
        if (HttpTag.POST_HOUSE_COMMENT.equals(httpTagId)) {
            handler.sendEmptyMessage(1002);
            handler.sendEmptyMessage(1102);
        }
    }
    
    @Override
    public void onHttpError(HttpTag httpTagId, HttpCode errorCode, String description) {
        if (HttpTag.POST_HOUSE_COMMENT.equals(httpTagId)) {
            handler.sendEmptyMessage(1002);
            handler.sendEmptyMessage(1102);
        }
    }
    
    @Override
    public void onHttpSuccess(HttpTag httpTagId, Object extra, Object result) {
        if (HttpTag.POST_HOUSE_COMMENT.equals(httpTagId)) {
            handler.sendEmptyMessage(1002);
            // A retcode of 0 means success. Any other retcode posts 1102, the same failure code a
            // network error posts.
            BaseModel prcResult = (BaseModel) result;
            if (prcResult.getRetcode() == 0) {
                handler.sendEmptyMessage(1101);
            } else {
                handler.sendEmptyMessage(1102);
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        if (cancelButton == view) {
            exitPage();
        } else if (doneButton == view) {
            // A click that fails validation only shows a tip and sends nothing.
            if (validateInput()) {
                submitComment();
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData sets the counter views that findViews assigns, and
        // bindListeners needs the buttons and inputs from findViews.
        setContentView(R.layout.activity_post_house_comment);
        findViews();
        initData();
        bindListeners();
    }

}
