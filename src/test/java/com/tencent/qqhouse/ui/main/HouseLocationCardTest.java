package com.tencent.qqhouse.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.qqhouse.NewProcessRunner;
import com.tencent.qqhouse.R;
import com.tencent.qqhouse.utils.MapUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServerRule;

import static com.tencent.qqhouse.ui.ScreenRig.await;
import static com.tencent.qqhouse.ui.ScreenRig.useCity;

/** The house page's location card: its static map picture. */
@RunWith(NewProcessRunner.class)
public class HouseLocationCardTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /** Scrolled to, the card loads from the stand-in the map picture centred on the house. */
    @Test
    // real image decoding, so that the picture the stand-in serves reaches the image cache
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void locationCardLoadsTheMapCentredOnTheHouse() throws Exception {
        useCity("1", "北京");
        HouseDetailActivity house = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent().putExtra("house_id", "101")).setup().get();
        final ListView list = (ListView) house.findViewById(R.id.lv_comment);
        final View card = house.findViewById(R.id.img_location);
        await("the location card", () -> {
            list.setSelection(list.getHeaderViewsCount() - 1);
            return card.isAttachedToWindow();
        });
        // house 101 of the data, converted to the map's system once
        LatLng centre = MapUtils.toBaiduCoordinate(new LatLng(39.9219, 116.4896));
        final String url = server.root() + "/staticimage?width=350&height=200&center=" + centre.longitude + "," + centre.latitude + "&";
        await("the location picture", () -> Fresco.getImagePipeline().getBitmapMemoryCache()
                .contains(key -> key.getUriString().startsWith(url)));
    }
}
