/*
 * Each account step takes a context, a callback and the server's JSON for that step, and
 * checkBindState also returns an int. The two pay overloads differ only in callback type:
 * IPayCallback has success, error and cancel, while IPluginCallback has one result.
 */
package com.lannoria.plugin.sdk;

import android.content.Context;

import com.lannoria.platform.pay.ZGPayObject;

import org.json.JSONObject;

/**
 * An account and pay plugin of the SDK.
 */
public interface IPlugin {
    void init(Context context, IPluginCallback callback, JSONObject responseObject);

    void login(Context context, IPluginCallback callback, JSONObject responseObject);

    void bind(Context context, IPluginCallback callback, JSONObject responseObject);

    int checkBindState(Context context, IPluginCallback callback, JSONObject responseObject);

    void logout(Context context, IPluginCallback callback);

    void switchAccount(Context context, IPluginCallback callback);

    void pay(Context context, IPayCallback payCallback, JSONObject responseObject, String extra, ZGPayObject expend);

    void pay(Context context, IPluginCallback callback, JSONObject responseObject, String extra, ZGPayObject expend);
}
