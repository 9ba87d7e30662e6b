/*
 * Banner plugin kept as a lazily created singleton. init stores the banner id from config, marks
 * entry 1 in the inherited mAdCacheList and reports -8. Each displayBannerAd call validates the
 * id, the request JSON, its placementId and its rect, then builds a fresh ATBannerView, starts
 * loading it and attaches it through an AdCustomView registered under that placementId. Listener
 * events are forwarded through mCallback, which each init or display call overwrites, so events
 * reach the most recent caller. removeAd and onDestroy destroy the current view and clear the
 * reference.
 */
package com.lannoria.uparpu;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.lannoria.plugin.zgads.ABanner;
import com.lannoria.plugin.zgads.AdCustomView;
import com.lannoria.plugin.zgads.AdUtils;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.lannoria.plugin.zgads.MaterialBean;
import com.zengamelib.log.ZGLog;

import org.json.JSONObject;

public class ToponBanner extends ABanner {

    private static final String TOP_ON_BANNER = "TOP_ON_BANNER";
    private static ToponBanner sInstance = null;

    public static synchronized ToponBanner getInstance() {
        if (sInstance == null) {
            sInstance = new ToponBanner();
        }
        return sInstance;
    }

    /**
     * bannerId is set only by init; atBannerView is replaced on every display through
     * initBannerAd.
     */
    private String bannerId = "";
    private ATBannerView atBannerView = null;

    @Override
    public void init(Activity activity, JSONObject bannerInfo, final IAdPluginCallBack callback) {
        super.init(activity, bannerInfo, callback);
        mCallback = callback;
        ZGLog.e(TOP_ON_BANNER,TOP_ON_BANNER +"banner init :" +String.valueOf(bannerInfo));

        if (bannerInfo != null) {
            bannerId = bannerInfo.optString("bannerId");
        }
        if (TextUtils.isEmpty(bannerId)){
            callback.onFinish(15,"bannerId is null",null);
        }

        // Entry 1 is marked as cached at init time, before any banner has loaded; the contains
        // check keeps it from being added twice.
        if (!mAdCacheList.contains(1)) {
            mAdCacheList.add(1);
        }

        callback.onFinish(-8,"banner ad init succeed",null);

    }

    /**
     * Builds a new view bound to bannerId and attaches the listener before loadAd is called, so no
     * load event is missed.
     */
    private void initBannerAd(final Activity activity){
        atBannerView = new ATBannerView(activity);
        atBannerView.setPlacementId(bannerId);
        atBannerView.setBannerAdListener(new ATBannerListener() {

            @Override
            public void onBannerLoaded() {
                ZGLog.e(TOP_ON_BANNER,TOP_ON_BANNER +" loaded succeed!");

                if (!mAdCacheList.contains(1)){
                    mAdCacheList.add(1);
                }

                currentLoadTime = 0;

                // Reports against the ads id and app id held by the AdSdk singleton.
                loadSuccessReport(1,AdSdk.getInstance().getAdsId(),AdSdk.getInstance().getAppId(),bannerId,"load succeed"+LTAG + " ad");

            }

            @Override
            public void onBannerFailed(AdError adError) {

                ZGLog.e(TOP_ON_BANNER,TOP_ON_BANNER + " loaded failed! :"+adError.printStackTrace());

                if (mCallback != null){
                    mCallback.onFinish(6,TOP_ON_BANNER +  " loaded failed!",null);
                }

            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                ZGLog.e(TOP_ON_BANNER,TOP_ON_BANNER +" was clicked!");

                if (mCallback != null){
                    mCallback.onFinish(4,TOP_ON_BANNER +  " was clicked!",null);
                }

            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                ZGLog.e(TOP_ON_BANNER,TOP_ON_BANNER +" is showing!");
                if (mCallback == null) return;
                // Impression data is the eCPM plus the union id that ToponUtils maps from the
                // network firm id, packed by AdUtils.buildReportExtra together with the ad source
                // id.
                MaterialBean materialBean = new MaterialBean();
                materialBean.setEcpm(atAdInfo.getEcpm());
                materialBean.setUnionAdsId(ToponUtils.getUnionAdsId(atAdInfo.getNetworkFirmId()));
                mCallback.onFinish(1,TOP_ON_BANNER +  " is showing!",
                        AdUtils.buildReportExtra(materialBean, atAdInfo.getAdsourceId(), ""));
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                ZGLog.e(TOP_ON_BANNER,TOP_ON_BANNER +" was closed!");

                if (mCallback != null){
                    mCallback.onFinish(2,TOP_ON_BANNER +  " was closed!",null);
                }

            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                ZGLog.e(TOP_ON_BANNER,TOP_ON_BANNER +" refreshed!");

                // An auto-refresh is reported with the same code 1 and the same extra layout as a
                // first show.
                if (mCallback == null) return;
                MaterialBean materialBean = new MaterialBean();
                materialBean.setEcpm(atAdInfo.getEcpm());
                materialBean.setUnionAdsId(ToponUtils.getUnionAdsId(atAdInfo.getNetworkFirmId()));
                mCallback.onFinish(1,TOP_ON_BANNER +  "  refreshed!!",
                        AdUtils.buildReportExtra(materialBean, atAdInfo.getAdsourceId(), ""));

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                // A failed refresh is only logged and is not passed to the callback.
                ZGLog.e(TOP_ON_BANNER,TOP_ON_BANNER +" refreshed filed! :"+adError.printStackTrace());
            }
        });
    }

    private int currentLoadTime = 0;
    private IAdPluginCallBack mCallback = null;
    @Override
    public void displayBannerAd(Activity activity, int location, JSONObject jsonObject, IAdPluginCallBack callback) {
        super.displayBannerAd(activity, location, jsonObject, callback);
        mCallback = callback;

        // With no banner id, entry 1 is also dropped from the cache list, so the host no longer
        // sees a banner as available; the later checks below return code 6 and leave the cache
        // alone.
        if (TextUtils.isEmpty(bannerId)){
            ZGLog.d(TOP_ON_BANNER,"bannerId is null");
            callback.onFinish(6,"bannerId is null", null);
            if (mAdCacheList.contains(1)){
                mAdCacheList.removeElement(1);
            }
            return;
        }

        if (jsonObject == null) {
            ZGLog.d(TOP_ON_BANNER,"jsonObject is null!");
            callback.onFinish(6,"jsonObject is null!", null);
            return;
        }
        String placementId = jsonObject.optString("placementId");

        if (TextUtils.isEmpty(placementId)){
            ZGLog.d(TOP_ON_BANNER,"placementId is null!");
            callback.onFinish(6,"placementId is null!", null);
            return;
        }
        // rect gives the position and size that AdCustomView.addView uses to place the banner in
        // the activity.
        JSONObject rect = jsonObject.optJSONObject("rect");
        if (rect == null) {
            ZGLog.d(TOP_ON_BANNER,"jsonObject is not rect!");
            callback.onFinish(6,"jsonObject is not rect!", null);
            return;
        }

        // initBannerAd has to run first, because it creates the atBannerView that loadAd and
        // addView use.
        initBannerAd(activity);
        atBannerView.loadAd();

        startLoadReport(1,AdSdk.getInstance().getAdsId(),AdSdk.getInstance().getAppId(),bannerId,"prepare to load TOP_ON_BANNER ad");

        // The view is added to the layout right away, while the ad is still loading, and is
        // registered under the caller's placementId.
        AdCustomView adCustomView = new AdCustomView();
        adCustomView.addView(activity, atBannerView, rect);
        addBannerView(placementId, adCustomView);
    }

    @Override
    public void removeAd(Activity activity, int location, JSONObject jsonObject, IAdPluginCallBack callback) {
        // Code 16 is sent before the view is destroyed; location and jsonObject are not consulted,
        // so the current banner is removed whichever placement was asked for.
        if (callback != null) {
            callback.onFinish(16, null, null);
        }
        if (atBannerView != null) {
            atBannerView.destroy();
            atBannerView = null;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (atBannerView != null) {
            atBannerView.destroy();
            atBannerView = null;
        }

    }
}
