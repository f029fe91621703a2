package com.tencent.qqhouse;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

import androidx.test.platform.app.InstrumentationRegistry;

/**
 * The app as Robolectric starts it (it picks "Test" + the manifest's class name): SoLoader in test
 * mode before the app's own start, then Fresco again without native code, which no JVM loads.
 * The screen is in touch mode, as a phone's is when its user taps through the app: out of touch
 * mode a list's setSelection(0) skips an unselectable header and scrolls past it, depending on
 * which of a screen's answers comes first.
 */
public class TestQQHouseApplication extends QQHouseApplication {

    @Override
    public void onCreate() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
