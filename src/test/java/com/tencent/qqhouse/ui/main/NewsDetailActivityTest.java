/*
 * Opens NewsDetailActivity with a NewsData extra built the way the news list passes it, waits for
 * the title to arrive from the server, then checks the source, time and body texts.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NewsData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(NewProcessRunner.class)
public class NewsDetailActivityTest {

    /**
     * Serves the detail request that the activity issues while it is created.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** Opened with the list item as the news list opens it, the page shows the item's detail from the server. */
    @Test
    public void showsTheNewsFetchedById() throws Exception {
        // The city is set before the activity is built, so its first request already uses it.
        useCity("1", "北京");
        NewsData item = new NewsData();
        item.setId("1001");
        item.setType("0");
        item.setCommentid("c1001");
        Intent intent = new Intent().putExtra("param_news_data_from_news_list", item);
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.txt_news_title);
        // The title stays empty until the fetch completes, so a non-empty title marks the load as
        // done.
        await("the news", () -> title.getText().length() > 0);
        assertEquals("北京楼市第1期：新盘开盘与成交观察", title.getText().toString());
        assertEquals("楼市快报", ((TextView) activity.findViewById(R.id.txt_news_source)).getText().toString());
        assertEquals("12-01 10:00", ((TextView) activity.findViewById(R.id.txt_news_time)).getText().toString());
        // The body sentence is searched only under the content layout, not in the title bar.
        assertTrue(visibleTexts(activity.findViewById(R.id.layout_news_content)).contains("北京本周新开楼盘 1 个，成交 100 套。"));
    }
}
