/*
 * Robolectric tests of the incoming-call path through the socket.io relay at OnezAPI.SERVER. The
 * app side logs in through OnezAPI.Login as user 7, while a second socket logs in as admin, sends
 * calls and collects replies in callerInbox. Each call test places a call, waits for the screen
 * the app starts, builds that screen from the intent, taps a button and checks the reply that
 * comes back. The timeout test needs no relay traffic. setUp fails at once when either socket
 * cannot connect within ten seconds.
 */
package com.lanrivia.track;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;
import onez.api.OnezAPI;
import onez.api.activity.TalkActivity;
import onez.api.activity.TalkFTActivity;
import onez.api.activity.VideoChatViewActivity;

import static com.lanrivia.track.TestSupport.storeUser;
import static com.lanrivia.track.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Incoming calls through the backend stand-in's socket.io relay; the test plays the calling side. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private static final String USER = "7";
    private Socket caller;
    /**
     * Written from socket.io's event thread and drained by the test thread, so it must be a
     * thread-safe list.
     */
    private final List<JSONObject> callerInbox = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // TalkActivity rings with an asset opened by openFd; the player needs media info for it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        storeUser(7, 1);
        // As SplashActivity does after the automatic sign-in.
        OnezAPI.Login(USER, "1");
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        // forceNew keeps the caller's connection separate from the app's own socket to the same
        // server.
        caller = IO.socket(OnezAPI.SERVER, opts);
        // The caller logs in as admin on connect; the app side later sees that id as the call's
        // from value.
        caller.on(Socket.EVENT_CONNECT, args -> caller.emit("login", json("id", "admin", "type", "9")));
        caller.on("msg", args -> callerInbox.add((JSONObject) args[0]));
        caller.connect();
        long end = System.currentTimeMillis() + 10000;
        while (!(caller.connected() && OnezAPI.client.connected()) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue("relay not reachable", caller.connected() && OnezAPI.client.connected());
        // Being connected does not mean being logged in: each login is emitted from a connect
        // handler, and the relay must register both ids before it can route a call.
        Thread.sleep(500); // let both logins reach the relay
    }

    @After
    public void tearDown() {
        caller.disconnect();
        // Disconnecting both sockets stops one test's connections from receiving the next test's
        // messages.
        OnezAPI.client.disconnect();
    }

    @Test
    public void callReachesUserAndAgreeReachesCaller() throws Exception {
        // The relay delivers this as a msg event whose from is the caller's id. Because it has no
        // guid, it must open TalkActivity.
        Intent call = placeCall(json("to", USER, "type", "call", "callType", "video", "channel", "room42",
                "caption", "来电", "platform", "web"), TalkActivity.class);
        assertEquals("admin", call.getStringExtra("from"));
        assertEquals("video", call.getStringExtra("callType"));
        assertEquals("room42", call.getStringExtra("channel"));
        assertEquals("web", call.getStringExtra("platform"));
        // The flag is checked because the app starts the screen from its application context.
        assertTrue((call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, call).setup().get();
        // Accepting must reply agree with the same channel and open VideoChatViewActivity with
        // that channel as its room.
        talk.findViewById(onez.api.R.id.ico_ok).performClick();
        JSONObject reply = awaitReply();
        assertEquals("agree", reply.getString("type"));
        assertEquals("room42", reply.getString("channel"));
        Intent chat = shadowOf(talk).getNextStartedActivity();
        assertEquals(VideoChatViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("room42", chat.getStringExtra("room"));

        Activity screen = Robolectric.buildActivity(VideoChatViewActivity.class, chat).setup().get();
        // Hanging up must send close to the peer and finish the screen.
        screen.findViewById(R.id.btn_hangup).performClick();
        assertEquals("close", awaitReply().getString("type"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void meetingCallOpensTalkFtAndDisagreeReachesCaller() throws Exception {
        // The guid makes this a meeting call, so TalkFTActivity is expected.
        Intent call = placeCall(json("to", USER, "type", "call", "callType", "audio", "channel", "room7",
                "guid", "g-1"), TalkFTActivity.class);
        assertEquals("g-1", call.getStringExtra("guid"));

        TalkFTActivity talk = Robolectric.buildActivity(TalkFTActivity.class, call).setup().get();
        // Declining must reply disagree and finish the screen without opening a call screen.
        talk.findViewById(onez.api.R.id.ico_cancel).performClick();
        assertEquals("disagree", awaitReply().getString("type"));
        assertTrue(talk.isFinishing());
        assertEquals(null, shadowOf(talk).getNextStartedActivity());
    }

    /** A call screen's 45-second timeout ends that screen only: a call that comes after it closed keeps its own time. */
    @Test
    public void closedCallScreensTimeoutLeavesNextCallOpen() {
        // A ring longer than the wait, so the looping player schedules nothing meanwhile.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (Class<? extends Activity> screen : Arrays.asList(TalkActivity.class, TalkFTActivity.class)) {
            // The first screen is created at t = 0 and destroyed at once, so any timer it left
            // would fire at t = 45 s. After the 10 s idle, the next screen starts at t = 10 s, and
            // its own timeout falls at t = 55 s.
            Robolectric.buildActivity(screen).setup().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Activity next = Robolectric.buildActivity(screen).setup().get();
            // At t = 50 s the first screen's 45 s mark has passed, but the second screen's mark
            // has not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
            assertFalse(next.isFinishing());
            // Five more seconds reach t = 55 s, the second screen's own timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue(next.isFinishing());
        }
    }

    /** Sends the call from the caller's socket and waits for the screen the app starts. */
    private Intent placeCall(JSONObject msg, Class<?> screen) throws Exception {
        // sendmsg asks the relay to forward the message as msg to the user named in to.
        caller.emit("sendmsg", msg);
        return waitForStarted(screen);
    }

    private JSONObject awaitReply() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (callerInbox.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue("no reply at the caller", !callerInbox.isEmpty());
        // Replies are taken oldest first, so each wait consumes exactly one reply.
        return callerInbox.remove(0);
    }

    private static JSONObject json(String... kv) {
        try {
            JSONObject o = new JSONObject();
            // The arguments alternate key and value, so they must come in pairs.
            for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
            return o;
        } catch (Exception e) {
            // JSONObject.put declares a checked exception; it is rethrown unchecked so the helper
            // can be used inside expressions and lambdas.
            throw new RuntimeException(e);
        }
    }
}
