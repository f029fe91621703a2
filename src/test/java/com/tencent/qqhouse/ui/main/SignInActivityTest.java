package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.signIn;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;

@RunWith(NewProcessRunner.class)
public class SignInActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void signInToBeijing() {
        useCity("1", "北京");
        signIn("10001");
    }

    /** Signing in marks the day and its 10 points show in the points history. */
    @Test
    public void signInEarnsPointsThatTheHistoryLists() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        final TextView button = (TextView) signIn.findViewById(R.id.txt_sign_in);
        button.performClick();
        await("the signed state", () -> "您已签到".equals(button.getText().toString()));
        final TextView again = (TextView) Robolectric.buildActivity(SignInActivity.class).setup().get()
                .findViewById(R.id.txt_sign_in);
        await("the signed state on coming back", () -> "您已签到".equals(again.getText().toString()));

        Intent intent = new Intent().putExtra("lottery_or_grade", 1);
        final MyLotteryAndGradeActivity history = Robolectric.buildActivity(MyLotteryAndGradeActivity.class, intent)
                .setup().get();
        await("the points history", () -> visibleTexts(history.findViewById(R.id.lv_pull_refresh)).contains("10 积分"));
        await("the points total", () -> visibleTexts(history.getWindow().getDecorView()).contains("350"));
    }
}
