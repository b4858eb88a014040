/*
 * Static helpers for the learning and exam tests. start builds a screen with id and name extras,
 * startNext follows whatever screen an activity starts next, and list and rows read a learning
 * list once its adapter is set. examPrefs opens the private SharedPreferences file named
 * learning_gui.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.app;
import static com.lanrivia.track.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the learning and exam tests add to {@link TestSupport}. Person 1001 has the seed's records; 1003 takes exams and studies. */
public final class LearningTestSupport {
    private LearningTestSupport() {
    }

    /** Starts a screen with the "id" and "name" extras the learning home passes on. */
    public static <T extends Activity> T start(Class<T> cls, String id, String name) {
        Intent intent = new Intent(app(), cls);
        intent.putExtra("id", id).putExtra("name", name);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the screen the activity starts next and starts it with that intent. */
    public static Activity startNext(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        // A lambda can only capture an effectively final variable, so a one-slot array carries the
        // found intent out of waitFor.
        waitFor("a started screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The class comes from the intent's component name; asSubclass fails at once if it is not
        // an Activity.
        Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** The list of the learning screens. */
    public static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    /** The rows of a list once its load has filled it. */
    public static List<String> rows(final ListView list) throws Exception {
        // The adapter is set only when the load finishes, so a null adapter means the list is not
        // loaded yet.
        waitFor("list rows", () -> list.getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns each item into text, a null item included, for contains and
            // equals checks.
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    public static android.content.SharedPreferences examPrefs() {
        return app().getSharedPreferences("learning_gui", Context.MODE_PRIVATE);
    }
}
