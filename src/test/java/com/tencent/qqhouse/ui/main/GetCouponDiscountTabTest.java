/*
 * Opens the coupon screen on tab index 0, the discount tab, for Beijing and waits for the stub
 * server's data to fill the list. It then checks one discounted house, the number of house rows
 * and that the filter bar above the list offers a region tab.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.widget.ListView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;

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
public class GetCouponDiscountTabTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /** The discount tab fetches the city's search options, then lists the city's discounted houses under its region tab. */
    @Test
    public void discountTabListsTheCitysDiscountedHouses() throws Exception {
        useCity("1", "北京");
        Intent intent = new Intent().putExtra("param_fragment_index", 0);
        GetCouponActivity activity = Robolectric.buildActivity(GetCouponActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.fragment_discount_coupon_listView);
        // The search options and the houses arrive after setup, so await polls until a house name
        // is laid out.
        await("the discount list", () -> visibleTexts(list).contains("朝阳壹号院"));
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains("优惠: 9.8 折"));
        // houses 101 and 103 have a discount; 102 has none
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // visibleTexts collects the shown texts of the tab bar, which must include the region tab.
        assertTrue(visibleTexts(activity.findViewById(R.id.fragment_discount_coupon_expand_tab_view)).contains("区域"));
    }
}
