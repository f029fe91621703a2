/*
 * Collects a name and an 11-digit mobile number, verifies the number by SMS code when needed, then
 * stores the result in DataCache and reports it. Two panels share the dialog: an info panel with
 * name and mobile, and a verification panel with the code field. confirmButton is reused in both
 * panels, while nextStepButton leads from the first to the second. Text watchers re-run validation
 * on every edit, and the SEND_SMS and CHECK_SMS callbacks turn results into handler messages whose
 * handleMessage performs the UI changes, the countdown and the loading dialog. A successful check
 * sets verified and calls submit, which saves, broadcasts, notifies OnVerifiedListener and
 * dismisses.
 */
package com.tencent.qqhouse.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCallback;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;

public class PrivilegeSignupDialog extends Dialog implements HttpCallback {

    private OnVerifiedListener verifiedListener;

    private Activity activity;

    private LinearLayout infoLayout;
    private LinearLayout verificationLayout;

    private Button cancelButton;
    private Button confirmButton;
    private Button nextStepButton;
    private Button resendButton;

    private ClearContentEditText codeEdit;
    private TextView verifyTipText;
    private TextView titleText;

    private ClearContentEditText nameEdit;
    private ClearContentEditText mobileEdit;

    /**
     * Trimmed name and mobile as prefilled at construction. An unchanged, already verified mobile
     * lets confirm skip SMS verification.
     */
    private String originalName;
    private String originalMobile;

    /**
     * True when the cached record was verified, or after a successful code check in this dialog.
     */
    private boolean verified;

    /**
     * Seconds left before resend is allowed again; reset to 60 after each full countdown.
     */
    private int countdown;

    private LoadingDialog loadingDialog;

    private SignupInputWatcher nameWatcher;
    private SignupInputWatcher codeWatcher;

    /**
     * Order matters. Views must be bound before loadData prefills them, and the watchers are
     * attached only afterwards, so the prefill setText calls do not trigger validation.
     */
    public PrivilegeSignupDialog(Activity activity) {
        super(activity, R.style.Common_Dialog);
        setContentView(R.layout.dlg_getprivilege_layout);
        this.activity = activity;

        setLayout();
        setCanceledOnTouchOutside(false);

        bindViews();
        loadData();
        bindListeners();
    }

    private void bindViews() {
        infoLayout = (LinearLayout) findViewById(R.id.layout_info);
        verificationLayout = (LinearLayout) findViewById(R.id.layout_verification);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm_signup);
        nextStepButton = (Button) findViewById(R.id.btn_next_step);
        resendButton = (Button) findViewById(R.id.btn_verification_time);

        codeEdit = (ClearContentEditText) findViewById(R.id.edit_verification_code);

        verifyTipText = (TextView) findViewById(R.id.txt_get_verification_tips);

        nameEdit = (ClearContentEditText) findViewById(R.id.edit_name);
        mobileEdit = (ClearContentEditText) findViewById(R.id.edit_mobile);

        titleText = (TextView) findViewById(R.id.txt_title);

        loadingDialog = new LoadingDialog(activity);
    }

    /**
     * The watchers are created here but attached later in bindListeners. originalName and
     * originalMobile are read back from the fields, trimmed, rather than from the cache. With no
     * cached record they are empty strings.
     */
    private void loadData() {
        countdown = 60;
        nameWatcher = new SignupInputWatcher(true);
        codeWatcher = new SignupInputWatcher(false);
        NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
        if (nameAndMobile != null) {
            nameEdit.setText(nameAndMobile.getName());
            mobileEdit.setText(nameAndMobile.getMobile());
            nameEdit.setSelection(nameEdit.getText().toString().trim().length());
            verified = nameAndMobile.isVerification();
        }

        originalName = nameEdit.getText().toString().trim();
        originalMobile = mobileEdit.getText().toString().trim();

        updateConfirmState();
    }

    /**
     * With both prefilled values present, a verified record shows confirm and an unverified one
     * shows next step. Otherwise confirm is shown but disabled until checkNameAndMobile enables a
     * path.
     */
    private void updateConfirmState() {
        if (!TextUtils.isEmpty(originalMobile) && !TextUtils.isEmpty(originalName)) {
            updateButtons(verified);
        } else {
            updateButtons(true);
            confirmButton.setEnabled(false);
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        nextStepButton.setOnClickListener(clickListener);
        resendButton.setOnClickListener(clickListener);

        nameEdit.addTextChangedListener(nameWatcher);
        mobileEdit.addTextChangedListener(nameWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
    }

    public void dismissSafely() {
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * true shows confirmButton and hides nextStepButton, false does the reverse. This changes
     * visibility only; callers set the enabled state.
     */
    private void updateButtons(boolean isInfoStep) {
        confirmButton.setVisibility(isInfoStep ? View.VISIBLE : View.GONE);
        nextStepButton.setVisibility(isInfoStep ? View.GONE : View.VISIBLE);
    }

    private void showInfoPanel(boolean isInfoStep) {
        infoLayout.setVisibility(isInfoStep ? View.VISIBLE : View.GONE);
        verificationLayout.setVisibility(isInfoStep ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on every name or mobile edit. An empty name, or a mobile that is not exactly 11 digits,
     * leaves confirm visible but disabled. A valid number shows next step, unless the record is
     * verified and the number still equals originalMobile, in which case confirm is enabled. For
     * example, retyping the verified number enables confirm, while changing one digit of it shows
     * next step. A changed name alone never forces verification.
     */
    private void checkNameAndMobile() {
        String nameString = nameEdit.getText().toString().trim();
        String phoneString = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nameString)) {
            updateButtons(true);
            confirmButton.setEnabled(false);
        } else if (!TextUtils.isEmpty(phoneString) && phoneString.length() == 11 && StringUtils.isNumeric(phoneString)) {
            if (!verified) {
                updateButtons(false);
            } else {
                if (!phoneString.equals(originalMobile)) {
                    updateButtons(false);
                } else {
                    updateButtons(true);
                    confirmButton.setEnabled(true);
                }
            }
        } else {
            updateButtons(true);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * In the verification step, confirm is enabled only for exactly six characters, counted
     * without trimming.
     */
    private void checkCode() {
        String code = codeEdit.getText().toString();
        if (!TextUtils.isEmpty(code) && code.length() == 6) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * All UI changes caused by network results pass through these messages. 4 marks sending, and 2
     * and 3 report send success or failure. 1 is a countdown tick, and 5 and 6 report code-check
     * success or failure. 7 focuses the code field and opens the keyboard, while 1001 and 1002
     * show and hide the loading dialog.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    codeEdit.requestFocus();
                    DeviceInfoUtils.toggleKeyboard(true, codeEdit);
                    break;
                case 5:
                    // Hides the loading dialog that verifySms started, before submit saves the
                    // record and closes.
                    handler.sendEmptyMessage(1002);
                    verified = true;
                    submit();
                    break;
                case 6:
                    handler.sendEmptyMessage(1002);
                    TipsToast.getInstance().showError(activity.getString(R.string.signup_check_verification_failed));
                    // Clearing the code fires codeWatcher, which disables confirm until six new
                    // characters are typed. The delayed message 7 reopens the keyboard.
                    codeEdit.setText("");
                    codeEdit.requestFocus();
                    handler.sendEmptyMessageDelayed(7, 500);
                    break;
                // Send succeeded: resend stays visible but greyed out, and message 1 starts the
                // countdown that keeps it disabled.
                case 2:
                    resendButton.setVisibility(View.VISIBLE);
                    codeEdit.setEnabled(true);
                    codeEdit.requestFocus();
                    handler.sendEmptyMessageDelayed(7, 500);
                    resendButton.setBackgroundResource(R.color.transparent_color);
                    resendButton.setTextColor(Color.parseColor("#d1d1d1"));
                    verifyTipText.setText(String.valueOf(msg.obj));
                    handler.sendEmptyMessage(1);
                    break;
                // Send failed: resend is enabled at once, with no countdown. A null obj, which is
                // sent when the response itself was null, falls back to the generic failure text.
                case 3:
                    resendButton.setVisibility(View.VISIBLE);
                    resendButton.setEnabled(true);
                    verifyTipText.setText(msg.obj == null ? activity.getResources().getString(R.string.signup_verification_failed_tips) : String.valueOf(msg.obj));
                    codeEdit.setEnabled(true);
                    codeEdit.requestFocus();
                    handler.sendEmptyMessageDelayed(7, 500);
                    break;
                case 4:
                    resendButton.setVisibility(View.GONE);
                    codeEdit.setEnabled(false);
                    verifyTipText.setText(R.string.signup_verification_ing_tips);
                    break;
                // Each tick shows the current value, schedules the next tick one second later and
                // then decrements. The text therefore runs from 60 down to 1. The tick after 1
                // finds 0, resets the counter to 60 and restores and enables the resend button,
                // about 60 seconds after the first tick.
                case 1:
                    if (countdown > 0) {
                        resendButton.setEnabled(false);
                        resendButton.setText(String.format(activity.getString(R.string.signup_verification_time), "" + countdown));
                        handler.sendEmptyMessageDelayed(1, 1000);
                        countdown--;
                    } else {
                        countdown = 60;
                        resendButton.setBackgroundResource(R.drawable.btn_send_again);
                        resendButton.setTextColor(Color.WHITE);
                        resendButton.setEnabled(true);
                        resendButton.setText(R.string.signup_verification_resend);
                    }
                    break;
                case 1001:
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.showMessage(activity.getString(R.string.dialog_wait_msg));
                    }
                    break;
                case 1002:
                    if (loadingDialog != null) {
                        loadingDialog.dismissSafely();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * Confirm submits directly only when the mobile still equals originalMobile and verified is
     * true; otherwise it checks the entered code. Next step switches to the verification panel,
     * shows confirm, sets its enabled state from the current code and sends the first SMS request.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmButton == v) {
                if (mobileEdit.getText().toString().trim().equals(originalMobile) && verified) {
                    submit();
                } else {
                    verifySms();
                }
            } else if (nextStepButton == v) {
                showInfoPanel(false);
                updateButtons(true);
                checkCode();
                requestVerifyCode();
            } else if (resendButton == v) {
                requestVerifyCode();
            } else if (cancelButton == v) {
                dismissSafely();
            }
        }
    };

    /**
     * Message 4 hides resend and disables the code field until the send result arrives as message
     * 2 or 3.
     */
    private void requestVerifyCode() {
        handler.sendEmptyMessage(4);
        RequestSender.send(HouseRequestBuilder.buildSendSmsRequest(mobileEdit.getText().toString().trim()), this);
    }

    /**
     * Shows the loading dialog. Message 5 or 6 hides it again, and every CHECK_SMS outcome sends
     * one of the two.
     */
    private void verifySms() {
        handler.sendEmptyMessage(1001);
        String code = codeEdit.getText().toString().trim();
        RequestSender.send(HouseRequestBuilder.buildCheckSmsRequest(mobileEdit.getText().toString().trim(), code), this);
    }

    /**
     * changed stays false only when a cached record exists and both the trimmed name and mobile
     * equal it; that record is then just marked verified. In every other case the record is
     * overwritten or created with the current verified flag. The broadcast reaches only receivers
     * holding the named permission, and the listener is told about changed before the dialog
     * closes.
     */
    private void submit() {
        String nameString = nameEdit.getText().toString().trim();
        String phoneString = mobileEdit.getText().toString().trim();
        boolean changed = false;

        NameAndMobile nameAndMobile = DataCache.getNameAndMobile();
        if (nameAndMobile != null) {
            if (nameString.equals(nameAndMobile.getName()) && phoneString.equals(nameAndMobile.getMobile())) {
                nameAndMobile.setVerification(true);
                DataCache.saveNameAndMobile(nameAndMobile);
            } else {
                nameAndMobile.setMobile(phoneString);
                nameAndMobile.setName(nameString);
                nameAndMobile.setVerification(verified);
                DataCache.saveNameAndMobile(nameAndMobile);
                changed = true;
            }
        } else {
            NameAndMobile data = new NameAndMobile();
            data.setMobile(phoneString);
            data.setName(nameString);
            data.setVerification(verified);
            DataCache.saveNameAndMobile(data);
            changed = true;
        }

        activity.sendBroadcast(new Intent("com.tencent.qqhouse.action.MOBILE_CHANGE"),
                "com.tencent.qqhouse.permission.RECEIVE_BROADCAST");
        if (null != verifiedListener) {
            verifiedListener.onVerified(changed);
        }
        dismissSafely();
    }

    /**
     * Height is the display height minus the status bar height, and the soft keyboard is requested
     * visible whenever the window takes input focus.
     */
    private void setLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        params.height = d.getHeight() - DeviceInfoUtils.getStatusBarHeight(activity);
        params.width = d.getWidth();
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void setVerifiedListener(OnVerifiedListener verifiedListener) {
        this.verifiedListener = verifiedListener;
    }

    /**
     * 输入框文本变化监听器
     */
    private class SignupInputWatcher implements TextWatcher {

        /**
         * true makes the watcher validate name and mobile; false makes it validate the
         * six-character code.
         */
        private boolean isUserInfo;

        public SignupInputWatcher(boolean isUserInfo) {
            this.isUserInfo = isUserInfo;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isUserInfo) {
                checkNameAndMobile();
            } else {
                checkCode();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * For SEND_SMS, retcode 0 maps to message 2 with the success tip, and -4 maps to message 3
     * with the too-many-attempts tip. Any other code maps to message 3 with the generic failure
     * tip, and a null response sends message 3 with no text. For CHECK_SMS, only retcode 0 counts
     * as success (message 5); anything else, including a null response, is message 6.
     */
    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.SEND_SMS.equals(tag)) {
            BaseResponse response = (BaseResponse) data;
            Message msg = new Message();
            if (response != null) {
                if (response.getRetcode() == 0) {
                    msg.what = 2;
                    msg.obj = getContext().getString(R.string.signup_verification_succ_tips);
                } else if (response.getRetcode() == -1) {
                    msg.what = 3;
                    msg.obj = getContext().getString(R.string.signup_verification_failed_tips);
                } else if (response.getRetcode() == -4){
                    msg.what = 3;
                    msg.obj = getContext().getString(R.string.signup_verification_too_many_times_tips);
                } else {
                    msg.what = 3;
                    msg.obj = getContext().getString(R.string.signup_verification_failed_tips);
                }
            } else {
                msg.what = 3;
            }
            handler.sendMessage(msg);
        } else if (HttpTagDispatch.HttpTag.CHECK_SMS.equals(tag)) {
            BaseResponse response = (BaseResponse) data;
            if (response != null) {
                if (response.getRetcode() == 0) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }
            } else {
                handler.sendEmptyMessage(6);
            }
        }
    }

    /**
     * Errors are treated as failures. For SEND_SMS the resend button is re-enabled, and for
     * CHECK_SMS the loading dialog is hidden and the code is cleared.
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorcode, String msg) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.SEND_SMS.equals(tag)) {
            handler.sendEmptyMessage(3);
        } else if (HttpTagDispatch.HttpTag.CHECK_SMS.equals(tag)) {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Cancellation leads to the same failure messages as an error, so the UI never stays in the
     * sending or loading state.
     */
    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.SEND_SMS.equals(tag)) {
            handler.sendEmptyMessage(3);
        } else if (HttpTagDispatch.HttpTag.CHECK_SMS.equals(tag)) {
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * 验证完成回调函数
     */
    public interface OnVerifiedListener {

        /**
         * 验证后是否要修改号码或者名字
         */
        void onVerified(boolean changed);
    }

    /**
     * Writes to the layout's own title TextView, not the window title. Views are bound in the
     * constructor, so this may be called at any time after construction.
     */
    public void setTitle(String titleStr) {
        titleText.setText(titleStr);
    }
}
