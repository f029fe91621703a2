/*
 * Shows a street-view panorama for the location id passed in the launch intent, with heading and
 * tilt read from string extras. Views are looked up first, then the back button is wired, then the
 * panorama is configured. The back button and the system back key both go through closePage, so
 * both get the same exit animation.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.view.TipsToast;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanorama;
import com.tencent.tencentmap.streetviewsdk.StreetViewPanoramaView;

/**
 * 街景
 *
 */
public class StreetScapeActivity extends BaseActivity {

    private Button backButton;

    private StreetViewPanoramaView panoramaView;

    private StreetViewPanorama panorama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_scape);
        initViews();
        bindListeners();
        applyPanoramaParams();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backButton = (Button)findViewById(R.id.btn_back);
        // 初始化街景View
        panoramaView = (StreetViewPanoramaView)findViewById(R.id.panorama_view);
        // 获取街景实例
        panorama = panoramaView.getStreetViewPanorama();

        // 没有网络时提示错误
        if (NetStatusReceiver.netStatus == 0) {
            TipsToast.getInstance().showError(getString(R.string.string_http_data_fail));
        }
    }

    /**
     * 给视图绑定监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    /**
     * 设置街景参数
     */
    private void applyPanoramaParams() {
        // panoid goes to setPosition as given. yawAngle and pitchAngle arrive as strings and
        // default to 0 when missing or empty; e.g. "90" becomes 90.0f, while a non-numeric string
        // throws NumberFormatException.
        String panoId = getIntent().getStringExtra("panoid");
        float yawangle = 0;
        String strYawAngle = getIntent().getStringExtra("yawAngle");
        if (!TextUtils.isEmpty(strYawAngle)) {
            yawangle = Float.valueOf(strYawAngle);
        }
        float pitchAngle = 0;
        String strPitchAngle = getIntent().getStringExtra("pitchAngle");
        if (!TextUtils.isEmpty(strPitchAngle)) {
            pitchAngle = Float.valueOf(strPitchAngle);
        }

        // 设置街景位置
        panorama.setPosition(panoId);
        // 设置街景的水平角度
        panorama.setPanoramaBearing(yawangle);
        // 设置街景的垂直角度
        panorama.setPanoramaTilt(pitchAngle);
        // 设置水平全角度旋转
        panorama.setPanningGesturesEnabled(true);
        // 设置街道名称是否可见
        panorama.setStreetNamesEnabled(true);
        // 允许用户导航
        panorama.setUserNavigationEnabled(true);
        // 设置街景不允许手指缩放
        panorama.setZoomGesturesEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy(); when the page closes through closePage, this is the
        // second call.
        panoramaView.onDestory();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closePage();
    }

    /**
     * 退出界面
     */
    private void closePage() {
        // Releases the panorama view before finishing, and onDestroy calls it again afterwards.
        panoramaView.onDestory();
        finish();
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }
}
