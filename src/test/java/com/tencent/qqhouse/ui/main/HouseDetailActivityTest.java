/*
 * Opens the house detail screen for house 101 in Beijing with the network marked as down. It
 * checks that the screen shows a no-network message and that a tap on the error layout loads and
 * shows the house from the stub server. It then checks that the street row starts
 * StreetScapeActivity with the house's panorama id and view angles. The screen reads
 * NetStatusReceiver.netStatus, a static, so the test sets it before setup and restores it before
 * the retry.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.receiver.NetStatusReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;
import static com.tencent.qqhouse.ui.ScreenRig.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
public class HouseDetailActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /** Opened as its callers open it, the detail shows the house from the server, and its street text opens the house's panorama. */
    @Test
    public void showsTheHouseAndOpensItsStreetView() throws Exception {
        useCity("1", "北京");
        Intent intent = new Intent().putExtra("house_id", "101");
        // Without a network the detail says so, and its retry loads the house.
        int status = NetStatusReceiver.netStatus;
        // 0 is the status the screen treats as no network, as the message awaited next shows.
        NetStatusReceiver.netStatus = 0;
        final HouseDetailActivity activity = Robolectric.buildActivity(HouseDetailActivity.class, intent).setup().get();
        final View loading = activity.findViewById(R.id.loading);
        await("the no-network state", () -> visibleTexts(loading).contains("网络不可用，请检查网络设置"));
        // Restored before the retry, so the reload sees the saved status and fetches the house.
        NetStatusReceiver.netStatus = status;
        // The retry is triggered by error_layout inside the loading view.
        loading.findViewById(R.id.error_layout).performClick();
        final TextView name = (TextView) activity.findViewById(R.id.txt_house_name);
        await("the house", () -> name.getText().length() > 0);
        assertEquals("朝阳壹号院", name.getText().toString());
        // The price comes with a thousands separator.
        assertEquals("88,000", ((TextView) activity.findViewById(R.id.txt_house_content)).getText().toString());
        assertEquals("北京市朝阳区东四环中路 1 号", ((TextView) activity.findViewById(R.id.txt_house_addresss)).getText().toString());

        View street = activity.findViewById(R.id.tv_street);
        assertEquals(View.VISIBLE, street.getVisibility());
        street.performClick();
        Intent panorama = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreetScapeActivity.class.getName(), panorama.getComponent().getClassName());
        assertEquals("10011001120101100002", panorama.getStringExtra("panoid"));
        // The angles are passed as strings, not as numbers.
        assertEquals("180", panorama.getStringExtra("yawAngle"));
        assertEquals("0", panorama.getStringExtra("pitchAngle"));
    }
}
