/*
 * Logs the JSON and passes it unchanged to the engine that GameSDKJava holds statically, so
 * setGameEngine must have run first.
 */
package com.lannoria.gamelib;

import android.app.Activity;

import com.zengamelib.log.ZGLog;

public class PlatEX {

    /**
     * Hands the request to switch to an inline game to the game engine.
     */
    public static void switchInlineGame(Activity activity, String json) {
        ZGLog.i("PlatEX", "switchInlineGame " + json);
        GameSDKJava.getGameEngine().sendToGame("switchInlineGame", json);
    }
}
