/*
 * Starts the background service for a stored user with a fake fix and checks that it went to the
 * foreground with a notification. It then polls two things: that the fix reached the static
 * CurrentLocation fields, and that the track server's history for the user's entity contains the
 * latitude. The history query covers one hour starting a minute before the service started, so a
 * point recorded during the test falls inside that window.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.locationAt;
import static com.lanrivia.track.TestSupport.storeUser;
import static com.lanrivia.track.TestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.lanrivia.track.model.CurrentLocation;
import com.lanrivia.track.service.RygkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The background service: in the foreground at once, it stores the user's fix and gathers it to the track. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void serviceKeepsTheFixAndGathersItToTheTrack() throws Exception {
        storeUser(1003, 1, "王五");
        locationAt(39.9321, 116.3789);
        // Epoch seconds, moved back 60; for example a start at 1000 queries the range 940 to 4540.
        final long since = System.currentTimeMillis() / 1000 - 60;

        RygkService service = Robolectric.buildService(RygkService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Compared exactly, so the service must store the same double values it was given.
        waitFor("the fix", () -> CurrentLocation.latitude == 39.9321 && CurrentLocation.longitude == 116.3789);
        waitFor("the point in the track", () -> track("1003", since).contains("39.9321"));
    }

    private static String track(String entity, long since) throws Exception {
        URL url = new URL("https://trace.example/api/track/gethistory?entityName=" + entity
                + "&startTime=" + since + "&endTime=" + (since + 3600));
        // The \A delimiter makes the Scanner return the whole body as one token; an empty body
        // gives an empty string.
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
