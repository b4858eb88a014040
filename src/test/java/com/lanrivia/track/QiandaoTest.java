/*
 * Drives the face check-in screen and its records against the backend. Each test signs in a
 * person, sets a fake location and opens the screen through open(), which waits until the location
 * label has left its loading text and the history list has loaded. submit() handles both things a
 * submit tap can lead to: a capture started for a result, or a confirmation dialog that must be
 * accepted first. The camera or liveness result is fed back with receiveResult. Outcomes are read
 * from toasts, from the list count after reopening, and from the next started activity or
 * permission request.
 */
package com.lanrivia.track;

import static com.lanrivia.track.CheckinTestSupport.facePhoto;
import static com.lanrivia.track.CheckinTestSupport.rowWith;
import static com.lanrivia.track.CheckinTestSupport.rowsOf;
import static com.lanrivia.track.CheckinTestSupport.signIn;
import static com.lanrivia.track.TestSupport.grant;
import static com.lanrivia.track.TestSupport.idle;
import static com.lanrivia.track.TestSupport.locationAt;
import static com.lanrivia.track.TestSupport.message;
import static com.lanrivia.track.TestSupport.press;
import static com.lanrivia.track.TestSupport.waitFor;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrivia.track.activity.FaceLivenessActivity;
import com.lanrivia.track.activity.QiandaoActivity;
import com.lanrivia.track.activity.QiandaoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Face check-in (QiandaoActivity, FaceLivenessActivity) and the check-in records. */
@RunWith(RobolectricTestRunner.class)
public class QiandaoTest {

    /** Opens the check-in screen with a fix and waits for its list (the user's earlier check-ins). */
    private QiandaoActivity open(boolean cameraGranted) throws Exception {
        // Granted only when asked for, so cameraNotGrantedAsksForIt meets the permission prompt on
        // its submit tap.
        if (cameraGranted) {
            grant(Manifest.permission.CAMERA);
        }
        // Clears toasts from earlier screens so the toast checks see only what this screen and its
        // results show. cameraCheckInIsRecordedAndListedAfterReload calls open() twice, so the
        // reopened screen also starts clean.
        ShadowToast.reset();
        final QiandaoActivity a = Robolectric.buildActivity(QiandaoActivity.class).setup().get();
        final TextView location = a.findViewById(R.id.qiandao_location);
        // Polls until the location label's text differs from the loading text, that is, until the
        // fix set by locationAt has been shown.
        waitFor("location fix", () -> !"位置获取中".equals(location.getText().toString()));
        // The count is discarded; the call is kept for the wait the method comment describes, so
        // callers read an adapter that is already filled.
        rowsOf(list(a));
        return a;
    }

    private static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    /** Taps submit; on first use confirms the register dialog. Returns the capture started for a result. */
    private static ShadowActivity.IntentForResult submit(QiandaoActivity a) throws Exception {
        a.findViewById(R.id.qiandao_submit).performClick();
        final ShadowActivity sa = shadowOf(a);
        // A one-slot array lets the lambda, which can only capture effectively final locals, hand
        // the started request back out.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll dequeues the next started-for-result activity, so a request seen once must be
        // kept in the slot rather than asked for again.
        waitFor("capture or first-use dialog", () -> {
            started[0] = sa.getNextStartedActivityForResult();
            Dialog d = ShadowDialog.getLatestDialog();
            return started[0] != null || (d instanceof AlertDialog && d.isShowing());
        });
        // No request yet means the dialog was what appeared; its positive button starts the
        // capture, which is then read at once.
        if (started[0] == null) {
            press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
            started[0] = sa.getNextStartedActivityForResult();
        }
        return started[0];
    }

    @Test
    public void cameraCheckInIsRecordedAndListedAfterReload() throws Exception {
        signIn(1001, 1, "张三", "110101199001011234", 0);
        locationAt(39.9, 116.4);
        QiandaoActivity a = open(true);
        // Rows from earlier runs stay on the server, so the test compares counts before and after
        // rather than fixed numbers.
        int before = list(a).getAdapter().getCount();

        ShadowActivity.IntentForResult camera = submit(a);
        // For user 1001 the capture is started with request code 100. Its result carries an
        // imagePath extra pointing at the test face photo.
        assertEquals(100, camera.requestCode);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", facePhoto().getAbsolutePath()));
        // showedToast searches every toast shown since the reset, so both tips must have appeared,
        // in any order, not just the latest one.
        waitFor("liveness and check-in tips", () -> ShadowToast.showedToast("提交成功") && ShadowToast.showedToast("签到成功"));

        // A fresh screen reloads the list from the server; exactly one more row shows the check-in
        // was stored, not only displayed.
        QiandaoActivity reloaded = open(true);
        assertEquals(before + 1, list(reloaded).getAdapter().getCount());
    }

    @Test
    public void livenessLicenceRefusalIsShown() throws Exception {
        signIn(1002, 1, "李四", "110101198505052345", 1);
        locationAt(39.9, 116.4);
        QiandaoActivity a = open(true);

        // For user 1002 the submit starts the liveness detector, and either request code 31 or 51
        // is accepted.
        ShadowActivity.IntentForResult detector = submit(a);
        assertEquals(FaceLivenessActivity.class.getName(), detector.intent.getComponent().getClassName());
        assertTrue(detector.requestCode == 31 || detector.requestCode == 51);
        // Runs the detector screen itself. In this environment it finishes on its own with a state
        // other than OK, and its message is the text the check-in screen must then show.
        FaceLivenessActivity face = Robolectric.buildActivity(FaceLivenessActivity.class, detector.intent).setup().get();
        waitFor("liveness screen closes", face::isFinishing);
        Intent result = shadowOf(face).getResultIntent();
        assertNotEquals("OK", result.getStringExtra("state"));

        // Passes back the detector's own result code and intent, so the check-in screen takes the
        // same path as after a real return.
        shadowOf(a).receiveResult(detector.intent, shadowOf(face).getResultCode(), result);
        waitForToast(result.getStringExtra("message"));
    }

    @Test
    public void livenessResultUploadsFaceAndRecordsCheckIn() throws Exception {
        signIn(1002, 1, "李四", "110101198505052345", 1);
        locationAt(39.9, 116.4);
        QiandaoActivity a = open(true);
        final ListView list = list(a);
        final int before = list.getAdapter().getCount();

        // Starts the detector directly and supplies an OK result without running it, so only the
        // upload and record path is exercised.
        Intent detector = new Intent(a, FaceLivenessActivity.class);
        a.startActivityForResult(detector, 31);
        Intent liveness = new Intent().putExtra("imagePath", facePhoto().getAbsolutePath())
                .putExtra("state", "OK").putExtra("message", "");
        shadowOf(a).receiveResult(detector, Activity.RESULT_OK, liveness);
        waitForToast("签到成功");
        // The same screen's list grows by one row in place, with no reopening.
        waitFor("new row", () -> list.getAdapter().getCount() == before + 1);
    }

    @Test
    public void latitudeTooLowBlocksCheckIn() throws Exception {
        signIn(1001, 1, "张三", "110101199001011234", 0);
        // A latitude of 5.0 is refused on the click: the toast is read synchronously and no
        // capture is started.
        locationAt(5.0, 116.4);
        QiandaoActivity a = open(true);
        a.findViewById(R.id.qiandao_submit).performClick();
        assertEquals("定位异常或者位置服务启动中，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void cameraNotGrantedAsksForIt() throws Exception {
        signIn(1001, 1, "张三", "110101199001011234", 0);
        locationAt(39.9, 116.4);
        QiandaoActivity a = open(false);
        a.findViewById(R.id.qiandao_submit).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("本软件需要获取相机权限；\n否则，您将无法正常使用本软件", message(d));
        press(d, Dialog.BUTTON_POSITIVE);
        // Accepting the explanation dialog requests the camera permission with request code 121.
        assertEquals(121, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void checkInRecordsOfPoliceListTheirPersons() throws Exception {
        // A type 3 user sees the check-ins of their persons: at least four rows, one of which
        // carries an expected person's name.
        signIn(3001, 3, "刘警官", "110101198201015678", 0);
        QiandaoListActivity a = Robolectric.buildActivity(QiandaoListActivity.class).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        assertTrue(rowsOf(list) >= 4);
        assertTrue(rowWith(list, R.id.tv_all_qiandao_name, "王五") >= 0);
    }
}
