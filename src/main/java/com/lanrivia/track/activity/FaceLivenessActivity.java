/*
 * onCreate starts the face SDK's asynchronous licence check. Both callbacks switch to the UI
 * thread: success shows the instruction tip and starts the camera screen, and failure finishes
 * with a FAIL result. The camera screen's imagePath comes back through onActivityResult. The file
 * is copied into app-private storage under a name built from code and id, and finishWithResult
 * returns that path. Every outcome sets RESULT_OK, so callers must read the state extra, except
 * for a cancelled capture, which finishes with no result set.
 */
package com.lanrivia.track.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.idl.face.Config;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.lanrivia.track.R;
import com.maning.cameralibrary.utils.CameraUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Face liveness capture for the check-in screen. Extras id, name, idcard and code ("detect" or
 * "regist"). The face SDK is initialised with the app's licence first; when the licence is refused
 * the screen returns state "FAIL" with the refusal as message. Otherwise the captured face image is
 * saved and returned as imagePath with state "OK".
 */
public class FaceLivenessActivity extends BaseActivity {
    /**
     * Request code for the camera screen, matched in onActivityResult.
     */
    private final static int REQUEST_CODE_CAPTURE = 100;
    private String id;
    private String code;
    private TextView tipView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_face_liveness;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.face_liveness_title);
        setOptionsButtonInVisible();
        tipView = (TextView) findViewById(R.id.face_liveness_tip);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        code = intent.getStringExtra("code");
        // Initialisation reports back through a callback, so the camera starts only after the
        // licence is accepted.
        FaceSDKManager.getInstance().initialize(this, Config.licenseID, Config.licenseFileName, new IInitCallback() {
            @Override
            public void initSuccess() {
                // runOnUiThread keeps the view update and the activity start on the UI thread,
                // whatever thread the SDK calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tipView.setText("请正对屏幕，按提示完成动作");
                        CameraUtil.getInstance().startCamera(FaceLivenessActivity.this, REQUEST_CODE_CAPTURE);
                    }
                });
            }

            @Override
            public void initFailure(final int errCode, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult(null, "FAIL", errMsg);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAPTURE) {
            if (data != null && data.getStringExtra("imagePath") != null) {
                onLivenessCompletion(new File(data.getStringExtra("imagePath")));
            } else {
                // Without an image path, for example after a cancelled capture, the screen closes
                // with the default RESULT_CANCELED.
                finish();
            }
        }
    }

    /**
     * Saves the best face image of the capture and returns it to the caller.
     */
    void onLivenessCompletion(File image) {
        // The name comes from code and id, so a later capture with the same pair overwrites the
        // file; code "detect" and id "7" give face_detect_7.jpg.
        File saved = new File(getFilesDir(), "face_" + code + "_" + id + ".jpg");
        try {
            InputStream in = new FileInputStream(image);
            OutputStream out = new FileOutputStream(saved);
            // Copies in 8 KB chunks; read returns -1 at end of file, and only the bytes actually
            // read are written.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
            finishWithResult(saved.getAbsolutePath(), "OK", "");
        } catch (IOException e) {
            // A copy error reports FAIL with a null path.
            finishWithResult(null, "FAIL", "保存人脸图片失败");
        }
    }

    private void finishWithResult(String imagePath, String state, String message) {
        Intent result = new Intent();
        result.putExtra("imagePath", imagePath);
        result.putExtra("state", state);
        result.putExtra("message", message);
        // RESULT_OK is set for failures too; the state extra carries the outcome.
        setResult(RESULT_OK, result);
        finish();
    }
}
