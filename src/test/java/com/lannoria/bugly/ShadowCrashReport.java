/*
 * Robolectric shadow for Bugly's CrashReport, active where a test lists it in @Config(shadows).
 * Its static fields keep the last strategy, the last user id and every posted exception. Because
 * they outlive a test, reset() must run before each one.
 */
package com.lannoria.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records what the plugin asks of CrashReport; nothing runs, nothing is sent. */
@Implements(CrashReport.class)
public class ShadowCrashReport {
    static CrashReport.UserStrategy strategy;
    static String userId;
    static final List<String> posted = new ArrayList<>();

    static void reset() {
        strategy = null;
        userId = null;
        posted.clear();
    }

    @Implementation
    public static void initCrashReport(Context context, CrashReport.UserStrategy userStrategy) {
        strategy = userStrategy;
    }

    @Implementation
    public static void setUserId(String id) {
        userId = id;
    }

    @Implementation
    public static void postException(int category, String name, String msg, String stack, Map<String, String> extra) {
        // The extra map is dropped. Joining the other fields as category|name|msg|stack, for
        // example "0|ReportJavaError|m|s", lets tests compare whole posts as strings.
        posted.add(category + "|" + name + "|" + msg + "|" + stack);
    }
}
