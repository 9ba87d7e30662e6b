/*
 * ZGVerifyDialog calls one of these with the type and server JSON, a failure message, or cancel.
 */
package com.lannoria.plugin.sdk;

import org.json.JSONObject;

public interface IVerifyListener {
    void verifySuccess(int state, JSONObject jsonObject);

    void verifyFailure(String errorMsg);

    void verifyCancel(String msg);
}
