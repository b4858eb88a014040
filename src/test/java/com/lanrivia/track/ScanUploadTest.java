/*
 * Tests the police home's scan tile with a real QR decode. setUp signs in a police user, grants
 * the camera and builds the home screen, then drains the activities it starts while being built,
 * so the tile's request is the next one seen. The first test runs the scanner, answers its camera
 * intent with a generated QR bitmap and passes the decoded text back to the home screen, which
 * uploads it. The second test skips the scanner and returns an all-digit code, which the home
 * screen refuses. NATIVE graphics mode makes the bitmap hold real pixels that can be decoded.
 */
package com.lanrivia.track;

import static com.lanrivia.track.TestSupport.grant;
import static com.lanrivia.track.TestSupport.signInPolice;
import static com.lanrivia.track.TestSupport.startPicassoProvider;
import static com.lanrivia.track.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanrivia.track.activity.MinjingActivity;
import com.znq.zbarcode.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Scan tile of the police home: the scanner decodes the camera photo's QR code and the text is uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanUploadTest {

    private MinjingActivity home;

    @Before
    public void setUp() {
        signInPolice();
        grant(Manifest.permission.CAMERA);
        startPicassoProvider();
        home = Robolectric.buildActivity(MinjingActivity.class).setup().get();
        // Each call dequeues one started-for-result activity; the empty loop body discards them
        // until none are left.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // only the scan tile's request matters here
        }
    }

    @Test
    public void scannedQrCodeIsUploadedAndReplyShown() throws Exception {
        home.findViewById(R.id.layout_mj_sm).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan tile starts the scanner with request code 10000.
        assertEquals(10000, scan.requestCode);

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo goes in the data extra as a Bitmap. The scanner decodes it and finishes with
        // RESULT_OK and the text under extra_string.
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", qrBitmap("qbhs-scan-test")));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("qbhs-scan-test", result.getStringExtra("extra_string"));

        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, result);
        waitForToast("上传成功");
    }

    @Test
    public void allDigitCodeAsksToScanAgain() throws Exception {
        home.findViewById(R.id.layout_mj_sm).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        // An all-digit text such as 123456 is refused synchronously with a rescan toast, and
        // nothing is uploaded.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("extra_string", "123456"));
        assertEquals("识别失败，请重新扫码", ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap qrBitmap(String text) throws Exception {
        // The 300 by 300 matrix from the QR writer is copied pixel for pixel: set bits become
        // black, all others white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
