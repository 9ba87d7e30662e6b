/*
 * initApp takes the Application and init takes a context with JSON config, so a plugin can start
 * in two steps. The onEvent overloads differ only in whether a label, a string map or both go with
 * the event id.
 */
package com.lannoria.gamelib.plugin.sdk;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics plugin: the game's events are handed to it.
 */
public interface IAnalytics {
    void initApp(Application application);

    void init(Context context, JSONObject data);

    void onEvent(Context context, String eventId);

    void onEvent(Context context, String eventId, String label);

    void onEvent(Context context, String eventId, String label, HashMap<String, String> map);

    void onEvent(Context context, String eventId, HashMap<String, String> parameter);

    void onEventValue(Context context, String eventId, Map<String, String> macroMap, int value);
}
