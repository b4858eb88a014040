/*
 * onCreate checks the camera permission, opens the system capture screen, and handles its reply in
 * onActivityResult. There the thumbnail Bitmap from the result's extras is written as a JPEG to
 * the caller's path. A refused permission, cancelled capture, missing Bitmap or write error each
 * end in RESULT_CANCELED. The activity finishes after a single attempt.
 */
package com.lanrivia.track.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.lanrivia.track.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo of an ID card side with the device camera and writes it as a JPEG to the
 * "outputFilePath" extra. On success it returns RESULT_OK with the "contentType" extra it was
 * given, so the caller knows which side was taken; a cancelled capture returns RESULT_CANCELED.
 * The "nativeToken" and "nativeEnable" extras are accepted and not needed here.
 */
public class CameraScanIDCardActivity extends BaseActivity {
    private static final int REQUEST_CODE_CAPTURE = 1;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 800;

    /**
     * Read from the extras on every creation, including after recreation, so onActivityResult can
     * still write to the path.
     */
    String outputFilePath;
    String contentType;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_camera_scan_idcard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.camera_scan_idcard_title);
        setOptionsButtonInVisible();
        outputFilePath = getIntent().getStringExtra("outputFilePath");
        contentType = getIntent().getStringExtra("contentType");
        // After a recreation the camera is already open and its result is still to come.
        if (savedInstanceState == null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    private void openCamera() {
        // Without EXTRA_OUTPUT the camera returns a "data" Bitmap.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The request code lets onActivityResult ignore results from any other request.
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // An empty grant array, as after an interrupted prompt, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_CAPTURE) {
            return;
        }
        Bitmap bitmap = null;
        // Each check covers a way the camera can deliver nothing: a cancelled capture, no Intent,
        // or no extras.
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }
        // saveJpeg runs only with a Bitmap, and RESULT_OK is set only if the write succeeded.
        if (bitmap != null && saveJpeg(bitmap)) {
            Intent result = new Intent();
            // Echoes the caller's contentType so one result handler can tell which card side came
            // back.
            result.putExtra("contentType", contentType);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean saveJpeg(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            // Opening the stream truncates any existing file at the path.
            out = new FileOutputStream(outputFilePath);
            // Quality 100 is the highest JPEG quality; the thumbnail keeps its size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in finally so the file handle is released on both paths; a close error is
            // only logged and leaves the returned value unchanged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
