package com.tencent.qqhouse;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application for tests (it picks "Test" + the manifest's class name): the app's
 * own start, with Fresco's native loader and native memory switched off, which no JVM can load.
 */
public class TestQQHouseApplication extends QQHouseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
    }
}
