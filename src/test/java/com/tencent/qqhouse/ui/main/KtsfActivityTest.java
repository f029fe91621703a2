/*
 * Checks the photo-to-house list of the current city and its detail page against the
 * StubServerRule server. With city 1 saved as the current city, the list loads the city's three
 * houses. A click on the first row gives the Intent that builds the detail screen, and the share
 * dialog on that screen gives the share Intent. Each step reads the started Intent from the
 * activity's shadow and builds the next screen from it.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.model.pojo.Ktsf;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqhouse.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServerRule;

/**
 * The photo-to-house list of the current city and its detail page, against the stand-in server
 * (city 1 has houses 101, 102 and 103).
 */
@RunWith(NewProcessRunner.class)
public class KtsfActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Saved through DataCache before each test, so the list requests the houses of city 1.
     */
    @Before
    public void chooseCity() {
        City city = new City();
        city.setCityid("1");
        city.setCityname("北京");
        DataCache.saveCurrentCity(city);
    }

    @Test
    public void theCitysHousesAreListedAndOpenTheirPictures() throws Exception {
        KtsfActivity activity = Robolectric.buildActivity(KtsfActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_ktsf);
        // The adapter's count includes the footer views, so they are subtracted; exactly three
        // houses must remain.
        await("the city's houses", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        // Item 1 is the second house in the list.
        assertEquals("海淀学府园", ((Ktsf) list.getAdapter().getItem(1)).getName());

        // A click at position 0 opens house 101, and the list marks the Intent with ktsf_from 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KtsfDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("house_id"));
        assertEquals(1, intent.getIntExtra("ktsf_from", 0));

        KtsfDetailActivity detail = Robolectric.buildActivity(KtsfDetailActivity.class, intent).setup().get();
        // Read without waiting, so the house name and the see-more text must already be set when
        // setup ends.
        assertEquals("朝阳壹号院", ((TextView) detail.findViewById(R.id.tv_house_name)).getText().toString());
        assertEquals(detail.getString(R.string.ktsf_detail_see_more_ktsflist),
                ((TextView) detail.findViewById(R.id.tv_detail_see_more)).getText().toString());
        final LinearLayout pictures = (LinearLayout) detail.findViewById(R.id.layout_house_picture);
        // The house picture arrives asynchronously, and the layout must end up with exactly one
        // child.
        await("the house's picture", () -> pictures.getChildCount() == 1);

        // The share button opens a dialog; the item picked there starts the share activity, with
        // the house's average price and address as its summary.
        detail.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_weixin).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("WEIXIN", share.getStringExtra("share_type"));
        assertEquals("均价88000元/平,北京市朝阳区东四环中路 1 号", share.getStringExtra("share_summary"));
        assertEquals("101", share.getStringExtra("house_id"));
    }
}
