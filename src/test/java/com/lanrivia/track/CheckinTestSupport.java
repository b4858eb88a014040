/*
 * Static helpers shared by the check-in, leave, location, feedback and keep-alive tests, built on
 * TestSupport. They seed a signed-in user with ID card and face-model values in preferences, wait
 * for and search ListView rows, answer the most recent date dialog, and write a fixed JPEG into
 * the app's cache directory. The list helpers always read through the list's current adapter, so
 * they see whatever the screen last loaded.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.app;
import static com.lanrivia.track.TestSupport.idle;
import static com.lanrivia.track.TestSupport.rowText;
import static com.lanrivia.track.TestSupport.storeUser;
import static com.lanrivia.track.TestSupport.waitFor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.ListView;

import com.lanrivia.track.utils.SharedPreferencesUtils;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** What the check-in, leave, location, feedback and keep-alive tests add to {@link TestSupport}. */
public final class CheckinTestSupport {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private CheckinTestSupport() {
    }

    /** Stores a signed-in user with ID card and face model in prefs "user" the way the sign-in screens do. */
    public static void signIn(int id, int type, String name, String idcard, int facemodel) {
        storeUser(id, type, name);
        SharedPreferencesUtils.putString("user", "idcard", idcard);
        SharedPreferencesUtils.putInt("user", "facemodel", facemodel);
        RygkApplication.id = 0;
    }

    /** Waits until the list has rows (the load finished) and returns the count. */
    public static int rowsOf(final ListView list) throws Exception {
        // A list with no rows counts as not loaded yet, so this cannot be used to check that a
        // list is empty.
        waitFor("list rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter().getCount();
    }

    /** The position of the first row whose view with this id shows the text, or -1. */
    public static int rowWith(ListView list, int viewId, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared with text.equals, so a row whose text is null simply does not match.
            if (text.equals(rowText(list, i, viewId))) {
                return i;
            }
        }
        return -1;
    }

    /** Picks a day (today plus the offset) in the date dialog just opened and confirms it. */
    public static void pickDay(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        // Calendar rolls over months and years: an offset of 1 on the 31st gives the 1st of the
        // next month.
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is 0-based, which is what updateDate expects, so no conversion is needed.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idles after the click so the screen handles the chosen date before the caller goes on.
        idle();
    }

    /** A small real JPEG with fixed content, as a camera or the face SDK would leave it. */
    public static File facePhoto() throws Exception {
        File f = new File(app().getCacheDir(), "face_test.jpg");
        // A 64 × 64 gradient gives real JPEG content that is identical on every run.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // Red grows with x and green with y, while blue stays fixed: pixel (10, 20) is red
                // 40, green 80, blue 0x80. The largest channel value, 63 × 4 = 252, still fits in
                // a byte.
                img.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0x80);
            }
        }
        // Encoded with javax.imageio on the JVM, because these tests run outside a device.
        ImageIO.write(img, "jpg", f);
        return f;
    }
}
