/*
 * Receives either the server's response JSON or its error text for a plugin request.
 */
package com.lannoria.gamelib.plugin.sdk;

import org.json.JSONObject;

public interface IThirdPluginCallback {
    void onFinished(JSONObject responseData);

    void onError(String errorMsg);
}
