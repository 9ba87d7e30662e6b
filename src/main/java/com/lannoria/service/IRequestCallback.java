/*
 * Answer of a RequestApi call, delivered on the main thread: onFinished after a ret of 0,
 * otherwise onError.
 */
package com.lannoria.service;

import org.json.JSONObject;

public interface IRequestCallback {
    <T> void onFinished(T result, JSONObject response);

    /**
     * errorInfo is the server's JSON answer when it refused, or a plain message when it could not
     * be reached.
     */
    void onError(String errorInfo);
}
