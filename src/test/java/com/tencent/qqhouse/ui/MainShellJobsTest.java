/*
 * Drives the launcher, the main activity and its four tabs end to end against the server from
 * StubServerRule, under NewProcessRunner with native graphics. Each test picks a city with
 * ScreenRig.useCity, builds activities with Robolectric and moves time with ScreenRig's await and
 * settle, which step the main looper until a condition holds or a span of wall time passes.
 * startMain and tab are the shared entry points: startMain drops the screens the start opened by
 * itself, and tab selects a tab and returns its fragment. Started screens are checked through
 * shadowOf(activity).getNextStartedActivity(), which hands out the most recently started intent
 * first and removes it.
 */
package com.tencent.qqhouse.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.c.DevicePrefs;
import com.tencent.qqhouse.c.SplashAdPrefs;
import com.tencent.qqhouse.c.VersionPrefs;
import com.tencent.qqhouse.im.ui.MessageListFragment;
import com.tencent.qqhouse.login.LoginActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.localBoradcastManagers.CitySwitchLocalBroadcastManager;
import com.tencent.qqhouse.model.pojo.UserBase;
import com.tencent.qqhouse.network.business.HouseRequestBuilder;
import com.tencent.qqhouse.ui.adapter.NewHouseAdapter;
import com.tencent.qqhouse.ui.adapter.NewsAdapter;
import com.tencent.qqhouse.ui.fragment.DiscoveryFragment;
import com.tencent.qqhouse.ui.fragment.HomeFragment;
import com.tencent.qqhouse.ui.fragment.MineFragment;
import com.tencent.qqhouse.ui.main.AdvertisementActivity;
import com.tencent.qqhouse.ui.main.HouseDetailActivity;
import com.tencent.qqhouse.ui.view.LoadingView;
import com.tencent.qqhouse.ui.view.PullRefreshListView;
import com.tencent.qqhouse.ui.view.home.FocusBanner;
import com.tencent.qqhouse.ui.view.home.HomeIconContainer;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.RemoteConfigHelper;
import com.tencent.qqhouse.webview.ui.DiscoverySharedActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.settle;
import static com.tencent.qqhouse.ui.ScreenRig.signIn;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, the main shell and its four tabs, each run against the stand-in server. */
@RunWith(NewProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainShellJobsTest {
    /**
     * A fresh server per test; server.root() is the base the discover tab's URLs are built on.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void launcherShowsSplashRefreshesConfigThenOpensMainAndTheAd() throws Exception {
        // Taken before the splash is built, so the 2 s check covers setup as well as the wait.
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The asset lists load on the first run, before any reply.
        assertNotNull(DataCache.getCityList());
        assertNotNull(DataCache.getAppRecommend());
        // peekNextStartedActivity leaves the intent in place, so it can still be taken and
        // inspected just below.
        await("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue("the splash stays 2 s", System.currentTimeMillis() - start >= 2000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue("first run shows the guide", main.getBooleanExtra("show_guide", false));
        await("the huid", () -> !DevicePrefs.getHuid().isEmpty());
        // The city list was already non-null from the assets; only version "1" shows that the
        // server's reply has replaced it.
        await("the server city list", () -> "1".equals(DataCache.getCityList().getVersion()));

        // Picking a city fetches its config, and with it the city's splash ad and picture. A later
        // run then shows the ad over the main screen.
        useCity("1", "北京");
        // Asks for the config of the city just chosen, passing the stored setting switch; the
        // splash ad prefs fill from that reply.
        RemoteConfigHelper.getInstance().fetchKftConfig(DevicePrefs.getSettingSwitch());
        await("the city's splash ad", () -> "20261201".equals(SplashAdPrefs.getVersion()));
        VersionPrefs.setUpdateVersionCode(365);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each poll drains every started intent and adds it to startedNames, so intents taken in
        // earlier polls still count toward the two.
        await("two screens", () -> {
            List<String> started = new ArrayList<String>();
            for (Intent i; (i = shadowOf(again).peekNextStartedActivity()) != null; ) {
                started.add(shadowOf(again).getNextStartedActivity().getComponent().getClassName());
            }
            startedNames.addAll(started);
            return startedNames.size() >= 2;
        });
        // Newest first: the ad was started last, over the main screen.
        assertEquals(AdvertisementActivity.class.getName(), startedNames.get(0));
        assertEquals(MainActivity.class.getName(), startedNames.get(1));
    }

    /**
     * An instance field, so each test method starts with an empty list, as JUnit makes a new
     * instance per test.
     */
    private final List<String> startedNames = new ArrayList<String>();

    /**
     * Builds MainActivity with the given intent, runs the looper for 300 ms, then empties the
     * started-activity list, so later getNextStartedActivity checks see only screens the test
     * itself caused.
     */
    private MainActivity startMain(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(300);
        // Screens that the start opened on its own (a city pick, a stored link) are not asked for here.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    /**
     * Selects the tab, lets the tab host commit its fragment during the settle, and finds that
     * fragment by its tag, which is the tab index as text ("0" to "3").
     */
    private Fragment tab(MainActivity main, int index) throws Exception {
        FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(index);
        settle(300);
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
    }

    @Test
    public void mainShellHasFourTabsRefreshesOnSwitchAndExitsOnDoubleBack() throws Exception {
        useCity("1", "北京");
        MainActivity main = startMain(new Intent());
        assertTrue(tab(main, 0) instanceof HomeFragment);
        assertTrue(tab(main, 1) instanceof DiscoveryFragment);
        assertTrue(tab(main, 2) instanceof MessageListFragment);
        final MineFragment mine = (MineFragment) tab(main, 3);
        final ListView suggestions = (ListView) mine.getView().findViewById(R.id.fragment_mine_listView);
        // The count is read through the list's header/footer wrapper, so extra rows are included
        // in it.
        await("suggested houses", () -> suggestions.getAdapter().getCount() > 1);
        // Emptied by hand; coming back to the tab asks the server again.
        NewHouseAdapter adapter = (NewHouseAdapter) ((android.widget.HeaderViewListAdapter) suggestions.getAdapter()).getWrappedAdapter();
        adapter.clear();
        tab(main, 0);
        tab(main, 3);
        await("suggested houses again", () -> adapter.getItems() != null && !adapter.getItems().isEmpty());

        // Back once shows a hint; back again within 2 s leaves the program.
        SecurityManager previous = System.getSecurityManager();
        final boolean[] exited = new boolean[1];
        // Allows every permission but intercepts exit: the flag is set before the throw, so the
        // test sees the exit request while the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Calls onKeyDown directly with a down event, skipping key dispatch through the
            // window.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(!main.isFinishing() && !exited[0]);
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The second press comes right after the first, well inside the 2 s window, so it must
            // both finish the activity and ask to exit.
            assertTrue(main.isFinishing() && exited[0]);
        } finally {
            // Restored in finally, so a failed assertion cannot leave the exit-catching manager in
            // place for later tests.
            System.setSecurityManager(previous);
        }
    }

    /** qqhouse://housedetail?houseid=X, through the launcher, opens that house's detail. */
    @Test
    public void deepLinkThroughTheLauncherOpensTheHouse() throws Exception {
        useCity("1", "北京");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qqhouse://housedetail?houseid=1001"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        await("MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // MainActivity is built from the exact intent the splash started, so whatever the splash
        // passed on from the link reaches it.
        MainActivity linked = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The detail screen is started during MainActivity's setup; no await is needed before
        // taking it.
        Intent detail = shadowOf(linked).getNextStartedActivity();
        assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("house_id"));
    }

    @Test
    public void homeFeedShowsBannerIconsLiveAndPagedNewsAndAnEmptyStateForAnUnknownCity() throws Exception {
        useCity("1", "北京");
        MainActivity main = startMain(new Intent());
        HomeFragment home = (HomeFragment) tab(main, 0);
        View view = home.getView();
        final PullRefreshListView list = (PullRefreshListView) view.findViewById(R.id.lv_pull_refresh);
        final NewsAdapter news = (NewsAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits for exactly 20 items, the size of one page in this feed.
        await("20 news", () -> news.getItems() != null && news.getItems().size() == 20);
        List<String> texts = visibleTexts(view);
        assertTrue(texts.toString(), texts.contains("北京年末新盘汇总"));
        assertTrue(findView(view, FocusBanner.class).getVisibility() == View.VISIBLE);
        assertNotNull(findView(view, HomeIconContainer.class));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_photo_and_text).getVisibility());

        // The footer loads the next page; a pull reloads the first.
        clickFooter(list);
        // One footer click appends a second page: 20 + 20 = 40.
        await("40 news", () -> news.getItems().size() == 40);
        pull(list);
        // A pull replaces the list with the first page again, so the count drops back to 20.
        await("the first page again", () -> news.getItems().size() == 20);

        // City "99" is not in the server's list; a fresh MainActivity is built so the home tab
        // loads for it from scratch.
        useCity("99", "不存在");
        MainActivity other = startMain(new Intent());
        View otherView = tab(other, 0).getView();
        final LoadingView loading = (LoadingView) otherView.findViewById(R.id.loading_layout);
        // The error layout is checked for null before its visibility, so the condition does not
        // throw while it has not yet been added.
        await("the empty state", () -> loading.getVisibility() == View.VISIBLE
                && loading.findViewById(R.id.error_layout) != null
                && loading.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
    }

    /**
     * For footer positions, the platform's HeaderViewListAdapter returns the footer view it holds
     * and ignores convertView, so this clicks the footer already on the list.
     */
    private static void clickFooter(ListView list) {
        int last = list.getAdapter().getCount() - 1;
        View footer = list.getAdapter().getView(last, null, list);
        footer.performClick();
    }

    /**
     * Down at y = 10, then moves from 40 to 700 in 30 px steps (23 moves, each stamped t + y ms),
     * then up at y = 700 at t + 800: a downward drag of 690 px.
     */
    private static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 700; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /**
     * Depth-first search that checks the view itself before its children, returns the first match
     * and returns null when nothing matches.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = findView(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void discoverTabLoadsTheCityPageAndOpensOtherLinksApart() throws Exception {
        useCity("1", "北京");
        MainActivity main = startMain(new Intent());
        View view = tab(main, 1).getView();
        WebView webView = findView(view, WebView.class);
        ShadowWebView web = shadowOf(webView);
        // The tab loads the discover page for city 1, carrying the rf=kanfang parameter.
        assertEquals(server.root() + "/index.php?mod=appkft&act=discover&cityid=1&rf=kanfang", web.getLastLoadedUrl());
        // A link of the discover page stays; any other opens in its own screen.
        assertTrue(!web.getWebViewClient().shouldOverrideUrlLoading(webView,
                server.root() + "/index.php?mod=appkft&act=discover&cityid=2"));
        // The discover page for another city stays in the web view, so no screen was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        String article = server.root() + "/index.php?mod=appkft&act=article&id=1001";
        // An article link is taken over and opened in DiscoverySharedActivity, with the URL passed
        // in the webview_load_url extra.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, article));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverySharedActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(article, opened.getStringExtra("webview_load_url"));
        // Without a known type the page closes itself.
        assertTrue(Robolectric.buildActivity(DiscoverySharedActivity.class, new Intent()
                .putExtra("webview_load_url", article)).setup().get().isFinishing());

        // Once the tab is gone, a city switch no longer reaches its page.
        main.getSupportFragmentManager().beginTransaction().remove(tab(main, 1)).commitNow();
        // useCity both sets the current city and returns it, so the broadcast names city 2.
        CitySwitchLocalBroadcastManager.getInstance().sendCitySwitch(useCity("2", "上海"));
        settle(300);
        // The last loaded URL still names city 1, so the removed fragment's page did not react to
        // the switch.
        assertEquals(server.root() + "/index.php?mod=appkft&act=discover&cityid=1&rf=kanfang", web.getLastLoadedUrl());
    }

    @Test
    public void messageAndMineTabsShowTheirEntriesToASignedOutUser() throws Exception {
        useCity("1", "北京");
        MainActivity main = startMain(new Intent());
        List<String> messages = visibleTexts(tab(main, 2).getView());
        assertTrue(messages.toString(), messages.contains("热点资讯") && messages.contains("楼盘动态") && messages.contains("路线消息"));
        View mine = tab(main, 3).getView();
        List<String> entries = visibleTexts(mine);
        assertTrue(entries.toString(), entries.contains("我的收藏") && entries.contains("应用推荐") && entries.contains("设置"));
        // Signed out, the avatar asks to sign in.
        mine.findViewById(R.id.user_avatar_area).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // A sign-in that the server calls expired, answered once the page is gone, only signs out.
        signIn("10001");
        // Fragment tag "3" is the Mine tab that tab(main, 3) showed above.
        MineFragment page = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("3");
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        UserBase expired = new UserBase();
        expired.setStatus(102);
        // Calls the fragment's reply handler by hand after removal, with a user reply whose status
        // is 102.
        page.onHttpRecvOK(HouseRequestBuilder.buildUserInfoRequest(), expired);
        assertNull(UserInfoCache.getInstance().getUserInfo());
        // The saved user is cleared, but no login screen is started from the detached fragment.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
