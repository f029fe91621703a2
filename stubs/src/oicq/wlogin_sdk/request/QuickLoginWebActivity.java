// Stand-in for the QQ login SDK's login page, opened by WtloginHelper.quickLogin: a QQ number and
// a password field and a sign-in button; it returns what was typed, and WtloginHelper checks it.
// Built in code, with no resources. Needs a manifest entry:
//   <activity android:name="oicq.wlogin_sdk.request.QuickLoginWebActivity" />
package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuickLoginWebActivity extends Activity {

    private EditText accountView;
    private EditText passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("QQ登录");
        title.setPadding(24, 24, 24, 24);
        title.setBackgroundColor(parseColor(intent.getStringExtra(
                WtloginHelper.EXTRA_TITLE_BG), Color.DKGRAY));
        title.setTextColor(parseColor(intent.getStringExtra(
                WtloginHelper.EXTRA_TITLE_TEXT), Color.WHITE));
        root.addView(title);

        accountView = new EditText(this);
        accountView.setHint("QQ号码");
        accountView.setInputType(InputType.TYPE_CLASS_NUMBER);
        accountView.setText(intent.getStringExtra(WtloginHelper.EXTRA_ACCOUNT));
        root.addView(accountView);

        passwordView = new EditText(this);
        passwordView.setHint("密码");
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordView);

        Button login = new Button(this);
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sets RESULT_OK. Leaving by back gives null data, which
                // onQuickLoginActivityResultData answers with RET_NO_RESULT. The account is
                // trimmed, but the password is passed as typed.
                Intent data = new Intent();
                data.putExtra(WtloginHelper.EXTRA_ACCOUNT, accountView.getText().toString().trim());
                data.putExtra(WtloginHelper.EXTRA_PASSWORD, passwordView.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(login);
        setContentView(root);
    }

    private static int parseColor(String color, int fallback) {
        try {
            return color == null ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
