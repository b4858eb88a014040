/*
 * Robolectric tests of the ID card screens for a signed-in police user with seeded persons: the
 * person list, the info screen that shows stored card sides or capture buttons, and the camera
 * screen that returns a photo. Each test builds activities directly and passes results by hand.
 * capture runs CameraScanIDCardActivity on a blank camera bitmap and writes a text file of name
 * and idNumber lines beside the photo. That result is then fed to IDCardInfoActivity's
 * onActivityResult. Outcomes are checked through view visibility, toasts and dialogs, and by
 * querying LoadCaseInfo over soap to see whether the front side was stored.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.app;
import static com.lanrivia.track.TestSupport.grant;
import static com.lanrivia.track.TestSupport.message;
import static com.lanrivia.track.TestSupport.signInPoliceWithPersons;
import static com.lanrivia.track.TestSupport.soap;
import static com.lanrivia.track.TestSupport.waitFor;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.baidu.aip.fp.utils.FileUtil;
import com.lanrivia.track.activity.CameraScanIDCardActivity;
import com.lanrivia.track.activity.IDCardInfoActivity;
import com.lanrivia.track.activity.UsersIDCardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** ID card check: list → info with the stored sides, the refused OCR token, and the steps behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardTest {

    /**
     * Every test runs signed in as police with the seeded persons, whom the list and the lookups
     * by id rely on.
     */
    @Before
    public void setUp() {
        signInPoliceWithPersons();
    }

    /**
     * Builds the info screen through its whole lifecycle with the person's id as the extra; the
     * returned activity may still be loading.
     */
    private static IDCardInfoActivity openInfo(String id) {
        return Robolectric.buildActivity(IDCardInfoActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    @Test
    public void listOpensInfoWithStoredSidesAndRefusedToken() throws Exception {
        // The list loads during setup, and the count check expects the three seeded persons.
        UsersIDCardActivity users = Robolectric.buildActivity(UsersIDCardActivity.class).setup().get();
        ListView list = users.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Clicking row 0 starts the info screen; the shadow captures the intent instead of
        // launching it, so its id extra can be checked and the intent reused to build the screen.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(users).getNextStartedActivity();
        assertEquals(IDCardInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("id"));

        // 张三 has both sides stored: both images are shown, neither capture button.
        IDCardInfoActivity stored = Robolectric.buildActivity(IDCardInfoActivity.class, open).setup().get();
        // The sides appear only once the load completes, so waitFor polls until both images are
        // visible.
        waitFor(() -> stored.findViewById(R.id.idcard_img_front).getVisibility() == View.VISIBLE
                && stored.findViewById(R.id.idcard_img_back).getVisibility() == View.VISIBLE);
        // This toast reports the failed token call; without a token, the capture attempt below is
        // refused.
        assertTrue(ShadowToast.showedToast("接口调用失败"));
        assertEquals(View.INVISIBLE, stored.findViewById(R.id.idcard_front).getVisibility());
        assertEquals(View.INVISIBLE, stored.findViewById(R.id.idcard_back).getVisibility());

        // 王五 has no stored side: both buttons; without a token the camera does not open.
        IDCardInfoActivity missing = openInfo("1003");
        // A person with nothing stored gets both capture buttons instead of images.
        waitFor(() -> missing.findViewById(R.id.idcard_front).getVisibility() == View.VISIBLE
                && missing.findViewById(R.id.idcard_back).getVisibility() == View.VISIBLE);
        // With no token, the click only raises a toast and starts no camera, which the null next
        // intent confirms; the expected text ends in a space, and the comparison is exact.
        missing.findViewById(R.id.idcard_front).performClick();
        assertEquals("OCR token 正在拉取，请稍后再试 ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    /** Runs the camera screen on a photo and returns its result, with the card's words beside the photo. */
    private static Intent capture(String contentType, String name, String idNumber) throws Exception {
        // Granted first so the camera screen goes straight to the capture intent checked below.
        grant(Manifest.permission.CAMERA);
        // FileUtil picks the save path, which is passed as outputFilePath so the camera screen
        // writes the photo there.
        File photo = FileUtil.getSaveFile(app());
        Intent start = new Intent().putExtra("outputFilePath", photo.getAbsolutePath())
                .putExtra("contentType", contentType).putExtra("nativeEnable", true);
        // On setup the camera screen starts ACTION_IMAGE_CAPTURE for a result, which the shadow
        // records instead of opening a camera.
        CameraScanIDCardActivity camera = Robolectric.buildActivity(CameraScanIDCardActivity.class, start).setup().get();
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A blank 64 by 40 bitmap is returned under the data extra, where the capture intent puts
        // its thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        // Delivering RESULT_OK makes the screen write the bitmap to the output file, set its own
        // OK result and finish, and each of these is checked next.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(photo.length() > 0);
        // The words file is named after the photo path with .txt appended and written as UTF-8
        // key=value lines.
        try (Writer words = new OutputStreamWriter(new FileOutputStream(photo.getAbsolutePath() + ".txt"), StandardCharsets.UTF_8)) {
            words.write("name=" + name + "\nidNumber=" + idNumber + "\n");
        }
        // The intent the camera screen set as its result, with contentType among its extras.
        return shadowOf(camera).getResultIntent();
    }

    @Test
    public void matchingFrontIsShownAndUploaded() throws Exception {
        IDCardInfoActivity activity = openInfo("1002");
        // Waiting for the back button means the load has finished before the capture.
        waitFor(() -> activity.findViewById(R.id.idcard_back).getVisibility() == View.VISIBLE);
        // The name and number written beside the photo belong to person 1002, so the front side is
        // accepted.
        Intent result = capture("IDCardFront", "李四", "110101198505052345");
        assertEquals("IDCardFront", result.getStringExtra("contentType"));

        // The result goes straight to onActivityResult with the activity's own request code, so no
        // real camera launch is involved.
        shadowOf(activity).callOnActivityResult(IDCardInfoActivity.REQUEST_CODE_CAMERA, Activity.RESULT_OK, result);
        waitFor(() -> activity.findViewById(R.id.idcard_img_front).getVisibility() == View.VISIBLE);
        // The upload finishes asynchronously, so the server is polled until the front field is no
        // longer empty.
        waitFor(() -> !new JSONObject(soap("LoadCaseInfo", "id", "1002")).getString("front").isEmpty());
    }

    @Test
    public void mismatchingFrontIsRefused() throws Exception {
        IDCardInfoActivity activity = openInfo("1003");
        waitFor(() -> activity.findViewById(R.id.idcard_front).getVisibility() == View.VISIBLE);
        // The same words as the matching test, but person 1003's record differs, so this capture
        // is refused.
        Intent result = capture("IDCardFront", "李四", "110101198505052345");

        shadowOf(activity).callOnActivityResult(IDCardInfoActivity.REQUEST_CODE_CAMERA, Activity.RESULT_OK, result);
        // The refusal arrives as a dialog after the result is processed, so the test waits for it
        // to show.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("身份证和人员身份不符！", message(dialog));
        assertFalse(activity.findViewById(R.id.idcard_img_front).getVisibility() == View.VISIBLE);
        // An empty front field on the server confirms that nothing was uploaded.
        assertEquals("", new JSONObject(soap("LoadCaseInfo", "id", "1003")).getString("front"));
    }

    /** A person no longer on the server: the refused upload is told and the side can be captured again. */
    @Test
    public void refusedUploadShowsMessageAndCaptureButtonAgain() throws Exception {
        // Id 9999 is unknown to the server, so the upload is answered with an error.
        IDCardInfoActivity activity = openInfo("9999");
        waitFor(() -> activity.findViewById(R.id.idcard_back).getVisibility() == View.VISIBLE);
        // The words are empty, because the outcome checked here is the server's refusal and not a
        // match.
        Intent result = capture("IDCardBack", "", "");

        shadowOf(activity).callOnActivityResult(IDCardInfoActivity.REQUEST_CODE_CAMERA, Activity.RESULT_OK, result);
        waitForToast("未找到该人员");
        // After the refusal the capture button is visible again and the image hidden, so the side
        // can be retaken.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.idcard_back).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.idcard_img_back).getVisibility());
    }

    @Test
    public void cancelledCameraReturnsCanceled() {
        grant(Manifest.permission.CAMERA);
        // The output path does not exist, but a cancelled result writes nothing, so no file is
        // needed.
        Intent start = new Intent().putExtra("outputFilePath", "/nonexistent/x.jpg").putExtra("contentType", "IDCardBack");
        CameraScanIDCardActivity camera = Robolectric.buildActivity(CameraScanIDCardActivity.class, start).setup().get();
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        // RESULT_CANCELED becomes the camera screen's own result code as it finishes.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
