package com.lanrivia.track;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Shared setup of the check-in, leave, location, feedback and keep-alive tests. */
public final class CheckinTestSupport {
    private CheckinTestSupport() {
    }

    /** Stores a signed-in user in prefs "user" the way the sign-in screens do. */
    public static void signIn(int id, int type, String name, String idcard, int facemodel) {
        SharedPreferences.Editor e = app().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        e.putInt("id", id).putInt("type", type).putString("name", name).putString("idcard", idcard)
                .putInt("facemodel", facemodel).commit();
        RygkApplication.id = 0;
    }

    /** Location on, permissions granted, and a fix the Baidu location stand-in hands on. */
    public static void locationAt(double lat, double lng) {
        Application app = app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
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

    /** Idles the main looper every 50 ms until the condition holds, for at most 10 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the list has rows (the load finished) and returns the count. */
    public static int rowsOf(final ListView list) throws Exception {
        waitFor("list rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter().getCount();
    }

    /** Text of the view with this id in the list's row at the position. */
    public static String rowText(ListView list, int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    /** The position of the first row whose view with this id shows the text, or -1. */
    public static int rowWith(ListView list, int viewId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(rowText(list, i, viewId))) {
                return i;
            }
        }
        return -1;
    }

    /** Picks a day (today plus the offset) in the date dialog just opened and confirms it. */
    public static void pickDay(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small real JPEG with fixed content, as a camera or the face SDK would leave it. */
    public static File facePhoto() throws Exception {
        File f = new File(app().getCacheDir(), "face_test.jpg");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0x80);
            }
        }
        ImageIO.write(img, "jpg", f);
        return f;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
