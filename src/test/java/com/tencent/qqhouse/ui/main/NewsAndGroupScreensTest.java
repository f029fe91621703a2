/*
 * Drives the news and look-around group screens end to end under Robolectric, with city "1" chosen
 * before every test and StubServerRule serving each screen's requests. Screens are chained by
 * hand: an action records a started intent, next() pops it and checks its target class, and open()
 * builds that target through its full lifecycle. Loads finish asynchronously, so each test polls a
 * visible-text condition with ScreenRig.await before it asserts. signIn and contact write app-wide
 * state and are called before the screen that reads it is opened.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.utils.MapUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.util.HashMap;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.signIn;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news screens (list, topic, gallery, comment entry, hot news) and the look-around group screens. */
@RunWith(NewProcessRunner.class)
public class NewsAndGroupScreensTest {

    /**
     * Serves the requests the screens make in each test; the titles, counts and ids asserted below
     * are the ones its data returns.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void chooseCity() {
        // Runs before every test, so city-scoped requests made during onCreate already see city
        // "1".
        useCity("1", "北京");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives create, start and resume, so views exist and the screen's first requests
        // have been issued when the activity is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean shows(Activity activity, String text) {
        // Matches whole texts only: a view showing "开盘提醒" does not satisfy a search for "开盘".
        return visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Clicks the nearest view, from the one showing the text up, that takes clicks. */
    private static void click(View root, String text) {
        // If no view shows the text, find returns null and the loop throws NullPointerException;
        // the climb also needs some ancestor with a click listener, since the cast fails once it
        // passes the decor view.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first and pre-order, children in index order, first exact match wins; inside a
     * ListView only rows currently laid out as children are searched.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(MapView mapView, double lat, double lng) {
        // Converts the point to the map's coordinate system before projecting it, so the screen
        // point lands where the map drew that position.
        Point p = mapView.getMap().getProjection().toScreenLocation(MapUtils.toBaiduCoordinate(new LatLng(lat, lng)));
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same spot, 4 pixels above the projected point, make a
        // single tap rather than a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
    }

    private static Intent next(Activity activity, Class<?> type) {
        // Consumes the head of the started-activity queue; when nothing was started the intent is
        // null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void newsListOpensTheTopicThatListsItsSections() throws Exception {
        final NewsActivity news = open(NewsActivity.class, new Intent());
        await("the news", () -> shows(news, "北京年末购房专题"));
        click(news.findViewById(R.id.lv_pull_refresh), "北京年末购房专题");
        // The topic row must start SpecialNewsListActivity, carrying the clicked item as the same
        // extra the detail screens read.
        Intent topic = next(news, SpecialNewsListActivity.class);
        assertEquals("1100", ((NewsData) topic.getSerializableExtra("param_news_data_from_news_list")).getId());

        final SpecialNewsListActivity special = open(SpecialNewsListActivity.class, topic);
        // The section heading and its first article are awaited together, so the check passes only
        // once the section's items have loaded.
        await("the first section", () -> shows(special, "开盘") && shows(special, "北京楼市第1期：新盘开盘与成交观察"));
        // The expected intro keeps its leading full-width spaces exactly as the screen sets them.
        assertEquals("　　　年末北京新盘集中入市，本专题汇总开盘与成交。",
                ((TextView) special.findViewById(R.id.txt_intro)).getText().toString());
    }

    @Test
    public void galleryShowsTheNewsAndPostsACommentWrittenInTheEntryScreen() throws Exception {
        // Signed in as user 10001 before the gallery opens, so the comment entry below posts as
        // that user.
        signIn("10001");
        NewsData item = new NewsData();
        item.setId("1001");
        item.setType("1");
        item.setCommentid("c1001");
        final NewsGalleryActivity gallery = open(NewsGalleryActivity.class,
                new Intent().putExtra("param_news_data_from_news_list", item));
        await("the news", () -> shows(gallery, "北京楼市第1期：新盘开盘与成交观察") && shows(gallery, "今年开盘的楼盘真不少。"));

        gallery.findViewById(R.id.txt_send_comment).performClick();
        Intent write = next(gallery, PostNewsCommentActivity.class);
        PostNewsCommentActivity entry = open(PostNewsCommentActivity.class, write);
        // The OK button starts disabled while the comment box is empty.
        assertTrue(!entry.findViewById(R.id.btnOK).isEnabled());
        ((EditText) entry.findViewById(R.id.et_send_comment)).setText("看房团几号出发？");
        entry.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());

        // Separately built activities do not pass results to each other, so the entry's result is
        // handed to the gallery with the very intent that started it.
        shadowOf(gallery).receiveResult(write, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
        await("the posted comment", () -> shows(gallery, "看房团几号出发？"));
    }

    @Test
    public void newsPictureOpensTheDetailGallery() throws Exception {
        NewsData item = new NewsData();
        item.setId("1001");
        item.setType("0");
        final NewsDetailActivity detail = open(NewsDetailActivity.class,
                new Intent().putExtra("param_news_data_from_news_list", item));
        final ViewGroup content = (ViewGroup) detail.findViewById(R.id.layout_news_content);
        // The picture is taken from child index 1 below, so the wait is for at least two children.
        await("the picture", () -> content.getChildCount() > 1);
        content.getChildAt(1).findViewById(R.id.img_news_content).performClick();
        NewsDetailGalleryActivity pictures = open(NewsDetailGalleryActivity.class, next(detail, NewsDetailGalleryActivity.class));
        assertEquals("/1", ((TextView) pictures.findViewById(R.id.txt_picture_count)).getText().toString());
    }

    @Test
    public void pushedNewsShowsInHotNewsAndOpensItsDetail() throws Exception {
        HashMap<String, Object> custom = new HashMap<String, Object>();
        // These custom fields ride on the local notification; the detail intent checked at the end
        // carries 1002, the newsid given here.
        custom.put("pt", "8");
        custom.put("newsid", "1002");
        custom.put("type", "0");
        XGLocalMessage message = new XGLocalMessage();
        message.setType(1);
        message.setTitle("热点");
        message.setContent("朝阳本周新开楼盘 2 个");
        message.setCustomContent(custom);
        XGPushManager.addLocalNotification(RuntimeEnvironment.getApplication(), message);

        final HotNewsActivity hot = open(HotNewsActivity.class, new Intent());
        await("the pushed news", () -> shows(hot, "朝阳本周新开楼盘 2 个"));
        ListView list = (ListView) hot.findViewById(R.id.lv_hot_news);
        // A null view, position 0 and id 0 invoke the list's item-click listener for the first
        // row.
        list.performItemClick(null, 0, 0);
        Intent detail = next(hot, NewsDetailActivity.class);
        assertEquals("1002", ((NewsData) detail.getSerializableExtra("param_news_data_from_news_list")).getId());
    }

    private static void contact(String name, String mobile) {
        // Saved as verified in DataCache before any group screen opens, so the sign-up dialogs
        // find a name and mobile.
        NameAndMobile contact = new NameAndMobile();
        contact.setName(name);
        contact.setMobile(mobile);
        contact.setVerification(true);
        DataCache.saveNameAndMobile(contact);
    }

    private static GroupActivity groups(final String text) throws Exception {
        // The awaited text is both the load signal and, where it is a count such as "24人已报名", the
        // assertion itself.
        final GroupActivity groups = open(GroupActivity.class, new Intent());
        await(text, () -> shows(groups, text));
        return groups;
    }

    /** Confirms the sign-up dialog that is open and waits for the screen's success message. */
    private static void signUp(final Activity screen) throws Exception {
        // Assumes the most recent dialog is the sign-up dialog opened by the caller's click.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_signup).performClick();
        // The latest dialog is looked up again on each poll, so a dialog shown after the confirm
        // is the one checked for the success message.
        await("the sign-up", () -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.msg_signup_group_success)));
    }

    /** Signed out, a route is signed up for by mobile; the user of that mobile, signed in, finds it and deletes it. */
    @Test
    public void routeSignedUpByMobileIsListedForItsUserAndDeleted() throws Exception {
        contact("张三", "13800000001");
        GroupActivity groups = groups("通州运河湾");
        groups.findViewById(R.id.item_group_list_signup).performClick();
        signUp(groups);

        signIn("10001");
        final AlreadyGroupActivity mine = open(AlreadyGroupActivity.class, new Intent());
        await("the signed-up route", () -> shows(mine, "朝阳东部看房团"));
        ((ListView) mine.findViewById(R.id.lv_group)).getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await("the empty list", () -> !shows(mine, "朝阳东部看房团"));
        // After removal the route's count is back to 23 and its button offers sign-up again.
        assertTrue(shows(groups("23人已报名"), "我要报名"));
    }

    /**
     * Signed in, the route's detail signs up; the list then counts it, and its map shows the count
     * and, on a house's tap, the services around it.
     */
    @Test
    public void routeDetailSignsUpAndTheMapShowsTheCount() throws Exception {
        signIn("10001");
        contact("张三", "13800000001");
        GroupActivity groups = groups("朝阳东部看房团");
        // Clicks the listener-bearing ancestor of the route title, which starts
        // GroupDetailActivity.
        click(groups.findViewById(R.id.lv_group), "朝阳东部看房团");
        final GroupDetailActivity detail = open(GroupDetailActivity.class, next(groups, GroupDetailActivity.class));
        assertTrue(shows(detail, "所在区域：朝阳"));
        detail.findViewById(R.id.activity_group_detail_sign).performClick();
        signUp(detail);

        // With 23 sign-ups when none is held, as the other test's last check shows, this one
        // sign-up makes the count 24.
        groups = groups("24人已报名");
        groups.findViewById(R.id.item_group_list_map).performClick();
        final GroupMapActivity map = open(GroupMapActivity.class, next(groups, GroupMapActivity.class));
        assertTrue(shows(map, "已经参团24人"));
        final MapView mapView = (MapView) map.findViewById(R.id.mapview_house);
        final TextView distance = (TextView) map.findViewById(R.id.txt_distance);
        // the data's points of hospital and house, measured in their own system
        final String km = new DecimalFormat("0.00").format(DistanceUtil.getDistance(new LatLng(39.9260, 116.4850), new LatLng(39.9219, 116.4896)) / 1000);
        // Taps the house and then the hospital on every poll, so early taps on a map not yet laid
        // out are retried until the distance line appears.
        await("the hospital by the house", () -> {
            tap(mapView, 39.9219, 116.4896);
            tap(mapView, 39.9260, 116.4850);
            return distance.getText().toString().equals("[朝阳医院] 到 [朝阳壹号院] 直线距离 " + km + "km");
        });
    }

    @Test
    public void requestedHousesListAndOpenTheHouse() throws Exception {
        signIn("10001");
        final RequestGroupActivity requests = open(RequestGroupActivity.class, new Intent());
        await("the houses", () -> shows(requests, "海淀学府园"));
        ((ListView) requests.findViewById(R.id.lv_pull_refresh)).performItemClick(null, 0, 0);
        assertEquals("102", next(requests, HouseDetailActivity.class).getStringExtra("house_id"));
    }
}
