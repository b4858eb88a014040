package com.lanrivia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrivia.track.service.RygkService;
import com.lanrivia.track.utils.SharedPreferencesUtils;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Shared setup of the start and home screens' tests: permissions, the stored user, waiting, dialogs. */
public final class HomesTestSupport {

    private HomesTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The permissions SplashActivity asks for, and notification access for the app's listener. */
    public static void passStartupGate() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        allowNotificationListener();
    }

    public static void allowNotificationListener() {
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + RygkService.class.getName());
    }

    /** Stores a signed-in user of the seed the way the sign-in does (prefs "user"). */
    public static void storeUser(int id, int type, String name) {
        SharedPreferencesUtils.putInt("user", "id", id);
        SharedPreferencesUtils.putInt("user", "type", type);
        SharedPreferencesUtils.putString("user", "name", name);
    }

    /**
     * Android creates Picasso's provider (declared in the manifest) when the app starts;
     * Robolectric creates providers only on first use, so the banner's Picasso.get() needs it here.
     */
    public static void startPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lanrivia.track.com.squareup.picasso");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper every 50 ms until the condition holds, for up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not ready yet
            }
            Thread.sleep(50);
        }
        fail("condition not reached in 10 s");
    }

    /** Waits for the next started activity and checks it is the given screen. */
    public static Intent waitForStarted(Class<?> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Clicks the view and checks that it opened the given screen. */
    public static Intent clickOpens(Activity activity, int viewId, Class<?> screen) throws Exception {
        activity.findViewById(viewId).performClick();
        return waitForStarted(screen);
    }

    public static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * Answers the activity's pending permission request the way the system does, which also ends
     * that request, so the activity may ask again.
     */
    public static void answerPermission(Activity activity, int requestCode, String permission, boolean granted) {
        if (granted) {
            shadowOf(app()).grantPermissions(permission);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{
                        granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        idle();
    }

    /** Checks the message of the latest dialog and presses its positive button. */
    public static void confirmDialog(String message) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("dialog showing", dialog != null && dialog.isShowing());
        TextView shown = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(message, shown.getText().toString());
        View button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        ((Button) button).performClick();
        idle();
    }
}
