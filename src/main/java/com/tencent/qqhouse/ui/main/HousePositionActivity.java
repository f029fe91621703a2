/*
 * Shows one house on a Baidu map. It reads the latitude, longitude and name from the intent and,
 * when the coordinates are valid, converts them to Baidu coordinates, centres the map at zoom 15
 * and adds a marker labelled with the house name. The activity's pause, resume and destroy
 * callbacks are forwarded to the MapView.
 */
package com.tencent.qqhouse.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.utils.DeviceInfoUtils;
import com.tencent.qqhouse.utils.MapUtils;

public class HousePositionActivity extends BaseActivity {

    private Button backButton;
    private MapView mapView;
    private BaiduMap baiduMap;
    private BitmapDescriptor markerIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_position);

        startLoginActivity();
        bindListeners();
        showHouseMarker();
    }

    /**
     * Sets up baiduMap, which showHouseMarker uses, so this must run before it; clear removes any
     * existing overlays.
     */
    private void startLoginActivity() {
        backButton = (Button) findViewById(R.id.btn_back);
        mapView = (MapView) findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        MapUtils.configureMapView(mapView);
        baiduMap.clear();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	goBack();
            }
        });
    }

    private void showHouseMarker() {
        String latitude = getIntent().getStringExtra("latitude");
        String longitude = getIntent().getStringExtra("longitude");
        String houseName = getIntent().getStringExtra("house_name");

        // Missing or invalid coordinates leave the map with no centring and no marker; the strings
        // are parsed only after this check.
        if (MapUtils.isValidLatLng(latitude, longitude)) {
            LatLng mosaicLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            // Both the camera move and the marker use the converted point, not the raw intent
            // values.
            LatLng baiduLatLng = MapUtils.toBaiduCoordinate(mosaicLatLng);
            MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLngZoom(baiduLatLng, 15);
            baiduMap.setMapStatus(msUpdate);

            // 构建Marker图标
            TextView myView = (TextView) View.inflate(this, R.layout.dlg_house_marker, null);
            // The label is styled and its text set before fromView renders it into the marker
            // bitmap.
            myView.setBackgroundResource(R.drawable.map_tips_info);
            myView.setPadding(DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(4),
    				DeviceInfoUtils.dp2px(6), DeviceInfoUtils.dp2px(12));
            myView.setText(houseName);
            
            // Rendering the view into a bitmap can fail or run out of memory; either error only
            // skips the marker, and the map stays centred.
            try {
            	markerIcon = BitmapDescriptorFactory.fromView(myView);

                MarkerOptions option = new MarkerOptions()
                        .position(baiduLatLng)
                        .icon(markerIcon)
                        .zIndex(7);
                baiduMap.addOverlay(option);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

        }
    }

    @Override
    protected void onDestroy() {
        // The map must be destroyed, paused and resumed together with its hosting activity.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        finish();
        // Plays a slide-out transition, which is shared by the back button and the system back
        // key.
        overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
    }
}
