/*
 * Signs a user in with account and password through the application's shared login helper, with a
 * picture verification step and a quick-login path that returns through onActivityResult. Each
 * submission posts a message to the handler and then calls the helper. onLoginResult maps the
 * result code to a message, a picture challenge or success. On success a UserInfo is built from
 * the helper's tickets and basic info and saved, then confirmed by a user info request; failure,
 * cancellation or a bad status of that request logs the account out again. finishLogin saves the
 * typed account and sets the activity result.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.qqhouse.QQHouseApplication;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.config.AppConfig;
import com.tencent.qqhouse.account.AccountManager;
import com.tencent.qqhouse.prefs.UserPrefs;
import com.tencent.qqhouse.model.pojo.UserBase;
import com.tencent.qqhouse.model.pojo.UserData;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.network.base.HttpCode;
import com.tencent.qqhouse.network.base.HttpRequest;
import com.tencent.qqhouse.network.business.HttpTagDispatch.HttpTag;
import com.tencent.qqhouse.network.business.UserApi;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.ClearContentEditText;
import com.tencent.qqhouse.ui.view.InputMethodEventView;
import com.tencent.qqhouse.ui.view.LoadingDialog;
import com.tencent.qqhouse.ui.view.ToastManager;
import com.tencent.qqhouse.utils.DebugLog;
import com.tencent.qqhouse.utils.DeviceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    final static String TAG = LoginActivity.class.getSimpleName();

    private RelativeLayout loginView;
    ScrollView scrollContainer;
    ClearContentEditText accountEdit;
    ClearContentEditText passwordEdit;
    Button loginButton;
    private Button backButton;
    private Button okButton;
    LinearLayout verificationContainer;
    ImageView verificationImage;
    ClearContentEditText verificationEdit;
    private TextView getCodeText;
    ImageView qqQuickButton;

    private InputMethodEventView inputMethodView;

    /**
     * The helper is one instance owned by the application, so onResume sets this activity's
     * listener again each time it returns to the front, and release() detaches it.
     */
    WtloginHelper loginHelper;
    /**
     * One signature object is shared by the password, picture refresh and picture check calls. The
     * quick-login result uses its own local one instead.
     */
    private WUserSigInfo sigInfo;
    WtloginListener loginListener = new LoginResultListener(this);

    UserData userData;
    UserInfo userInfo;

    LoadingDialog loadingDialog;

    /**
     * Request code for the quick-login activity, matched in onActivityResult; as a final field
     * with a constant initializer it can serve as a case label. The same value is also posted to
     * the handler after user info arrives.
     */
    public final int qqQuickRequestCode = 256;

    /**
     * LoginHandlerCallback decides what each posted what-code does; this class posts 1001, 1002,
     * 261 and 256.
     */
    WeakHandler handler = new WeakHandler(new LoginHandlerCallback(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        bindListeners();
        // initLoginHelper runs after initViews because it writes the saved account into
        // accountEdit.
        initLoginHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loginHelper.SetListener(loginListener);
    }

    private void initViews() {
        inputMethodView = (InputMethodEventView) findViewById(R.id.forInputMethod);
        inputMethodView.setInputMethodHelper(getInputMethodHelper());
        backButton = (Button) findViewById(R.id.btn_back);
        loginButton = (Button) findViewById(R.id.btn_login);
        okButton = (Button) findViewById(R.id.btn_ok);
        scrollContainer = (ScrollView) findViewById(R.id.login_container);
        loginView = (RelativeLayout) findViewById(R.id.view_login);
        accountEdit = (ClearContentEditText) findViewById(R.id.edit_account);
        passwordEdit = (ClearContentEditText) findViewById(R.id.edit_password);
        loadingDialog = new LoadingDialog(this);
        verificationContainer = (LinearLayout) findViewById(R.id.verification_code_container);
        verificationEdit = (ClearContentEditText) findViewById(R.id.edit_verification_code);
        verificationImage = (ImageView) findViewById(R.id.img_verification_code);
        getCodeText = (TextView) findViewById(R.id.txt_get_verification_code);
        qqQuickButton = (ImageView) findViewById(R.id.qquick);
        loginButton.setEnabled(false);

        Resources res = getResources();
        // Fixes the login area to the space under the title bar. Example: screen 1920 minus status
        // bar 75 minus title bar 144 gives 1701 pixels, and the form keeps that height inside the
        // scroll container.
        int loginViewHeight = DeviceUtils.getScreenHeight() - DeviceUtils.getStatusBarHeight(QQHouseApplication.getInstance())
                - (int) res.getDimension(R.dimen.title_bar_height);
        ViewGroup.LayoutParams layoutParams = loginView.getLayoutParams();
        layoutParams.height = loginViewHeight;
        loginView.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        verificationImage.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        inputMethodView.setInputMethodChangeLinstener(new InputMethodChangeListener(this));
        qqQuickButton.setOnClickListener(new QQQuickClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case qqQuickRequestCode:
                // The button is enabled again on every return with this code, even when no data
                // comes back; only a non-null intent is resolved into a signature.
                qqQuickButton.setEnabled(true);
                if (data != null) {
                    try {
                        WUserSigInfo sigInfo = loginHelper.ResolveQloginIntent(data);
                        // A null signature only shows a failure toast. A resolved one supplies the
                        // uin for a ticket request with an empty password. Exceptions from
                        // resolving are printed and nothing else changes.
                        if (sigInfo == null) {
                            ToastManager.getInstance().showToast(getString(R.string.login_qqquick_failed));
                        } else {
                            handler.sendEmptyMessage(261);
                            loginHelper.GetStWithPasswd(sigInfo.uin, AppConfig.APP_ID, 1, 4800, "", sigInfo);
                        }
                    } catch (Exception e) {
                        util.printException(e);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initLoginHelper() {
        loginHelper = QQHouseApplication.getInstance().getWtloginHelper();
        loginHelper.SetListener(loginListener);
        sigInfo = new WUserSigInfo();
        accountEdit.setText(UserPrefs.getAccount());
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            goBack();
        } else if (okButton == v) {
            submitVerificationCode();
        } else if (loginButton == v) {
            submitPassword();
        } else if (getCodeText == v || verificationImage == v) {
            // Asks for a new picture for the trimmed account typed now, using the shared signature
            // object.
            loginHelper.RefreshPictureData(accountEdit.getText().toString().trim(), sigInfo);
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Detaching the listener from the shared helper and clearing pending handler messages keeps
     * later callbacks from reaching this destroyed activity. After that the view listeners are
     * unhooked and the input-method view is emptied.
     */
    private void release() {
        DeviceUtils.hideSoftKeyboard(this);
        if (null != loadingDialog) {
            loadingDialog.destroy();
            loadingDialog = null;
        }
        if (null != loginHelper) {
            loginHelper.SetListener(null);
        }
        loginListener = null;
        handler.removeCallbacksAndMessages(null);

        backButton.setOnClickListener(null);
        loginButton.setOnClickListener(null);
        okButton.setOnClickListener(null);
        verificationImage.setOnClickListener(null);
        getCodeText.setOnClickListener(null);
        inputMethodView.setInputMethodChangeLinstener(null);
        qqQuickButton.setOnClickListener(null);

        inputMethodView.removeAllViews();
    }

    /**
     * Checks run in order: both empty, then account, then password, and each one focuses the field
     * to fix. Trimming first means a password made only of spaces counts as empty.
     */
    private void submitPassword() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            accountEdit.requestFocus();
            ToastManager.getInstance().showToast(getString(R.string.login_account_pwd_empty));
        } else {
            if (TextUtils.isEmpty(account)) {
                accountEdit.requestFocus();
                ToastManager.getInstance().showToast(getString(R.string.login_account_empty));
            } else {
                if (TextUtils.isEmpty(password)) {
                    passwordEdit.requestFocus();
                    ToastManager.getInstance().showToast(getString(R.string.login_pwd_empty));
                } else {
                    // Passwords longer than 16 characters are cut to their first 16, so a
                    // 20-character entry sends only the first 16.
                    if (password.length() > 16) {
                        password = password.substring(0, 16);
                    }
                    handler.sendEmptyMessage(1001);
                    loginHelper.GetStWithPasswd(account.toString().trim(), AppConfig.APP_ID, 1, 4800, password.toString().trim(), sigInfo);
                }
            }
        }
    }

    private void submitVerificationCode() {
        String verificationCode = verificationEdit.getText().toString().trim();
        // The code is validated only while the picture step is visible; otherwise whatever is in
        // the field is sent unchecked.
        if (verificationContainer.isShown()) {
            if (TextUtils.isEmpty(verificationCode)) {
                verificationEdit.requestFocus();
                ToastManager.getInstance().showToast(getString(R.string.login_input_verification_code));
                return;
            }
            // The class is the union of digits and letters, and find() looks for four such
            // characters in a row anywhere in the input. So 12ab and ab12c pass, while a-1b fails
            // and the field is cleared.
            Pattern pattern = Pattern.compile("[\\d[a-zA-Z]]{4}");
            Matcher matcher = pattern.matcher(verificationCode);
            if (!matcher.find()) {
                verificationEdit.requestFocus();
                verificationEdit.setText("");
                ToastManager.getInstance().showToast(getString(R.string.login_verification_code_invalid));
                return;
            }
        }

        handler.sendEmptyMessage(1001);
        // The code text is read again and converted to bytes with the platform default charset.
        loginHelper.CheckPictureAndGetSt(accountEdit.getText().toString().trim(), verificationEdit.getText()
                .toString().trim().getBytes(), sigInfo);
    }

    final void onLoginResult(String account, WUserSigInfo sigInfo, int result, ErrMsg errMsg) {
        // Every branch except success posts 1002 first. Result 2 asks for a picture code; if the
        // helper returns no picture data, only the toast appears and the form stays shown.
        if (result == 2) {
            handler.sendEmptyMessage(1002);
            ToastManager.getInstance().showToast(getString(R.string.login_input_verification_code));

            byte picData[] = loginHelper.GetPictureData(account);
            if (null != picData) {
                Bitmap bitMap = BitmapFactory.decodeByteArray(picData, 0, picData.length);
                verificationImage.setImageBitmap(bitMap);
                verificationContainer.setVisibility(View.VISIBLE);
                scrollContainer.setVisibility(View.GONE);
            }
        } else if (result == 0) {
            // Success posts no 1002 here; the flow continues in onLoginSuccess and the user info
            // request.
            onLoginSuccess(account, sigInfo);
        } else if (result == 1) {
            handler.sendEmptyMessage(1002);
            ToastManager.getInstance().showToast(getString(R.string.http_data_pwd_wrong));
            // Result 1 clears the password and focuses it so it can be typed again.
            passwordEdit.setText("");
            passwordEdit.requestFocus();
        } else if (result == -1000) {
            handler.sendEmptyMessage(1002);
            ToastManager.getInstance().showToast(getString(R.string.string_http_data_nonet));
        } else if (result == -1001) {
            handler.sendEmptyMessage(1002);
            ToastManager.getInstance().showToastLong(getString(R.string.dialog_login_msg));
        } else if (result == 5) {
            handler.sendEmptyMessage(1002);
            ToastManager.getInstance().showToast(getString(R.string.http_data_account_not_exist));
        } else {
            handler.sendEmptyMessage(1002);
            // Any other code shows the error's own message when it has one, and a generic failure
            // text otherwise.
            if (null != errMsg && errMsg.getMessage() != null) {
                ToastManager.getInstance().showToast(errMsg.getMessage() + "");
            } else {
                ToastManager.getInstance().showToast(getString(R.string.http_data_login_failed));
            }
        }
    }

    private void onLoginSuccess(String account, WUserSigInfo sigInfo) {
        WloginSimpleInfo wloginSimpleInfo = new WloginSimpleInfo();
        loginHelper.GetBasicUserInfo(account, wloginSimpleInfo);
        userInfo = new UserInfo();
        userInfo.setAccount(account);
        // The same numeric uin fills both uin and luin, and the ticket bytes become strings with
        // the platform default charset.
        userInfo.setUin(wloginSimpleInfo._uin + "");
        userInfo.setLuin(wloginSimpleInfo._uin + "");
        userInfo.setLskey(new String(WtloginHelper.GetTicketSig(sigInfo, 0x200)));
        userInfo.setSkey(new String(WtloginHelper.GetTicketSig(sigInfo, 0x1000)));
        userInfo.setNick(new String(wloginSimpleInfo._nick));
        userInfo.setHeadurl(new String(wloginSimpleInfo._img_url));

        // The account is saved before the server confirms it. onHttpRecvOK, onHttpRecvError and
        // onHttpRecvCancelled log it out again when that confirmation fails.
        AccountManager.getInstance().saveUserInfo(userInfo);
        sendRequest(UserApi.getUserInfoRequest(), this);
    }

    @Override
    public void onHttpRecvOK(HttpRequest request, Object result) {
        super.onHttpRecvOK(request, result);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_USER_INFO.equals(tag)) {
            UserBase userBase = (UserBase) result;
            // Acceptance needs a non-null body, non-null data and status 100; anything else logs
            // out.
            if (null != userBase && null != userBase.getData() && userBase.getStatus() == 100) {
                userData = userBase.getData();
                handler.sendEmptyMessage(qqQuickRequestCode);
            } else {
                AccountManager.getInstance().logout();
            }
        }
    }

    @Override
    public void onHttpRecvError(HttpRequest request, HttpCode errorCode, String errorMsg) {
        super.onHttpRecvError(request, errorCode, errorMsg);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_USER_INFO.equals(tag)) {
            AccountManager.getInstance().logout();
            DebugLog.error("=== user info get error !!! ===");
            return;
        }
    }

    @Override
    public void onHttpRecvCancelled(HttpRequest request) {
        super.onHttpRecvCancelled(request);
        HttpTag tag = request.getTag();
        if (HttpTag.GET_USER_INFO.equals(tag)) {
            AccountManager.getInstance().logout();
            DebugLog.error("=== user info get cancel !!! ===");
            return;
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Back from the picture step clears the typed code and returns to the form instead of
        // closing.
        if (verificationContainer.isShown()) {
            verificationEdit.setText("");
            verificationContainer.setVisibility(View.GONE);
            scrollContainer.setVisibility(View.VISIBLE);
        } else {
            finishLogin(true);
        }
    }

    final void finishLogin(boolean cancel) {
        if (cancel) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        // The trimmed account is saved whether the login was cancelled or not, so initLoginHelper
        // can prefill it next time.
        UserPrefs.saveAccount(accountEdit.getText().toString().trim());
        finish();
        overridePendingTransition(0, R.anim.push_out_to_bottom);
    }
}
