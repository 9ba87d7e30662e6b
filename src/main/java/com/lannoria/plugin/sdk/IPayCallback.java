/*
 * Reports a payment as success with an id and extra JSON, as an error, or as cancel.
 */
package com.lannoria.plugin.sdk;

import com.lannoria.zgsdk.ZGErrorCode;

import org.json.JSONObject;

public interface IPayCallback {
    void onSuccess(String paymentId, JSONObject ext);

    void onError(ZGErrorCode errorCode, String errorMsg);

    void onCancel();
}
