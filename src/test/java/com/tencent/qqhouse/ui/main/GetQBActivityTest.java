package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.webkit.WebView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServerRule;

@RunWith(NewProcessRunner.class)
public class GetQBActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void coinPageOpensAndItsShareLinkOpensTheShareScreen() {
        GetQBActivity activity = Robolectric.buildActivity(GetQBActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(HouseRequestBuilder.getCoinsuiUrl(), shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.btn_help).performClick();
        assertEquals(HouseRequestBuilder.getIntroUrl(), shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "qqhouse://h5?act=shareactivity&title=%E9%A2%86Q%E5%B8%81&content=abc&logo=http%3A%2F%2Fx%2Fl.png&url=http%3A%2F%2Fx%2Fp");
        // The latest dialog is the share chooser that the link opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_weixin).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("WEIXIN", share.getStringExtra("share_type"));
        assertEquals("领Q币", share.getStringExtra("share_title"));
        assertEquals("abc", share.getStringExtra("share_summary"));
        assertEquals("http://x/p", share.getStringExtra("share_url"));
    }
}
