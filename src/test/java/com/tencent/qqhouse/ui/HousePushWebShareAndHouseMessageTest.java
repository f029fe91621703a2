/*
 * Runs three entry paths to house 101 and the share flow against a stub server, with 北京 chosen
 * before each test. A push notification's tap goes to the splash screen, then the main screen,
 * then the house page. A share call from a web page's script fills the share screen's extras. A
 * tap on a house message row opens the house. houseOpened is the shared last step: it builds
 * whichever screen the captured intent names and waits until the house's name is shown.
 */
package com.tencent.qqhouse.ui;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.main.HouseMessageActivity;
import com.tencent.qqhouse.webview.ui.WebViewSharedActivity;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.signIn;
import static com.tencent.qqhouse.ui.ScreenRig.tap;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A pushed house message opens its house, a web page's share reaches the share, a house message opens its house. */
@RunWith(NewProcessRunner.class)
public class HousePushWebShareAndHouseMessageTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void chooseCity() {
        useCity("1", "北京");
    }

    /** Opens the screen that the intent names and waits until it shows house 101's name. */
    private static HouseDetailActivity houseOpened(Intent intent) throws Exception {
        // The intent is the next started activity captured by the caller, so a null here means
        // that no screen was launched.
        assertNotNull("no screen opened", intent);
        assertEquals(HouseDetailActivity.class.getName(), intent.getComponent().getClassName());
        HouseDetailActivity house = Robolectric.buildActivity(HouseDetailActivity.class, intent).setup().get();
        TextView name = (TextView) house.findViewById(R.id.txt_house_name);
        await("the house's page", () -> "朝阳壹号院".equals(name.getText().toString()));
        assertFalse(house.isFinishing());
        return house;
    }

    @Test
    public void pushedHouseMessageTapOpensThatHouse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An earlier start from the launcher registered the install for pushes.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("MainActivity", () -> shadowOf(first).peekNextStartedActivity() != null);
        // Every intent started so far is drained, so the next started activity seen after the tap
        // can only come from the notification.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        Intent push = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName());
        // In the custom content, pt 3 marks a house message and houseid 101 picks the house that
        // houseOpened expects.
        push.putExtra("msg_type", "notification").putExtra("title", "楼盘动态").putExtra("content", "朝阳壹号院降价")
                .putExtra("custom_content", "{\"pt\":\"3\",\"houseid\":\"101\"}");
        app.sendBroadcast(push);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("the notification", () -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Sending the content intent is the tap. It is expected to start SplashActivity, which
        // starts MainActivity, which in turn starts the house page; each hop is built from the
        // intent started before it.
        n.contentIntent.send();

        await("the launcher", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        await("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        houseOpened(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pageShareParamsReachTheShare() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewSharedActivity.class);
        intent.putExtra("webview_load_url", server.root() + "/index.php?mod=appwechat&act=houseinfo&houseid=101");
        // The user_syn flag is passed along with the page address as the activity receives it;
        // only the share behaviour is asserted.
        intent.putExtra("webview_user_syn", true);
        WebViewSharedActivity page = Robolectric.buildActivity(WebViewSharedActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.house_webView);
        // The page's script calls the bridge through a resource load, with the arguments in setShareParams' order.
        String call = "{\"method\":\"setShareParams\",\"instanceName\":\"JsBridge\",\"types\":[\"string\",\"string\",\"string\",\"string\"],"
                + "\"args\":[\"http://x/pic.png\",\"朝阳壹号院\",\"东四环精装新盘\",\"http://x/house/101\"]}";
        // The jsbridge URL is handed straight to the web view client's resource-load hook, so no
        // script has to run. The JSON gives the instance, the method and four string arguments:
        // image, title, summary and link.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "jsbridge://get_with_json_data?json=" + Uri.encode(call));

        page.findViewById(R.id.btn_share).performClick();
        // The QQ item in the share dialog should start WXEntryActivity with share_type "QQ" and
        // each bridge argument in its matching extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_qq).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("QQ", share.getStringExtra("share_type"));
        assertEquals("朝阳壹号院", share.getStringExtra("share_title"));
        assertEquals("东四环精装新盘", share.getStringExtra("share_summary"));
        assertEquals("http://x/pic.png", share.getStringExtra("share_img_url"));
        assertEquals("http://x/house/101", share.getStringExtra("share_url"));
    }

    @Test
    public void tappingHouseMessagesHouseOpensIt() throws Exception {
        // The account is signed in first so that the house message screen has messages to list.
        signIn("10001");
        HouseMessageActivity messages = Robolectric.buildActivity(HouseMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HouseMessageActivity.class)).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lv_house_message);
        // The array lets the lambda hand out the matching view, since a local captured by a lambda
        // must be effectively final. If several rows match, the last one found is kept.
        View[] name = new View[1];
        await("the message's house, laid out", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView view = (TextView) list.getChildAt(i).findViewById(R.id.txt_house_name);
                // A height above zero means the row has been laid out, so the tap lands on a view
                // with a real position.
                if (view != null && "朝阳壹号院".equals(view.getText().toString()) && view.getHeight() > 0) {
                    name[0] = view;
                }
            }
            return name[0] != null;
        });
        tap(messages, name[0]);
        houseOpened(shadowOf(messages).getNextStartedActivity());
    }
}
