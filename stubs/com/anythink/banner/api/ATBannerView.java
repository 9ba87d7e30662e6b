// Stand-in for the TopOn/AnyThink ad SDK (an ad network, not served): only what the plugin calls; not the vendor's code.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStandIn;

/** A banner is its own view: once loaded it shows; a click on it clicks the ad, its close button closes it. */
public class ATBannerView extends FrameLayout {
    private String mPlacementId;
    private ATBannerListener mListener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        mListener = listener;
    }

    /**
     * No ad is requested here: ATStandIn answers after a fixed delay and fills any non-blank
     * placement, while the AnyThink SDK asks its ad networks.
     */
    public void loadAd() {
        ATStandIn.load(mPlacementId, () -> {
            if (mListener == null) {
                return;
            }
            ATAdInfo info = ATStandIn.adInfo(mPlacementId);
            setOnClickListener(v -> mListener.onBannerClicked(info));
            ATStandIn.addCloseButton(this, () -> mListener.onBannerClose(info));
            mListener.onBannerLoaded();
            mListener.onBannerShow(info);
        }, error -> {
            if (mListener != null) {
                mListener.onBannerFailed(error);
            }
        });
    }

    /** Takes the banner off the screen; it answers nothing more. */
    public void destroy() {
        mListener = null;
        if (getParent() != null) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
