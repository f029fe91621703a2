/*
 * Shows a full-screen splash advertisement with a countdown, then closes itself. The image is
 * taken synchronously from the loader's cache when possible and otherwise loaded asynchronously. A
 * self-rescheduling handler message counts down once per second from onResume. Tapping the image
 * opens the ad URL in a web view, and tapping the countdown skips ahead. Every exit goes through
 * finishAd, which stops the countdown, releases the held image reference and records the show time
 * before finishing.
 */
package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.image.ImageLoadCallback;
import com.tencent.qqhouse.image.ImageLoader;
import com.tencent.qqhouse.managers.BossSDKManager;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.managers.SplashAdManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.utils.WeakHandler;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.webview.ui.WebViewCommonActivity;

import java.util.Properties;

/**
 * 开屏广告页
 */
public class AdvertisementActivity extends BaseActivity {
    /** 广告图片 **/
    private ImageView splashImage;
    /** 剩余时间 **/
    private TextView countDownView;

    private Properties statProperties;
    /**
     * Holds the decoded image so finishAd can release it; it stays null if neither the cached
     * fetch nor the async load delivers one.
     */
    private CloseableReference<CloseableImage> imageReference;
    private String countDownFormat;

    private WeakHandler countDownHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The remaining seconds travel in arg1. Starting from 3, the labels 3, 2, 1 are shown
            // one second apart, and the message carrying 0 ends the ad about three seconds in.
            if (msg.arg1 != 0) {
                String countDownString = String.format(countDownFormat, msg.arg1);
                countDownView.setText(countDownString);

                // A copy is posted because the handled message belongs to the handler and is
                // recycled after this callback returns.
                Message message = Message.obtain(msg);
                message.arg1--;
                countDownHandler.sendMessageDelayed(message, 1000L);
            } else {
                finishAd();
            }

            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        findViews();
        loadSplashImage();
        setupClickListeners();

        statProperties = BossSDKManager.buildReportProperties(BossSDKManager.IsAuto.SYSTEM);
        City city = CityManager.getInstance().getCurrentCity();
        // An empty string is reported as the city id when no current city is known.
        statProperties.setProperty("cityid", city != null ? city.getCityid() : "");
        statProperties.setProperty("splashid", String.valueOf(SplashAdManager.getInstance().getAdId()));
    }

    private void findViews() {
        splashImage = (ImageView) findViewById(R.id.img_shanping_bg);
        countDownView = (TextView) findViewById(R.id.activity_advertisement_count_down);
    }

    private void setupClickListeners() {
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                        "city_splash_click_count",
                        statProperties);

                // The web page is started before this activity finishes, so the ad page opens on
                // top of the task.
                openAdPage();
                finishAd();
            }
        });

        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips are reported with fresh USER-sourced properties, not the SYSTEM-sourced
                // statProperties used for shows and image clicks.
                BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                        "qidong_jump_clicknum",
                        BossSDKManager.buildReportProperties(
                            BossSDKManager.IsAuto.USER));

                finishAd();
            }
        });
    }

    private void loadSplashImage() {
        countDownFormat = getResources().getString(R.string.ad_pass);
        imageReference = ImageLoader.getInstance().fetchBitmapSync(this, SplashAdManager.getInstance().getAdPicPath());

        if (imageReference != null) {
            splashImage.setImageBitmap(((com.facebook.imagepipeline.image.CloseableBitmap) imageReference.get()).getUnderlyingBitmap());
        } else {
            // Fallback path when the cached fetch returned null; the callback stores the reference
            // so finishAd can release it later.
            ImageLoader.getInstance().loadImage(
                    this,
                    SplashAdManager.getInstance().getAdPicPath(),
                    new ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(String imagePath, CloseableReference<CloseableImage> dataSourceRef) {
                            imageReference = dataSourceRef;
                            splashImage.setImageBitmap(((com.facebook.imagepipeline.image.CloseableBitmap) dataSourceRef.get()).getUnderlyingBitmap());
                        }

                        // On failure the image view stays empty, and the countdown still closes
                        // the screen.
                        @Override
                        public void onImageFailed(String imagePath) {
                        }
                    },
                    true);
        }
    }

    private void openAdPage() {
        // With no ad URL, a click only records the event and closes the splash.
        if (!TextUtils.isEmpty(SplashAdManager.getInstance().getAdUrl())) {
            Intent intent = new Intent(this, WebViewCommonActivity.class);
            intent.putExtra("webview_load_url", SplashAdManager.getInstance().getAdUrl());
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Message firstMessage = Message.obtain();
        // Each resume starts a new countdown from 3 seconds.
        firstMessage.arg1 = 3;
        countDownHandler.sendMessage(firstMessage);

        BossSDKManager.trackCustomEvent(AppManager.getInstance().getContext(),
                "city_splash_show_count",
                statProperties);
    }

    private void finishAd() {
        // Pending ticks are removed first so a queued countdown message cannot call finishAd a
        // second time after this one.
        countDownHandler.removeCallbacksAndMessages(null);
        ImageLoader.getInstance().releaseReference(imageReference);
        SplashAdManager.getInstance().recordShowTime();
        finish();
    }

    @Override
    protected boolean shouldTrackPage() {
        // Page tracking is turned off here; shows and clicks are reported through the explicit
        // custom events instead.
        return false;
    }
}
