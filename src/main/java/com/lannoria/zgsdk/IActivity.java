/*
 * Callbacks a plugin receives from the host activity's lifecycle, one per Activity event, plus
 * exit, which returns a boolean, and onKillProcess; each gets the activity concerned.
 */
package com.lannoria.zgsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A plugin that takes the activity's lifecycle calls.
 */
public interface IActivity {
    void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity act, Intent intent);

    void onResume(Activity act);

    void onPause(Activity act);

    void onStart(Activity act);

    void onStop(Activity act);

    void onDestroy(Activity act);

    void onKillProcess(Activity act);

    void onWindowFocusChanged(Activity act, boolean hasFocus);

    boolean exit(Context context, boolean flag);

    void onRestart(Activity act);
}
