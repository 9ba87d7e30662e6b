/*
 * Callback pair for a network call: a JSON result on success, or an error message.
 */
package com.zengamelib.net;

import org.json.JSONObject;

public interface INetworkListener {
    void onFinished(JSONObject result);

    void onError(String errorMsg);
}
