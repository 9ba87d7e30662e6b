/*
 * Its only hook is initApp, which gets a Context rather than an Application.
 */
package com.lannoria.gamelib.plugin.sdk;

import android.content.Context;

/**
 * A crash-report plugin.
 */
public interface IException {
    void initApp(Context context);
}
