/*
 * Runs SplashActivity's startup gate of permission requests, dialogs and settings screens, the
 * automatic sign-in of a stored user, and LoginActivity's manual sign-in against the test backend.
 * The gate is a chain: each permission answer, and each return from a settings screen, must
 * trigger the next check, ending at LoginActivity, or at the stored user's home when one is saved.
 * Request codes 0, 11, 12, 14, 15, 16 and 100 identify the steps. Sign-in leaves the static
 * OnezAPI.client connected, so an @After method disconnects and clears it between tests.
 */
package com.lanrivia.track;

import static com.lanrivia.track.HomesTestSupport.allowNotificationListener;
import static com.lanrivia.track.HomesTestSupport.answerPermission;
import static com.lanrivia.track.HomesTestSupport.confirmDialog;
import static com.lanrivia.track.HomesTestSupport.passStartupGate;
import static com.lanrivia.track.TestSupport.app;
import static com.lanrivia.track.TestSupport.grant;
import static com.lanrivia.track.TestSupport.idle;
import static com.lanrivia.track.TestSupport.press;
import static com.lanrivia.track.TestSupport.storeUser;
import static com.lanrivia.track.TestSupport.waitForStarted;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;

import com.lanrivia.track.activity.LoginActivity;
import com.lanrivia.track.activity.MinjingActivity;
import com.lanrivia.track.activity.SplashActivity;
import com.lanrivia.track.activity.XianyirenActivity;
import com.lanrivia.track.model.Data;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.model.PullBuildXMLService;
import com.lanrivia.track.utils.SharedPreferencesUtils;

import onez.api.OnezAPI;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The startup gate, the auto sign-in and the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class HomesSignInTest {

    @After
    public void closeCallSocket() {
        // The static client outlives each test's activities; without clearing it, a later
        // assertNotNull could pass on a stale connection.
        if (OnezAPI.client != null) {
            OnezAPI.client.disconnect();
            OnezAPI.client = null;
        }
    }

    /** Each check in turn; every answer, and every settings screen on its return, resumes the chain. */
    @Test
    public void startupGateResumesAfterEachAnswer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        // Phone state is asked first, with request code 0.
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
        answerPermission(splash, 0, Manifest.permission.READ_PHONE_STATE, true);

        // Granting phone state leads to the storage explanation, and its confirmation leads to
        // request code 11.
        confirmDialog("本软件需要获取存储空间；\n否则，您将无法正常使用本软件");
        assertEquals(11, shadow.getLastRequestedPermission().requestCode);
        // Denied for good: the app's settings screen (code 12), and the chain goes on when it returns.
        answerPermission(splash, 11, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        confirmDialog("请在-应用设置-权限-中，允许本软件使用存储权限");
        ShadowActivity.IntentForResult storage = shadow.getNextStartedActivityForResult();
        assertEquals(12, storage.requestCode);
        // Storage is granted before the settings screen returns, so the gate finds it allowed and
        // moves on instead of asking again.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadow.receiveResult(storage.intent, Activity.RESULT_CANCELED, null);

        // Location is requested with code 100 alongside the location-services dialog.
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        confirmDialog("本软件需要启动定位服务，否则您将无法使用签到功能");
        ShadowActivity.IntentForResult location = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, location.intent.getAction());
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadow.receiveResult(location.intent, Activity.RESULT_CANCELED, null);

        // Notification-listener access is the last step, through a settings screen with code 14;
        // it is allowed before the screen returns, so the chain can end at LoginActivity.
        confirmDialog("请在-应用设置-权限-中，允许本软件使用通知权限");
        ShadowActivity.IntentForResult listener = shadow.getNextStartedActivityForResult();
        assertEquals(14, listener.requestCode);
        allowNotificationListener();
        shadow.receiveResult(listener.intent, Activity.RESULT_CANCELED, null);

        waitForStarted(LoginActivity.class);
    }

    /** The location-permission settings screen (code 16) also resumes the chain on its return. */
    @Test
    public void returnFromLocationSettingsResumesChain() throws Exception {
        passStartupGate();
        // Clearing the enabled listeners makes that check fail again, so a step still remains
        // after the location settings return.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Denying fine location with code 15 leads to the app's settings screen with code 16.
        answerPermission(splash, 15, Manifest.permission.ACCESS_FINE_LOCATION, false);
        confirmDialog("请在-应用设置-权限-中，允许本软件使用位置权限");
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(16, settings.requestCode);
        allowNotificationListener();
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitForStarted(LoginActivity.class);
    }

    @Test
    public void storedUserSignsInToHomeOfItsType() throws Exception {
        passStartupGate();
        // The name is stored empty, so the "张三" in the home's extra must come from the server.
        storeUser(1001, 1, "");
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals("张三", waitForStarted(XianyirenActivity.class).getStringExtra("name"));
        // The id card is saved from the server's reply.
        assertEquals("110101199001011234", SharedPreferencesUtils.getString("user", "idcard", ""));
        assertNotNull(OnezAPI.client);
        // The server's app version (2) is above the installed one (1): UpdateManager offers it.
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void storedUserUnknownToServerShowsItsMessage() throws Exception {
        passStartupGate();
        storeUser(9999, 1, "");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForToast("用户不存在");
        // No started activity means the splash stayed where it was.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void storedUserWithoutNetworkShowsNoNetwork() {
        passStartupGate();
        storeUser(1001, 1, "");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how "no connection" is set up; the toast must come without any
        // server call.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // idle() runs the posted main-looper work, so the toast is there without polling.
        idle();
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInOpensHomeOfUsersTypeAndRegistersForCalls() throws Exception {
        LoginActivity login = signIn("刘警官", "110101198201015678");
        waitForStarted(MinjingActivity.class);
        // The server maps this name and id-card pair to user 3001, and the sign-in stores that id.
        assertEquals(3001, SharedPreferencesUtils.getInt("user", "id", 0));
        assertNotNull(OnezAPI.client);
        assertEquals("登录", ((android.widget.Button) login.findViewById(R.id.signin_button)).getText().toString());
    }

    @Test
    public void signInWithEmptyFieldAsksForInput() {
        // An empty field is caught before any request, so the toast is read at once.
        signIn("刘警官", "");
        assertEquals("请输入信息!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithWrongPairShowsServerMessage() throws Exception {
        // The id card is a valid one that belongs to another name, so the server refuses the pair.
        signIn("刘警官", "110101199001011234");
        waitForToast("用户不存在，请核对姓名和身份证号");
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    /** The sign-in's account file stays in the app's own storage, keeps every field when read back, and a failed write leaves it whole. */
    @Test
    public void signInAccountFileIsPrivateAndKeepsItsFields() throws Exception {
        signIn("张三", "110101199001011234");
        waitForStarted(XianyirenActivity.class);
        // getFilesDir is the app's private storage, and external storage must hold no copy.
        File file = new File(app().getFilesDir(), "xmlparser_accounts.xml");
        assertTrue(file.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "xmlparser_accounts.xml").exists());

        assertEquals(1001, Data.getUserID()); // reads the file and writes it back
        Person cutShort = new Person(); // a profile whose reply missed a key: its texts are unset
        cutShort.id = 1001;
        // Writing a profile whose texts are unset must not blank the fields already stored; the
        // read-back below shows that the name and both ids survive.
        PullBuildXMLService.XmlFileCreator(Collections.singletonList(cutShort));

        Person stored = PullBuildXMLService.getPersons(new FileInputStream(file)).get(0);
        assertEquals("张三", stored.name);
        assertEquals("3001", stored.minjingzx);
        assertEquals("4001", stored.minjingba2);
    }

    private static LoginActivity signIn(String name, String idcard) {
        // The sign-in is only clicked, with no waiting; callers wait for the next screen or a
        // toast themselves.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText(name);
        ((EditText) login.findViewById(R.id.password_edit)).setText(idcard);
        login.findViewById(R.id.signin_button).performClick();
        return login;
    }

    /** Location granted from the request shown with the location-services dialog (code 100): the chain goes on though that dialog is cancelled. */
    @Test
    public void locationGrantResumesChainWhenServicesDialogCancelled() throws Exception {
        // Phone state and storage are granted and the listener allowed beforehand, so the first
        // request is the location request with code 100.
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowNotificationListener();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Coarse location is granted directly, and fine location through the answer, so both end
        // granted.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        answerPermission(splash, 100, Manifest.permission.ACCESS_FINE_LOCATION, true);
        // The negative button cancels the location-services dialog, yet the chain must still reach
        // LoginActivity.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        waitForStarted(LoginActivity.class);
    }
}
