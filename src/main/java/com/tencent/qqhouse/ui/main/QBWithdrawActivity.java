/*
 * Lets the user withdraw an amount of QB. When the intent carries no bound phone number, the
 * screen also shows phone and SMS-code inputs. The code button sends an SMS request and starts a
 * 60-second countdown, driven by repeated handler messages. Confirm validates the amount, shows a
 * loading dialog through the handler, sends the apply request and disables itself. The HTTP
 * callbacks dismiss the dialog, decide whether confirm is re-enabled, and report the outcome.
 * While a request is pending, the isRequesting flag blocks leaving the screen.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.ApplyQBResult;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.MessageDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.StringUtils;

/**
 * 提现功能
 */
public class QBWithdrawActivity extends BaseActivity {
    private Button backButton;
    private RelativeLayout telInputView;
    private EditText telInput;
    private Button verificationCodeButton;
    private EditText smsCodeInput;
    private Button confirmButton;
    private ImageView divider;
    private TextView tipView;
    private TextView maxTipView;

    private EditText qbNumberInput;
    private MessageDialog tipDialog;
    private LoadingDialog loadingDialog;

    private String bindingTel;
    private String availableQCoinText;
    /**
     * Shared by the phone text watcher and the code button. While true, typing cannot re-enable
     * the button and clicks cannot restart the countdown.
     */
    private boolean isCountingDown = false;
    private int availableQCoin;
    private int withdrawAmount;

    private final int countdownTotal = 60;
    /**
     * Remaining seconds shown on the code button. It is reset to countdownTotal on each click and
     * decremented once per tick.
     */
    private int countdownSeconds;

    /**
     * Set only by a successful apply response. The tip dialog's confirm button reads it to leave
     * the screen after a success, and clears it so this happens once.
     */
    private boolean withdrawSucceeded;
    /**
     * "%s" receives the remaining seconds. For example, the label followed by "(60)" on the first
     * tick.
     */
    private String countdownTextFormat = AppManager.getInstance().getContext().getString(R.string.my_QB_get_verification_code) + "(%s)";
    /**
     * True from the moment message 1001 shows the loading dialog until message 1002 dismisses it.
     * tryFinish refuses to close the screen in between.
     */
    private boolean isRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qb_withdraw);
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_back);
        telInputView = (RelativeLayout) findViewById(R.id.tel_input_view);
        telInput = (EditText) findViewById(R.id.tel_input);
        verificationCodeButton = (Button) findViewById(R.id.getVertificationCode);
        smsCodeInput = (EditText) findViewById(R.id.smsCode);

        confirmButton = (Button) findViewById(R.id.withdarw_confirm);
        divider = (ImageView) findViewById(R.id.divider);
        tipView = (TextView) findViewById(R.id.tip_1);
        maxTipView = (TextView) findViewById(R.id.tip_max);
        qbNumberInput = (EditText) findViewById(R.id.qb_number);
        tipDialog = new MessageDialog(this);
        tipDialog.setConfirmButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tipDialog.dismissSafely();
                // The dialog is reused for the success message and the retcode-111 message. Only
                // after a success does confirming also close the screen.
                if (withdrawSucceeded) {
                    withdrawSucceeded = false;
                    tryFinish();
                }
            }
        });
        loadingDialog = new LoadingDialog(this);
        // Back is disabled on the dialog, so the pending request cannot be hidden by pressing
        // back.
        loadingDialog.setBackDisabled(true);
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tryFinish();
            }
        });
        telInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // During a countdown the button state belongs to the countdown. Outside it, a
                // trimmed empty phone number keeps the button disabled.
                if (!isCountingDown) {
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        verificationCodeButton.setEnabled(false);
                    } else {
                        verificationCodeButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verificationCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isCountingDown) {
                    // The trimmed number must pass StringUtils.isNumeric before any SMS is
                    // requested or the countdown starts.
                    if (!StringUtils.isNumeric(telInput.getText().toString().trim())) {
                        TipsToast.getInstance().showError("号码不正确！");
                        return;
                    }
                    requestVerificationCode();
                    // The flag and counter are set before the first tick is posted immediately.
                    // That tick therefore shows 60.
                    isCountingDown = true;
                    countdownSeconds = countdownTotal;
                    verificationCodeButton.setEnabled(false);
                    // start the countdown
                    handler.sendEmptyMessage(256);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                applyWithdraw();
            }
        });
    }

    private void initData() {
        bindingTel = getIntent().getStringExtra("binding_tel");
        availableQCoinText = getIntent().getStringExtra("avaliable_qcoin");
        // Shows the available amount exactly as the intent supplied it.
        maxTipView.setText(String.format(getString(R.string.my_QB_tips_3), availableQCoinText));
        // With no bound number, the user must enter a phone number and an SMS code. Otherwise
        // those views are hidden and the bound number is used.
        if (TextUtils.isEmpty(bindingTel)) {
            showBindingViews();
        } else {
            hideBindingViews();
        }
    }

    private void requestVerificationCode() {
        RequestSender.send(HouseRequestBuilder.buildSendSmsRequest(telInput.getText().toString().trim()), this);
    }

    private void applyWithdraw() {
        // Both stay empty when a bound number exists. The request then carries an empty SMS code
        // and the bound number.
        String tel = "";
        String smsCode = "";
        if (TextUtils.isEmpty(bindingTel)) {
            tel = telInput.getText().toString().trim();
            smsCode = smsCodeInput.getText().toString().trim();
            if (!StringUtils.isNumeric(tel)) {
                TipsToast.getInstance().showError("号码不正确！");
                return;
            }

            if (TextUtils.isEmpty(smsCode)) {
                TipsToast.getInstance().showError("请输入验证码！");
                return;
            }
        }
        // Empty texts count as 0. Example: available "23". An input of 20 passes all three checks.
        // 25 exceeds the maximum. 12 is rejected as not a multiple of 5. 0 or blank is rejected
        // first.
        availableQCoin = TextUtils.isEmpty(availableQCoinText) ? 0 : Integer.valueOf(availableQCoinText);
        withdrawAmount = TextUtils.isEmpty(qbNumberInput.getText().toString().trim()) ? 0
                : Integer.valueOf(qbNumberInput.getText().toString().trim());
        if (withdrawAmount == 0) {
            TipsToast.getInstance().showError("提取数不能为0");
            return;
        }

        if (withdrawAmount > availableQCoin) {
            TipsToast.getInstance().showError(String.format("最多可提取%1s个", availableQCoin));
            return;
        }

        if (withdrawAmount % 5 != 0) {
            TipsToast.getInstance().showError("提取个数需为5的倍数");
            return;
        }
        // show the loading dialog
        handler.sendEmptyMessage(1001);
        RequestSender.send(
                HouseRequestBuilder.buildApplyQbRequest(smsCode, !TextUtils.isEmpty(bindingTel) ? bindingTel : tel, ""
                        + withdrawAmount, StringUtils.generateLoginHash()), this);
        // Re-enabled in the error and cancel callbacks and when the withdrawal is not successful.
        confirmButton.setEnabled(false);
    }

    private void hideBindingViews() {
        telInputView.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        smsCodeInput.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
    }

    private void showBindingViews() {
        telInputView.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        smsCodeInput.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        tryFinish();
    }

    private void tryFinish() {
        // The back button and the system back key both route here, so neither can leave while a
        // request is pending.
        if (!isRequesting) {
            finish();
            overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 256: // countdown tick
                // Each tick shows the current count, decrements it and reposts itself after 1000
                // ms. The label therefore runs from 60 down to 1. On the tick that finds 0, the
                // original label and the enabled state are restored.
                if (countdownSeconds > 0) {
                    verificationCodeButton.setText(String.format(countdownTextFormat, countdownSeconds));
                    countdownSeconds--;
                    handler.sendEmptyMessageDelayed(256, 1000L);
                } else {
                    verificationCodeButton.setText(getString(R.string.my_QB_get_verification_code));
                    verificationCodeButton.setEnabled(true);
                    isCountingDown = false;
                }
                break;
            case 1001: // show loading dialog
                // Skips showing when the dialog is already up, so isRequesting is only set
                // together with a visible dialog.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.showMessage(getString(R.string.dialog_wait_msg));
                    isRequesting = true;
                }
                break;
            case 1002: // dismiss loading dialog
                if (loadingDialog != null) {
                    loadingDialog.dismissSafely();
                    // Clearing the flag here is what lets tryFinish work again after the apply
                    // request returns.
                    isRequesting = false;
                }
                break;
            default:
                break;
            }
            return true;
        }
    });

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        if (HttpTagDispatch.HttpTag.SEND_SMS.equals(httpTag)) {
            // A response with retcode 0 counts as a sent SMS. A null response or any other code
            // shows the failure toast. The countdown keeps running either way.
            BaseResponse res = (BaseResponse) result;
            if (res != null && res.getRetcode() == 0) {
                Intent intent = new Intent("com.tencent.qqhouse.action.QB_WITHDRAW_OK");
                LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).sendBroadcast(intent);
                TipsToast.getInstance().showSuccess("发送成功!");
            } else {
                TipsToast.getInstance().showError("发送失败!");
            }
        } else if (HttpTagDispatch.HttpTag.APPLY_QB.equals(httpTag)) {
            ApplyQBResult applyResult = (ApplyQBResult) result;
            // The loading dialog is dismissed for every apply response, including a null one.
            handler.sendEmptyMessage(1002);
            // Confirm stays disabled only after retcode 0. A null result or any other code lets
            // the user submit again.
            confirmButton.setEnabled(applyResult == null || applyResult.getRetcode() != 0);
            if (applyResult != null && applyResult.getRetcode() == 0) {
                withdrawSucceeded = true;
                Intent intent = new Intent("com.tencent.qqhouse.action.QB_WITHDRAW_OK");
                intent.putExtra("param_qb_withdraw_success_result", applyResult.getData());
                LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).sendBroadcast(intent);
                // The new maximum uses the values captured when confirm was pressed. For example,
                // 23 - 20 shows "3".
                maxTipView.setText(String.format(getString(R.string.my_QB_tips_3),
                        String.valueOf(availableQCoin - withdrawAmount)));
                // Skips showing the dialog if the activity is already finishing.
                if (!isFinishing()) {
                    tipDialog.setMessage(getString(R.string.my_QB_withdraw_tips_1));
                    tipDialog.show();
                }

            } else if (applyResult != null && applyResult.getRetcode() == 111) {
                withdrawSucceeded = false;
                if (!isFinishing()) {
                    tipDialog.setMessage(getString(R.string.my_QB_withdraw_tips_2));
                    tipDialog.show();
                }
            } else if (applyResult != null) {
                withdrawSucceeded = false;
                if (!TextUtils.isEmpty(applyResult.getRetmsg())) {
                    TipsToast.getInstance().showError("提现失败!\n" + applyResult.getRetmsg());
                }
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String msg) {
        super.onHttpRecvError(request, errorCode, msg);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        if (HttpTagDispatch.HttpTag.SEND_SMS.equals(httpTag)) {
            TipsToast.getInstance().showError("发送失败!");
        } else if (HttpTagDispatch.HttpTag.APPLY_QB.equals(httpTag)) {
            // On an error or cancellation, the loading dialog is dismissed and confirm is
            // re-enabled, so the user can retry.
            handler.sendEmptyMessage(1002);
            TipsToast.getInstance().showError("提现失败!\n" + msg);
            confirmButton.setEnabled(true);
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTagDispatch.HttpTag httpTag = request.getTag();
        if (HttpTagDispatch.HttpTag.SEND_SMS.equals(httpTag)) {
            TipsToast.getInstance().showError("发送失败!");
        } else if (HttpTagDispatch.HttpTag.APPLY_QB.equals(httpTag)) {
            handler.sendEmptyMessage(1002);
            TipsToast.getInstance().showError("提现失败!");
            confirmButton.setEnabled(true);
        }
    }
}
