/*
 * Adds the full-screen entry point to ABanner; each interstitial or video placement implements
 * displayInterstitialAd to show a ready ad or to answer the callback.
 */
package com.lannoria.plugin.zgads;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Base of the full-screen placements (interstitials and videos): shown by displayInterstitialAd.
 */
public abstract class AInterstitial extends ABanner {

    public abstract void displayInterstitialAd(Activity activity, int location, JSONObject jsonObject, IAdPluginCallBack callback);
}
