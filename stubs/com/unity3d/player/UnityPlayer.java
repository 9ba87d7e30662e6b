/*
 * Stand-in for the Unity player (the game engine is not rebuilt here): it logs what the game would
 * get and keeps it, so a run can read it. Not Unity's code.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final String TAG = "UnityPlayer";
    /** Each message the game got, as "object.method(message)". */
    public static final List<String> sMessages = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        Log.i(TAG, "player created for " + activity.getClass().getSimpleName());
    }

    /**
     * Here the message only goes to the log and sMessages; in Unity it is delivered to the named
     * object's method in the running game.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String text = gameObject + "." + method + "(" + message + ")";
        Log.i(TAG, "game got " + text);
        synchronized (sMessages) {
            sMessages.add(text);
        }
    }

    public void destroy() {
        Log.i(TAG, "player destroyed");
    }
}
