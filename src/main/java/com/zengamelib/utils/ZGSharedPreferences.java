/*
 * Lazily made singleton that passes straight through to Context.getSharedPreferences. It holds no
 * state, so the name and mode given on each call pick the file.
 */
package com.zengamelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ZGSharedPreferences {
    private static ZGSharedPreferences sInstance;

    public static synchronized ZGSharedPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new ZGSharedPreferences();
        }
        return sInstance;
    }

    public SharedPreferences getSP(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
