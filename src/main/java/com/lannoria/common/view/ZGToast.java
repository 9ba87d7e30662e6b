/*
 * Shows short toasts on the main thread and keeps the latest in a static field, so each new toast
 * cancels the one before it. showCustomToast centres the text, while showCustomSystemToast leaves
 * the system's default position.
 */
package com.lannoria.common.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.zengamelib.utils.ThreadUtils;

/**
 * The SDK's toasts. The one still showing can be dismissed.
 */
public class ZGToast {
    private static Toast sToast;

    public static void showCustomToast(Context context, String text) {
        show(context, text, true);
    }

    public static void showCustomSystemToast(Context context, String text) {
        show(context, text, false);
    }

    private static void show(final Context context, final String text, final boolean centered) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling first means quick repeated calls show only the latest text instead of
                // queueing.
                dismiss(context);
                sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                if (centered) {
                    sToast.setGravity(Gravity.CENTER, 0, 0);
                }
                sToast.show();
            }
        });
    }

    public static void dismiss(Context context) {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
