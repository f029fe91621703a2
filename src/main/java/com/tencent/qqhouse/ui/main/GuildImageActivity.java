/*
 * Shows one guide image as a full-window overlay, placed at the position and size passed in intent
 * extras, and closes on a tap on the root layout. Closing always reports RESULT_OK and fades out.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.DeviceInfoUtils;

public class GuildImageActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private ImageView contentImage;
    private int locationX;
    private int locationY;
    private int imageWidth;
    private int imageHeight;
    private int imageResId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_img);
        overridePendingTransition(R.anim.fading_in, 0);
        initLayout();
    }

    private void initLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        rootLayout = (RelativeLayout) findViewById(R.id.guide_img_root);
        contentImage = (ImageView) findViewById(R.id.guide_img_content);
        locationX = getIntent().getIntExtra("guide_loc_x", 0);
        locationY = getIntent().getIntExtra("guide_loc_y", 0);
        // The size extras default to -1, the value of LayoutParams.MATCH_PARENT, so a missing size
        // makes the image fill the root. A missing source falls back to tips_text_qb.
        imageWidth = getIntent().getIntExtra("guide_img_width", -1);
        imageHeight = getIntent().getIntExtra("guide_img_height", -1);
        imageResId = getIntent().getIntExtra("guide_img_src", R.drawable.tips_text_qb);
        contentImage.setImageResource(imageResId);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.leftMargin = locationX;
        // The status bar height is subtracted from the y extra: y 300 with a 75-pixel bar gives
        // topMargin 225.
        layoutParams.topMargin = locationY - DeviceInfoUtils.getStatusBarHeight(this);
        contentImage.setLayoutParams(layoutParams);
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.guide_img_root == v.getId()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Setting the result here covers every exit, including back, which finishes through this
        // method; the fade-out transition is applied right after super.finish().
        setResult(RESULT_OK);
        super.finish();
        overridePendingTransition(0, R.anim.fading_out);
    }
}
