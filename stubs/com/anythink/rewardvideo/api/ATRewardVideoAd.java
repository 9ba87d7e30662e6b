// Stand-in for the TopOn/AnyThink ad SDK (an ad network, not served): only what the plugin calls; not the vendor's code.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;

/** A loaded video is ready until shown; show plays it over the activity, closing it earns the reward. */
public class ATRewardVideoAd {
    private final String mPlacementId;
    private ATRewardVideoListener mListener;
    private volatile boolean mReady;

    public ATRewardVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        ATStandIn.load(mPlacementId, () -> {
            mReady = true;
            mListener.onRewardedVideoAdLoaded();
        }, error -> mListener.onRewardedVideoAdFailed(error));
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
        // Closing here always earns the reward, however soon it comes; the SDK calls onReward only
        // once the video has earned it.
        ATStandIn.showFullScreen(activity, () -> mListener.onRewardedVideoAdPlayClicked(info), () -> {
            mListener.onReward(info);
            mListener.onRewardedVideoAdClosed(info);
        });
        mListener.onRewardedVideoAdPlayStart(info);
    }
}
