/*
 * Thread helpers for the ad plugins, plus the extra text of show reports. Background work goes to
 * one lazily started HandlerThread, so loads run one at a time in post order, while UI work is
 * handed to the main thread.
 */
package com.lannoria.plugin.zgads;

import android.os.Handler;
import android.os.HandlerThread;

import com.zengamelib.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

    /**
     * Created once under the class lock and never cleared, so the thread lives as long as the
     * process.
     */
    private static Handler sWorkHandler = null;

    /** The one worker thread for ad loads and other background work, started on first use. */
    private static synchronized Handler getWorkHandler() {
        if (sWorkHandler == null) {
            HandlerThread thread = new HandlerThread("zgads-work");
            thread.start();
            sWorkHandler = new Handler(thread.getLooper());
        }
        return sWorkHandler;
    }

    public static void runOnWorkThread(Runnable runnable) {
        // A delay of 0 still posts, so the runnable runs after work already queued and never
        // inline.
        runOnWorkThread(runnable, 0);
    }

    public static void runOnWorkThread(Runnable runnable, long delayMs) {
        getWorkHandler().postDelayed(runnable, delayMs);
    }

    /** Inline on the main thread, else posted to it. */
    public static void runOnMainThread(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }

    /**
     * The extra of a show report: JSON text {"ecpm", "unionAdsId", "adSourceId"} plus "extra" when
     * one is given.
     */
    public static String buildReportExtra(MaterialBean materialBean, String adSourceId, String extra) {
        JSONObject json = new JSONObject();
        try {
            // org.json refuses a NaN or infinite double; the catch then returns what was put so
            // far, which for a bad ecpm is {}.
            json.put("ecpm", materialBean.getEcpm());
            json.put("unionAdsId", materialBean.getUnionAdsId());
            // A null adSourceId becomes "", and an empty or null extra adds no key, so
            // buildReportExtra(bean, "7", "") gives exactly three keys.
            json.put("adSourceId", adSourceId == null ? "" : adSourceId);
            if (extra != null && !extra.isEmpty()) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
