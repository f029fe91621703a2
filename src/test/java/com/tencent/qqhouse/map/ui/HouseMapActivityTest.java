package com.tencent.qqhouse.map.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.managers.CityManager;
import com.tencent.qqhouse.model.pojo.City;
import com.tencent.qqhouse.ui.main.StreetScapeActivity;
import com.tencent.qqhouse.utils.MapUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcessRunner.class)
public class HouseMapActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * The map opens on the city's regions with its house count; a tap on a region's marker zooms
     * in on its houses; a tap on a house leaves its highlighted marker alone on the map, and its
     * info window opens the house's street view.
     */
    @Test
    public void showsTheCitysRegionsAndZoomsIntoOne() throws Exception {
        HouseMapActivity activity = openBeijing();
        final TextView content = (TextView) activity.findViewById(R.id.activity_house_map_content);

        // 朝阳 holds house 101 alone, so its marker stands at that house
        MapView mapView = (MapView) activity.findViewById(R.id.activity_house_map_map_view);
        final BaiduMap map = mapView.getMap();
        LatLng house = MapUtils.toBaiduCoordinate(new LatLng(39.9219, 116.4896));
        tap(mapView, map.getProjection().toScreenLocation(house));
        await("the zoom into the region", () -> map.getMapStatus().zoom == 13.0F);
        assertEquals(house.latitude, map.getMapStatus().target.latitude, 0.0001);
        await("the region's houses", () -> content.getText().toString().equals("共 1 个楼盘"));

        tap(mapView, map.getProjection().toScreenLocation(house));
        // the tapped house's marker is the map's one marker, drawn from the highlighted picture
        List<?> markers = (List<?>) field(map, "overlays");
        assertEquals(1, markers.size());
        Bitmap highlighted = (Bitmap) field(field(activity, "infoWindowIcon"), "bitmap");
        assertTrue(((Bitmap) field(markers.get(0), "icon")).sameAs(highlighted));
        activity.findViewById(R.id.btn_street_scape).performClick();
        Intent street = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreetScapeActivity.class.getName(), street.getComponent().getClassName());
        assertEquals("10011001120101100002", street.getStringExtra("panoid"));
        assertEquals("180", street.getStringExtra("yawAngle"));
    }

    /** A ring drawn round one house, on the pad over the map, lists that house alone. */
    @Test
    public void drawnRingListsTheHousesInside() throws Exception {
        HouseMapActivity activity = openBeijing();
        final TextView content = (TextView) activity.findViewById(R.id.activity_house_map_content);
        MapView mapView = (MapView) activity.findViewById(R.id.activity_house_map_map_view);
        // the camera settles on the city before the ring is drawn round the house where it then stands
        settle(500);
        int height = mapView.getHeight();
        activity.findViewById(R.id.activity_house_map_draw_circle).performClick();
        // the screen's layout pass in draw mode: the map keeps its size under the pad
        settle(200);
        assertEquals(height, mapView.getHeight());
        Point house = mapView.getMap().getProjection().toScreenLocation(MapUtils.toBaiduCoordinate(new LatLng(39.9219, 116.4896)));

        View pad = activity.findViewById(R.id.activity_house_map_draw_view);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 30; i++) {
            double a = 2 * Math.PI * i / 30;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 30 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action,
                    (float) (house.x + 15 * Math.cos(a)), (float) (house.y + 15 * Math.sin(a)), 0));
        }
        // the host lays the screen out but draws nothing: the pad is drawn at its laid-out size
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        await("the houses in the ring", () -> content.getText().toString().equals("共 1 个楼盘"));
    }

    /** Opens the map on 北京 and waits for its region count. */
    private static HouseMapActivity openBeijing() throws Exception {
        City city = new City();
        city.setCityid("1");
        city.setCityname("北京");
        city.setCenter_x("39.91822056");
        city.setCenter_y("116.38727025");
        CityManager.getInstance().setCurrentCity(city);
        HouseMapActivity activity = Robolectric.buildActivity(HouseMapActivity.class).setup().get();
        final TextView content = (TextView) activity.findViewById(R.id.activity_house_map_content);
        await("the region count", () -> content.getText().toString().equals("北京共 3 个楼盘"));
        return activity;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void tap(MapView mapView, Point p) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
    }
}
