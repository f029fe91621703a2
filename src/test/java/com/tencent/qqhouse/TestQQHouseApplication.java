package com.tencent.qqhouse;

import android.app.Application;

/**
 * Robolectric's application for tests (it picks "Test" + the manifest's class name). Until the
 * app's start closure compiles, a plain Application stands here.
 */
public class TestQQHouseApplication extends Application {
}
