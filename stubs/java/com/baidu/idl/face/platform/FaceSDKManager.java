// Stand-in for the face SDK's FaceSDKManager: keeps the FaceConfig; initialize is the licence check, and as no licence file is shipped it always refuses.
package com.baidu.idl.face.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {

    /** The error code of a licence that cannot be found or is not valid. */
    public static final int LICENSE_ERROR = -1;

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    /** The licence check; it refuses (no licence file is shipped), so the SDK stays uninitialised. */
    public void initialize(Context context, String licenseID, String licenseFileName) {
    }

    /** The licence check; it refuses and calls initFailure on the main looper. */
    public void initialize(Context context, String licenseID, final String licenseFileName, final IInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The context and licenseID are ignored, and initSuccess is never reached here,
                // whereas the SDK answers initSuccess once it finds a valid licence.
                callback.initFailure(LICENSE_ERROR, "授权失败：未找到人脸识别许可文件 " + licenseFileName);
            }
        });
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
