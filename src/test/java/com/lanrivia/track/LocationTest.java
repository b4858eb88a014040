/*
 * Robolectric test of LocationActivity for a signed-in person. After a device fix is set, it
 * checks the map's location data and the fence polygon overlays. The fences arrive after a load,
 * so the test polls the map's overlays and keeps only PolygonOptions until at least one appears.
 */
package com.lanrivia.track;

import static com.lanrivia.track.CheckinTestSupport.signIn;
import static com.lanrivia.track.TestSupport.locationAt;
import static com.lanrivia.track.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.model.LatLng;
import com.lanrivia.track.activity.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** My location and fences (LocationActivity). */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void fixAndFencesAreShownOnTheMap() throws Exception {
        signIn(1001, 1, "张三", "110101199001011234", 0);
        // The fix is set before the screen is built so that it is available when the screen
        // starts.
        locationAt(39.9, 116.4);
        LocationActivity a = Robolectric.buildActivity(LocationActivity.class).setup().get();
        final BaiduMap map = ((MapView) a.findViewById(R.id.entity_query_mapView)).getMap();
        final List<PolygonOptions> fences = new ArrayList<>();
        // The list is cleared on each poll so overlays from an earlier try are not counted twice.
        waitFor("fence polygons", () -> {
            fences.clear();
            for (OverlayOptions o : map.getOverlayOptions()) {
                if (o instanceof PolygonOptions) {
                    fences.add((PolygonOptions) o);
                }
            }
            return !fences.isEmpty();
        });

        // The map's location data carries the latitude of the fix set above.
        assertEquals(39.9, map.getLocationData().latitude, 1e-9);
        assertEquals(1, fences.size());
        List<LatLng> pts = fences.get(0).getPoints();
        assertEquals(4, pts.size());
        // The fence's first boundary point "116.3990,39.9110" is longitude first.
        assertEquals(39.9110, pts.get(0).latitude, 1e-9);
        assertEquals(116.3990, pts.get(0).longitude, 1e-9);
        // The fill colour is white at alpha 0xAA, that is 170 of 255.
        assertEquals(0xAAFFFFFF, fences.get(0).getFillColor());
    }
}
