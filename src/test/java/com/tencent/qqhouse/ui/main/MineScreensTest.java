/*
 * Opens screens of the Mine and message tabs and the house lists of the home icons in Robolectric,
 * against the StubServerRule server. City 1 is set through CityManager before each test. A test
 * builds a screen with open(), waits for server data with await or awaitText, acts on a view, and
 * takes the next started Intent through next(), which also checks its target class. Some tests
 * sign in first, and users 10001 and 10002 have different coin balances. State the server keeps,
 * such as a deleted favourite or a withdrawal, is checked again on a newly opened screen.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.live.ui.LiveDetailActivity;
import com.tencent.qqhouse.live.ui.LiveListActivity;
import com.tencent.qqhouse.login.UserInfoCache;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.cacheManagers.KeywordHistoryCacheManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.webview.ui.YunTuCaoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.signIn;
import static com.tencent.qqhouse.ui.ScreenRig.tap;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine and message tabs' screens and the house lists of the home icons, against the stand-in server. */
@RunWith(NewProcessRunner.class)
public class MineScreensTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        City city = new City();
        city.setCityid("1");
        city.setCityname("北京");
        city.setCityalias("bj");
        // Set through CityManager, alias included, for the screens that read the current city from
        // it.
        CityManager.getInstance().setCurrentCity(city);
    }

    /**
     * Unlike the house tests' helper, this one does not check the Intent's target, because many
     * screens here start from an empty Intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Polls the visible texts of the window until they hold this exact string; the string also
     * names the wait.
     */
    private static void awaitText(final Activity activity, final String text) throws Exception {
        await(text, () -> visibleTexts(activity.getWindow().getDecorView()).contains(text));
    }

    /**
     * Takes the next started Intent off the shadow's queue and fails if it targets another class.
     * The Intent is returned so its extras can be read or the screen built from it.
     */
    private static Intent next(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void appRecommendListsTheAppsAndDownloadsOne() throws Exception {
        AppRecommActivity apps = open(AppRecommActivity.class, new Intent());
        // Read without waiting, so the app list must be filled when setup ends.
        List<String> texts = visibleTexts(apps.findViewById(R.id.lv_applist));
        assertTrue(texts.toString(), texts.contains("新闻阅读") && texts.contains("视频播放器"));
        ListView list = (ListView) apps.findViewById(R.id.lv_applist);
        // The operation button of the first row starts an ACTION_VIEW Intent whose data ends with
        // the apk path on the server.
        list.getChildAt(0).findViewById(R.id.btn_app_operation).performClick();
        Intent download = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString(), download.getDataString().endsWith("/static/app_news.apk"));
    }

    /** A house collected on its detail shows in the favourites; deleting it there empties the list. */
    @Test
    public void favouritesListTheCollectedHouseAndDeleteIt() throws Exception {
        signIn("10001");
        final HouseDetailActivity detail = open(HouseDetailActivity.class, new Intent().putExtra("house_id", "103"));
        // Waits for the house name so the collect click acts on loaded house data.
        await("the house", () -> ((TextView) detail.findViewById(R.id.txt_house_name)).length() > 0);
        final View collectButton = detail.findViewById(R.id.btn_collect);
        collectButton.performClick();
        // The button is disabled while the collect request runs and enabled again when it ends,
        // which the await then waits for.
        assertTrue(!collectButton.isEnabled());
        await("the collect", () -> collectButton.isEnabled());

        final CollectActivity collect = open(CollectActivity.class, new Intent());
        final ListView list = (ListView) collect.findViewById(R.id.lv_pull_refresh);
        await("the favourite", () -> visibleTexts(list).contains("通州运河湾"));
        // A long click on the first row opens a dialog, and its first item deletes the favourite.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        await("the empty list", () -> !visibleTexts(list).contains("通州运河湾"));
        // The empty state must show on this same screen right after the delete, not only after
        // reopening.
        await("the empty state at once", () -> collect.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        // A new screen loads the favourites again, which confirms that the delete was kept.
        final CollectActivity again = open(CollectActivity.class, new Intent());
        await("the empty state", () -> again.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void myQCoinsShowTheBalanceAndHistory() throws Exception {
        signIn("10001");
        MyQBActivity qb = open(MyQBActivity.class, new Intent());
        // The check-in text comes with the balance and history, so waiting for it lets the next
        // texts be read at once.
        awaitText(qb, "连续签到 30 天");
        List<String> texts = visibleTexts(qb.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("看房团签到") && texts.contains("共 12 Q币，可提取 1 Q币"));
        // Fewer than 5 coins can't be taken out.
        assertTrue(!qb.findViewById(R.id.withdraw).isEnabled());
    }

    /** Opened from the Q-coin page, the withdrawal takes 10 of 15 coins and the page shows the rest. */
    @Test
    public void withdrawalTakesCoinsOffTheBalance() throws Exception {
        // User 10002 has 15 coins, all of which can be taken out, so the withdraw button is
        // enabled.
        signIn("10002");
        MyQBActivity qb = open(MyQBActivity.class, new Intent());
        awaitText(qb, "共 15 Q币，可提取 15 Q币");
        qb.findViewById(R.id.withdraw).performClick();
        QBWithdrawActivity withdraw = open(QBWithdrawActivity.class, next(qb, QBWithdrawActivity.class));
        // The withdrawal screen starts with the full 15 as its maximum.
        assertEquals("最多可提取 15 Q币", ((TextView) withdraw.findViewById(R.id.tip_max)).getText().toString());
        ((EditText) withdraw.findViewById(R.id.qb_number)).setText("10");
        withdraw.findViewById(R.id.withdarw_confirm).performClick();
        // the loading dialog shows first; the result is the message dialog after it
        await("the result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        // After taking 10 of 15, the maximum drops to 15 - 10 = 5 on the withdrawal screen. The
        // coin page, still open behind it, updates to 5 as well.
        assertEquals("提取成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        assertEquals("最多可提取 5 Q币", ((TextView) withdraw.findViewById(R.id.tip_max)).getText().toString());
        awaitText(qb, "共 5 Q币，可提取 5 Q币");
        // The server keeps it: the page opened again shows the same.
        awaitText(open(MyQBActivity.class, new Intent()), "共 5 Q币，可提取 5 Q币");
    }

    @Test
    public void recentHousesListTheCityAndOpenADetail() throws Exception {
        RecentHouseActivity recent = open(RecentHouseActivity.class, new Intent());
        // The count text follows the city's three houses.
        awaitText(recent, "共 3 个楼盘");
        ListView list = (ListView) recent.findViewById(R.id.lv_pull_refresh);
        assertTrue(visibleTexts(list).contains("最新开盘：2027-03-01"));
        // Row positions count the header views, so the first house row is at the header count;
        // that row opens house 102.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        assertEquals("102", next(recent, HouseDetailActivity.class).getStringExtra("house_id"));
    }

    @Test
    public void routeMessagesShowTheUsersMessagesAndJoinAGroup() throws Exception {
        signIn("10001");
        RouteMessageActivity route = open(RouteMessageActivity.class, new Intent());
        // Waits for the user's message before clicking, then next() checks only that the join
        // button starts the group screen.
        awaitText(route, "朝阳东部看房团集合地点已更新");
        route.findViewById(R.id.btn_join_group).performClick();
        next(route, GroupActivity.class);
    }

    @Test
    public void settingsSignTheUserOut() throws Exception {
        signIn("10001");
        SettingActivity setting = open(SettingActivity.class, new Intent());
        // The exit-account text shows only while a user is signed in.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.txt_exit_account).getVisibility());
        setting.findViewById(R.id.item_account).performClick();
        // Confirming the dialog signs the user out: the login text then shows, and the user cache
        // holds no user.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await("signed out", () -> setting.findViewById(R.id.txt_login_account).getVisibility() == View.VISIBLE);
        assertNull(UserInfoCache.getInstance().getUserInfo());
    }

    @Test
    public void searchSuggestsHousesAsTypedAndOpensOne() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("search_scope", 0));
        ((EditText) search.findViewById(R.id.edit_keyword_input)).setText("学府");
        final ListView list = (ListView) search.findViewById(R.id.lv_dim_search);
        await("the match", () -> list.getAdapter().getCount() > 2);
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).get(0).startsWith("海淀学府园"));
        // Row 1 opens house 102, while the first visible text checked above starts with the
        // matched name.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("102", next(search, HouseDetailActivity.class).getStringExtra("house_id"));
    }

    /** An opened search result stays as a history row, and the footer under the history clears it. */
    @Test
    public void searchHistoryFooterClearsTheHistory() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("search_scope", 0));
        final ListView list = (ListView) search.findViewById(R.id.lv_dim_search);
        // With no search history yet, the clear footer is not among the visible texts.
        assertFalse(visibleTexts(list).toString(), visibleTexts(list).contains("清除搜索历史"));
        EditText input = (EditText) search.findViewById(R.id.edit_keyword_input);
        input.setText("学府");
        await("the match", () -> list.getAdapter().getCount() > 2);
        // Opening a result saves the keyword to the current city's history, and the await waits
        // until that history holds exactly one keyword.
        list.performItemClick(list.getChildAt(1), 1, 0);
        final City city = CityManager.getInstance().getCurrentCity();
        await("the saved search", () -> KeywordHistoryCacheManager.getHistoryKeywords(city).size() == 1);
        // Emptying the input brings back the history view, with the clear footer as the list's
        // last child.
        input.setText("");
        await("the history row", () -> visibleTexts(list).contains("清除搜索历史"));
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertEquals(Arrays.asList("清除搜索历史"), visibleTexts(footer));
        // The footer must have a height so that the tap lands on a laid-out view.
        assertTrue(footer.getHeight() > 0);
        tap(search, footer);
        // After the tap the city's history is empty, the adapter is back to 2 items and the footer
        // is hidden.
        assertTrue(KeywordHistoryCacheManager.getHistoryKeywords(city).isEmpty());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void newHousesListTheCitysHouses() throws Exception {
        // The new-house screen opens as a search result in new-house title mode, and its count
        // text and rows come from the server.
        Intent intent = new Intent().putExtra("is_search_result", true).putExtra("is_new_house", true)
                .putExtra("title_mode", "new_house");
        NewHouseActivity houses = open(NewHouseActivity.class, intent);
        awaitText(houses, "共 3 个楼盘");
        final RecyclerView list = (RecyclerView) houses.findViewById(R.id.lv_pull_refresh);
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains("朝阳壹号院"));
    }

    /** The detail's "surrounding houses" card opens the list of the city's other houses. */
    @Test
    public void surroundingHousesOpenFromTheDetail() throws Exception {
        final HouseDetailActivity detail = open(HouseDetailActivity.class, new Intent().putExtra("house_id", "101"));
        final View card = detail.findViewById(R.id.surrounding_list);
        await("the card", () -> visibleTexts(card).contains("海淀学府园"));
        card.findViewById(R.id.rlt_title).performClick();
        PropertyHouseActivity near = open(PropertyHouseActivity.class, next(detail, PropertyHouseActivity.class));
        final ListView list = (ListView) near.findViewById(R.id.lv_pull_refresh);
        await("the houses", () -> visibleTexts(list).contains("通州运河湾"));
        List<String> texts = visibleTexts(list);
        // The card's list holds the city's other houses: house 101's own name must be absent.
        assertTrue(texts.toString(), texts.contains("海淀学府园") && !texts.contains("朝阳壹号院"));
    }

    @Test
    public void feedbackPageOpensForTheUser() throws Exception {
        signIn("10001");
        YunTuCaoActivity feedback = open(YunTuCaoActivity.class, new Intent());
        String url = shadowOf((WebView) feedback.findViewById(R.id.house_webView)).getLastLoadedUrl();
        // The loaded feedback URL carries the signed-in user's number 10001 in customInfo.
        assertTrue(url, url.startsWith("https://support.qq.com/embed/app/") && url.contains("customInfo=QQ:10001"));

        // the page's file input opens the picker, and the file picked there reaches the page
        WebView page = (WebView) feedback.findViewById(R.id.house_webView);
        // The picker Intent is created by the test so that the result delivered below can be
        // matched to it.
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // A one-slot array lets the callback lambda store the Uris it receives.
        final Uri[][] given = new Uri[1][];
        // onShowFileChooser must return true, which means the client took the chooser and kept the
        // callback for a later result.
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> given[0] = uris,
                new WebChromeClient.FileChooserParams() {
                    public Intent createIntent() { return pick; }
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                }));
        // receiveResult hands the activity the result for the pick Intent it started, and the
        // activity passes the picked Uri on to the callback.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        assertEquals("content://media/photo/1", given[0][0].toString());
    }

    @Test
    public void liveListShowsTheCitysLiveNewsAndOpensARoom() throws Exception {
        LiveListActivity live = open(LiveListActivity.class, new Intent());
        awaitText(live, "北京楼市直播：年末新房怎么选");
        RecyclerView list = (RecyclerView) live.findViewById(R.id.activity_live_list_container);
        // Clicks every row whose texts contain the title, so the row's position does not matter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains("北京楼市直播：年末新房怎么选")) {
                list.getChildAt(i).performClick();
            }
        }
        // The started Intent carries the clicked news item, and its live info holds the room id
        // r9001.
        NewsData news = (NewsData) next(live, LiveDetailActivity.class).getSerializableExtra("param_news_data_from_news_list");
        assertEquals("r9001", news.getLiveinfo().getRoseid());
    }
}
