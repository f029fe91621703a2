// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). The device has no
// positioning here, so the fix comes from a setting: the system property "baidu.location" as
// "latitude,longitude,city[,address]" (in the coordinate type the option asks for). Each start()
// and requestLocation() of a started client posts one result on the main thread to the listeners
// registered then; without the setting, or with one that does not parse, the result is a failed
// fix (type 62).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

    public static final String LOCATION_PROPERTY = "baidu.location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            postFix();
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** 0 when a result will follow, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        postFix();
        return 0;
    }

    private void postFix() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting == null) {
            return new BDLocation();
        }
        String[] parts = setting.split(",", 4);
        if (parts.length < 2) {
            return new BDLocation();
        }
        try {
            double latitude = Double.parseDouble(parts[0].trim());
            double longitude = Double.parseDouble(parts[1].trim());
            String city = parts.length > 2 && option.isNeedAddress() ? parts[2].trim() : null;
            String address = parts.length > 3 && option.isNeedAddress() ? parts[3].trim() : null;
            return new BDLocation(latitude, longitude, city, address);
        } catch (NumberFormatException e) {
            return new BDLocation();
        }
    }
}
