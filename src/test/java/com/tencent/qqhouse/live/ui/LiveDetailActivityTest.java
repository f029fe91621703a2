package com.tencent.qqhouse.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.live.view.LiveCommentView;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.utils.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.settle;
import static com.tencent.qqhouse.ui.ScreenRig.tap;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so that the anchor room lays out every message it holds. */
@RunWith(NewProcessRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class LiveDetailActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private ActivityController<LiveDetailActivity> page;

    /** Opens the live page the way a live item of the news list does, and waits for the room's first messages. */
    private LiveDetailActivity open(String roseId, String title) throws Exception {
        NewsData news = new NewsData();
        news.setType("102");
        news.setTitle(title);
        news.setCommentcount(12);
        NewsData.LiveInfo live = new NewsData.LiveInfo();
        live.setRoseid(roseId);
        news.setLiveinfo(live);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtil.openNewsDetail(from, news);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), intent.getComponent().getClassName());
        page = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup();
        final LiveDetailActivity activity = page.get();
        await("the anchor's messages", () -> texts(activity).contains("主持人"));
        return activity;
    }

    private static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * The room on air: its config starts its live video, which the player prepares from the
     * stand-in's playlist and plays; the centre button pauses it under the cover and the cover's
     * play button resumes it, as does coming back to the room; the anchor room shows the pinned
     * message and the newest page, and at its foot the older messages, an answer with the question
     * it quotes; the comment tab counts the comments and lists them; full screen keeps the room
     * when the phone turns, and back there asks for portrait.
     */
    @Test
    public void liveItemPlaysVideoAndPagesAnchorMessages() throws Exception {
        final LiveDetailActivity activity = open("r9001", "直播");
        final View play = activity.findViewById(R.id.ibtn_video_play);
        final View controller = (View) activity.findViewById(R.id.rlt_controller).getParent();
        await("the live video playing under its title", () -> controller.getVisibility() == View.VISIBLE
                && play.getVisibility() == View.GONE && texts(activity).contains("北京楼市直播：年末新房怎么选"));
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("北京楼市直播：年末新房怎么选", "12评",
                "置顶：直播期间提问请在评论区留言", "欢迎继续在评论区提问")));
        assertFalse(texts.contains("直播开始，欢迎大家来到直播间"));
        assertEquals(View.GONE, activity.findViewById(R.id.flt_pic_title_head).getVisibility());

        // the centre button pauses under the cover, and the cover's play button resumes without it
        final View player = (View) controller.getParent();
        final ImageButton centre = (ImageButton) activity.findViewById(R.id.ibtn_live_controller);
        await("the opening controls to fade", () -> centre.getVisibility() == View.GONE);
        tap(activity, player);
        tap(activity, centre);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(R.drawable.btn_video_play, shadowOf(centre.getDrawable()).getCreatedFromResId());
        tap(activity, play);
        assertEquals(View.GONE, activity.findViewById(R.id.img_video_cover).getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(R.drawable.btn_video_pause, shadowOf(centre.getDrawable()).getCreatedFromResId());
        // the room comes back from the home screen playing, without the cover
        page.pause().stop().restart().start().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.img_video_cover).getVisibility());
        assertEquals(R.drawable.btn_video_pause, shadowOf(centre.getDrawable()).getCreatedFromResId());

        final RecyclerView room = (RecyclerView) activity.findViewById(R.id.lv_live_room_list_container);
        await("the older messages at the room's foot", () -> {
            room.scrollToPosition(room.getAdapter().getItemCount() - 1);
            return texts(activity).contains("直播开始，欢迎大家来到直播间");
        });
        assertTrue(texts(activity).containsAll(Arrays.asList("嘉宾-王经理", "年末优惠大吗？")));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpr_content_root);
        final View comments = pager.getChildAt(1);
        assertTrue(comments instanceof LiveCommentView);
        pager.setCurrentItem(1);
        await("the comment tab's comments", () -> visibleTexts(comments).contains("年末优惠大吗？"));

        // the full-screen button turns the phone, and the same room lays its player over the screen
        tap(activity, player);
        tap(activity, activity.findViewById(R.id.ibtn_controller_fullscreen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        page.configurationChange();
        settle(300);
        assertSame(activity, page.get());
        View screen = activity.getWindow().getDecorView();
        assertEquals(screen.getWidth() + "x" + screen.getHeight(), player.getWidth() + "x" + player.getHeight());
        // the tap before the full-screen button met the centre button and paused: full screen offers the big play
        assertEquals(R.drawable.btn_video_play_big_sel, shadowOf(centre.getDrawable()).getCreatedFromResId());
        tap(activity, player);
        tap(activity, activity.findViewById(R.id.ibtn_video_back));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /** A coming room has no video yet: its picture and title stand in the player's place. */
    @Test
    public void comingItemShowsPictureAndTitle() throws Exception {
        LiveDetailActivity activity = open("r9002", "预告");
        List<String> texts = texts(activity);
        assertTrue(texts.toString(), texts.contains("上海楼市直播：临港新盘探访"));
        assertTrue(texts.contains("直播预告：本周六探访临港新盘"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flt_pic_title_head).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rose_fake_top_video).getVisibility());
    }
}
