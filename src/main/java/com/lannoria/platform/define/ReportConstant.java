/*
 * Queues type, code and msg reports in a static list while ZGSDK has no context, and posts them to
 * report once sendPending runs. The lock covers only the check and the copy, so posting always
 * happens outside it.
 */
package com.lannoria.platform.define;

import com.lannoria.service.RequestApi;
import com.lannoria.zgsdk.ZGSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportConstant {
    private static final List<Map<String, Object>> sPending = new ArrayList<>();

    /**
     * Sends a report to the server. A report made before the SDK has started, and so before the
     * server host is known, waits until the SDK starts.
     */
    public static void reportData(int type, int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("code", code);
        params.put("msg", msg);
        synchronized (sPending) {
            if (ZGSDK.getInstance().getContext() == null) {
                sPending.add(params);
                return;
            }
        }
        new RequestApi().post("report", params, null);
    }

    /**
     * Called when the SDK starts: sends the reports that waited for it.
     */
    public static void sendPending() {
        List<Map<String, Object>> pending;
        synchronized (sPending) {
            // Copied and cleared under the lock, so a report queued meanwhile is neither sent
            // twice nor lost.
            pending = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Map<String, Object> params : pending) {
            new RequestApi().post("report", params, null);
        }
    }
}
