/*
 * Checks the daily sign-in flow against the test server. The help mark opens the rules dialog, and
 * tapping sign in switches the button to the signed text. A newly built screen shows that same
 * state, and the points history then lists 10 points and a total of 350. The @Before stores the
 * city and signs user 10001 in before each test, so every screen built here sees a logged-in user.
 * Server replies arrive asynchronously, so each result is polled with await rather than checked
 * once.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.view.GradeAndLotteryRuleDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.signIn;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertTrue;

@RunWith(NewProcessRunner.class)
public class SignInActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void signInToBeijing() {
        useCity("1", "北京");
        signIn("10001");
    }

    /** The help mark shows the rules; signing in marks the day and its 10 points show in the points history. */
    @Test
    public void signInEarnsPointsThatTheHistoryLists() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        View help = signIn.findViewById(R.id.img_sign_in_help);
        // A positive height shows the help mark was laid out, not merely present, before it is
        // clicked.
        assertTrue(help.getHeight() > 0);
        help.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GradeAndLotteryRuleDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView rule = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.grade_and_lottery_dlg_grade_rule_content);
        assertTrue(rule.isShown());
        assertTrue(rule.getText().length() > 0);
        final TextView button = (TextView) signIn.findViewById(R.id.txt_sign_in);
        button.performClick();
        // await keeps checking the button text until it reads the signed text, because the sign-in
        // reply comes back later.
        await("the signed state", () -> "您已签到".equals(button.getText().toString()));
        // A second instance is built instead of reusing the first, so the signed state must come
        // from the server or saved data and not from the first screen's views.
        final TextView again = (TextView) Robolectric.buildActivity(SignInActivity.class).setup().get()
                .findViewById(R.id.txt_sign_in);
        await("the signed state on coming back", () -> "您已签到".equals(again.getText().toString()));

        // With lottery_or_grade set to 1, the history screen opens on the points list, which the
        // 10 积分 check relies on.
        Intent intent = new Intent().putExtra("lottery_or_grade", 1);
        final MyLotteryAndGradeActivity history = Robolectric.buildActivity(MyLotteryAndGradeActivity.class, intent)
                .setup().get();
        await("the points history", () -> visibleTexts(history.findViewById(R.id.lv_pull_refresh)).contains("10 积分"));
        // The total sits outside the list, so it is searched for in the whole window; 350 is the
        // total the server reports after this sign-in.
        await("the points total", () -> visibleTexts(history.getWindow().getDecorView()).contains("350"));
    }
}
