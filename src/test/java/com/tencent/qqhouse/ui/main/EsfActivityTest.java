/*
 * Tests the second-hand house list screen. The screen loads the current city's list page into a
 * WebView and shows a search button only while a list page is displayed. selectCity writes a city
 * from the stub server's city list into DataCache before the activity is built, and the screen
 * then picks its page from that city. load replays the WebViewClient callbacks that a WebView
 * makes, so the screen's handling of page start, error and page finish runs without a real page
 * loading.
 */
package com.tencent.qqhouse.ui.main;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.utils.DataCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.tencent.qqhouse.ui.ScreenRig.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServerRule;

/**
 * The second-hand list of the current city, a web page whose address the stand-in server's city
 * list gives (北京 and 上海 have list templates, 成都 has none).
 */
@RunWith(NewProcessRunner.class)
public class EsfActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /** Makes the named city of the stand-in server's city list the current one. */
    static void selectCity(StubServerRule server, String name) throws Exception {
        // The city list is a JSON object whose "cities" member maps group keys to arrays of city
        // records, each with a "cityname".
        JsonObject cities = JsonParser.parseString(read(server.root() + "/index.php?mod=appkft&act=kftcitylistnew"))
                .getAsJsonObject().getAsJsonObject("cities");
        for (Map.Entry<String, JsonElement> group : cities.entrySet()) {
            for (JsonElement c : group.getValue().getAsJsonArray()) {
                if (name.equals(c.getAsJsonObject().get("cityname").getAsString())) {
                    // Gson turns the first matching record whole into a City, so everything the
                    // record carries reaches the screen.
                    DataCache.saveCurrentCity(new Gson().fromJson(c, City.class));
                    return;
                }
            }
        }
        // A name missing from the list fails here instead of leaving the previous city selected.
        throw new AssertionError("no city " + name);
    }

    /** The web view's client, as the WebView calls it while it loads a page. */
    static void load(WebView webView, String url, boolean fails) {
        // The calls go to the client the activity installed, in the order a WebView makes them.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        if (fails) {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error comes between start and finish, as
            // from a WebView, so the error state has to survive the onPageFinished that follows.
            client.onReceivedError(webView, -2, "net", url);
        }
        client.onPageFinished(webView, url);
    }

    @Test
    public void theCitysListOpensAndSearchesInThePage() throws Exception {
        selectCity(server, "北京");
        EsfActivity activity = Robolectric.buildActivity(EsfActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.house_webView);
        View search = activity.findViewById(R.id.btn_search);
        // For 北京 the list address built from the city record ends in city=bj.
        String listUrl = server.root() + "/index.php?mod=appesf&act=esflist&city=bj";
        assertEquals("二手房", ((TextView) activity.findViewById(R.id.txt_title_bar)).getText().toString());
        assertEquals(listUrl, shadowOf(webView).getLastLoadedUrl());
        String page = read(listUrl);
        // Reading the page from the server shows that it serves Beijing's list, not only that the
        // address is right.
        assertTrue(page.contains("北京二手房") && page.contains("朝阳壹号院"));

        load(webView, listUrl, false);
        // The search button appears once the list page has finished loading.
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        // Search runs inside the page: the button loads the page's showSearch script through
        // loadUrl.
        assertEquals("javascript:showSearch()", shadowOf(webView).getLastLoadedUrl());

        // The page's search form asks the list again with a keyword: still a list page.
        load(webView, listUrl + "&kw=xuefu", false);
        assertEquals(View.VISIBLE, search.getVisibility());

        // A page away from the list hides search.
        load(webView, server.root() + "/index.php?mod=appwechat&act=houseinfo&houseid=101", false);
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void aFailedListShowsTheErrorAndNoSearch() throws Exception {
        selectCity(server, "北京");
        EsfActivity activity = Robolectric.buildActivity(EsfActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.house_webView);
        // The test replays whatever address the screen loaded at start, so it does not depend on
        // the URL's format.
        String listUrl = shadowOf(webView).getLastLoadedUrl();
        load(webView, listUrl, true);
        // Runs tasks the error handling posted to the main thread before the views are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_search).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // The loading layout takes the web view's place to show the error.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());

        // Retrying brings the page back when it loads.
        load(webView, listUrl, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_search).getVisibility());
    }

    @Test
    public void aCityWithoutSecondHandListSaysSoAndCloses() throws Exception {
        selectCity(server, "成都");
        // opened from the main screen, which is still started while the list opens
        Robolectric.buildActivity(MainActivity.class).setup();
        EsfActivity activity = Robolectric.buildActivity(EsfActivity.class).setup().get();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(activity.getString(R.string.msg_no_erf_tip),
                ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString());
        // The screen finishes itself at once instead of showing an empty page.
        assertTrue(activity.isFinishing());
        // No page is loaded for a city that has no list template.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.house_webView)).getLastLoadedUrl());
    }
}
