// Stand-in for the maning camera library's CameraUtil: opens CameraActivity for a result (extra "imagePath").
package com.maning.cameralibrary.utils;

import android.app.Activity;
import android.content.Intent;

import com.maning.cameralibrary.CameraActivity;

public class CameraUtil {

    private static final CameraUtil INSTANCE = new CameraUtil();

    private CameraUtil() {
    }

    public static CameraUtil getInstance() {
        return INSTANCE;
    }

    public void startCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }
}
