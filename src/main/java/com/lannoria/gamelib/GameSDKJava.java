/*
 * The host activity creates one instance, sets the engine, then forwards its lifecycle calls here.
 * onCreate starts ZGSDK and the Google Play plugin, which is the only entry added to mPlugins,
 * then the bugly, adjust and ad SDKs with the Application. Every later lifecycle call loops over
 * mPlugins. The engine is static, so PlatEX can reach it without an instance.
 */
package com.lannoria.gamelib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lannoria.common.utils.ZGJsonBuilder;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.zgads.ABanner;
import com.lannoria.uparpu.AdSdk;
import com.lannoria.zgsdk.IActivity;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGSDK;
import com.zengamelib.log.ZGLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The bridge between the game engine and the SDK: starts the SDK and the plugins this app ships,
 * and hands them the activity's lifecycle.
 */
public class GameSDKJava {
    private static final String TAG = "GameSDKJava";
    private static final String GOOGLE_PLAY = "GOOGLE_PLAY";
    /**
     * Static and set only by setGameEngine; it must be set before the Google Play init callback
     * fires, since that callback sends to it.
     */
    private static IGameEngine sGameEngine;

    private final Activity mActivity;
    private final List<IActivity> mPlugins = new ArrayList<>();

    public GameSDKJava(Activity activity, FrameLayout rootView) {
        mActivity = activity;
    }

    public void setGameEngine(IGameEngine engine) {
        sGameEngine = engine;
    }

    public static IGameEngine getGameEngine() {
        return sGameEngine;
    }

    public void onCreate(Bundle savedInstanceState, Intent intent) {
        ZGSDK.getInstance().init(mActivity);

        // Taken by the GOOGLE_PLAY name and added to mPlugins before init, so it receives
        // lifecycle calls even while init is still running.
        com.lannoria.googleplay.ThirdPartySdk googlePlay = com.lannoria.googleplay.ThirdPartySdk.getInstance(GOOGLE_PLAY);
        mPlugins.add(googlePlay);
        googlePlay.init(mActivity, new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode errorCode, String message) {
                ZGLog.i(TAG, "google play init: " + errorCode + " " + message);
                // Reports the Google Play init outcome to the game as onInitFinished, with a JSON
                // string holding code from errorCode.getCode() and msg.
                sGameEngine.sendToGame("onInitFinished", new ZGJsonBuilder()
                        .add("code", errorCode.getCode()).add("msg", message).build().toString());
            }
        });
        com.lannoria.bugly.ThirdPartySdk.getInstance().initApp(mActivity.getApplication());
        com.lannoria.adjust.ThirdPartySdk.getInstance().initApp(mActivity.getApplication());
        AdSdk.getInstance().initApp(mActivity.getApplication());
    }

    public void onResume() {
        for (IActivity plugin : mPlugins) {
            plugin.onResume(mActivity);
        }
    }

    public void onRestart() {
        for (IActivity plugin : mPlugins) {
            plugin.onRestart(mActivity);
        }
    }

    public void onPause() {
        for (IActivity plugin : mPlugins) {
            plugin.onPause(mActivity);
        }
    }

    public void onStop() {
        for (IActivity plugin : mPlugins) {
            plugin.onStop(mActivity);
        }
    }

    public void onDestroy() {
        for (IActivity plugin : mPlugins) {
            plugin.onDestroy(mActivity);
        }
        // Ad placements are not in mPlugins, so here they are destroyed from the shared
        // AdSdk.sPlugins map.
        for (ABanner placement : AdSdk.sPlugins.values()) {
            placement.onDestroy(mActivity);
        }
    }

    public void onNewIntent(Intent intent) {
        for (IActivity plugin : mPlugins) {
            plugin.onNewIntent(mActivity, intent);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (IActivity plugin : mPlugins) {
            plugin.onWindowFocusChanged(mActivity, hasFocus);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivity plugin : mPlugins) {
            plugin.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    /**
     * Only logs the request code and permissions; nothing is passed on from here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZGLog.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    /**
     * Only logs the new orientation value.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        ZGLog.i(TAG, "onConfigurationChanged " + newConfig.orientation);
    }
}
