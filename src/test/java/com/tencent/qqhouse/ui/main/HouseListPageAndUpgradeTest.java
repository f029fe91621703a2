package com.tencent.qqhouse.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.view.expandtabview.ExpandToggleTag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.settle;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-house list's filter bar, the house page's sections and the upgrade check, each from the stand-in's data. */
@RunWith(NewProcessRunner.class)
public class HouseListPageAndUpgradeTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private static final List<String> BEIJING = Arrays.asList("朝阳壹号院", "海淀学府园", "通州运河湾");

    /** A sort, a price band and a region picked in the filter bar reorder, narrow and then empty Beijing's three houses (the first row shows). */
    @Test
    public void filterBarOrdersAndFiltersTheNewHouses() throws Exception {
        useCity("1", "北京");
        Intent intent = new Intent().putExtra("is_search_result", true).putExtra("is_new_house", true)
                .putExtra("title_mode", "new_house");
        NewHouseActivity houses = Robolectric.buildActivity(NewHouseActivity.class, intent).setup().get();
        await("the houses", () -> shown(houses).equals(Arrays.asList("共 3 个楼盘", "朝阳壹号院")));

        pick(houses, "排序", "价格从低到高");
        // 56000 元/平 is the lowest
        await("the order", () -> shown(houses).equals(Arrays.asList("共 3 个楼盘", "通州运河湾")));

        pick(houses, "价格", "6-10万");
        await("the filter", () -> shown(houses).equals(Arrays.asList("共 1 个楼盘", "朝阳壹号院")));

        // no house of 6-10万 lies in 海淀: the empty header says so
        pick(houses, "区域", "海淀");
        await("the empty search", () -> shown(houses).equals(Arrays.asList("共 0 个楼盘"))
                && visibleTexts(houses.getWindow().getDecorView()).contains("没有找到相关楼盘"));
    }

    /** House 101's page shows its discount with its sign-ups, its route, its basic info, its two floor plans, of which a tapped one opens the gallery at it, and its rating. */
    @Test
    public void housePageShowsTheSectionsOfItsRecord() throws Exception {
        useCity("1", "北京");
        // a value that holds a colon itself, as a time does
        server.data().file("houses").getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("info")
                .addProperty("售楼时间", "09:00-18:00");
        HouseDetailActivity house = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent().putExtra("house_id", "101")).setup().get();
        View sign = house.findViewById(R.id.sign);
        await("the discount", () -> visibleTexts(sign).contains("9.8 折"));
        assertTrue(visibleTexts(sign).toString(), visibleTexts(sign).containsAll(Arrays.asList("截止日期：2026-12-31",
                "已有 128 人领取", "看房团：朝阳东部看房团", "23 人已申请", "看房团专享", "35 人已申请")));
        // one fire per full 20 sign-ups, on the card that counts them: 23 for the route, 35 for the offer
        View route = sign.findViewById(R.id.ll_kanfangtuan_container);
        View offer = sign.findViewById(R.id.ll_kan_yao_container);
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), Arrays.asList(
                route.findViewById(R.id.fire_0).getVisibility(), route.findViewById(R.id.fire_1).getVisibility(),
                offer.findViewById(R.id.fire_5).getVisibility(), offer.findViewById(R.id.fire_6).getVisibility()));
        assertTrue(visibleTexts(house.findViewById(R.id.detail_info)).containsAll(Arrays.asList("物业类型:", "住宅",
                "开发商:", "朝阳置业有限公司", "售楼时间:", "09:00-18:00")));
        View plans = house.findViewById(R.id.main_apartment);
        assertEquals(View.VISIBLE, plans.getVisibility());
        assertTrue(visibleTexts(plans).containsAll(Arrays.asList("三居 120 平", "四居 160 平")));
        // a finger's tap on the second floor plan's picture, scrolled up to the list's top, opens the gallery at it
        View picture = plans.findViewById(R.id.img_1);
        ListView list = (ListView) house.findViewById(R.id.lv_comment);
        int[] at = new int[2];
        int[] top = new int[2];
        list.getLocationInWindow(top);
        for (int i = 0; i < 100 && (picture.getHeight() == 0 || at[1] != top[1]); i++) {
            list.scrollListBy(picture.getHeight() == 0 ? list.getHeight() / 2 : at[1] - top[1]);
            settle(20);
            picture.getLocationInWindow(at);
        }
        float x = at[0] + picture.getWidth() / 2f;
        float y = at[1] + picture.getHeight() / 2f;
        assertTrue("picture at y " + at[1], y < top[1] + list.getHeight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            house.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        settle(100);
        Intent gallery = shadowOf(house).getNextStartedActivity();
        assertEquals(HouseGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("gallery_type_position", -1));
        // the two comments score 4.5 and 3.0
        assertTrue(visibleTexts(house.findViewById(R.id.info)).containsAll(Arrays.asList("朝阳一号", "地铁", "精装", "3.8",
                "2 条点评")));
    }

    /** The settings' version row: no upgrade while the configured version is not newer than the app's 3.6.5, then 3.7.0 is offered. */
    @Test
    public void upgradeIsOfferedOnlyForANewerVersion() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        JsonObject version = server.data().file("config").getAsJsonObject().getAsJsonObject("version");
        for (String configured : new String[]{"3.6.5", "3.6.0", "3.7.0"}) {
            version.addProperty("versionname", configured);
            version.addProperty("title", configured);
            setting.findViewById(R.id.item_version).performClick();
            settle(1500);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains("发现新版本 3.7.0"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Opens the filter tab and taps the option, which lies on screen after the popup's layout pass. */
    private static void pick(NewHouseActivity houses, String tab, String option) throws Exception {
        View tag = find(houses.findViewById(R.id.expandtab_view), tab);
        while (!(tag instanceof ExpandToggleTag)) {
            tag = (View) tag.getParent();
        }
        tag.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await("the option " + option, () -> find(popup, option) != null);
        // the popup opens below the bar, so the option lies on the screen
        int[] at = new int[2];
        find(popup, option).getLocationOnScreen(at);
        assertTrue(option + " at y " + at[1], at[1] + find(popup, option).getHeight()
                <= houses.getResources().getDisplayMetrics().heightPixels);
        ((View) find(popup, option).getParent()).performClick();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The house names in the list's rows and the count line. */
    private static List<String> shown(NewHouseActivity houses) {
        List<String> shown = new ArrayList<>();
        for (String text : visibleTexts(houses.getWindow().getDecorView())) {
            if (BEIJING.contains(text) || text.matches("共 \\d+ 个楼盘")) {
                shown.add(text);
            }
        }
        return shown;
    }
}
