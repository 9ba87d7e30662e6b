/*
 * Posts form requests to the SDK server and hands the parsed answer back. Every public method ends
 * in request, which queues the call on one static single-thread executor, so requests run one at a
 * time in call order. send builds the URL and body and reads the raw answer. request turns it into
 * JSON, checks ret, optionally maps it with Gson and posts onFinished or onError to the main
 * looper. A null callback makes a request fire-and-forget.
 */
package com.lannoria.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.zengamelib.log.ZGLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests to the SDK's server. Each runs on a worker thread; its answer is handed to the
 * callback on the main thread.
 */
public class RequestApi {
    private static final String TAG = "RequestApi";
    /**
     * Shared by all instances, so building a new RequestApi per call still serializes every
     * request.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so callbacks reach the UI thread whatever thread made the request.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public void initThirdSdk(Map<String, Object> params, IRequestCallback callback) {
        post("sdk/init", params, callback);
    }

    public void loginThirdSdk(String url, Map<String, Object> params, IRequestCallback callback) {
        // Gson maps the answer into a ZGUserInfo, which onFinished receives as result alongside
        // the raw JSON.
        request(url, params, ZGUserInfo.class, callback);
    }

    public void BindThirdSdk(String url, Map<String, Object> params, IRequestCallback callback) {
        request(url, params, ZGUserInfo.class, callback);
    }

    public void notifyPayResult(ZGPayInfo payInfo, int type, String orderId, int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("paymentId", payInfo.getPaymentId());
        params.put("goodsname", payInfo.getGoodsname());
        params.put("type", type);
        params.put("orderId", orderId);
        params.put("code", code);
        params.put("msg", msg);
        post("pay/notify", params, null);
    }

    public void userAccountCancellation(Activity activity, IRequestCallback callback) {
        // Sends only the current user's id, and only when a user is signed in.
        post("user/cancellation", userParams(null), callback);
    }

    public void getCancellationTips(Activity activity, JSONObject ext, IRequestCallback callback) {
        post("user/cancellation/tips", userParams(ext), callback);
    }

    private Map<String, Object> userParams(JSONObject ext) {
        Map<String, Object> params = new HashMap<>();
        if (ZGSDK.getInstance().getUserInfo() != null) {
            params.put("userId", ZGSDK.getInstance().getUserInfo().getUserId());
        }
        if (ext != null) {
            // ext keys are copied after userId, so an ext holding its own userId overrides it.
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, ext.opt(key));
            }
        }
        return params;
    }

    /**
     * Posts the params to the path (relative to the server host) or to a full http URL. The
     * callback may be null.
     */
    public void post(String path, Map<String, Object> params, IRequestCallback callback) {
        request(path, params, null, callback);
    }

    private void request(final String path, final Map<String, Object> params, final Class<?> resultType,
                         final IRequestCallback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    // Any exception in send, timeouts included, ends here; onError then gets a
                    // text starting "network error: " instead of server JSON.
                    answer = send(path, params);
                } catch (Exception e) {
                    ZGLog.e(TAG, "request " + path + " failed: " + e);
                    deliverError(callback, "network error: " + e.getMessage());
                    return;
                }
                JSONObject json;
                try {
                    // A body that is not JSON, including the empty text read when there is no
                    // error stream, goes to onError unchanged.
                    json = new JSONObject(answer);
                } catch (Exception e) {
                    deliverError(callback, answer);
                    return;
                }
                // A missing ret reads as -1, so only an explicit ret of 0 succeeds; {"ret":3} goes
                // to onError as the full text.
                if (json.optInt("ret", -1) != 0) {
                    deliverError(callback, answer);
                    return;
                }
                // With no resultType the result is the JSONObject itself; otherwise Gson maps the
                // whole answer text.
                final Object result = resultType == null ? json : new Gson().fromJson(answer, resultType);
                final JSONObject response = json;
                if (callback != null) {
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished(result, response);
                        }
                    });
                }
            }
        });
    }

    private void deliverError(final IRequestCallback callback, final String errorInfo) {
        if (callback != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorInfo);
                }
            });
        }
    }

    private String send(String path, Map<String, Object> params) throws Exception {
        // Any path starting with http, https included, is used as the full URL; any other path is
        // joined to the server host.
        String url = path.startsWith("http") ? path : RequestUtils.getZGSDKWebViewHostUrl(path);
        ZGLog.d(TAG, "post " + url + " " + params);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting fails after 5 s and a read after 10 s of silence; either throws to request's
        // catch.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String body = ZGSDKForLannoRia.getCommonUrlParams(ZGSDK.getInstance().getContext(), path, params);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        int status = connection.getResponseCode();
        // Status 400 or higher reads the error stream, so the server's refusal text still reaches
        // onError; a null stream leaves the answer empty.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while (in != null && (count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        connection.disconnect();
        // Decoded as UTF-8 whatever charset the server declares.
        return bytes.toString("UTF-8");
    }
}
