/*
 * Clicks each tools button and checks where the started Intent leads: the mortgage calculator
 * opens with 20 years preselected, the tax calculator opens on its new-house layout, and the
 * calendar reminder screen follows. next consumes the Intent of each click before the following
 * click, so every check sees the Intent of its own click.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
public class ToolsActivityTest {

    @Test
    public void toolButtonsOpenTheCalculatorsAndReminders() {
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class).setup().get();

        activity.findViewById(R.id.btn_credit_calc).performClick();
        Intent intent = next(activity);
        assertEquals(CreditCalcActivity.class.getName(), intent.getComponent().getClassName());
        CreditCalcActivity creditCalc = Robolectric.buildActivity(CreditCalcActivity.class, intent).setup().get();
        // The target screen is built from the captured Intent to prove it opens in its default
        // state.
        assertEquals("20年", ((TextView) creditCalc.findViewById(R.id.txt_mortgage_years_click)).getText().toString());

        activity.findViewById(R.id.btn_texes_calc).performClick();
        intent = next(activity);
        assertEquals(TaxesCalcActivity.class.getName(), intent.getComponent().getClassName());
        TaxesCalcActivity taxesCalc = Robolectric.buildActivity(TaxesCalcActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, taxesCalc.findViewById(R.id.layout_new_house).getVisibility());
        activity.findViewById(R.id.btn_calendar_alarm).performClick();
        assertEquals(CalendarAlarmActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * getNextStartedActivity removes the Intent it returns, which keeps one Intent per click. It
     * returns null if a click started nothing, and the following getComponent call would then
     * throw.
     */
    private static Intent next(ToolsActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
