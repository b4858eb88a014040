/*
 * Package-name and user-agent statics, plus a debug logger under tag "Onez" that also accepts null
 * messages.
 */
package onez.api;

import android.util.Log;

public class Onez {
    public static String packageName = "com.lanrivia.track";
    public static String userAgent = "Mozilla/5.0 (Linux; Android) onez.api/1.0 (com.lanrivia.track)";

    public static void Log(String msg) {
        Log.d("Onez", String.valueOf(msg));
    }
}
