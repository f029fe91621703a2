/*
 * Checks what the application's start leaves behind: the manifest's Application class,
 * AppManager's context, EventBus, Fresco, the video player, the network and storage receivers,
 * Baidu maps, the IM service and the current city. Every check reads state that
 * AppManager.initSdks produced during Robolectric's start of the app; the test itself calls no
 * setup. NewProcessRunner gives the test a fresh process-like sandbox, so nothing here comes from
 * an earlier test.
 */
package com.tencent.qqhouse;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.im.IMService;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.receiver.ExternalStorageReceiver;
import com.tencent.qqhouse.receiver.NetStatusReceiver;
import com.tencent.qqhouse.utils.DataCache;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the Application from the manifest starts as Android starts it, and hands on to
 * QQHouseApplicationLike, whose AppManager.initSdks sets up every SDK in turn.
 */
@RunWith(NewProcessRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpEverySdk() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof QQHouseApplication);
        // AppManager must hold the very Application instance Robolectric created, not a copy or
        // another context.
        assertSame(app, AppManager.getInstance().getContext());

        // EventBus default bus, Fresco, the player
        assertNotNull(EventBus.getDefault());
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(TVK_SDKMgr.getProxyFactory());

        // network and storage receivers, with their first values
        boolean net = false;
        boolean storage = false;
        // Each flag turns true only if a registered receiver both is the expected object or type
        // and listens for the expected action; a receiver with the wrong action is not counted.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            net |= w.getBroadcastReceiver() == NetStatusReceiver.getInstance()
                    && w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
            storage |= w.getBroadcastReceiver() instanceof ExternalStorageReceiver
                    && w.getIntentFilter().hasAction(Intent.ACTION_MEDIA_MOUNTED);
        }
        assertTrue(net);
        assertTrue(storage);
        // Above zero means the network receiver already holds a first network state, not just a
        // registration.
        assertTrue(NetStatusReceiver.netStatus > 0);

        // Baidu, the IM service, the current city
        assertSame(app, SDKInitializer.getContext());
        // The first service started by the app must be IMService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(IMService.class.getName(), service.getComponent().getClassName());
        City city = DataCache.getCurrentCity();
        // Compares city ids on both sides, with null for an absent city, so the test passes both
        // on a first run without a cached city and with one.
        assertEquals(city == null ? null : city.getCityid(),
                CityManager.getInstance().getCurrentCity() == null ? null : CityManager.getInstance().getCurrentCity().getCityid());
    }
}
