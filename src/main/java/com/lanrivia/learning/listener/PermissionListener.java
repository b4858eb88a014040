package com.lanrivia.learning.listener;

import java.util.List;

public interface PermissionListener {
    void onGranted();
    /**
     * Receives the names of the permissions that were refused.
     */
    void onDenied(List<String> deniedPermissions);

}
