/*
 * Lazily created singleton that posts one payment stage as a pay/report request, with no callback.
 */
package com.lannoria.report;

import android.content.Context;

import com.lannoria.service.RequestApi;
import com.lannoria.zgsdk.ZGErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each stage of a payment to the server.
 */
public class PayReportManager {
    private static PayReportManager sInstance;

    public static synchronized PayReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayReportManager();
        }
        return sInstance;
    }

    /**
     * errorCode must be non-null, since its number is sent. The post runs on RequestApi's worker
     * thread, so this returns at once and failures are only logged there.
     */
    public void report(Context context, int type, String paymentId, ZGErrorCode errorCode, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("paymentId", paymentId);
        params.put("code", errorCode.getCode());
        params.put("msg", msg);
        new RequestApi().post("pay/report", params, null);
    }
}
