/*
 * Opens the rent screen after choosing a city and checks three things: it loads that city's lease
 * list page from the test server, it shows the rent title, and its search button runs the page's
 * own search function once the page has loaded. EsfActivityTest.selectCity must run before the
 * activity is built, because the loaded URL depends on the saved city.
 */
package com.tencent.qqhouse.ui.main;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.tencent.qqhouse.ui.ScreenRig.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServerRule;

/** The rent list of the current city, a web page whose address the stand-in server's city list gives. */
@RunWith(NewProcessRunner.class)
public class RentHouseActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void theCitysRentListOpensAndSearchesInThePage() throws Exception {
        EsfActivityTest.selectCity(server, "上海");
        RentHouseActivity activity = Robolectric.buildActivity(RentHouseActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.house_webView);
        View search = activity.findViewById(R.id.btn_search);
        String listUrl = server.root() + "/index.php?mod=appesf&act=leaselist&city=sh";
        assertEquals("租房", ((TextView) activity.findViewById(R.id.txt_title_bar)).getText().toString());
        assertEquals(listUrl, shadowOf(webView).getLastLoadedUrl());
        // read fetches the page itself, so this proves the server really serves content at the URL
        // and not only that the WebView was pointed at it.
        assertTrue(read(listUrl).contains("上海租房"));

        // Simulates the page finishing its load; the search button is checked for visibility only
        // after this.
        EsfActivityTest.load(webView, listUrl, false);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        // Search does not navigate away. It passes a javascript URL to the already loaded page, so
        // the last loaded URL becomes the showSearch call.
        assertEquals("javascript:showSearch()", shadowOf(webView).getLastLoadedUrl());
    }
}
