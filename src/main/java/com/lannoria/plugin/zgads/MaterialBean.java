/*
 * Plain holder for a shown ad's ecpm and union ads id, filled by the Topon placements and read by
 * AdUtils.buildReportExtra.
 */
package com.lannoria.plugin.zgads;

/**
 * What a shown ad was worth and which network (as the SDK's union ads id) filled it.
 */
public class MaterialBean {
    private double ecpm;
    private int unionAdsId;

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public int getUnionAdsId() {
        return unionAdsId;
    }

    public void setUnionAdsId(int unionAdsId) {
        this.unionAdsId = unionAdsId;
    }
}
