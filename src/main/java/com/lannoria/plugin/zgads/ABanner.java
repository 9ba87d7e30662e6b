/*
 * Base for ad placements. It keeps the shared list of ready ad types, tracks this placement's
 * banner views by placementId, and sends load events to the server. Subclasses override init and
 * display, call addBannerView when a banner goes on screen, and call the three report helpers
 * around each load; onDestroy takes every view down. Reports are posts through RequestApi with no
 * callback, so nothing waits for them.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;

import com.lannoria.service.RequestApi;
import com.zengamelib.log.ZGLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Base of every ad placement (banners here, full-screen ads through AInterstitial): the list of
 * ready ad types, the banner views on screen and the load reports to the server.
 */
public abstract class ABanner {

    protected static final String LTAG = "ZGAds";

    /** The ad types that are ready, one list for all placements. */
    public static final Vector<Integer> mAdCacheList = new Vector<>();

    /** The banner views on screen, by the game's placementId. */
    private final Map<String, AdCustomView> mBannerViews = new HashMap<>();

    public void init(Activity activity, JSONObject jsonObject, IAdPluginCallBack callback) {
        ZGLog.d(LTAG, getClass().getSimpleName() + " init");
    }

    public void displayBannerAd(Activity activity, int location, JSONObject jsonObject, IAdPluginCallBack callback) {
        ZGLog.d(LTAG, getClass().getSimpleName() + " displayBannerAd: " + jsonObject);
    }

    public void removeAd(Activity activity, int location, JSONObject jsonObject, IAdPluginCallBack callback) {
    }

    /** Takes this placement's banner views off the screen. */
    public void onDestroy(Activity activity) {
        // Each removeView posts its removal to the main thread; clearing the map afterwards lets a
        // later addBannerView start from nothing.
        for (AdCustomView view : mBannerViews.values()) {
            view.removeView();
        }
        mBannerViews.clear();
    }

    /** Keeps the view under placementId; the one it replaces leaves the screen. */
    protected void addBannerView(String placementId, AdCustomView adCustomView) {
        // put returns the view that was mapped to placementId, or null; re-adding the same
        // instance leaves it on screen, since removing it would hide the banner just kept.
        AdCustomView old = mBannerViews.put(placementId, adCustomView);
        if (old != null && old != adCustomView) {
            old.removeView();
        }
    }

    protected void startLoadReport(int adType, int adsId, String appId, String placementId, String msg) {
        report("start_load", adType, adsId, appId, placementId, msg, null);
    }

    protected void loadSuccessReport(int adType, int adsId, String appId, String placementId, String msg) {
        report("load_success", adType, adsId, appId, placementId, msg, null);
    }

    protected void adReport(int adType, int adsId, String appId, String placementId, String msg, int code) {
        report("report", adType, adsId, appId, placementId, msg, code);
    }

    private void report(String event, int adType, int adsId, String appId, String placementId, String msg, Integer code) {
        ZGLog.d(LTAG, event + " adType:" + adType + " placementId:" + placementId + " " + msg);
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("adType", adType);
        params.put("adsId", adsId);
        params.put("appId", appId);
        params.put("placementId", placementId);
        params.put("msg", msg);
        // start_load and load_success pass null, so only adReport sends a code key.
        if (code != null) {
            params.put("code", code);
        }
        // No callback is given, so the server's answer is dropped here; a network failure shows
        // only in RequestApi's log.
        new RequestApi().post("ad/report", params, null);
    }
}
