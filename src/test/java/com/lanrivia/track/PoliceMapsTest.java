/*
 * Robolectric tests of the police map screens. EntityQueryActivity marks each supervised person on
 * the map, and TrackQueryActivity, with its options screen, draws one person's track. The map's
 * overlays are read back in the order they were added, so the assertions index into them. The
 * track flow has two steps: the query screen starts TrackQueryOptionsActivity for a result, and
 * the test delivers that result by hand with result code 1. That result is either built by
 * optionsResult or taken from a real options screen. Location is set with locationAt or with
 * Robolectric's LocationManager shadow.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.app;
import static com.lanrivia.track.TestSupport.grant;
import static com.lanrivia.track.TestSupport.idle;
import static com.lanrivia.track.TestSupport.locationAt;
import static com.lanrivia.track.TestSupport.signInPolice;
import static com.lanrivia.track.TestSupport.storeUser;
import static com.lanrivia.track.TestSupport.waitFor;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.lanrivia.track.activity.EntityQueryActivity;
import com.lanrivia.track.activity.TrackQueryActivity;
import com.lanrivia.track.activity.TrackQueryOptionsActivity;
import com.lanrivia.track.utils.BitmapUtil;
import com.lanrivia.track.utils.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Positions of the supervised persons and a person's track, drawn on the map stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PoliceMapsTest {

    @Before
    public void setUp() {
        // Every test runs as the police user whose persons the maps show.
        signInPolice();
    }

    @Test
    public void positionsShowMarkersByStateAndNameLabelsAfterFix() throws Exception {
        // The fix is set before setup so the screen finds it when it starts.
        locationAt(39.91, 116.40);
        EntityQueryActivity activity = Robolectric.buildActivity(EntityQueryActivity.class).setup().get();
        BaiduMap map = ((MapView) activity.findViewById(R.id.entity_query_mapView)).getMap();
        // Six overlays are one marker and one name label for each of the three persons.
        waitFor(() -> map.getOverlayOptions().size() >= 6);

        List<OverlayOptions> overlays = map.getOverlayOptions();
        // Marker icons follow each person's state and are compared by identity with the shared
        // BitmapUtil bitmaps.
        assertSame(BitmapUtil.bmOnline, ((MarkerOptions) overlays.get(0)).getIcon());
        assertEquals("张三", ((TextOptions) overlays.get(1)).getText());
        assertSame(BitmapUtil.bmWarning, ((MarkerOptions) overlays.get(2)).getIcon());
        assertEquals("李四", ((TextOptions) overlays.get(3)).getText());
        assertSame(BitmapUtil.bmShikong, ((MarkerOptions) overlays.get(4)).getIcon());
        assertEquals("王五", ((TextOptions) overlays.get(5)).getText());
        // The device fix becomes the map's location data.
        assertEquals(39.91, map.getLocationData().latitude, 1e-9);
    }

    @Test
    public void fixWithoutLongitudeIsRejected() throws Exception {
        // A longitude of 0 makes the screen reject the fix, with a toast and no overlays.
        locationAt(39.91, 0);
        EntityQueryActivity activity = Robolectric.buildActivity(EntityQueryActivity.class).setup().get();
        waitForToast("定位异常");
        assertTrue(((MapView) activity.findViewById(R.id.entity_query_mapView)).getMap().getOverlayOptions().isEmpty());
    }

    @Test
    public void trackOfChosenPersonIsDrawn() throws Exception {
        TrackQueryActivity activity = Robolectric.buildActivity(TrackQueryActivity.class).setup().get();
        long now = CommonUtil.getCurrentTime();
        // The window runs from 86400 before the app clock's current time to 60 after it.
        Intent options = optionsResult("1001").putExtra("startTime", now - 86400).putExtra("endTime", now + 60);
        // The 1 passed here is the result code, the same value the options screen sets when it
        // finishes.
        shadowOf(activity).receiveResult(openOptions(activity).intent, 1, options);
        BaiduMap map = ((MapView) activity.findViewById(R.id.track_query_mapView)).getMap();
        // Three overlays are the start marker, the end marker and then the polyline.
        waitFor(() -> map.getOverlayOptions().size() == 3);

        List<OverlayOptions> overlays = map.getOverlayOptions();
        List<LatLng> line = ((PolylineOptions) overlays.get(2)).getPoints();
        assertTrue(line.size() >= 6);
        // assertSame checks that the markers use the line's very first and last LatLng objects
        // rather than equal copies.
        assertSame(line.get(0), ((MarkerOptions) overlays.get(0)).getPosition());
        assertSame(line.get(line.size() - 1), ((MarkerOptions) overlays.get(1)).getPosition());
    }

    @Test
    public void optionsScreenPickAndEmptyWindowSaysNoTrack() throws Exception {
        TrackQueryActivity activity = Robolectric.buildActivity(TrackQueryActivity.class).setup().get();
        ShadowActivity.IntentForResult request = openOptions(activity);
        assertEquals(TrackQueryOptionsActivity.class.getName(), request.intent.getComponent().getClassName());

        TrackQueryOptionsActivity options = Robolectric.buildActivity(TrackQueryOptionsActivity.class, request.intent).setup().get();
        TextView person = options.findViewById(R.id.tv_value);
        // The person field gets its click listener only after the person list loads.
        waitFor(person::hasOnClickListeners);
        person.performClick();
        // The pick list is shown in a PopupWindow, and row 2 is the third person.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 2, 2);
        assertEquals("王五", person.getText().toString());
        options.findViewById(R.id.btn_track_query_finish).performClick();
        assertEquals(1, shadowOf(options).getResultCode());
        Intent result = shadowOf(options).getResultIntent();
        // The chosen person's id comes back as entityName.
        assertEquals("1003", result.getStringExtra("entityName"));

        shadowOf(activity).receiveResult(request.intent, 1, result);
        // The query for 1003 with the options screen's settings finds no points and shows a toast.
        waitForToast("没有轨迹数据");
    }

    /** With no fix known yet, the screen awaits one; leaving the screen stops that wait. */
    @Test
    public void leavingPositionsStopsAwaitedFix() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Enabling GPS lets the screen register an update request, which the next wait observes.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<EntityQueryActivity> screen = Robolectric.buildActivity(EntityQueryActivity.class).setup();
        waitFor(() -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Tearing the screen down through pause, stop and destroy must remove that request.
        screen.pause().stop().destroy();
        idle();
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** The backend answers an unknown user with an error object, not a list. */
    @Test
    public void optionsPersonsRefusedForUnknownUserShowDataError() throws Exception {
        // storeUser makes 9999 the signed-in id, which the server answers with an error object.
        storeUser(9999, 3);
        TrackQueryOptionsActivity options = Robolectric.buildActivity(TrackQueryOptionsActivity.class).setup().get();
        waitForToast("数据异常");
        // Without a person list the field never gets its click listener.
        assertFalse(options.findViewById(R.id.tv_value).hasOnClickListeners());
    }

    private static ShadowActivity.IntentForResult openOptions(TrackQueryActivity activity) {
        // The options button starts the options screen for a result, and the shadow holds the
        // request instead of launching it.
        activity.findViewById(R.id.btn_main_activity_options).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Intent optionsResult(String entityName) {
        // Builds the extras an options result carries; only entityName and, in the caller, the
        // time window vary.
        return new Intent().putExtra("processed", true).putExtra("denoise", true).putExtra("vacuate", false)
                .putExtra("mapmatch", false).putExtra("radius", 0).putExtra("transportMode", "driving")
                .putExtra("supplementMode", "no_supplement").putExtra("sortType", "asc")
                .putExtra("coordTypeOutput", "bd09ll").putExtra("entityName", entityName);
    }
}
