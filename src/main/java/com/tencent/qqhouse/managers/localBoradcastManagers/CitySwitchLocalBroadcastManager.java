/*
 * Carries a city change from a sender to in-app listeners through the support library's
 * LocalBroadcastManager, always obtained from the context that AppManager returns. sendCitySwitch
 * puts the City under "param_city_switch" on the CITY_SWITCH action. Registered receivers accept
 * only that action, then post a runnable through AppManager. That runnable reads the City and
 * calls onCitySwitched. A receiver only sees broadcasts sent while it is registered, and
 * unregistering needs the same instance that was registered.
 */
package com.tencent.qqhouse.managers.localBoradcastManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.qqhouse.hotfix.AppManager;
import com.tencent.qqhouse.model.pojo.City;

public class CitySwitchLocalBroadcastManager {

    public abstract static class CitySwitchBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The action is checked again here, so this receiver ignores any other action it is
            // given.
            if ("com.tencent.qqhouse.action.CITY_SWITCH".equals(intent.getAction())) {
                AppManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // If the extra is missing or was sent as null, the cast yields null and no
                        // callback fires, so sendCitySwitch(null) reaches no subclass.
                        City city = (City)intent.getSerializableExtra("param_city_switch");
                        if (city != null) {
                            onCitySwitched(city);
                        }
                    }
                });
            }
        }

        protected abstract void onCitySwitched(City newCity);
    }

    private CitySwitchLocalBroadcastManager() {
    }

    public static CitySwitchLocalBroadcastManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null receiver is silently ignored here and in unregisterReceiver.
     */
    public void registerReceiver(CitySwitchBroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager localBroadCastManager = LocalBroadcastManager.getInstance(AppManager.getInstance().getContext());
            IntentFilter intentFilter = new IntentFilter("com.tencent.qqhouse.action.CITY_SWITCH");
            localBroadCastManager.registerReceiver(receiver, intentFilter);
        }
    }

    public void unregisterReceiver(CitySwitchBroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).unregisterReceiver(receiver);
        }
    }

    public void sendCitySwitch(City city) {
        Intent intent = new Intent("com.tencent.qqhouse.action.CITY_SWITCH");
        intent.putExtra("param_city_switch", city);
        LocalBroadcastManager.getInstance(AppManager.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * creates exactly one instance lazily and without explicit locking.
     */
    private static class SingletonHolder {
        private static final CitySwitchLocalBroadcastManager INSTANCE = new CitySwitchLocalBroadcastManager();
    }
}
