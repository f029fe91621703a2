/*
 * Checks two rows of the debug screen. A long press on the server row opens a chooser; its item 1
 * turns on HouseRequestBuilder's static isDebugBuild flag and relabels the row. A tap on the H5
 * test row starts the web view test screen on a page bundled in the app's assets.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.webview.ui.WebViewTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
public class DebugActivityTest {

    @Test
    public void serverChoiceSwitchesTheRequestsAndTheH5PageOpens() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        boolean debugBuild = HouseRequestBuilder.isDebugBuild;

        activity.findViewById(R.id.item_server).performLongClick();
        // Item 1 of the chooser is the server whose name, "测试", the row shows through the
        // debug_server format string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(HouseRequestBuilder.isDebugBuild);
        assertEquals(String.format(activity.getString(R.string.debug_server), "测试"),
                ((TextView) activity.findViewById(R.id.txt_server)).getText().toString());
        HouseRequestBuilder.isDebugBuild = debugBuild;

        activity.findViewById(R.id.item_test_H5).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewTestActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/H5_test/jsbridgetest.html", intent.getStringExtra("webview_load_url"));
    }
}
