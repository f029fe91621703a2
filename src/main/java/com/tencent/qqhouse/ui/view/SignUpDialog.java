/*
 * Collects a name and an 11-digit mobile number, confirms the mobile with an SMS code and stores
 * the pair through DataCache. The dialog has two panes: the info pane for name and mobile, and the
 * verification pane for the code. A single confirm button is shown when the number is already
 * verified and unchanged; otherwise a next-step button switches panes and requests a code. Server
 * callbacks and button clicks turn into handler messages, and the handler also drives the resend
 * countdown. On success, saveMobileAndFinish writes the cache, broadcasts, notifies the listener
 * and dismisses.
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
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.StringUtils;

/**
 * 我要报名, popup dialog.
 */
public class SignUpDialog extends Dialog implements HttpCallback {
    /**
     * Message codes, each handled by one case of the handler below.
     */
    private static final int MSG_TIMER_COUNTDOWN = 1;
    private static final int MSG_GET_VERIFICATION_SUCC = 2;
    private static final int MSG_GET_VERIFICATION_FAIL = 3;
    private static final int MSG_GET_VERIFICATION_ING = 4;
    private static final int MSG_CHECK_VERIFICATION = 5;
    private static final int MSG_CHECK_VERIFICATION_FAIL = 6;
    private static final int MSG_SHOW_KEYBOARD = 7;
    
    private static final int MSG_SHOW_WAIT_DIALOG = 1001;
    private static final int MSG_HIDE_WAIT_DIALOG = 1002;
    
    /**
     * Seconds the resend button stays disabled after a code is sent.
     */
    private static final int RETRY_TIME_SECONTS = 60;
    
    private Activity activity;
    
    private LinearLayout infoLayout;
    private LinearLayout verificationLayout;
    
    private Button cancelButton;
    private Button nextStepButton;
    private Button confirmButton;
    private Button resendButton;
    
    private ClearContentEditText codeEdit;
    private TextView verificationTips;
    
    private ClearContentEditText nameEdit;
    private ClearContentEditText mobileEdit;
    
    private LoadingDialog loadingDialog;
    
    /** 上次提交的名字和手机 */
    private String originalName;
    private String originalMobile;
    /**
     * Loaded from the cache and set true after a successful code check; it decides whether confirm
     * can skip the SMS check.
     */
    private boolean mobileVerified;
    
    /**
     * Seconds left on the resend button; each MSG_TIMER_COUNTDOWN tick lowers it by one.
     */
    private int retryCountdown;
    
    private OnMobileChangeListener mobileChangeListener;
    
    /**
     * One watcher is shared by the name and mobile fields; the code field has its own.
     */
    private FormTextWatcher nameMobileWatcher;
    private FormTextWatcher codeWatcher;
    
    /**
     * All view changes run inside this handler's callback.
     */
    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Starting at 60, each tick shows the value, queues the next tick 1000 ms later and
			// then decrements. After 1 is shown the counter is 0, so the next tick resets it to 60
			// and re-enables the button for the next request.
			case MSG_TIMER_COUNTDOWN:
				if (retryCountdown > 0) {
					resendButton.setEnabled(false);
					resendButton.setText(String.format(activity.getString(R.string.signup_verification_time), String.valueOf(retryCountdown)));
					handler.sendEmptyMessageDelayed(MSG_TIMER_COUNTDOWN, 1000);
					retryCountdown--;
				} else {
					retryCountdown = RETRY_TIME_SECONTS;
					resendButton.setBackgroundResource(R.drawable.btn_send_again);
					resendButton.setTextColor(0xffffffff);
					resendButton.setEnabled(true);
					resendButton.setText(R.string.signup_verification_resend);
				}
				break;
			// The keyboard is shown 500 ms later, and the countdown starts at once. The resend
			// button is greyed out while it is disabled.
			case MSG_GET_VERIFICATION_SUCC:
				resendButton.setVisibility(View.VISIBLE);
				codeEdit.setEnabled(true);
				codeEdit.requestFocus();
				handler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 500);
				resendButton.setBackgroundResource(R.color.transparent_color);
				resendButton.setTextColor(Color.parseColor("#d1d1d1"));
				verificationTips.setText(String.valueOf(msg.obj));
				handler.sendEmptyMessage(MSG_TIMER_COUNTDOWN);
				break;
			// On failure resend is enabled at once with no countdown. Error and cancel callbacks
			// send an empty message, so the null obj falls back to the generic failure tip.
			case MSG_GET_VERIFICATION_FAIL:
				resendButton.setVisibility(View.VISIBLE);
				resendButton.setEnabled(true);
				verificationTips.setText(msg.obj == null ? activity.getResources().getString(R.string.signup_verification_failed_tips) : String.valueOf(msg.obj));
				codeEdit.setEnabled(true);
				codeEdit.requestFocus();
				handler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 500);
				break;
			// While a send is in flight, resend is hidden and the code field is disabled, so no
			// second request can start.
			case MSG_GET_VERIFICATION_ING:
				resendButton.setVisibility(View.GONE);
				codeEdit.setEnabled(false);
				verificationTips.setText(R.string.signup_verification_ing_tips);
				break;
			case MSG_CHECK_VERIFICATION:
				handler.sendEmptyMessage(MSG_HIDE_WAIT_DIALOG);
				// Set before saving so the stored record is marked verified.
				mobileVerified = true;
				saveMobileAndFinish();
				break;
			case MSG_CHECK_VERIFICATION_FAIL:
				handler.sendEmptyMessage(MSG_HIDE_WAIT_DIALOG);
				TipsToast.getInstance().showError(activity.getString(R.string.signup_check_verification_failed));
				// Clearing the code makes codeWatcher disable confirm until six characters are
				// typed again.
				codeEdit.setText("");
				codeEdit.requestFocus();
				handler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 500);
				break;
			case MSG_SHOW_KEYBOARD:
				codeEdit.requestFocus();
				DeviceInfoUtils.toggleKeyboard(true, codeEdit);
				break;
            case MSG_SHOW_WAIT_DIALOG:
                // Skips showing when the wait dialog is already up, so repeated checks don't
                // stack.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.showMessage(activity.getString(R.string.dialog_wait_msg));
                }
                break;
            case MSG_HIDE_WAIT_DIALOG:
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                }
                break;
			default:
				break;
			}
			return true;
		}
	});
    /**
     * 手机变化回调. 如果姓名或手机号变化或者用户首次登记, mobileChanged = true;
     * 否则 mobileChanged = false.
     */
    public interface OnMobileChangeListener {
        public void onMobileChanged(boolean mobileChanged);
    }
    
    /**
     * Confirm skips the server check only when the mobile matches the one loaded at start and is
     * verified; a changed name alone does not force a check. Next step switches to the code pane
     * and disables confirm until a code is typed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (confirmButton == v) {
                if (mobileEdit.getText().toString().trim().equals(originalMobile) && mobileVerified) {
                    saveMobileAndFinish();
                } else {
                    checkVerificationCode();
                }
            } else if (nextStepButton == v) {
                setInfoVisible(false);
                showConfirmButton(true);
                validateCodeInput();
                requestVerificationCode();
            } else if (resendButton == v) {
                requestVerificationCode();
            } else if (cancelButton == v) {
                dismissDialog();
            }
        }
    };
    
    /**
     * setContentView must come before initViews so findViewById finds the views. initData fills
     * the fields before bindListeners, so the cached text does not trigger the watchers.
     */
    public SignUpDialog(Activity ctx) {
        super(ctx, R.style.Common_Dialog);
        setContentView(R.layout.dlg_signup_layout);
        activity = ctx;
        setupWindow();
        setCanceledOnTouchOutside(false);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        infoLayout = (LinearLayout) findViewById(R.id.layout_info);
        verificationLayout = (LinearLayout) findViewById(R.id.layout_verification);
        
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        confirmButton = (Button) findViewById(R.id.btn_confirm_signup);
        nextStepButton = (Button) findViewById(R.id.btn_next_step);
        resendButton = (Button) findViewById(R.id.btn_verification_time);
        
        codeEdit = (ClearContentEditText) findViewById(R.id.edit_verification_code);
        verificationTips = (TextView) findViewById(R.id.txt_get_verification_tips);
        
        nameEdit = (ClearContentEditText) findViewById(R.id.edit_name);
        mobileEdit = (ClearContentEditText) findViewById(R.id.edit_mobile);
        
        loadingDialog = new LoadingDialog(activity);
    }
    
    private void initData() {
        retryCountdown = RETRY_TIME_SECONTS;
        nameMobileWatcher = new FormTextWatcher(true);
        codeWatcher = new FormTextWatcher(false);
        // originalName and originalMobile are read after filling, so both are empty when nothing
        // is cached.
        NameAndMobile data = DataCache.getNameAndMobile();
        if (data != null) {
	        nameEdit.setText(data.getName());
	        mobileEdit.setText(data.getMobile());
	        nameEdit.setSelection(nameEdit.getText().toString().trim().length());
	        mobileVerified = data.isVerification();
	    }
        originalName = nameEdit.getText().toString().trim();
        originalMobile = mobileEdit.getText().toString().trim();
        updateButtons();
    }

    /**
     * With no cached pair, confirm is shown but disabled. With a verified pair, confirm is shown
     * alone. With an unverified pair, the next-step button is shown.
     */
    private void updateButtons() {
        if (TextUtils.isEmpty(originalMobile) || TextUtils.isEmpty(originalName)) {
            // 如果没有手机号码或名字, 显示一步提交, 但不可点
            showConfirmButton(true);
            confirmButton.setEnabled(false);
        } else {
            // 如果有手机号, 初始状态是验证过的, 显示一步提交;
            // 如果没有验证过, 则显示两步提交;
            showConfirmButton(mobileVerified);
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        nextStepButton.setOnClickListener(clickListener);
        resendButton.setOnClickListener(clickListener);
        nameEdit.addTextChangedListener(nameMobileWatcher);
        mobileEdit.addTextChangedListener(nameMobileWatcher);
        codeEdit.addTextChangedListener(codeWatcher);
    }
    
	/**
	 * Does nothing while the activity is finishing. The dismiss runs on the UI thread and checks
	 * isShowing again, so repeated calls are harmless.
	 */
	public void dismissDialog() {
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
     * Exactly one of confirm and next step is visible.
     */
    private void showConfirmButton(boolean confirm) {
        confirmButton.setVisibility(confirm ? View.VISIBLE : View.GONE);
        nextStepButton.setVisibility(confirm ? View.GONE : View.VISIBLE);
    }
    
    private void setInfoVisible(boolean needInfo) {
        infoLayout.setVisibility(needInfo ? View.VISIBLE : View.GONE);
        verificationLayout.setVisibility(needInfo ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on every name or mobile keystroke. An empty name, or a mobile that is not 11 digits,
     * shows confirm disabled. For example, a 10-digit entry keeps it disabled. A valid unverified
     * number shows next step. A verified number that still equals originalMobile enables confirm;
     * any other number shows next step.
     */
    private void validateInfoInput() {
        String realName = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            showConfirmButton(true);
            confirmButton.setEnabled(false);
        } else {
            if (TextUtils.isEmpty(mobile) || mobile.length() != 11 || !StringUtils.isNumeric(mobile)) {
                showConfirmButton(true);
                confirmButton.setEnabled(false);
            } else {
                if (!mobileVerified) {
                    showConfirmButton(false);
                } else {
                    // 校验过的手机号和验证的手机号不一致
                    if (!mobile.equals(originalMobile)) {
                        showConfirmButton(false);
                    } else {
                        showConfirmButton(true);
                        confirmButton.setEnabled(true);
                    }
                }
            }
        }
    }
    
    /**
     * Requires exactly six characters; the length is counted untrimmed here, while
     * checkVerificationCode trims.
     */
    private void validateCodeInput() {
        String smsCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(smsCode) || smsCode.length() != 6) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }
    
    private void requestVerificationCode() {
        // 请求验证码
        handler.sendEmptyMessage(MSG_GET_VERIFICATION_ING);
        // The reply arrives in the HttpCallback methods below with the SEND_SMS tag.
        RequestSender.send(HouseRequestBuilder.buildSendSmsRequest(mobileEdit.getText().toString().trim()), this);
    }
    
    private void checkVerificationCode() {
        // The wait dialog is hidden by either the MSG_CHECK_VERIFICATION or the
        // MSG_CHECK_VERIFICATION_FAIL case.
        handler.sendEmptyMessage(MSG_SHOW_WAIT_DIALOG);
        String smsCode = codeEdit.getText().toString().trim();
        // 校验验证码
        RequestSender.send(HouseRequestBuilder.buildCheckSmsRequest(mobileEdit.getText().toString().trim(), smsCode), this);
    }
    
    /**
     * Both callers reach here with mobileVerified true: the confirm branch requires it, and
     * MSG_CHECK_VERIFICATION sets it. mobileChanged stays false only when a cached pair exists and
     * both the name and the mobile match it. For example, cached "A"/X with input "A"/X only sets
     * the verified flag. Input "B"/X overwrites both fields and reports a change.
     */
    private void saveMobileAndFinish() {
        String newName = nameEdit.getText().toString().trim();
        String newMobile = mobileEdit.getText().toString().trim();
        boolean mobileChanged = false;
        NameAndMobile data = DataCache.getNameAndMobile();
        if (data != null) {
            // 姓名和手机都一样, 只标记为已验证
            if (newName.equals(data.getName()) && newMobile.equals(data.getMobile())) {
                data.setVerification(true);
                DataCache.saveNameAndMobile(data);
            } else {
                // 手机号,或者姓名改变
                data.setMobile(newMobile);
                data.setName(newName);
                data.setVerification(mobileVerified);
                DataCache.saveNameAndMobile(data);
                mobileChanged = true;
            }
        } else {
            mobileChanged = true;
            NameAndMobile newData = new NameAndMobile();
            newData.setMobile(newMobile);
            newData.setName(newName);
            newData.setVerification(mobileVerified);
            DataCache.saveNameAndMobile(newData);
        }
        
        // 也发一次全局广播
        String action = "com.tencent.qqhouse.action.MOBILE_CHANGE";
		// Only receivers holding this permission get the broadcast.
		activity.sendBroadcast(new Intent(action), "com.tencent.qqhouse.permission.RECEIVE_BROADCAST");
        
        // The listener and the broadcast both fire before dismissing.
        if (mobileChangeListener != null) {
            // 不管手机号是新的,还是原来相同的,都回调
            mobileChangeListener.onMobileChanged(mobileChanged);
        }
        
        dismissDialog();
    }
    
    /**
     * Sizes the dialog to the full display width and to the display height minus the status bar,
     * and keeps the soft keyboard visible.
     */
    private void setupWindow() {
        Window dlgWindow = getWindow();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        Display dis = getWindow().getWindowManager().getDefaultDisplay();
        lp.height = dis.getHeight() - DeviceInfoUtils.getStatusBarHeight(activity);  //最大高度
        lp.width = dis.getWidth();  // 宽度
        dlgWindow.setAttributes(lp);
        dlgWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    
    public void setOnMobileChangeListener(OnMobileChangeListener listener) {
        mobileChangeListener = listener;
    }
    
    /**
     * For SEND_SMS, retcode 0 gives success, -4 gives the too-many-times tip, and -1 or any other
     * code gives the generic failure tip. A null response sends a failure with no text, which the
     * handler replaces with the default tip. For CHECK_SMS, only retcode 0 counts as verified.
     */
    @Override
    public void onHttpRecvOK(HttpRequest request, Object data) {
    	HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.SEND_SMS.equals(tag)) {
            BaseResponse response = (BaseResponse) data;
            Message msg = new Message();
            if (response != null) {
                if (response.getRetcode() == 0) {
                    msg.what = MSG_GET_VERIFICATION_SUCC;
                    msg.obj = getContext().getString(R.string.signup_verification_succ_tips);
                } else if (response.getRetcode() == -1) {
                    msg.what = MSG_GET_VERIFICATION_FAIL;
                    msg.obj = getContext().getString(R.string.signup_verification_failed_tips);
                } else if (response.getRetcode() == -4) {
                    msg.what = MSG_GET_VERIFICATION_FAIL;
                    msg.obj = getContext().getString(R.string.signup_verification_too_many_times_tips);
                } else {
                    msg.what = MSG_GET_VERIFICATION_FAIL;
                    msg.obj = getContext().getString(R.string.signup_verification_failed_tips);
                }
            } else {
                msg.what = MSG_GET_VERIFICATION_FAIL;
            }
            handler.sendMessage(msg);
        } else if (HttpTagDispatch.HttpTag.CHECK_SMS.equals(tag)) {
            BaseResponse response = (BaseResponse) data;
            if (response != null) {
                if (response.getRetcode() == 0) {
                    handler.sendEmptyMessage(MSG_CHECK_VERIFICATION);
                } else {
                    // 校验失败
                    handler.sendEmptyMessage(MSG_CHECK_VERIFICATION_FAIL);
                }
            } else {
                handler.sendEmptyMessage(MSG_CHECK_VERIFICATION_FAIL);
            }
        }
    }

    /**
     * Errors and cancellations are treated exactly like a failed reply for the same tag.
     */
    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errCode, String errMsg) {
    	HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.SEND_SMS.equals(tag)) {
            handler.sendEmptyMessage(MSG_GET_VERIFICATION_FAIL);
        } else if (HttpTagDispatch.HttpTag.CHECK_SMS.equals(tag)) {
            handler.sendEmptyMessage(MSG_CHECK_VERIFICATION_FAIL);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
    	HttpTagDispatch.HttpTag tag = request.getTag();
        if (HttpTagDispatch.HttpTag.SEND_SMS.equals(tag)) {
            handler.sendEmptyMessage(MSG_GET_VERIFICATION_FAIL);
        } else if (HttpTagDispatch.HttpTag.CHECK_SMS.equals(tag)) {
            handler.sendEmptyMessage(MSG_CHECK_VERIFICATION_FAIL);
        }
    }
    
    /**
     * Revalidates the form on every text change; the flag picks which validator runs.
     */
    private class FormTextWatcher implements TextWatcher {
        
        /**
         * True for the name and mobile fields, false for the code field.
         */
        private boolean isNameField;
        
        public FormTextWatcher(boolean isNameField) {
            this.isNameField = isNameField;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isNameField) {
                validateInfoInput();
            } else {
                validateCodeInput();
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
        
    }
}
