package com.tencent.qqhouse.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.live.view.LiveCommentView;
import com.tencent.qqhouse.live.view.LiveRoomView;
import com.tencent.qqhouse.model.pojo.NewsData;
import com.tencent.qqhouse.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.tencent.qqhouse.ui.ScreenRig.settle;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A live item of the news list opens the live page: the anchor room, then the comments with their count. */
    @Test
    public void liveItemOpensRoomAndCommentPages() throws Exception {
        NewsData news = new NewsData();
        news.setType("102");
        news.setTitle("北京楼市直播");
        news.setCommentcount(12);
        NewsData.LiveInfo live = new NewsData.LiveInfo();
        live.setRoseid("r9001");
        news.setLiveinfo(live);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtil.openNewsDetail(from, news);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), intent.getComponent().getClassName());

        LiveDetailActivity activity = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
        settle(500);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpr_content_root);
        assertTrue(pager.getChildAt(0) instanceof LiveRoomView);
        assertTrue(pager.getChildAt(1) instanceof LiveCommentView);
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).toString(),
                visibleTexts(activity.getWindow().getDecorView()).contains("12评"));
    }
}
