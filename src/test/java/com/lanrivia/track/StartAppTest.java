/*
 * Follows the app's real launch chain. It asks the package manager for the launcher intent, builds
 * each activity with Robolectric and moves on to the next activity that one started, stopping when
 * none is started. It then asserts that the last screen is the sign-in screen. passStartupGate and
 * the camera grant set up the state the class comment describes. With the start.print system
 * property set, it also prints the visible texts and renders the final screen to a 480 by 800 PNG.
 */
package com.lanrivia.track;

import static com.lanrivia.track.HomesTestSupport.passStartupGate;
import static com.lanrivia.track.TestSupport.app;
import static com.lanrivia.track.TestSupport.grant;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivia.track.activity.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android does: the manifest's launcher activity, with the permissions a
 * user would grant and notification access set for the app's listener, following each screen it
 * opens. With no stored user that ends on the sign-in screen. Run with -Dstart.print=true (the
 * README's start command) it prints the screen reached and its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherWithoutStoredUserReachesSignIn() throws Exception {
        Application app = app();
        passStartupGate();
        grant(Manifest.permission.CAMERA);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The loop ends when nothing more was started or an intent has no explicit component,
        // since only a named class can be loaded and built.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Read from the application's shadow, which records activities started by any of the
            // screens built in this loop.
            intent = shadowOf(app).getNextStartedActivity();
        }

        // Boolean.getBoolean is true only when the system property is set to "true", so a plain
        // test run prints nothing.
        if (Boolean.getBoolean("start.print")) {
            print(activity);
        }
        assertEquals(LoginActivity.class, activity.getClass());
    }

    private static void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName());
        printTexts(root);
        // Both measure specs are EXACTLY, which fixes the root at 480 by 800 so the layout matches
        // the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text when there is any, otherwise the hint in parentheses, otherwise
            // nothing; an empty field with hint X prints (X).
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        // Visits children in order, depth first, so texts print in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
