/*
 * Checks the suggestion screen. Valid content and a valid mobile are sent to the test server and
 * answered with a success tip, while blank content or a ten-digit mobile is refused with a tip
 * before anything is sent. A city is saved to DataCache before each test. Tips are toasts with a
 * custom view, so lastTip reads the text of the tips_msg view in the latest toast.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.utils.DataCache;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServerRule;

@RunWith(NewProcessRunner.class)
public class SuggestActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void chooseCity() {
        City city = new City();
        city.setCityid("1");
        city.setCityname("北京");
        DataCache.saveCurrentCity(city);
    }

    /**
     * Returns null until some toast has been shown; awaitTip compares with expected.equals, so a
     * null tip simply keeps it waiting.
     */
    private static String lastTip() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    private static String awaitTip(SuggestActivity activity, int resId) throws InterruptedException {
        String expected = activity.getString(resId);
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round so
        // a reply posted from another thread can show its toast. It returns whatever tip is last,
        // so a wrong or missing tip shows up in the assertion message.
        for (int i = 0; i < 200 && !expected.equals(lastTip()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lastTip();
    }

    @Test
    public void aSuggestionIsSentAndThanked() throws Exception {
        SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_content)).setText("希望增加二手房");
        ((EditText) activity.findViewById(R.id.edit_mobile)).setText("13800138000");
        activity.findViewById(R.id.btn_send).performClick();

        assertEquals(activity.getString(R.string.complain_success), awaitTip(activity, R.string.complain_success));
    }

    @Test
    public void emptyContentOrABadMobileIsRefusedBeforeSending() throws Exception {
        SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_content)).setText("  ");
        activity.findViewById(R.id.btn_send).performClick();
        // Read right after the click with no waiting, because the refusal happens before any
        // request.
        assertEquals(activity.getString(R.string.suggest_content_empty), lastTip());

        ((EditText) activity.findViewById(R.id.edit_content)).setText("建议");
        ((EditText) activity.findViewById(R.id.edit_mobile)).setText("1380013800");
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.msg_mobile_error), lastTip());
    }
}
