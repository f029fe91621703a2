/*
 * Drives the house detail screen in Robolectric against the StubServerRule server and follows each
 * of its entries to the screen that entry starts. A test builds the detail activity for a house
 * id, clicks a view, and reads the Intent that the click recorded on the activity's shadow. It
 * checks that Intent's extras and then builds the target activity from the same Intent through
 * open(). Anything that arrives over the network is waited for with ScreenRig.await, which polls a
 * condition, and screen content is compared through visibleTexts. City 1 is set before every test,
 * so every city-scoped request asks for it.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.im.ImManager;
import com.tencent.qqhouse.im.model.net.IMUserNet;
import com.tencent.qqhouse.im.prefs.ImPrefsStore;
import com.tencent.qqhouse.im.ui.IMDetailActivity;
import com.tencent.qqhouse.model.business.HouseComment;
import com.tencent.qqhouse.ui.adapter.HousePictureAdapter;
import com.tencent.qqhouse.ui.view.TouchImageView;
import com.tencent.qqhouse.ui.view.ViewPagerEx2;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.signIn;
import static com.tencent.qqhouse.ui.ScreenRig.tap;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that the house page opens, each reached through its entry on a house of the stand-in's data, mostly 101. */
@RunWith(NewProcessRunner.class)
public class HouseScreensTest {

    /**
     * Starts the server for each test; server.root() is the base from which the expected picture,
     * map and page URLs are built.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Runs before each test so every screen and request built afterwards sees city 1 as the
     * current city.
     */
    @Before
    public void chooseCity() {
        useCity("1", "北京");
    }

    /**
     * Builds and sets up the detail screen of house 101, then waits until the consultant card
     * shows any text. That text appears only once the house data has come back, so callers can
     * then click entries that depend on it.
     */
    private static HouseDetailActivity house() throws Exception {
        HouseDetailActivity house = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent().putExtra("house_id", "101")).setup().get();
        await("the house", () -> visibleTexts(house.findViewById(R.id.consultant)).size() > 0);
        return house;
    }

    /** Clicks the view and gives the screen that the click started. */
    private static Intent click(Activity from, View view) {
        // performClick runs the listener at once, so any Intent it starts is already on the
        // shadow's queue when the next line reads it.
        view.performClick();
        // getNextStartedActivity removes the Intent from the shadow's queue; a second call would
        // give the next started Intent instead.
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Fails at once if the Intent targets another class, then sets up that class with the very
     * Intent the click produced, so its extras reach the screen unchanged.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Collects visible texts from the whole decor view of the screen's window, not from a single
     * card.
     */
    private static List<String> texts(Activity screen) {
        return visibleTexts(screen.getWindow().getDecorView());
    }

    /** The consultants' title opens the house's consultant list, which the stand-in fills. */
    @Test
    public void consultantTitleListsTheHousesConsultants() throws Exception {
        HouseDetailActivity house = house();
        // The title row of the consultant card is the entry; its Intent carries the house id and
        // name that the adviser screen needs.
        Intent intent = click(house, house.findViewById(R.id.consultant).findViewById(R.id.rlt_title));
        assertEquals("101", intent.getStringExtra("house_id"));
        assertEquals("朝阳壹号院", intent.getStringExtra("house_name"));
        // The adviser screen requests its list itself, so the test first waits for a known
        // consultant name and only then checks the second text.
        HouseAdviserActivity advisers = open(HouseAdviserActivity.class, intent);
        await("the consultants", () -> texts(advisers).contains("小王"));
        assertTrue(texts(advisers).contains("专注朝阳新房五年"));
    }

    /** A visitor with an IM user: a consultant's chat button opens the chat with him; joining the group opens the group chat. */
    @Test
    public void consultantAndGroupEntriesOpenTheirChats() throws Exception {
        // Stores an anonymous IM user and then calls onLogout on the manager, so the detail screen
        // is built with this visitor identity in the prefs store.
        ImPrefsStore.saveAnonymousImInfo(new IMUserNet("v1", "s1", "", "访客", "", 1, "", 0, 0));
        ImManager.getInstance().onLogout();
        HouseDetailActivity house = house();
        Intent chat = click(house, house.findViewById(R.id.consultant).findViewById(R.id.img_im));
        assertEquals(IMDetailActivity.class.getName(), chat.getComponent().getClassName());
        IMUserNet agent = (IMUserNet) chat.getSerializableExtra("param_im_agent_info");
        assertEquals("agent1", agent.getUserId());
        // Ties the agent's secret to its id: it must equal Integer.toHexString of the
        // String.hashCode of the id "agent1".
        assertEquals(Integer.toHexString("agent1".hashCode()), agent.getSecret());
        assertTrue(chat.getBooleanExtra("param_im_is_agent", false));
        assertTrue(chat.getBooleanExtra("param_im_agent_line_status", false));
        // The default input quotes the house name, so the chat opens with a ready question about
        // this house.
        assertEquals("你好，我想了解“朝阳壹号院”", chat.getStringExtra("param_default_input"));

        // The group chat starts only after asynchronous work, so peekNextStartedActivity is
        // polled; it leaves the Intent queued for the next line to take.
        house.findViewById(R.id.im_group_communicate).findViewById(R.id.btn_join_im_group).performClick();
        await("the group chat", () -> shadowOf(house).peekNextStartedActivity() != null);
        Intent group = shadowOf(house).getNextStartedActivity();
        assertEquals(IMDetailActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(1, group.getIntExtra("param_im_detail_from", -1));
        assertEquals("欢迎加入朝阳壹号院购房群，看房、开盘消息都在这里。", group.getStringExtra("param_im_group_welcome"));
        assertEquals("朝阳壹号院", group.getStringExtra("param_default_input"));
        // The group key extra is a long; looking it up in the manager's user-info task manager
        // must give group g101, so the join also registered the group there.
        assertEquals("g101", ImManager.getInstance().getUserInfoTaskManager()
                .getGroupById(group.getLongExtra("param_im_group_pk", 0)).getGroupId());
        // After the join, the card shows the group name with a count of 2 in parentheses.
        assertTrue(visibleTexts(house.findViewById(R.id.im_group_communicate)).contains("朝阳壹号院购房群(2)"));
    }

    /** The header picture opens the gallery on the first album, which loads its pictures from the stand-in. */
    @Test
    public void headerPictureOpensTheGallery() throws Exception {
        HouseDetailActivity house = house();
        // The header picture is the entry; its Intent carries the house id and gallery type 2.
        Intent intent = click(house, house.findViewById(R.id.img_house_pic));
        assertEquals("101", intent.getStringExtra("house_id"));
        assertEquals("2", intent.getStringExtra("gallery_type"));
        HouseGalleryActivity gallery = open(HouseGalleryActivity.class, intent);
        // The caption joins position and description: 1/2 is the first of the first album's two
        // pictures. The separate texts "1" and "/4" count the same picture among all four, next to
        // the album tabs.
        await("the first picture", () -> texts(gallery).contains("1/2  小区鸟瞰"));
        assertTrue(texts(gallery).containsAll(java.util.Arrays.asList("1", "/4", "效果图", "户型图")));
    }

    /** The gallery's list button opens all pictures by album, laid across rows of three, or of five when turned. */
    @Test
    public void galleryListsThePicturesByAlbum() throws Exception {
        HouseDetailActivity house = house();
        HouseGalleryActivity gallery = open(HouseGalleryActivity.class, click(house, house.findViewById(R.id.img_house_pic)));
        // Kept as a controller rather than only as the activity, so a configuration change can be
        // pushed through it later.
        ActivityController<HousePictureListActivity> page = Robolectric.buildActivity(HousePictureListActivity.class,
                click(gallery, gallery.findViewById(R.id.btn_go))).setup();
        HousePictureListActivity list = page.get();
        // The total of 4 is asserted before any wait, so it must be shown as soon as setup ends.
        assertTrue(texts(list).contains("共 4 张"));
        // The list has header or footer views, so its adapter is a wrapper; getWrappedAdapter
        // reaches the picture adapter whose items the await reads.
        HousePictureAdapter adapter = (HousePictureAdapter) ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.lv_house_picture))
                .getAdapter()).getWrappedAdapter();
        // each album's places are filled with its pictures (each album by its own request), the floor plan
        // after the two renderings
        await("the pictures", () -> (server.root() + "/static/house_101_u1/640").equals(adapter.getItems().get(3).getPic())
                && "中心园林".equals(adapter.getItems().get(1).getPicDesc()));
        // In portrait the first two cells of a row share their top, and the second starts to the
        // right of the first with a gap between them.
        ViewGroup row = (ViewGroup) list.findViewById(R.id.iv_house_picture_1).getParent();
        assertEquals(row.getChildAt(0).getTop(), row.getChildAt(1).getTop());
        assertTrue(row.getChildAt(1).getLeft() > row.getChildAt(0).getRight());

        // Switching to landscape and running the configuration change rebuilds the layout. Idling
        // the main looper lets the relayout and any posted work finish before the row is read
        // again.
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again because the change can replace the row views.
        row = (ViewGroup) list.findViewById(R.id.iv_house_picture_1).getParent();
        // Expected cell width is the screen width less 86 dp, split five ways with integer
        // division. For example, a 1280 px screen at density 2 gives (1280 - 172) / 5 = 221 px.
        int side = (list.getResources().getDisplayMetrics().widthPixels - DeviceInfoUtils.dp2px(86)) / 5;
        // Starting at 1 lets each cell be compared with the one before it, which covers all five
        // cells of the landscape row.
        for (int i = 1; i < 5; i++) {
            assertEquals(row.getChildAt(0).getTop(), row.getChildAt(i).getTop());
            assertTrue(row.getChildAt(i).getLeft() > row.getChildAt(i - 1).getRight());
            assertEquals(side, row.getChildAt(i).getWidth());
        }
    }

    /** House 103's only album is its floor plans: a tap on its second plan opens the gallery on that plan's picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void secondFloorPlanOfAOneAlbumHouseOpensTheGalleryOnIt() throws Exception {
        // House 103 is built directly rather than through house(), since the wait that follows is
        // for its floor plans and not for consultants.
        HouseDetailActivity house = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent().putExtra("house_id", "103")).setup().get();
        View plans = house.findViewById(R.id.main_apartment);
        await("the floor plans", () -> visibleTexts(plans).contains("三居 112 平"));
        // rl_1 is the entry of the second plan, as the 2/2 caption awaited next confirms.
        HouseGalleryActivity gallery = open(HouseGalleryActivity.class, click(house, plans.findViewById(R.id.rl_1)));
        await("the second plan", () -> texts(gallery).contains("2/2  三居 112 平"));
        ViewPagerEx2 pager = (ViewPagerEx2) gallery.findViewById(R.id.images_viewpager);
        // The pager index is zero-based, so 1 is the second plan.
        assertEquals(1, pager.getCurrentItem());
        await("its picture", () -> pager.getCurrentBitmap() != null);
        // Reads the same picture straight from the server, and the try block closes the stream.
        // Native graphics mode gives real pixels, so the corner pixel of the decoded picture can
        // be compared with the pager's bitmap.
        try (InputStream in = new URL(server.root() + "/static/house_103_u2/1024").openStream()) {
            assertEquals(BitmapFactory.decodeStream(in).getPixel(0, 0), pager.getCurrentBitmap().getPixel(0, 0));
        }
    }

    /** In the gallery, a tap on the picture shows the original-picture button, which opens the picture full size. */
    @Test
    // real image decoding, so that the picture the stand-in serves reaches the view
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void originalPictureOpensFullSize() throws Exception {
        HouseDetailActivity house = house();
        HouseGalleryActivity gallery = open(HouseGalleryActivity.class, click(house, house.findViewById(R.id.img_house_pic)));
        await("the first picture", () -> texts(gallery).contains("1/2  小区鸟瞰"));
        View original = gallery.findViewById(R.id.btn_scan_origin_img);
        // The original-picture button stays hidden until the picture is tapped.
        assertFalse(original.isShown());
        tap(gallery, gallery.findViewById(R.id.images_viewpager));
        await("the original-picture button", original::isShown);
        Intent intent = click(gallery, original);
        // The full-size Intent names the 1280 variant of the first rendering of house 101.
        assertEquals(server.root() + "/static/house_101_e1/1280", intent.getStringExtra("gallery_image_url"));
        // The wait below ends only once the decoded picture has been set on the view.
        HouseGalleryDetailActivity detail = open(HouseGalleryDetailActivity.class, intent);
        TouchImageView picture = (TouchImageView) detail.findViewById(R.id.gallerySubImage);
        await("the picture", () -> picture.getImageBitmap() != null);
    }

    /** The location map opens the house's position on the map, centred on it. */
    @Test
    public void mapOpensTheHousesPosition() throws Exception {
        HouseDetailActivity house = house();
        Intent intent = click(house, house.findViewById(R.id.img_location));
        // The coordinates travel as strings that hold the house's data unchanged.
        assertEquals("39.9219", intent.getStringExtra("latitude"));
        assertEquals("116.4896", intent.getStringExtra("longitude"));
        assertEquals("朝阳壹号院", intent.getStringExtra("house_name"));
        HousePositionActivity position = open(HousePositionActivity.class, intent);
        MapStatus status = ((MapView) position.findViewById(R.id.mapView)).getMap().getMapStatus();
        // The zoom must be exactly 15. The centre only has to lie within 0.02 degrees of the
        // house, so 39.9219 and 116.4896 pass against 39.92 and 116.49.
        assertEquals(15f, status.zoom, 0);
        assertEquals(39.92, status.target.latitude, 0.02);
        assertEquals(116.49, status.target.longitude, 0.02);
    }

    /** The surroundings text opens the places around the house, each kind with its places and distances. */
    @Test
    public void surroundingsListThePlacesAround() throws Exception {
        HouseDetailActivity house = house();
        // tv_more is the surroundings entry; its Intent carries the house id, and the screen loads
        // the places with it.
        Intent intent = click(house, house.findViewById(R.id.tv_more));
        assertEquals("101", intent.getStringExtra("house_id"));
        HouseSurroundActivity surround = open(HouseSurroundActivity.class, intent);
        // All places of one kind are joined into a single text, one per line, each with its
        // distance in metres.
        await("the places", () -> texts(surround).contains("金台路站(500米)\n呼家楼站(1200米)"));
        // The text list doubles as the failure message, so a mismatch shows what was on screen.
        assertTrue(texts(surround).toString(), texts(surround).contains("朝阳实验小学(800米)"));
    }

    /** The latest-news card opens the house's news page. */
    @Test
    public void newsCardOpensTheHousesNews() throws Exception {
        HouseDetailActivity house = house();
        Intent intent = click(house, house.findViewById(R.id.dynamic_news));
        // The news Intent is flagged with is_house before the page is built from it.
        assertTrue(intent.getBooleanExtra("is_house", false));
        HouseNewsActivity news = open(HouseNewsActivity.class, intent);
        // The web view's last loaded URL must be the server's article page for item 1002.
        assertEquals(server.root() + "/index.php?mod=appkft&act=article&id=1002",
                shadowOf((WebView) news.findViewById(R.id.webview_house_news)).getLastLoadedUrl());
        assertTrue(texts(news).contains("最新动态"));
    }

    /** Signed in, the comment bar opens the comment form; a rated comment is posted and handed back. */
    @Test
    public void commentBarPostsAComment() throws Exception {
        // Signs in user 10001 first, so the comment bar leads to the form.
        signIn("10001");
        HouseDetailActivity house = house();
        View submit = house.findViewById(R.id.submit);
        // The submit bar is hidden until the comment tab is chosen, and then it shows only its
        // button text.
        assertFalse(submit.isShown());
        house.findViewById(R.id.ll_tab).findViewById(R.id.chtv_comment).performClick();
        assertTrue(submit.isShown());
        assertEquals(Arrays.asList("点评楼盘"), visibleTexts(submit));
        Intent intent = click(house, submit);
        assertEquals("101", intent.getStringExtra("param_house_comment_id"));
        HouseCommentPostActivity form = open(HouseCommentPostActivity.class, intent);
        // A single ACTION_UP at x 10000, far past the rating bar's width, sets the highest rating;
        // the score of 5.0 checked below comes from this touch.
        form.findViewById(R.id.rb_house_comment_post).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 1, 0));
        ((EditText) form.findViewById(R.id.ed_input)).setText("样板间很不错，采光也好。");
        form.findViewById(R.id.btn_house_comment_post).performClick();
        // The form finishes itself after a successful post, so isFinishing marks the moment its
        // result is set.
        await("the posted comment", form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        HouseComment comment = (HouseComment) shadowOf(form).getResultIntent().getSerializableExtra("post_house_comment");
        // Trimmed before comparing, so only the typed words have to match.
        assertEquals("样板间很不错，采光也好。", comment.getComment().trim());
        assertEquals("5.0", comment.getScore());
    }

    /**
     * On the comment tab, a comment's picture opens its photos at that picture, with the comment;
     * a redrawn row shows its pictures once.
     */
    @Test
    public void commentPictureOpensItsPhotos() throws Exception {
        HouseDetailActivity house = house();
        house.findViewById(R.id.ll_tab).findViewById(R.id.chtv_comment).performClick();
        ListView list = (ListView) house.findViewById(R.id.lv_comment);
        // Waits until the adapter has more items than the header views plus one, so a comment row
        // exists after the headers.
        await("the comments", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        // Binds the first comment row with nothing to reuse; pictures keeps the container from
        // this first bind.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ViewGroup pictures = (ViewGroup) row.findViewById(R.id.llt_comment_pic);
        // A row bound again, as each redraw of the list does, keeps its two thumbnails.
        list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        // The same container still holds 2 thumbnails after the second bind, not 4, so rebinding
        // replaces the pictures instead of adding to them.
        assertEquals(2, pictures.getChildCount());
        Intent intent = click(house, pictures.getChildAt(0));
        HouseCommentPhotoActivity photos = open(HouseCommentPhotoActivity.class, intent);
        // 1/2 shows that the photo page opened at the first of the comment's two photos.
        assertTrue(texts(photos).toString(), texts(photos).contains("1/2"));
        assertTrue(texts(photos).contains("交通方便，小区绿化不错。"));
    }

    /** Signed in, the house messages list the user's messages of the city with their houses. */
    @Test
    public void houseMessagesListTheUsersMessages() throws Exception {
        // The message screen is built on its own with no house screen; after the first message
        // shows, the other titles and the house name must be there too.
        signIn("10001");
        HouseMessageActivity messages = Robolectric.buildActivity(HouseMessageActivity.class).setup().get();
        await("the messages", () -> texts(messages).contains("开盘提醒"));
        assertTrue(texts(messages).containsAll(java.util.Arrays.asList("您关注的朝阳壹号院本周末开盘", "朝阳壹号院", "降价通知")));
    }
}
