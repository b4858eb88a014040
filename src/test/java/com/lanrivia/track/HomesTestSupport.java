/*
 * Static helpers for Robolectric tests of the start and home screens, built on TestSupport's app,
 * grant, idle and dialog helpers. passStartupGate grants the runtime permissions and writes the
 * secure setting that lists RygkService as an enabled notification listener, so it has to run
 * before the screen is built. answerPermission and confirmDialog run the main looper with idle, so
 * the activity's callbacks and any dialog it shows have run before the test checks them.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.app;
import static com.lanrivia.track.TestSupport.grant;
import static com.lanrivia.track.TestSupport.idle;
import static com.lanrivia.track.TestSupport.message;
import static com.lanrivia.track.TestSupport.press;
import static com.lanrivia.track.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lanrivia.track.service.RygkService;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the start and home screens' tests add to {@link TestSupport}: the startup gate, permission answers, screens, dialogs. */
public final class HomesTestSupport {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private HomesTestSupport() {
    }

    /** The permissions SplashActivity asks for, and notification access for the app's listener. */
    public static void passStartupGate() {
        // All five permissions are granted in one call, so a screen that checks any of them at
        // start finds it already held.
        grant(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        allowNotificationListener();
    }

    public static void allowNotificationListener() {
        // The value has the form package/class, the component name stored for each enabled
        // listener, so a reader of this setting finds the app's RygkService among them.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + RygkService.class.getName());
    }

    /** Clicks the view and checks that it opened the given screen. */
    public static Intent clickOpens(Activity activity, int viewId, Class<?> screen) throws Exception {
        // The click runs synchronously, and waitForStarted then yields the intent that started the
        // given screen; the intent is returned so callers can check its extras.
        activity.findViewById(viewId).performClick();
        return waitForStarted(screen);
    }

    /**
     * Answers the activity's pending permission request the way the system does, which also ends
     * that request, so the activity may ask again.
     */
    public static void answerPermission(Activity activity, int requestCode, String permission, boolean granted) {
        // A granted answer is also recorded as granted, so a later permission check by the
        // activity sees it held; a denied answer leaves the permission as it was.
        if (granted) {
            grant(permission);
        }
        // Names and results go in parallel arrays under the platform's permission-result extras,
        // one entry each, matched by index.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{
                        granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // The Activity method is not public, so it is reached by reflection; it is the path the
        // system's answer takes into onRequestPermissionsResult.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        // Runs whatever the activity posted in response before the caller checks.
        idle();
    }

    /** Checks the message of the latest dialog and presses its positive button. */
    public static void confirmDialog(String message) {
        // Idling first lets a dialog that was posted, rather than shown at once, appear.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a readable message if no dialog was shown or the latest one is already
        // dismissed, instead of failing later on a null.
        assertTrue("dialog showing", dialog != null && dialog.isShowing());
        assertEquals(message, message(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
