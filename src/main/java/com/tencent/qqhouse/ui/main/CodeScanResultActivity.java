/*
 * Shows the text of a scanned code from the "result" extra, copies it to the clipboard on request
 * and opens it when it looks like a URL. onCreate binds the views, then loadResult reads the extra
 * and logs a scan event, then startLoginActivity attaches the click handlers. The handlers read
 * resultText when clicked, not when attached.
 */
package com.tencent.qqhouse.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.utils.StringUtils;
import com.tencent.qqhouse.webview.ui.DiscoverySharedActivity;

public class CodeScanResultActivity extends BaseActivity {
    private TextView resultTextView;
    private Button copyButton;

    private String resultText;

    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_scan_result);
        initViews();
        loadResult();
        startLoginActivity();
    }

    @SuppressLint("NewApi")
    private void startLoginActivity() {
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // API 11 and above use the content clipboard class; older levels fall back to the
                // text one, and both receive the same setText call.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(resultText);
                } else {
                    android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(resultText);
                }
                Toast.makeText(CodeScanResultActivity.this, "内容已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        });
        resultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(resultText) && StringUtils.isUrl(resultText)) {
                    // 内部浏览器
                    if (!resultText.endsWith(".apk") && (resultText.startsWith("http://") || resultText.startsWith("https://"))) {
                        DiscoverySharedActivity.startWithUrl(CodeScanResultActivity.this, resultText, 2);
                    } else {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(resultText);
                        intent.setData(content_url);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out);
                    }
                    BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "scan_scanningresult_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
                } else {
                    Toast.makeText(CodeScanResultActivity.this, "非URL链接！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    @SuppressLint("NewApi")
    private void loadResult() {
        Intent intent = getIntent();
        resultText = intent.getStringExtra("result");
        resultTextView.setText(resultText);

        // The scan event is logged once per creation, whether or not the result is used.
        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(), "scan_scanningnum_clicknum", BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.USER));
    }

    private void initViews() {
        resultTextView = (TextView) findViewById(R.id.tv_scan_result_str);
        // OR-ing the underline flag into the current flags keeps the paint's other flags set.
        resultTextView.getPaint().setFlags(resultTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        copyButton = (Button) findViewById(R.id.btn_scan_result_str_copy);
        backButton = (Button) findViewById(R.id.btn_back);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }
}
