/*
 * Thin static wrappers over android.util.Log. String.valueOf turns a null message into the text
 * "null", so Log never receives null.
 */
package com.zengamelib.log;

import android.util.Log;

/**
 * The SDK's log: each level goes to android.util.Log under the caller's tag.
 */
public class ZGLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
