// Stand-in for the Tencent location search SDK's TencentSearch (com.tencent.lbssearch). The SDK asks
// its web service; here the coordinate translation (Baidu BD-09 to GCJ-02, the inverse of Baidu's
// published offset) is computed locally, and the answer reaches the caller's listener on the main
// thread, as the SDK's would.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.CoordTypeEnum;
import com.tencent.lbssearch.object.param.TranslateParam;
import com.tencent.lbssearch.object.result.TranslateResultObject;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class TencentSearch {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
        this.context = context;
    }

    public void translate(final TranslateParam param, final HttpResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (param == null || param.getLocations().isEmpty() || param.getCoordType() != CoordTypeEnum.BAIDU) {
                    listener.onFailure(200, new Header[0], "invalid translate parameters",
                            new IllegalArgumentException("locations and a supported coord_type are required"));
                    return;
                }
                List<Location> translated = new ArrayList<Location>();
                for (Location location : param.getLocations()) {
                    translated.add(fromBaidu(location));
                }
                TranslateResultObject result = new TranslateResultObject();
                result.status = 0;
                result.message = "query ok";
                result.locations = translated;
                listener.onSuccess(200, new Header[0], result);
            }
        });
    }

    private static Location fromBaidu(Location location) {
        double x = location.lng - 0.0065;
        double y = location.lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new Location((float) (z * Math.sin(theta)), (float) (z * Math.cos(theta)));
    }
}
