/*
 * Tests a picture article's gallery, a posted comment's author line, the user's prize list and the
 * unread marks on house messages, each with city "1" and StubServerRule data. find searches the
 * view tree depth-first for an exact text, and row() climbs from that match to the ListView's
 * direct child, so assertions can be limited to one list row. Screens are chained through next(),
 * which pops the started intent, and results are handed over by hand. ScreenRig.settle gives
 * posted work time to run where no text change can be awaited.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.ui.MainActivity;
import com.tencent.qqhouse.ui.view.ViewPagerEx2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.settle;
import static com.tencent.qqhouse.ui.ScreenRig.signIn;
import static com.tencent.qqhouse.ui.ScreenRig.tap;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture article, a comment's poster, the user's prizes and the house messages' read marks, from the stand-in's data. */
@RunWith(NewProcessRunner.class)
public class NewsPrizeAndHouseMessageJobsTest {

    /**
     * Provides the articles, comments, prizes and messages the screens request in each test.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void chooseCity() {
        useCity("1", "北京");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Returns after create, start and resume, with the screen's first requests already sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity, Class<?> type) {
        // Pops the next started intent and fails unless it targets the given class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    private static String text(Activity activity, int id) {
        // The id must belong to a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row that shows the text. */
    private static View row(View root, String text) {
        View view = find(root, text);
        // The text must sit inside a ListView row; otherwise the climb passes the decor view and
        // the cast throws.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureArticleOpensFromTheNewsWithEachPictureAndItsCaption() throws Exception {
        final NewsActivity news = open(NewsActivity.class, new Intent());
        await("the picture article", () -> texts(news).contains("朝阳壹号院实景图集"));
        // Scoping to the row ties "3 图" to this article rather than to any other row showing a
        // picture count.
        assertTrue(visibleTexts(row(news.getWindow().getDecorView(), "朝阳壹号院实景图集")).contains("3 图"));
        View item = find(news.getWindow().getDecorView(), "朝阳壹号院实景图集");
        // Climbs from the title to the first ancestor that handles clicks, the row that opens the
        // gallery.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();

        final NewsGalleryActivity gallery = open(NewsGalleryActivity.class, next(news, NewsGalleryActivity.class));
        // The index reads position over total, so the first of three pictures shows "1/3".
        await("the first picture", () -> "1/3".equals(text(gallery, R.id.txt_picture_index)));
        assertEquals("小区入口与中心园林，绿化率 35%。", text(gallery, R.id.txt_pic_desc));
        final ViewPagerEx2 pager = (ViewPagerEx2) gallery.findViewById(R.id.images_viewpager);
        assertTrue(pager.getHeight() > 0);
        await("the first picture shown", () -> pager.getCurrentBitmap() != null);
        // A tap on the pager hides the title bar, which is checked through the back button.
        tap(gallery, pager);
        await("the title bar hidden", () -> !gallery.findViewById(R.id.btn_back).isShown());
        // Positions are zero-based, so item 2 is the third picture, shown as "3/3".
        pager.setCurrentItem(2);
        settle(100);
        assertEquals("3/3", text(gallery, R.id.txt_picture_index));
        assertEquals("小区东侧即是地铁 6 号线站口。", text(gallery, R.id.txt_pic_desc));
    }

    @Test
    public void postedCommentIsListedUnderItsPostersName() throws Exception {
        // The comment is posted as user 10001, whose display name "房友10001" is expected on the
        // stored comment's row.
        signIn("10001");
        NewsData item = new NewsData();
        item.setId("1002");
        item.setType("0");
        item.setCommentid("c1002");
        Intent intent = new Intent().putExtra("param_news_data_from_news_list", item);
        final NewsDetailActivity detail = open(NewsDetailActivity.class, intent);
        await("the news", () -> text(detail, R.id.txt_news_title).length() > 0);
        detail.findViewById(R.id.txt_send_comment).performClick();
        Intent write = next(detail, PostNewsCommentActivity.class);
        PostNewsCommentActivity entry = open(PostNewsCommentActivity.class, write);
        ((EditText) entry.findViewById(R.id.et_send_comment)).setText("朝阳这期成交不错。");
        entry.findViewById(R.id.btnOK).performClick();
        // The entry's result is given to the detail screen by hand, with the intent that started
        // the entry.
        shadowOf(detail).receiveResult(write, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
        await("the posted comment", () -> texts(detail).contains("朝阳这期成交不错。"));

        // A second screen built from the same intent must load the comment back from the server,
        // not from the first screen's memory.
        final NewsDetailActivity again = open(NewsDetailActivity.class, intent);
        await("the stored comment", () -> texts(again).contains("朝阳这期成交不错。"));
        assertTrue(visibleTexts(row(again.getWindow().getDecorView(), "朝阳这期成交不错。")).contains("房友10001"));
    }

    @Test
    public void myLotteryListsTheUsersPrizes() throws Exception {
        signIn("10001");
        MainActivity main = open(MainActivity.class, new Intent());
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle(300);
        main.findViewById(R.id.item_my_lottery).performClick();
        Intent lottery = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started while the main screen opened, so the queue is
        // drained up to the prize screen; if it never comes, the queue yields null and the loop
        // throws.
        while (!MyLotteryAndGradeActivity.class.getName().equals(lottery.getComponent().getClassName())) {
            lottery = shadowOf(main).getNextStartedActivity();
        }
        final MyLotteryAndGradeActivity prizes = open(MyLotteryAndGradeActivity.class, lottery);
        await("the prizes", () -> visibleTexts(prizes.findViewById(R.id.lv_pull_refresh)).contains("积分兑换"));
        View first = row(prizes.getWindow().getDecorView(), "积分兑换");
        // The row's own texts are the failure message, showing what it held.
        assertTrue(visibleTexts(first).toString(), visibleTexts(first).containsAll(Arrays.asList("2026-12-10", "抽奖机会 1 次")));
        assertTrue(texts(prizes).contains("看房团签到"));
    }

    private static HouseMessageActivity houseMessages() throws Exception {
        // Each call builds a new screen, so the read-mark check below sees the stored state, not
        // this instance's views.
        final HouseMessageActivity messages = open(HouseMessageActivity.class, new Intent());
        await("the house messages", () -> texts(messages).contains("开盘提醒"));
        return messages;
    }

    private static int dot(Activity messages, String title) {
        // Returns the visibility of the unread dot in the row showing the given title.
        return row(messages.getWindow().getDecorView(), title).findViewById(R.id.img_unread_new_message).getVisibility();
    }

    @Test
    public void unreadHouseMessageShowsItsDotUntilOpened() throws Exception {
        signIn("10001");
        HouseMessageActivity messages = houseMessages();
        assertEquals(View.VISIBLE, dot(messages, "开盘提醒"));
        // Messages already read come with the dot hidden.
        assertEquals(View.GONE, dot(messages, "降价通知"));

        // Clicking the message body starts HouseNewsActivity and should clear that row's dot.
        find(messages.getWindow().getDecorView(), "您关注的朝阳壹号院本周末开盘").performClick();
        next(messages, HouseNewsActivity.class);
        // settle lets the row redraw before the dot is checked on the same screen.
        settle(100);
        assertEquals(View.GONE, dot(messages, "开盘提醒"));
        // The poll opens a new screen each time until one shows the dot gone.
        await("the read mark kept", () -> dot(houseMessages(), "开盘提醒") == View.GONE);
    }
}
