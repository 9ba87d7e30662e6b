// Stand-in for the TopOn/AnyThink ad SDK (an ad network, not served): only what the plugin calls; not the vendor's code.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;

/** A loaded ad is ready until shown; show puts it over the activity (see ATStandIn). */
public class ATInterstitial {
    private final String mPlacementId;
    private ATInterstitialListener mListener;
    private volatile boolean mReady;

    public ATInterstitial(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        mListener = listener;
    }

    public void load() {
        ATStandIn.load(mPlacementId, () -> {
            mReady = true;
            mListener.onInterstitialAdLoaded();
        }, error -> mListener.onInterstitialAdLoadFail(error));
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void show(Activity activity) {
        if (!mReady) {
            return;
        }
        mReady = false;
        ATAdInfo info = ATStandIn.adInfo(mPlacementId);
        // The video callbacks never fire in this stub, while the SDK reports video start and end
        // for video interstitials.
        ATStandIn.showFullScreen(activity, () -> mListener.onInterstitialAdClicked(info),
                () -> mListener.onInterstitialAdClose(info));
        mListener.onInterstitialAdShow(info);
    }
}
