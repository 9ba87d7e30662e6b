// Stand-in for the TopOn/AnyThink ad SDK (an ad network, not served): only what the plugin calls; not the vendor's code.
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;

/** Init succeeds for a non-empty app id and key; no traffic counts as EU traffic. */
public class ATSDK {
    private ATSDK() {
    }

    public static void integrationChecking(Context context) {
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    /**
     * The EU check here answers false at once, and getGDPRDataLevel gives a fixed 0; the AnyThink
     * SDK works both out at run time.
     */
    public static void checkIsEuTraffic(Context context, NetTrafficeCallback callback) {
        callback.onResultCallback(false);
    }

    public static int getGDPRDataLevel(Context context) {
        return 0;
    }

    public static void showGdprAuth(Context context) {
    }

    public static void init(Context context, String appId, String appKey, Object networkConfig, ATSDKInitListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            listener.onFail("appId or appKey is empty");
        } else {
            listener.onSuccess();
        }
    }
}
