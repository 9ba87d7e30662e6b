/*
 * Posts the plugin name to plugin/init through RequestApi. It passes only the server's response
 * JSON or its error text on to the IThirdPluginCallback, and ignores the typed result.
 */
package com.lannoria.gamelib.basic;

import com.lannoria.gamelib.plugin.sdk.IThirdPluginCallback;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LannoRiaReqApi {

    /**
     * Asks the server for that plugin's config.
     */
    public void initThirdPlugin(String name, final IThirdPluginCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        new RequestApi().post("plugin/init", params, new IRequestCallback() {
            @Override
            public <T> void onFinished(T result, JSONObject response) {
                callback.onFinished(response);
            }

            @Override
            public void onError(String errorInfo) {
                callback.onError(errorInfo);
            }
        });
    }
}
