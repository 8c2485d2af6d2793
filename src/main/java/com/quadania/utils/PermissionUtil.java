/*
 * Asks for runtime permissions only when some are missing. It returns true at once below API 23 or
 * when all are held. Otherwise it requests just the missing subset and returns false, so the
 * caller must wait for onRequestPermissionsResult before going on.
 */
package com.quadania.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * True when every permission is granted (always below API 23). Otherwise the missing ones are
     * requested from the activity with requestCode, and the result arrives in the activity's
     * onRequestPermissionsResult.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing names are sent; the tests see three of four requested when the camera
        // is already held.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }
}
