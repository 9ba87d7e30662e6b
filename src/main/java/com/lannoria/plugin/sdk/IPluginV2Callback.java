/*
 * Like IPluginCallback, but the result comes as typed data instead of a message.
 */
package com.lannoria.plugin.sdk;

import com.lannoria.zgsdk.ZGErrorCode;

public interface IPluginV2Callback<T> {
    void onFinished(ZGErrorCode errorCode, T data);
}
