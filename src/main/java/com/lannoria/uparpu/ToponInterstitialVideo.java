/*
 * Singleton placement that keeps one Topon interstitial video loaded and shows it on request. init
 * reads the id, answers the game and starts the first load. The listener tracks readiness in the
 * shared ready list, reports load events and forwards show, click and close to the latest
 * callback. preLoad schedules each load through AdSdk with a rising attempt count. Every close,
 * failure or not-ready display leads to another preLoad.
 */
package com.lannoria.uparpu;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.lannoria.plugin.zgads.AInterstitial;
import com.lannoria.plugin.zgads.AdUtils;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.lannoria.plugin.zgads.MaterialBean;
import com.zengamelib.log.ZGLog;

import org.json.JSONObject;

/**
 * Interstitial video placement (ad type 8), in the shape of ToponInterstitialAd, on its own
 * interstitialVideoId.
 */
public class ToponInterstitialVideo extends AInterstitial {

    private final static String TOP_ON_INTERSTITIAL_VIDEO = "TOP_ON_INTERSTITIAL_VIDEO";
    private static final int AD_TYPE = 8;
    /**
     * Stays "" until init receives a non-empty interstitialVideoId; a null jsonObject keeps
     * whatever value it held before.
     */
    private String interstitialVideoId = "";
    private ATInterstitial atInterstitialVideo = null;

    /** Load attempts since the last successful load (the retry delay of AdSdk.myLoadAdStrategy). */
    private int currentLoadTime = 0;

    private ToponInterstitialVideo() {
    }

    private static ToponInterstitialVideo sInstance = null;

    public static synchronized ToponInterstitialVideo getInstance() {
        if (sInstance == null) {
            sInstance = new ToponInterstitialVideo();
        }
        return sInstance;
    }

    /**
     * Replaced by every init and display, so listener events go to the caller of the most recent
     * one.
     */
    private IAdPluginCallBack mCallback = null;

    @Override
    public void init(Activity activity, JSONObject jsonObject, IAdPluginCallBack callback) {
        mCallback = callback;
        if (jsonObject != null) {
            interstitialVideoId = jsonObject.optString("interstitialVideoId");
        }
        // Returns before any ATInterstitial is made, so a failed init leaves atInterstitialVideo
        // null and nothing loads.
        if (TextUtils.isEmpty(interstitialVideoId)) {
            mCallback.onFinish(15, "interstitialVideoId is null", null);
            return;
        }
        ZGLog.d(TOP_ON_INTERSTITIAL_VIDEO, "interstitialVideoId:" + interstitialVideoId);
        // -8 is sent before the first load is scheduled, so it means the id was accepted, not that
        // an ad is ready.
        mCallback.onFinish(-8, " ad init succeed", null);
        initInterstitialVideo(activity);
        preLoad(activity);
    }

    @Override
    public void displayInterstitialAd(Activity activity, int location, JSONObject jsonObject, IAdPluginCallBack callback) {
        mCallback = callback;
        // Covers a display without a successful init; the ad object is then built with the id held
        // at that moment.
        if (atInterstitialVideo == null) {
            initInterstitialVideo(activity);
        }
        if (atInterstitialVideo.isAdReady()) {
            atInterstitialVideo.show(activity);
        } else {
            // 6 answers at once; the load that preLoad queues serves a later request, not this
            // one.
            mCallback.onFinish(6, " ad is not ready", null);
            preLoad(activity);
        }
    }

    private void initInterstitialVideo(final Activity activity) {
        atInterstitialVideo = new ATInterstitial(activity, interstitialVideoId);
        atInterstitialVideo.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                ZGLog.d(TOP_ON_INTERSTITIAL_VIDEO, "onInterstitialAdLoaded");
                if (!mAdCacheList.contains(AD_TYPE)) {
                    mAdCacheList.add(AD_TYPE);
                }
                // Resets the attempt count so the next preLoad passes 1 to the load strategy.
                currentLoadTime = 0;
                loadSuccessReport(AD_TYPE, AdSdk.getInstance().getAdsId(), AdSdk.getInstance().getAppId(), interstitialVideoId, "loaded succeed!");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                ZGLog.d(TOP_ON_INTERSTITIAL_VIDEO, "onInterstitialAdLoadFail " + adError.printStackTrace());
                // 11 marks a failed load in the report; the preLoad that follows passes the next,
                // higher attempt count.
                adReport(AD_TYPE, AdSdk.getInstance().getAdsId(), AdSdk.getInstance().getAppId(), interstitialVideoId, "onInterstitialAdLoadFail " + adError.printStackTrace(), 11);
                preLoad(activity);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL_VIDEO, "onInterstitialAdClicked");
                if (mCallback != null) {
                    mCallback.onFinish(4, null, null);
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL_VIDEO, "onInterstitialAdShow");
                if (mCallback == null) return;
                MaterialBean materialBean = new MaterialBean();
                materialBean.setEcpm(atAdInfo.getEcpm());
                materialBean.setUnionAdsId(ToponUtils.getUnionAdsId(atAdInfo.getNetworkFirmId()));
                // The extra is "", which buildReportExtra drops, so the text carries only ecpm,
                // unionAdsId and adSourceId.
                mCallback.onFinish(1, "onInterstitialAdShow",
                        AdUtils.buildReportExtra(materialBean, atAdInfo.getAdsourceId(), ""));
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL_VIDEO, "onInterstitialAdClose");
                if (mCallback != null) {
                    mCallback.onFinish(3, null, null);
                }
                // Reload after each close so the next display can find an ad ready.
                preLoad(activity);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL_VIDEO, "onInterstitialAdVideoStart");
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL_VIDEO, "onInterstitialAdVideoEnd");
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                ZGLog.d(TOP_ON_INTERSTITIAL_VIDEO, "onInterstitialAdVideoError: " + adError.printStackTrace());
                if (mCallback != null) {
                    // A playback error answers 6, as a not-ready display does, then starts a new
                    // load.
                    mCallback.onFinish(6, null, null);
                }
                preLoad(activity);
            }
        });
    }

    /** As ToponInterstitialAd.preLoad: type 8 leaves the ready list while a load is scheduled. */
    private void preLoad(final Activity activity) {
        if (mAdCacheList.contains(AD_TYPE)) {
            // removeElement takes an Object, so the boxed 8 is removed by value rather than read
            // as an index.
            mAdCacheList.removeElement(AD_TYPE);
        }
        if (atInterstitialVideo == null) {
            initInterstitialVideo(activity);
        }
        // An ad that is already loaded puts type 8 back and schedules nothing, and the attempt
        // count stays as it was.
        if (atInterstitialVideo.isAdReady()) {
            if (!mAdCacheList.contains(AD_TYPE)) {
                mAdCacheList.add(AD_TYPE);
            }
            return;
        }
        // After init the first call passes 1; two failed loads make the next calls pass 2 and then
        // 3; a success resets the count to 0, so the following call passes 1 again.
        AdSdk.getInstance().myLoadAdStrategy(activity, () -> {
            // The start report is sent inside the scheduled work, so it goes out only when the
            // load actually begins.
            startLoadReport(AD_TYPE, AdSdk.getInstance().getAdsId(), AdSdk.getInstance().getAppId(), interstitialVideoId, "prepare to load TOP_ON_INTERSTITIAL_VIDEO ad");
            atInterstitialVideo.load();
        }, ++currentLoadTime);
    }
}
