// Stand-in for the Adjust SDK (not served): records what it would send; not the vendor's code.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Nothing leaves the app here, and calls are only stored in these fields; the Adjust SDK reports
 * sessions and events to its servers.
 */
public final class Adjust {
    /** The config given to onCreate; null before it. */
    public static volatile AdjustConfig config;
    /** "resume" and "pause", in the order they came. */
    public static final List<String> sessions = Collections.synchronizedList(new ArrayList<>());
    /** Every tracked event, in order. */
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<>());

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        sessions.add("resume");
    }

    public static void onPause() {
        sessions.add("pause");
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }
}
