/*
 * Feedback form: the user enters a suggestion and an optional mobile number, and they are sent
 * with the current city as a suggest request. Replies arrive in onHttpRecvOK or onHttpRecvError
 * and are shown as toasts through messageHandler. The send button is enabled only while the
 * content box holds text. A long press on the title sends a device info report, and the content
 * 1001 shares the online log instead of sending a suggestion.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.FeedbackPrefs;
import com.tencent.qqhouse.managers.OnlineLogManager;
import com.tencent.qqhouse.model.BaseResponse;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.network.RequestSender;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.StringUtils;

import java.io.File;

/**
 * 问题建议
 */
public class SuggestActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private TextView titleView;

    private Button backButton;

    private Button sendButton;

    private EditText contentEdit;

    private EditText mobileEdit;

    /**
     * Read once in onCreate from DataCache; its city id and name go into every suggest request.
     */
    private City cityInfo;

    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        initViews();
        bindListeners();
        loadUserInfo();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title_bar);
        backButton = (Button) findViewById(R.id.btn_back);
        sendButton = (Button) findViewById(R.id.btn_send);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        mobileEdit = (EditText) findViewById(R.id.edit_mobile);
        loadingDialog = new LoadingDialog(this);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
        // Returning true consumes the long press; the reply comes back tagged REPORT_DEV_INFO.
        titleView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				RequestSender.send(HouseRequestBuilder.buildReportDevInfoRequest(FeedbackPrefs.getReportParams()), SuggestActivity.this);
				return true;
			}
		});

    }

    private void loadUserInfo() {
        // The mobile box is filled in only when DataCache has a cached account.
        NameAndMobile account = DataCache.getNameAndMobile();
        if (account != null) {
            mobileEdit.setText(account.getMobile());
        }
        cityInfo = DataCache.getCurrentCity();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only these two buttons do anything.
        if (backButton == v) {
            finishPage();
        } else if (sendButton == v) {
            submitSuggestion();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Doesn't call super, so finishPage is the only way this screen closes on back.
     */
    @Override
    public void onBackPressed() {
        finishPage();
    }

    final void finishPage() {
        finish();
    }

    private void submitSuggestion() {
        // Both values are trimmed before checking, so input made only of spaces counts as empty.
        String content = contentEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            TipsToast.getInstance().showWarning(getString(R.string.suggest_content_empty));
        } else if ("1001".equalsIgnoreCase(content)) {
            // If the log file is missing nothing happens, and no request is sent.
            if (new File(OnlineLogManager.logPath).exists()) {
                OnlineLogManager.getInstance().shareLog(SuggestActivity.this);
                TipsToast.getInstance().showSmile("正在打开微信日志反馈...");
            }
        } else if (TextUtils.isEmpty(mobile) || (mobile.length() == 11 && StringUtils.matchesFormat(mobile))) {
            // Shows the submitting toast before the request goes out.
            messageHandler.sendEmptyMessage(1001);
            // Sends the untrimmed mobile text, not the trimmed value checked above. cityInfo must
            // be non-null here, since it comes straight from DataCache.getCurrentCity().
            RequestSender.send(HouseRequestBuilder.buildSuggestRequest(content, mobileEdit.getText().toString(), cityInfo.getCityid(), cityInfo.getCityname()), this);
        } else {
            TipsToast.getInstance().showWarning(getString(R.string.msg_mobile_error));
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it uses that
     * thread's looper. It maps codes to toasts: 1 success, 0 failure, 1001 submitting. Any other
     * code, such as 2, shows nothing.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    TipsToast.getInstance().showWarning(getString(R.string.complain_success));
                    break;
                case 0:
                    TipsToast.getInstance().showWarning(getString(R.string.complain_failed));
                    break;
                case 1001:
                    TipsToast.getInstance().showWarning("正在提交评论...");
                    break;
            }
        }

    };

    @Override
    public void onHttpRecvOK(HttpRequest request, Object jsonBeanObj) {
        HttpTag tag = request.getTag();
        // Only replies to the two requests this screen sends are handled; a null response or a
        // nonzero retcode counts as failure.
        if (HttpTag.SUBMIT_SUGGEST.equals(tag) || HttpTag.REPORT_DEV_INFO.equals(tag)) {
            BaseResponse resp = (BaseResponse) jsonBeanObj;
            if (resp != null && resp.getRetcode() == 0) {// 成功返回
                if (HttpTag.SUBMIT_SUGGEST.equals(tag)) {
                    messageHandler.sendEmptyMessage(1);
                } else if (HttpTag.REPORT_DEV_INFO.equals(tag)) {
                    messageHandler.sendEmptyMessage(2);
                }
            } else {
                messageHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode responseCode, String msg) {
        HttpTag tag = request.getTag();
        if (HttpTag.SUBMIT_SUGGEST.equals(tag) || HttpTag.REPORT_DEV_INFO.equals(tag)) {
            // A transport error for either request shows the failure toast.
            messageHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The untrimmed length is checked, so spaces alone enable the button; submitSuggestion
        // then rejects that input as empty after trimming.
        if (s != null && s.length() > 0) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
