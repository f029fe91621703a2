package com.tencent.qqhouse;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric starts it (it picks "Test" + the manifest's class name): SoLoader in test
 * mode before the app's own start, then Fresco again without native code, which no JVM loads.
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
