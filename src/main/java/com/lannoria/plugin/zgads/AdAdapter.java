/*
 * Base of a network adapter: it holds the network's adsId, a shared map of placements keyed by ad
 * type, and a default scheduler that placements call to start their loads.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of an ad network's plugin: its id in the SDK and its placements by ad type.
 */
public abstract class AdAdapter {

    /** The placements, by ad type (1 banner, 2 interstitial, 4 rewarded video, 8 interstitial video). */
    public static final Map<Integer, ABanner> sPlugins = new HashMap<>();

    /** The network's id in the SDK (the adsId of its reports). */
    protected int mAdsId;

    public int getAdsId() {
        return mAdsId;
    }

    public void initApp(Application application) {
    }

    public abstract void init(Activity activity, JSONObject jsonObject, IAdPluginCallBack callback);

    /** Runs a load attempt on the work thread; networks override it to space their retries. */
    protected void myLoadAdStrategy(Activity activity, Runnable runnable, int currentTime) {
        // The default ignores activity and currentTime and queues the load at once on AdUtils'
        // single work thread, behind any work already there.
        AdUtils.runOnWorkThread(runnable);
    }
}
