package com.tencent.qqhouse.ui.main;

import android.content.Intent;

import com.tencent.qqhouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

    @Test
    public void toolButtonsOpenTheCalculatorsAndReminders() {
        ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class).setup().get();

        activity.findViewById(R.id.btn_credit_calc).performClick();
        assertEquals(CreditCalcActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.btn_texes_calc).performClick();
        assertEquals(TaxesCalcActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.btn_calendar_alarm).performClick();
        assertEquals(CalendarAlarmActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    private static Intent next(ToolsActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
