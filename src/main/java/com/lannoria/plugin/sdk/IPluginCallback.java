/*
 * One callback for any plugin step, carrying an error code and a message.
 */
package com.lannoria.plugin.sdk;

import com.lannoria.zgsdk.ZGErrorCode;

public interface IPluginCallback {
    void onFinished(ZGErrorCode errorCode, String message);
}
