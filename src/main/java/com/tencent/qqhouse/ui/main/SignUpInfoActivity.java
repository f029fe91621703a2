package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.api.ApiRequestFactory;
import com.tencent.qqhouse.user.UserManager;
import com.tencent.qqhouse.command.HttpTagDispatch$HttpTag;
import com.tencent.qqhouse.http.HttpEngine$HttpCode;
import com.tencent.qqhouse.model.ApiResponse;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.task.TaskExecutor;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.ClearContentEditText;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.utils.AppCacheUtil;
import com.tencent.qqhouse.utils.UrlMatcher;

/**
 * Screen for editing a name and mobile number. An unverified or changed number shows the next-step
 * button, which leads to the SMS code check, instead of save.
 */
public class SignUpInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout infoLayout;

    private LinearLayout verificationLayout;

    private Button backButton;

    private ClearContentEditText nameEdit;

    private ClearContentEditText mobileEdit;

    ClearContentEditText codeEdit;

    TextView tipsText;

    Button timeButton;

    private Button saveButton;

    private Button nextButton;

    private Button toSaveButton;

    LoadingDialog loadingDialog;

    boolean verified;

    int countdownSeconds;

    private String savedMobile;

    private String savedName;

    private InputWatcher infoTextWatcher;

    private InputWatcher codeTextWatcher;

    private void findViews() {
        infoLayout = (LinearLayout) findViewById(R.id.layout_info);
        verificationLayout = (LinearLayout) findViewById(R.id.layout_verification);
        backButton = (Button) findViewById(R.id.btn_back);
        nameEdit = (ClearContentEditText) findViewById(R.id.edit_name);
        mobileEdit = (ClearContentEditText) findViewById(R.id.edit_mobile);
        codeEdit = (ClearContentEditText) findViewById(R.id.edit_verification_code);
        tipsText = (TextView) findViewById(R.id.txt_get_verification_tips);
        timeButton = (Button) findViewById(R.id.btn_verification_time);
        saveButton = (Button) findViewById(R.id.btn_save);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        toSaveButton = (Button) findViewById(R.id.btn_to_save);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Exactly one of save and next-step is visible, and true shows save.
     */
    private void setSaveMode(boolean isSave) {
        saveButton.setVisibility(isSave ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(isSave ? View.GONE : View.VISIBLE);
    }

    /**
     * Must run before bindListeners, which registers the watchers created here. savedName and
     * savedMobile snapshot the cached values so validateInput can detect edits.
     */
    private void initData() {
        countdownSeconds = 60;
        infoTextWatcher = new InputWatcher(this,true);
        codeTextWatcher = new InputWatcher(this,false);
        NameAndMobile amobile = AppCacheUtil.getNameAndMobile();
        if (amobile != null) {
            nameEdit.setText(amobile.getName());
            mobileEdit.setText(amobile.getMobile());
            // The trimmed length never exceeds the text length, so the cursor position stays in
            // range.
            nameEdit.setSelection(nameEdit.getText().toString().trim().length());
            verified = amobile.isVerification();
        }
        savedName = nameEdit.getText().toString().trim();
        savedMobile = mobileEdit.getText().toString().trim();
        updateSaveState();
    }

    private void showInfoLayout(boolean isShow) {
        infoLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        verificationLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * With no cached name or mobile, save is shown but disabled. Otherwise verified picks save
     * (true) or next-step (false).
     */
    private void updateSaveState() {
        if (TextUtils.isEmpty(savedMobile) || TextUtils.isEmpty(savedName)) {
            setSaveMode(true);
            saveButton.setEnabled(false);
        } else {
            setSaveMode(verified);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        toSaveButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(infoTextWatcher);
        mobileEdit.addTextChangedListener(infoTextWatcher);
        codeEdit.addTextChangedListener(codeTextWatcher);
    }

    /**
     * this is the request callback, so the outcome arrives in the onTag methods under SEND_SMS.
     */
    private void sendSms() {
        messageHandler.sendEmptyMessage(4);
        TaskExecutor.execute(ApiRequestFactory.getInstance().sendSmsRequest(mobileEdit.getText().toString().trim()), this);
    }

    private void checkVerificationCode() {
        messageHandler.sendEmptyMessage(1001);
        String verificationCode = codeEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        TaskExecutor.execute(ApiRequestFactory.getInstance().checkSmsRequest(mobile, verificationCode), this);
    }

    /**
     * Stores the trimmed fields with the current verified flag, then broadcasts to receivers
     * holding the app permission. updateUser reads back from AppCacheUtil, so it must come after
     * saveNameAndMobile.
     */
    final void saveInfo() {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        NameAndMobile presenter = new NameAndMobile();
        presenter.setName(name);
        presenter.setMobile(mobile);
        presenter.setVerification(verified);
        AppCacheUtil.saveNameAndMobile(presenter);
        sendBroadcast(new Intent("com.tencent.qqhouse.action.MOBILE_CHANGE"),
                "com.tencent.qqhouse.permission.RECEIVE_BROADCAST");
        if (UserManager.getInstance().getUser() != null) {
            updateUser();
        }
        closeActivity();
    }

    /**
     * Checks run in this order. An empty name, or a mobile that is not 11 characters or fails
     * UrlMatcher.isMobile, gives a disabled save. Unverified or changed mobile shows next-step. A
     * changed name alone enables save. No change leaves save disabled.
     */
    final void validateInput() {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            setSaveMode(true);
            saveButton.setEnabled(false);
        } else if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !UrlMatcher.isMobile(mobile)) {
            setSaveMode(true);
            saveButton.setEnabled(false);
        } else if (!verified) {
            setSaveMode(false);
        } else if (!mobile.equals(savedMobile)) {
            setSaveMode(false);
        } else if (!name.equals(savedName)) {
            setSaveMode(true);
            saveButton.setEnabled(true);
        } else {
            setSaveMode(true);
            saveButton.setEnabled(false);
        }
    }

    /**
     * Enabled only at exactly 6 characters. The text is not trimmed here, so spaces count.
     */
    final void updateNextButton() {
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            toSaveButton.setEnabled(false);
        } else {
            toSaveButton.setEnabled(true);
        }
    }

    private void updateUser() {
        TaskExecutor.execute(ApiRequestFactory.getInstance().updateUserRequest(AppCacheUtil.getNameAndMobile()), this);
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    /**
     * Only UPDATE_USER reaches BaseActivity. The SMS tags are turned into handler messages, and
     * other tags are ignored.
     */
    @Override
    public void onTagStart(HttpTagDispatch$HttpTag tag) {
        if (HttpTagDispatch$HttpTag.SEND_SMS.equals(tag)) {
            messageHandler.sendEmptyMessage(3);
        } else if (HttpTagDispatch$HttpTag.CHECK_SMS.equals(tag)) {
            messageHandler.sendEmptyMessage(6);
        } else if (HttpTagDispatch$HttpTag.UPDATE_USER.equals(tag)) {
            super.onTagStart(tag);
        }
    }

    @Override
    public void onTagFailed(HttpTagDispatch$HttpTag tag, HttpEngine$HttpCode code, String msg) {
        if (HttpTagDispatch$HttpTag.SEND_SMS.equals(tag)) {
            messageHandler.sendEmptyMessage(3);
        } else if (HttpTagDispatch$HttpTag.CHECK_SMS.equals(tag)) {
            messageHandler.sendEmptyMessage(6);
        } else if (HttpTagDispatch$HttpTag.UPDATE_USER.equals(tag)) {
            super.onTagFailed(tag, code, msg);
        }
    }

    /**
     * A null result or a non-zero retcode is handled like a failure.
     */
    @Override
    public void onTagResult(HttpTagDispatch$HttpTag tag, Object request, Object result) {
        if (HttpTagDispatch$HttpTag.SEND_SMS.equals(tag)) {
            ApiResponse res = (ApiResponse) result;
            if (res == null || res.getRetcode() != 0) {
                messageHandler.sendEmptyMessage(3);
            } else {
                messageHandler.sendEmptyMessage(2);
            }
        } else if (HttpTagDispatch$HttpTag.CHECK_SMS.equals(tag)) {
            ApiResponse res = (ApiResponse) result;
            if (res == null || res.getRetcode() != 0) {
                messageHandler.sendEmptyMessage(6);
            } else {
                messageHandler.sendEmptyMessage(5);
            }
        } else if (HttpTagDispatch$HttpTag.UPDATE_USER.equals(tag)) {
            super.onTagResult(tag, request, result);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Next step switches to the code layout and sends an SMS at once. timeButton resends to
     * whatever the mobile field holds now.
     */
    @Override
    public void onClick(View view) {
        if (backButton == view) {
            closeActivity();
        } else if (saveButton == view) {
            saveInfo();
        } else if (nextButton == view) {
            showInfoLayout(false);
            sendSms();
        } else if (toSaveButton == view) {
            checkVerificationCode();
        } else if (timeButton == view) {
            sendSms();
        }
    }

    /**
     * Field initializers run before onCreate, so the handler exists before any click or request
     * callback.
     */
    Handler messageHandler = new SignupHandler(this);

    /**
     * Order matters here. Views are found first. initData then fills the fields and creates the
     * watchers. Listeners are attached last, so the initial setText calls never trigger the
     * watchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_info);
        findViews();
        initData();
        bindListeners();
    }
}
