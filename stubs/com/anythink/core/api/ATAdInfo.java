// Stand-in for the TopOn/AnyThink ad SDK (an ad network, not served): only what the plugin calls; not the vendor's code.
package com.anythink.core.api;

/** What the network tells of a shown ad: its eCPM, the network that filled it and its ad source. */
public class ATAdInfo {
    private final double mEcpm;
    private final int mNetworkFirmId;
    private final String mAdsourceId;

    public ATAdInfo(double ecpm, int networkFirmId, String adsourceId) {
        mEcpm = ecpm;
        mNetworkFirmId = networkFirmId;
        mAdsourceId = adsourceId;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public int getNetworkFirmId() {
        return mNetworkFirmId;
    }

    public String getAdsourceId() {
        return mAdsourceId;
    }
}
