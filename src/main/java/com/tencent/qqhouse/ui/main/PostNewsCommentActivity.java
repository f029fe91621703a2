/*
 * Collects one comment as free text and returns it to the calling screen. The intent picks which
 * of two layouts to inflate, can preload a title, and can restore a draft. Views are found,
 * listeners attached and data loaded in that order. The OK button is enabled only while the text
 * is non-empty. Cancel, hiding the keyboard, and touching the surrounding layout each finish the
 * screen as cancelled. OK finishes it as successful. Both outcomes return the current text under
 * "last_comment_content".
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.InputMethodEventView;

public class PostNewsCommentActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        InputMethodEventView.OnInputMethodChangeListener {

    private EditText commentInput;
    private RelativeLayout cancelButton;
    private RelativeLayout okButton;
    private RelativeLayout finishLayout;

    private TextView titleView;
    private InputMethodEventView inputRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout;
        // A missing extra defaults to true, so only an explicit false selects the gallery layout.
        // Both layouts need every id looked up in initViews, because each found view is used
        // without a null check.
        boolean decorViewVisible = getIntent().getBooleanExtra("post_comment_view", true);
        if (decorViewVisible) {
            layout = R.layout.activity_post_news_comment;
        } else {
            layout = R.layout.activity_gallery_post_news_comment;
        }
        setContentView(layout);
        initViews();
        // Listeners are attached before initData restores the draft. Restoring a non-empty draft
        // therefore triggers afterTextChanged and enables OK straight away.
        initListeners();
        initData();
    }

    private void initViews() {
        inputRootView = (InputMethodEventView) findViewById(R.id.layout_post_comment_root);
        commentInput = (EditText) findViewById(R.id.et_send_comment);
        titleView = (TextView) findViewById(R.id.txt_post_comment_title);
        cancelButton = (RelativeLayout) findViewById(R.id.btnCancel);
        okButton = (RelativeLayout) findViewById(R.id.btnOK);
        finishLayout = (RelativeLayout) findViewById(R.id.layout_click_finish);
        // Starts disabled; from here on the text watcher alone decides this state.
        okButton.setEnabled(false);
        commentInput.requestFocus();
    }

    private void initData() {
        if (getIntent() != null) {
            String lastContent = getIntent().getStringExtra("last_comment_content");
            String title = getIntent().getStringExtra("post_comment_title");
            // The title is set even when the extra is absent, so the title view then shows no
            // text.
            titleView.setText(title);
            if (lastContent != null) {
                commentInput.setText(lastContent);
                // Puts the caret after the restored draft. For example, "abc" gives selection
                // index 3.
                commentInput.setSelection(lastContent.length());
            }
        }
    }

    private void initListeners() {
        inputRootView.setInputMethodChangeListener(this);
        finishLayout.setOnTouchListener(this);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // The text is not trimmed, so whitespace-only input still counts as non-empty and
                // enables OK.
                if (TextUtils.isEmpty(edit.toString())) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
        });
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void finishWithResult(boolean isCancelled) {
        Intent intent = new Intent();
        // The text is sent back for cancel as well as OK, so the caller can keep an unsent draft.
        intent.putExtra("last_comment_content", commentInput.getText().toString());
        if (isCancelled) {
            setResult(RESULT_CANCELED, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finishWithResult(true);
        } else if (v == okButton) {
            finishWithResult(false);
        }
    }

    @Override
    public void onKeyboardShown() {

    }

    @Override
    public void onKeyboardHidden() {
        // A hidden keyboard is treated the same as pressing cancel.
        finishWithResult(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch event, including the first ACTION_DOWN, ends the screen as cancelled.
        // Returning true consumes the event.
        finishWithResult(true);
        return true;
    }

}
