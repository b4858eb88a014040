/*
 * Reads the installed version name of the app that owns the given context, from the package
 * manager's record for its own package name.
 */
package com.lanrivia.track.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateAppManager {
    private Context context;

    public UpdateAppManager(Context context) {
        this.context = context;
    }

    /**
     * 当前程序的版本名
     */
    public String getCurrentVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the caller gets an empty string instead of an exception.
            return "";
        }
    }
}
