/*
 * Shared Robolectric helpers for the app's tests. Waiting works by idling the main looper in a
 * loop, so work the screens post there runs while the test waits. The real sleeps between passes
 * give background threads and network calls time to finish. The user helpers write the same user
 * prefs keys and RygkApplication.id that the sign-in stores. soap calls the backend at
 * Data.getUrl() directly, so a test can read server state. The rest wraps shadow permissions,
 * location providers, list rows and dialog buttons.
 */
package com.lanrivia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivia.track.model.Data;
import com.lanrivia.track.utils.SharedPreferencesUtils;
import com.squareup.picasso.PicassoProvider;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Helpers all the tests share: the app, waiting, the stored user, the backend, permissions, location, views and dialogs. */
public final class TestSupport {
    /** The seed's officer (type 3) supervising persons 1001 张三, 1002 李四 and 1003 王五. */
    public static final int POLICE_ID = 3001;

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs the tasks due on the main looper now; tasks scheduled for later wait for the
        // looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper every 50 ms until the condition holds, for up to 10 s; a condition that throws is not ready yet. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // throwingMeansNotReady is true here, so a RuntimeException from the condition counts as
        // "not yet" and polling goes on until the 10 s run out.
        if (!poll(condition, true)) {
            fail("condition not reached in 10 s");
        }
    }

    /** As {@link #waitFor(Callable)}, but a condition that throws fails the test, and a timeout names what was awaited. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        if (!poll(condition, false)) {
            // The latest toast goes into the failure text, so a timeout also shows what the screen
            // last reported.
            fail("timed out waiting for " + what + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    private static boolean poll(Callable<Boolean> condition, boolean throwingMeansNotReady) throws Exception {
        // The deadline is wall-clock time, not the looper's clock, so the 10 s covers real network
        // and thread time. Example: a condition that first holds on the third pass returns after
        // about 100 ms of sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets a callback posted since the last pass run before the condition
            // reads its result.
            idle();
            try {
                // Boolean.TRUE.equals also accepts a null answer, which counts as not ready.
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (RuntimeException e) {
                // Only a RuntimeException is ever caught; a checked exception from call() always
                // propagates to the test.
                if (!throwingMeansNotReady) {
                    throw e;
                }
            }
            // The sleep gives background threads real time between idles; idling the looper alone
            // does not move them along.
            Thread.sleep(50);
        }
        return false;
    }

    public static void waitForToast(final String text) throws Exception {
        // Only the newest toast counts: the text must be the latest toast at the moment a poll
        // runs.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the next activity started in the app and checks it is the given screen. */
    public static Intent waitForStarted(Class<?> screen) throws Exception {
        // A one-element array lets the lambda hand out the intent it pulled. Each poll takes the
        // next started activity off the shadow app's queue.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // Only the first intent found is checked; if another screen started first, this fails
        // instead of searching further.
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Stores a signed-in user in prefs "user" the way the sign-in does. */
    public static void storeUser(int id, int type) {
        // Only the prefs file is written; RygkApplication.id is left unchanged, unlike in
        // signInPolice.
        SharedPreferencesUtils.putInt("user", "id", id);
        SharedPreferencesUtils.putInt("user", "type", type);
    }

    public static void storeUser(int id, int type, String name) {
        storeUser(id, type);
        SharedPreferencesUtils.putString("user", "name", name);
    }

    /** The seed's officer, signed in. */
    public static void signInPolice() {
        storeUser(POLICE_ID, 3, "刘警官");
        // Also sets the static RygkApplication.id, which the prefs writes above do not touch.
        RygkApplication.id = POLICE_ID;
    }

    /** The seed's officer signed in with the lists of the persons he supervises, as the sign-in stores them. */
    public static void signInPoliceWithPersons() {
        signInPolice();
        // The two comma-separated lists pair up by position: the n-th id goes with the n-th name.
        SharedPreferencesUtils.putString("user", "idlist", "1001,1002,1003");
        SharedPreferencesUtils.putString("user", "namelist", "张三,李四,王五");
    }

    /** Calls the backend's SOAP method the way the screens do and returns its text. */
    public static String soap(String method, String... keysAndValues) throws Exception {
        // keysAndValues alternate key and value: soap("M", "a", "1", "b", "2") adds a=1 and b=2.
        // An odd count throws ArrayIndexOutOfBoundsException at the last key.
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        // dotNet true makes ksoap2 format the envelope for a .NET web service.
        envelope.dotNet = true;
        // The URL also serves as the SOAP action, and the call blocks the test thread until the
        // server answers.
        new HttpTransportSE(Data.getUrl()).call(Data.getUrl(), envelope);
        // getResponse throws a SoapFault when the server answered with a fault; otherwise toString
        // gives the returned value's text.
        return envelope.getResponse().toString();
    }

    /**
     * Android creates Picasso's provider (declared in the manifest) when the app starts;
     * Robolectric creates providers only on first use, so the banner's Picasso.get() needs it here.
     */
    public static void startPicassoProvider() {
        // The authority must equal the one PicassoProvider gets in the merged manifest: the
        // application id followed by com.squareup.picasso.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanrivia.track.com.squareup.picasso");
    }

    public static void grant(String... permissions) {
        // The permissions are granted app-wide, so every screen's permission check passes.
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Location on, permissions granted, and a fix the Baidu location stand-in hands on. */
    public static void locationAt(double lat, double lng) {
        Application app = app();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both the secure LOCATION_MODE setting and the shadow LocationManager flags are set,
        // since code may read either; the stub LocationClient reads isProviderEnabled.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        // Both providers get the same fix. The stub LocationClient tries GPS first and finds its
        // last known fix, so it delivers a TypeGpsLocation result with radius 10.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(provider, l);
        }
    }

    public static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    public static String text(View parent, int viewId) {
        return ((TextView) parent.findViewById(viewId)).getText().toString();
    }

    /** Text of the view with this id in the list's row at the position. */
    public static String rowText(ListView list, int position, int viewId) {
        // A fresh row view is built from the adapter, with convertView null, instead of using the
        // one on screen, so this works before layout.
        return text(list.getAdapter().getView(position, null, list), viewId);
    }

    public static void clickRow(ListView list, int position) {
        // The position is also passed as the row id the item-click listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The message an alert dialog shows. */
    public static String message(Dialog dialog) {
        // android.R.id.message is the message view of both platform and support alerts; a dialog
        // without one throws NullPointerException here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of a support or platform alert dialog; its listener runs through the main looper. */
    public static void press(Dialog dialog, int which) {
        // The support AlertDialog is tested for first because it is not an
        // android.app.AlertDialog, so the platform cast would fail on it.
        View button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Without this idle, the button's listener would not yet have run when press returns.
        idle();
    }
}
