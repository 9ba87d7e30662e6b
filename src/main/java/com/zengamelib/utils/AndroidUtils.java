/*
 * Static helpers that read device and package facts from a Context. Each one swallows its lookup
 * failure and returns a fallback instead: "" for strings, 0 for the version code and false for
 * connectivity, so callers need no try blocks.
 */
package com.zengamelib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class AndroidUtils {

    /**
     * The device id, or "" when it can't be read.
     */
    public static String getImei(Context context) {
        try {
            // The value comes from Settings.Secure.ANDROID_ID, which needs no phone permission; a
            // null result is turned into "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A string meta-data value of the application in the manifest, or "" when it is missing.
     */
    public static String getMetaInApplication(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The key is checked for null first, so a missing key yields "" rather than
            // String.valueOf(null), which would be "null". Non-string values come back as their
            // text, so an integer 5 becomes "5".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when no network is active, and that case counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
