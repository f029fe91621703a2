/*
 * Drives the contact form over a saved name and mobile and checks which button it offers. Every
 * case first stores a NameAndMobile in DataCache, and open builds the activity only afterwards, so
 * the form starts from the saved values and verified flag. If the mobile stays verified and only
 * the name changes, save is enabled and writes straight back to DataCache. A changed or unverified
 * mobile shows next step instead, which leads to entry of a six-character code.
 */
package com.tencent.qqhouse.ui.main;

import android.view.View;
import android.widget.EditText;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.NameAndMobile;
import com.tencent.qqhouse.utils.DataCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import stubserver.StubServerRule;

@RunWith(NewProcessRunner.class)
public class SignUpInfoActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * The save must come before buildActivity because the form takes its starting state during
     * setup; the verified flag decides whether the unchanged mobile counts as already checked.
     */
    private static SignUpInfoActivity open(String name, String mobile, boolean verified) {
        NameAndMobile saved = new NameAndMobile();
        saved.setName(name);
        saved.setMobile(mobile);
        saved.setVerification(verified);
        DataCache.saveNameAndMobile(saved);
        return Robolectric.buildActivity(SignUpInfoActivity.class).setup().get();
    }

    private static void type(SignUpInfoActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean shown(SignUpInfoActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aNewNameForAVerifiedMobileIsSaved() {
        SignUpInfoActivity activity = open("张三", "13800138000", true);

        type(activity, R.id.edit_name, "李四");
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());
        // Save replaces the name but keeps the mobile and its verified flag, then finishes the
        // screen.
        activity.findViewById(R.id.btn_save).performClick();

        NameAndMobile saved = DataCache.getNameAndMobile();
        assertEquals("李四", saved.getName());
        assertEquals("13800138000", saved.getMobile());
        assertTrue(saved.isVerification());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewOrUnverifiedMobileNeedsTheCodeAndABadOneCannotBeSaved() {
        SignUpInfoActivity activity = open("张三", "13800138000", true);
        type(activity, R.id.edit_mobile, "13900139000");
        // A different, well-formed mobile needs a new code, so next step takes the place of save.
        assertTrue(shown(activity, R.id.btn_next_step));
        assertFalse(shown(activity, R.id.btn_save));

        // The bad values are ten digits, eleven digits starting with 2, and eleven characters
        // ending in a letter. For each one the save button comes back but stays disabled, so the
        // number can be neither saved nor sent on for a code.
        for (String bad : new String[] {"1390013900", "23900139000", "1390013900a"}) {
            type(activity, R.id.edit_mobile, bad);
            assertTrue(bad, shown(activity, R.id.btn_save));
            assertFalse(bad, activity.findViewById(R.id.btn_save).isEnabled());
        }
        type(activity, R.id.edit_mobile, "13800138000");
        // With the mobile back to the verified one, an empty name alone is enough to disable save.
        type(activity, R.id.edit_name, "");
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());

        // The same mobile saved as unverified must go through next step even though it is
        // unchanged.
        activity = open("张三", "13800138000", false);
        assertTrue(shown(activity, R.id.btn_next_step));
        activity.findViewById(R.id.btn_next_step).performClick();
        // Next step swaps the info layout for the verification layout within the same screen.
        assertTrue(shown(activity, R.id.layout_verification));
        assertFalse(shown(activity, R.id.layout_info));
        // The code must have exactly six characters.
        type(activity, R.id.edit_verification_code, "12345");
        assertFalse(activity.findViewById(R.id.btn_to_save).isEnabled());
        type(activity, R.id.edit_verification_code, "123456");
        assertTrue(activity.findViewById(R.id.btn_to_save).isEnabled());
    }
}
