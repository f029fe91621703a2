/*
 * Opens the guide overlay with a picture's position, size and drawable passed as intent extras. It
 * checks that the picture's RelativeLayout parameters follow those extras and that a tap on the
 * root closes the overlay with RESULT_OK.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
public class GuildImageActivityTest {

    @Test
    public void guidePictureSitsWhereTheCallerSaysAndATapCloses() {
        Intent intent = new Intent()
                .putExtra("guide_loc_x", 40)
                .putExtra("guide_loc_y", 300)
                .putExtra("guide_img_width", 200)
                .putExtra("guide_img_height", 100)
                .putExtra("guide_img_src", R.drawable.tips_text_qb);
        GuildImageActivity activity = Robolectric.buildActivity(GuildImageActivity.class, intent).setup().get();

        ImageView picture = (ImageView) activity.findViewById(R.id.guide_img_content);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picture.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        // x becomes the left margin unchanged, unlike y below.
        assertEquals(40, params.leftMargin);
        // y is measured from the screen top, the layout starts below the status bar.
        assertEquals(300 - DeviceInfoUtils.getStatusBarHeight(activity), params.topMargin);
        // getCreatedFromResId shows that the drawable was built from the resource id passed in
        // guide_img_src.
        assertEquals(R.drawable.tips_text_qb, shadowOf(picture.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.guide_img_root).performClick();
        assertTrue(activity.isFinishing());
        // With RESULT_OK set before finishing, the caller's onActivityResult receives a success
        // code.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
