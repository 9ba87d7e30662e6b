/*
 * Toast helpers that any thread may call. The resource overload resolves its string on the calling
 * thread, and then both paths show a short Toast through ThreadUtils.
 */
package com.zengamelib.widget;

import android.content.Context;
import android.widget.Toast;

import com.zengamelib.utils.ThreadUtils;

public class XToast {

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * A short Toast, shown on the main thread whatever thread calls.
     */
    public static void showToast(final Context context, final String text) {
        // The context and text are captured as finals for the runnable, which may run after this
        // method has returned.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
