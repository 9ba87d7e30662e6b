/*
 * Receives a failure as a ZGErrorCode and a message.
 */
package com.lannoria.zgsdk;

public interface IZGCallback {
    void onError(ZGErrorCode errorCode, String message);
}
