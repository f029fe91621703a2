package com.tencent.qqhouse.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.ui.main.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;

import oicq.wlogin_sdk.request.QuickLoginWebActivity;
import oicq.wlogin_sdk.request.WtloginHelper;
import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.post;
import static com.tencent.qqhouse.ui.ScreenRig.runImService;
import static com.tencent.qqhouse.ui.ScreenRig.settle;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in through the login page and the QQ page, and the account switch that follows it. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a screen tall enough for all the message tab's rows
@Config(qualifiers = "h1000dp")
public class LoginJobsTest {
    private static final String GROUP = "朝阳壹号院购房群";
    private static final String AGENT = "小王";
    @Rule
    public final StubServerRule server = new StubServerRule();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        System.setProperty("wtlogin.accounts", "10001:qq10001:张小凡");
        useCity("1", "北京");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runImService();
        await("the visitor's IM user", () -> IMService.ImSession.messageDao != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /** The accounts are a property of the JVM, which the next test class shares. */
    @After
    public void forgetAccounts() {
        System.clearProperty("wtlogin.accounts");
    }

    private View tab(int index) throws Exception {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        settle(300);
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index)).getView();
    }

    /** Taps "QQ 登录", types the account and password on the QQ page and hands its answer back. */
    private static void signInOnQQPage(LoginActivity login, String uin, String password) {
        login.findViewById(R.id.activity_login_enter).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        QuickLoginWebActivity qq = Robolectric.buildActivity(QuickLoginWebActivity.class, asked.intent).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) qq.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) page.getChildAt(1)).setText(uin);
        ((EditText) page.getChildAt(2)).setText(password);
        page.getChildAt(3).performClick();
        shadowOf(login).receiveResult(asked.intent, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
    }

    private static String lastTip() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    @Test
    public void signInThroughTheQQPageRefusesAWrongPasswordAndKeepsTheNameAfterATicketRefresh() throws Exception {
        tab(3).findViewById(R.id.user_avatar_area).performClick();
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        LoginActivity login = page.get();

        signInOnQQPage(login, "10001", "qq1000");
        await("the refusal", () -> "登录失败".equals(lastTip()));
        assertNull(UserInfoCache.getInstance().getUserInfo());
        assertFalse(login.isFinishing());

        signInOnQQPage(login, "10001", "qq10001");
        await("the sign-in", () -> login.isFinishing());
        page.pause().stop().destroy();
        assertEquals("10001", UserInfoCache.getInstance().getUserInfo().getAccount());
        assertEquals("张小凡", UserInfoCache.getInstance().getUserInfo().getNick());
        TextView name = (TextView) tab(3).findViewById(R.id.txt_user_name);
        await("the name", () -> "张小凡".equals(name.getText().toString()));

        // A day later (the QQ sign-in kept a day older, as the app's clock can't be moved) the
        // network comes back: the expired ticket is renewed without the password.
        String skey = UserInfoCache.getInstance().getUserInfo().getSkey();
        Field prefs = WtloginHelper.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        SharedPreferences signIn = (SharedPreferences) prefs.get(QQLoginHelper.getInstance().getWtLoginHelper());
        signIn.edit().putLong("time_10001", signIn.getLong("time_10001", 0) - 25 * 3600).commit();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("the renewed ticket", () -> !skey.equals(UserInfoCache.getInstance().getUserInfo().getSkey()));
        assertEquals("张小凡", UserInfoCache.getInstance().getUserInfo().getNick());
        tab(0);
        assertEquals("张小凡", ((TextView) tab(3).findViewById(R.id.txt_user_name)).getText().toString());
    }

    /**
     * The visitor, in a group chat, signs in from the message tab: the tab lists the account's
     * dialogs alone; signed out in the settings, the visitor's again, and signed in once more the
     * account's again. The switches show each account's kept dialogs, so what the IM server sends
     * is let land in the store first.
     */
    @Test
    public void messageTabSwitchesToTheAccountsDialogsAndBack() throws Exception {
        post(server.root() + "/imkfapp/joingroup", "groupid=g101&huid=" + DevicePrefs.getHuid());
        post(server.root() + "/imkfapp/imsendmsg", "type=1&channel=1&dialogid=g101&content="
                + URLEncoder.encode("几号开盘", "UTF-8") + "&huid=" + DevicePrefs.getHuid());
        // The IM service's poll, now rather than on its clock.
        ImManager.getInstance().getMessageTaskManager().loadMessageListFromNet();
        await("the visitor's dialogs kept", () -> ImManager.getInstance().getUserInfoTaskManager().getAllDialogs().size() == 2);
        final ListView rows = (ListView) tab(2).findViewById(R.id.lv_message);
        assertTrue(visibleTexts(rows).toString(), visibleTexts(rows).containsAll(Arrays.asList(GROUP, AGENT)));

        signInFromTheTab(rows);
        await("the account's dialog kept and the visitor's gone", () -> "10001".equals(IMService.ImSession.userId)
                && !ImManager.getInstance().getUserInfoTaskManager().getAllDialogs().isEmpty()
                && !visibleTexts(rows).contains(GROUP));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.item_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await("the visitor's dialogs again", () -> visibleTexts(rows).contains(GROUP));
        assertEquals(1, Collections.frequency(visibleTexts(rows), AGENT));

        signInFromTheTab(rows);
        await("the account's dialogs again", () -> !visibleTexts(rows).contains(GROUP)
                && Collections.frequency(visibleTexts(rows), AGENT) == 1);
    }

    /** A signed-out tap on the house messages asks to sign in: the account signs in on the QQ page. */
    private void signInFromTheTab(ListView rows) throws Exception {
        View houseMessages = rowWith(rows, "楼盘动态");
        rows.performItemClick(houseMessages, rows.getPositionForView(houseMessages), 0);
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        signInOnQQPage(page.get(), "10001", "qq10001");
        await("the sign-in", () -> page.get().isFinishing());
        page.pause().stop().destroy();
    }

    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
