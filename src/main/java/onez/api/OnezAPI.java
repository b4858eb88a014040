/*
 * Keeps one process-wide socket.io connection for call signalling, and runs the in-app update
 * check. init must come first, because incoming calls start activities from the stored application
 * context. Login then replaces any earlier socket, sends a login with the given id and type on
 * every connect, and routes "msg" events of type call to TalkActivity, or to TalkFTActivity when
 * the message has a guid. talkTo holds the current peer, which the call screens read and send to.
 * onCreate asks the server for a newer version and, if one is reported, downloads it and hands it
 * to the installer.
 */
package onez.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.UpdateManager;
import com.lanrivia.track.model.UserService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import onez.api.activity.TalkActivity;
import onez.api.activity.TalkFTActivity;

/**
 * 通话信令（socket.io）与程序更新
 */
public class OnezAPI {
    public static final String SERVER = "http://service.tracker.example:3000";

    /**
     * Shared with the call screens, which emit on it; it stays null until Login has run.
     */
    public static Socket client;
    // 当前通话的对方
    public static String talkTo = "";
    public static TalkActivity talkActivity;
    public static TalkFTActivity talkFTActivity;

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 连接信令服务器并以 id/type 登记，收到来电时打开来电界面
     */
    public static void Login(final String id, final String type) {
        // off removes every listener first, so late events from the old socket cannot reach
        // onMessage after it is replaced.
        if (client != null) {
            client.off();
            client.disconnect();
        }
        try {
            IO.Options opts = new IO.Options();
            // forceNew gives this socket its own manager instead of a cached one for the same URL;
            // reconnection brings it back after a drop.
            opts.forceNew = true;
            opts.reconnection = true;
            client = IO.socket(SERVER, opts);
        } catch (Exception e) {
            Onez.Log(e.getMessage());
            return;
        }
        // The login is sent from the connect handler, so it is repeated after every reconnect and
        // the server learns this id again each time.
        client.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    JSONObject login = new JSONObject();
                    login.put("id", id);
                    login.put("type", type);
                    client.emit("login", login);
                } catch (Exception e) {
                    Onez.Log(e.getMessage());
                }
            }
        });
        client.on("msg", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Only JSON object payloads are handled; anything else is dropped.
                if (args.length > 0 && args[0] instanceof JSONObject) {
                    onMessage((JSONObject) args[0]);
                }
            }
        });
        client.connect();
    }

    private static void onMessage(final JSONObject msg) {
        if (!"call".equals(msg.optString("type"))) {
            return;
        }
        // socket.io calls listeners on its own event thread, so starting the activity is posted to
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String guid = msg.optString("guid", "");
                Intent intent = new Intent(appContext,
                        guid.length() > 0 ? TalkFTActivity.class : TalkActivity.class);
                // NEW_TASK is required because the application context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The peer is recorded before the screen opens, overwriting any earlier call's
                // peer.
                talkTo = msg.optString("from", "");
                intent.putExtra("from", talkTo);
                intent.putExtra("caption", msg.optString("caption", ""));
                intent.putExtra("callType", msg.optString("callType", ""));
                intent.putExtra("platform", msg.optString("platform", ""));
                // Missing fields become empty strings, so the screen always receives non-null
                // extras.
                intent.putExtra("channel", msg.optString("channel", ""));
                intent.putExtra("guid", guid);
                appContext.startActivity(intent);
            }
        });
    }

    /**
     * 程序更新：取 CheckVersion 的 update.url，下载后打开安装界面
     */
    public static void onCreate(final Activity activity) {
        Person p = UserService.getUser();
        String version = "1.0";
        // If the lookup fails, the version stays "1.0".
        try {
            version = activity.getPackageManager().getPackageInfo(Onez.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The check is keyed by the user's id, the installed version and the user's type.
        String req = "https://service.example/admin/app/CheckVersion/" + p.id + "?v=" + version + "&type=" + p.type;
        new RemoteData().load(req, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what == 2 are read for the "data" bytes; all other messages
                // from RemoteData are ignored.
                if (msg.what != 2) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(new String(msg.getData().getByteArray("data"), "UTF-8"));
                    // No update object, or one without a url, means there is nothing to download.
                    String url = json.optJSONObject("update") == null ? "" : json.getJSONObject("update").optString("url", "");
                    if (url.length() > 0) {
                        download(activity, url);
                    }
                } catch (Exception e) {
                    Onez.Log(e.getMessage());
                }
            }
        });
    }

    private static void download(final Activity activity, String url) {
        new RemoteData().load(url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 2) {
                    return;
                }
                try {
                    // App-specific external storage needs no storage permission.
                    // getExternalFilesDir returns null when that storage is unavailable, so the
                    // cache directory is used instead.
                    File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (dir == null) {
                        dir = activity.getCacheDir();
                    }
                    dir.mkdirs();
                    // The fixed file name means each download overwrites the previous package.
                    File apk = new File(dir, "update.apk");
                    FileOutputStream out = new FileOutputStream(apk);
                    out.write(msg.getData().getByteArray("data"));
                    out.close();
                    UpdateManager.installApk(activity, apk);
                } catch (Exception e) {
                    Onez.Log(e.getMessage());
                }
            }
        });
    }
}
