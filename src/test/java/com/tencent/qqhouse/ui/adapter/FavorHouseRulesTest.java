/*
 * Checks which page the "join" button of a FavorHouseAdapter row opens for a signed-in user, given
 * the voucher's wii data. The join helper builds one house from JSON, renders its row, clicks the
 * button and returns the screen that was started, or null when none was. The test runs it twice:
 * with both VIP addresses set and with neither.
 */
package com.tencent.qqhouse.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.model.pojo.GetFavorHouse;
import com.tencent.qqhouse.model.pojo.UserInfo;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Which page a voucher's "join" opens, signed in. */
@RunWith(NewProcessRunner.class)
public class FavorHouseRulesTest {

    /**
     * The wii argument is raw JSON spliced into the house record, so callers pass a full object
     * literal; the other fields are fixed.
     */
    private Intent join(Activity activity, String wii) {
        GetFavorHouse house = new Gson().fromJson("{\"id\":\"1\",\"name\":\"n\",\"tel\":\"\",\"wii\":" + wii + "}",
                GetFavorHouse.class);
        FavorHouseAdapter adapter = new FavorHouseAdapter(activity);
        adapter.setData(Collections.singletonList(house));
        // The row is built directly with getView and a bare FrameLayout parent, without a list, so
        // its click handlers are live without any layout.
        View row = adapter.getView(0, null, new FrameLayout(activity));
        row.findViewById(R.id.btn_participate).performClick();
        // Returns null when the click opened a dialog instead of a screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void voucherOpensItsVipChoiceOrFallsBackToTheOfferAddress() {
        // Only the account is set; saving it makes the user count as signed in for the adapter's
        // join path.
        UserInfo user = new UserInfo();
        user.setAccount("10001");
        UserInfoCache.getInstance().saveUserInfo(user);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Both VIP addresses: nothing opens until one is picked in the dialog.
        assertNull(join(activity, "{\"type\":\"quan\",\"url\":\"http://x/u\","
                + "\"extraInfo\":{\"qq_vip\":\"http://x/qq\",\"video_vip\":\"http://x/video\"}}"));
        // Choosing the video option in the latest dialog is what finally starts the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video_vip).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewCommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://x/video", page.getStringExtra("webview_load_url"));

        // Neither: the offer's own address.
        page = join(activity, "{\"type\":\"quan\",\"url\":\"http://x/u\",\"extraInfo\":{}}");
        assertEquals("http://x/u", page.getStringExtra("webview_load_url"));
    }
}
