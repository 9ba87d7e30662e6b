/*
 * Checks and requests runtime permissions, keeping the caller's callbacks in one static slot
 * between requestPermissions and the result. The activity must pass its onRequestPermissionsResult
 * arguments to dealRequestPermissionsResult, which splits them into granted and denied lists. Only
 * one request is tracked: a second request replaces the first one's callbacks.
 */
package com.lannoria.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * Tags requests made here, so results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 0x5A47;
    private static PermissionCallbacks sCallbacks;

    public interface PermissionCallbacks {
        void onPermissionsGranted(String[] permissions);

        void onPermissionsDenied(String[] permissions);
    }

    /**
     * Returns false at the first permission not granted; with no permissions listed it returns
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, PermissionCallbacks callbacks, String... permissions) {
        sCallbacks = callbacks;
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * Hands the granted and the denied permissions of our request to its callbacks.
     */
    public static void dealRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || sCallbacks == null) {
            return;
        }
        PermissionCallbacks callbacks = sCallbacks;
        // Cleared before calling back, so a repeated result for the same code reaches no callback.
        sCallbacks = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied, e.g. three
            // permissions with two results put the third in denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(granted.toArray(new String[0]));
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(denied.toArray(new String[0]));
        }
    }
}
