/*
 * Hands the unit picker a search condition with four unit values and checks what it returns. The
 * first value, 不限, is left out of the list, so the rows are 一居, 二居 and 三居 at positions 0 to 2. The
 * row whose id matches the condition's id starts checked. After the clicks only 三居 is checked, and
 * OK returns it inside the same extra with RESULT_OK, then finishes the screen.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.SearchCondition;
import com.tencent.qqhouse.model.pojo.SearchConditionValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
public class UnitListActivityTest {

    /**
     * Builds one choice with the given id and display name.
     */
    private static SearchConditionValue value(String id, String name) {
        SearchConditionValue value = new SearchConditionValue();
        value.setId(id);
        value.setName(name);
        return value;
    }

    @Test
    public void checkedUnitsGoBackToTheCallerInTheCondition() {
        SearchCondition condition = new SearchCondition();
        // The condition's id names the chosen value: 2 checks 二居 on entry, and the returned
        // condition carries 3 for 三居.
        condition.setId("2");
        ArrayList<SearchConditionValue> values = new ArrayList<SearchConditionValue>();
        values.add(value("0", "不限"));
        values.add(value("1", "一居"));
        values.add(value("2", "二居"));
        values.add(value("3", "三居"));
        condition.setValue(values);
        Intent intent = new Intent().putExtra("search_condition", condition);
        UnitListActivity activity = Robolectric.buildActivity(UnitListActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.lv_unit_list);
        // "不限" is not offered.
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is 一居, unchecked; row 1 is 二居, checked because its id matches the condition's.
        assertFalse(((CheckBox) list.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1)).isChecked());

        // Both position and id are the row index. Clicking 三居 checks it, then clicking 二居 clears
        // it, so only 三居 remains checked.
        list.performItemClick(list.getChildAt(2), 2, 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        activity.findViewById(R.id.btn_ok).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        SearchCondition result = (SearchCondition) shadow.getResultIntent().getSerializableExtra("search_condition");
        // The result carries the chosen name as its content and the chosen value's id as its own
        // id.
        assertEquals("三居", result.getContent());
        assertEquals("3", result.getId());
        assertTrue(activity.isFinishing());
    }
}
