/*
 * Tests the e-coupon tab of the coupon screen against the stub server. Opened on tab index 1 for
 * Beijing, the tab lists the city's offers. Its participate buttons send a signed-out user through
 * LoginActivity before an offer's page opens. The login result is fed back with receiveResult, and
 * the kind of offer decides which web view screen opens afterwards.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;
import com.tencent.qqhouse.webview.ui.WebViewSharedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
// A phone-sized screen, so that the list shows both offers' rows.
@Config(qualifiers = "w360dp-h640dp")
public class GetCouponActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /** The e-coupon tab lists the city's offers; joining one signed out asks for login, then opens the offer page. */
    @Test
    public void couponTabListsOffersAndJoinsOneAfterLogin() throws Exception {
        // The current city is set before the activity is built, so the list fetched at start is
        // city 1's.
        useCity("1", "北京");
        Intent intent = new Intent().putExtra("param_fragment_index", 1);
        final GetCouponActivity activity = Robolectric.buildActivity(GetCouponActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_pull_refresh);
        // The list fills after setup; await waits until both offer rows exist as children before
        // their texts are read.
        await("the offer list", () -> list.getChildCount() >= 2);
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).containsAll(java.util.Arrays.asList("朝阳壹号院", "看房团专享", "2万",
                "通州运河湾", "电子代金券 5000 元")));

        list.getChildAt(0).findViewById(R.id.btn_participate).performClick();
        // The user is signed out, so the first tap starts login instead of the offer.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // RESULT_OK reports a completed login, after which the screen goes on to the offer that
        // was tapped.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewSharedActivity.class.getName(), page.getComponent().getClassName());
        // The first offer opens house 101's page in the shared web view.
        assertEquals(server.root() + "/index.php?mod=appwechat&act=houseinfo&houseid=101",
                page.getStringExtra("webview_load_url"));

        // A voucher ("quan") with one VIP address opens that address in the common web view.
        list.getChildAt(1).findViewById(R.id.btn_participate).performClick();
        // The same login round trip, this time for the second row.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewCommonActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("webview_load_url").endsWith("houseid=103&vip=qq"));
    }
}
