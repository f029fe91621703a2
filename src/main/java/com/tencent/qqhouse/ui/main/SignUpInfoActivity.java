/*
 * Lets a person edit a contact name and mobile number, confirm an unverified or changed number
 * with an SMS code, and store the pair in DataCache. The info layout holds the name and mobile,
 * and validateInput chooses between a save button and a next-step button there. Next step switches
 * to the verification layout, which sends the SMS and waits for a six-character code. Request
 * results come back through the onHttpRecv methods as numbered messages for SignupHandler. The
 * handler updates the views, runs the resend countdown and, when the code passes, marks the number
 * verified and calls saveInfo.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.ClearContentEditText;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.StringUtils;

import java.lang.ref.WeakReference;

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

    /**
     * Whether the stored number has passed an SMS check; loaded from DataCache, and after loading
     * it becomes true only through message 5, then saved with the pair.
     */
    boolean verified;

    /**
     * Seconds left before the resend button is enabled again; reset to 60 when a countdown ends.
     */
    int countdownSeconds;

    /**
     * Trimmed mobile as loaded at start; validateInput compares against it to tell a changed
     * number, which needs a new SMS check, from an unchanged one.
     */
    private String savedMobile;

    /**
     * Trimmed name as loaded at start; a changed name on a verified, unchanged number enables save
     * without a new check.
     */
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
     * Shows exactly one of the save and next-step buttons but leaves the save button's enabled
     * state alone, so callers set that where it matters.
     */
    private void setSaveMode(boolean isSave) {
        saveButton.setVisibility(isSave ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(isSave ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        countdownSeconds = 60;
        infoTextWatcher = new InputWatcher(this,true);
        codeTextWatcher = new InputWatcher(this,false);
        NameAndMobile amobile = DataCache.getNameAndMobile();
        if (amobile != null) {
            nameEdit.setText(amobile.getName());
            mobileEdit.setText(amobile.getMobile());
            nameEdit.setSelection(nameEdit.getText().toString().trim().length());
            verified = amobile.isVerification();
        }
        // The baseline comes from the fields, so with no cached pair both are empty and
        // updateSaveState starts with save shown but disabled.
        savedName = nameEdit.getText().toString().trim();
        savedMobile = mobileEdit.getText().toString().trim();
        updateSaveState();
    }

    private void showInfoLayout(boolean isShow) {
        infoLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        verificationLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * With a missing name or mobile the save button shows disabled; otherwise a verified pair
     * shows save and an unverified one shows next step.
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
     * this is the request callback, so the outcome arrives in the onHttpRecv methods under SEND_SMS.
     */
    private void sendSms() {
        // Message 4 disables the resend button and shows the sending tip before the request goes
        // out; the result later posts 2 on success and 3 on a bad response, cancel or error.
        messageHandler.sendEmptyMessage(4);
        RequestSender.send(HouseRequestBuilder.buildSendSmsRequest(mobileEdit.getText().toString().trim()), this);
    }

    private void checkVerificationCode() {
        // Message 1001 shows the wait dialog unless it is already showing; it is closed through
        // message 5 or 6.
        messageHandler.sendEmptyMessage(1001);
        String verificationCode = codeEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        RequestSender.send(HouseRequestBuilder.buildCheckSmsRequest(mobile, verificationCode), this);
    }

    final void saveInfo() {
        // Stores the trimmed name and mobile with the current verified flag, announces the change,
        // pushes the pair to the server when user info is cached, then closes the screen.
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        NameAndMobile presenter = new NameAndMobile();
        presenter.setName(name);
        presenter.setMobile(mobile);
        presenter.setVerification(verified);
        DataCache.saveNameAndMobile(presenter);
        // The second argument is a receiver permission, so only receivers granted it get this
        // intent.
        sendBroadcast(new Intent("com.tencent.qqhouse.action.MOBILE_CHANGE"),
                "com.tencent.qqhouse.permission.RECEIVE_BROADCAST");
        if (UserInfoCache.getInstance().getUserInfo() != null) {
            updateUser();
        }
        closeActivity();
    }

    /**
     * Runs on every change to the name or mobile, checking in order: an empty name, or a mobile
     * that is not 11 characters passing StringUtils.matchesFormat, shows save disabled; an
     * unverified or changed number shows next step; a verified, unchanged number with a changed
     * name enables save; with nothing changed save stays disabled. For example, with a verified
     * saved number, editing only the name enables save, while editing the mobile switches to next
     * step.
     */
    final void validateInput() {
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            setSaveMode(true);
            saveButton.setEnabled(false);
        } else if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !StringUtils.matchesFormat(mobile)) {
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
     * Enables the code submit button only when the raw text is exactly 6 characters; unlike
     * checkVerificationCode this length is not trimmed, so spaces count.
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
        // Reads the pair back from DataCache, so when called from saveInfo it sends the values
        // just stored.
        RequestSender.send(HouseRequestBuilder.buildUpdateUserRequest(DataCache.getNameAndMobile(), null), this);
    }

    private void closeActivity() {
        // The transition applies to the finish just called; the back button and onBackPressed both
        // come here so every exit uses the same animation.
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        HttpTag tag = request.getTag();
        if (HttpTag.SEND_SMS.equals(tag)) {
            messageHandler.sendEmptyMessage(3);
        } else if (HttpTag.CHECK_SMS.equals(tag)) {
            messageHandler.sendEmptyMessage(6);
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            super.onHttpRecvCancelled(request);
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode code, String msg) {
        HttpTag tag = request.getTag();
        if (HttpTag.SEND_SMS.equals(tag)) {
            messageHandler.sendEmptyMessage(3);
        } else if (HttpTag.CHECK_SMS.equals(tag)) {
            messageHandler.sendEmptyMessage(6);
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            super.onHttpRecvError(request, code, msg);
        }
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        HttpTag tag = request.getTag();
        if (HttpTag.SEND_SMS.equals(tag)) {
            BaseResponse res = (BaseResponse) result;
            if (res == null || res.getRetcode() != 0) {
                messageHandler.sendEmptyMessage(3);
            } else {
                messageHandler.sendEmptyMessage(2);
            }
        } else if (HttpTag.CHECK_SMS.equals(tag)) {
            BaseResponse res = (BaseResponse) result;
            if (res == null || res.getRetcode() != 0) {
                messageHandler.sendEmptyMessage(6);
            } else {
                messageHandler.sendEmptyMessage(5);
            }
        } else if (HttpTag.UPDATE_USER.equals(tag)) {
            super.onHttpRecvOK(request, result);
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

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
     * Built while the activity is constructed, so it uses that thread's looper; it holds the
     * activity only weakly.
     */
    Handler messageHandler = new SignupHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_info);
        findViews();
        // initData must come before bindListeners: it creates the watchers that bindListeners
        // attaches, and its setText calls happen while no watcher is attached, so validateInput
        // does not run on the loaded values.
        initData();
        bindListeners();
    }

    /**
     * 输入监听：资料输入框变化时校验资料，验证码输入框变化时更新保存按钮
     */
    static class InputWatcher implements TextWatcher {

        /**
         * Weak, so afterTextChanged does nothing once the activity has been collected.
         */
        private final WeakReference<SignUpInfoActivity> activityRef;

        /**
         * True for the one watcher shared by the name and mobile fields, false for the code
         * field's watcher.
         */
        private final boolean isInfo;

        InputWatcher(SignUpInfoActivity activity, boolean isInfo) {
            this.activityRef = new WeakReference<SignUpInfoActivity>(activity);
            this.isInfo = isInfo;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            SignUpInfoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (isInfo) {
                activity.validateInput();
            } else {
                activity.updateNextButton();
            }
        }
    }

    /**
     * 消息：1 倒计时, 2 验证码已发送, 3 发送失败, 4 发送中, 5 验证通过, 6 验证失败, 1001 显示等待框, 1002 关闭等待框
     */
    static class SignupHandler extends Handler {

        private final WeakReference<SignUpInfoActivity> activityRef;

        SignupHandler(SignUpInfoActivity activity) {
            this.activityRef = new WeakReference<SignUpInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SignUpInfoActivity activity = activityRef.get();
            // Messages are dropped once the activity is gone or finishing; since case 1 reposts
            // itself only when handled, this also stops the countdown after the screen closes.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Shows the count, then decrements and reposts a second later. From 60 the
                    // button reads 60 at once and 1 about 59 seconds later; at about 60 seconds
                    // the count is 0, so it resets to 60 and the button becomes resend.
                    if (activity.countdownSeconds > 0) {
                        activity.timeButton.setEnabled(false);
                        activity.timeButton.setText(String.format(activity.getString(R.string.signup_verification_time), "" + activity.countdownSeconds));
                        sendEmptyMessageDelayed(1, 1000);
                        activity.countdownSeconds--;
                    } else {
                        activity.countdownSeconds = 60;
                        activity.timeButton.setEnabled(true);
                        activity.timeButton.setText(R.string.signup_verification_resend);
                    }
                    break;
                case 2:
                    activity.tipsText.setText(R.string.signup_verification_succ_tips);
                    activity.codeEdit.setEnabled(true);
                    activity.codeEdit.requestFocus();
                    // The countdown starts only after a successful send.
                    sendEmptyMessage(1);
                    break;
                case 3:
                    activity.tipsText.setText(R.string.signup_verification_failed_tips);
                    // Re-enabling the resend button allows an immediate retry without a countdown.
                    activity.timeButton.setEnabled(true);
                    activity.codeEdit.setEnabled(true);
                    break;
                case 4:
                    activity.timeButton.setEnabled(false);
                    activity.tipsText.setText(R.string.signup_verification_ing_tips);
                    break;
                case 5:
                    activity.loadingDialog.dismissSafely();
                    // Set before saveInfo so the stored pair is marked verified; saveInfo also
                    // closes the screen.
                    activity.verified = true;
                    activity.saveInfo();
                    break;
                case 6:
                    // The wait dialog is closed by message 1002, queued behind this one.
                    sendEmptyMessage(1002);
                    TipsToast.getInstance().showError(activity.getString(R.string.signup_check_verification_failed));
                    // Clearing the code fires the code watcher, which disables the submit button
                    // until six characters are typed again.
                    activity.codeEdit.setText("");
                    activity.codeEdit.requestFocus();
                    break;
                case 1001:
                    if (!activity.loadingDialog.isShowing()) {
                        activity.loadingDialog.showMessage(activity.getString(R.string.dialog_wait_msg));
                    }
                    break;
                case 1002:
                    activity.loadingDialog.dismissSafely();
                    break;
            }
        }
    }
}
