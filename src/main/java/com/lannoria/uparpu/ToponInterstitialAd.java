/*
 * Interstitial plugin kept as a lazily created singleton, which tries to hold one ready
 * ATInterstitial at all times. init reads interstitialId, reports -8, builds the ad object and
 * preloads. displayInterstitialAd shows the ad if it is ready; otherwise it reports 6 and
 * preloads. preLoad clears cache entry 2, restores it and stops if an ad is already ready, or
 * otherwise schedules a load through AdSdk.myLoadAdStrategy with an incremented attempt counter,
 * so repeated failures are retried with growing delays. A load failure, a close or a video error
 * each start another preLoad.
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

public class ToponInterstitialAd extends AInterstitial {

    private final static String TOP_ON_INTERSTITIAL = "TOP_ON_INTERSTITIAL";
    private final static String TOP_ON_INTERSTITIAL_VIDEO = "TOP_ON_INTERSTITIAL_VIDEO";
    private String interstitialId = "";
    private String interstitialVideoId = "";
    private ATInterstitial atInterstitial = null;
    private ATInterstitial atInterstitialVideo = null;

    /**
     * Counts consecutive scheduled loads and feeds the backoff; a successful load resets it to 0.
     * For example, after six failures the seventh attempt passes 7 and waits 6000 + 30000 = 36000.
     */
    private int currentLoadTime = 0;


    private ToponInterstitialAd() {
    }

    private static ToponInterstitialAd sInstance = null;

    public static synchronized ToponInterstitialAd getInstance() {
        if (sInstance == null) {
            sInstance = new ToponInterstitialAd();
        }
        return sInstance;
    }

    /**
     * Overwritten by every init and display call, so listener events go to whoever called last.
     */
    private IAdPluginCallBack mCallback = null;


    @Override
    public void init(Activity activity, JSONObject jsonObject, IAdPluginCallBack callback) {
        // Stored before validation, so the code 15 below reaches this caller.
        mCallback = callback;
        if (jsonObject != null) {
            interstitialId = jsonObject.optString("interstitialId");
        }
        if (TextUtils.isEmpty(interstitialId)) {
            mCallback.onFinish(15, "interstitialId is null", null);
            return;
        }
        ZGLog.d(TOP_ON_INTERSTITIAL, "interstitialId:" + interstitialId);
        // -8 is sent before any load starts, so it does not mean an ad is ready.
        mCallback.onFinish(-8, " ad init succeed", null);
        initInterstitial(activity);
        preLoad(activity);
    }

    @Override
    public void displayInterstitialAd(Activity activity, int location, JSONObject jsonObject, IAdPluginCallBack callback) {
        mCallback = callback;
        // Covers a display before init has built the ad; the object is then created with whatever
        // interstitialId currently holds.
        if (atInterstitial == null) {
            ZGLog.d(TOP_ON_INTERSTITIAL, "atInterstitial is null");
            initInterstitial(activity);
        }

        // 判断当前插屏广告是否有可用广告，如果有则展示，如果没有则触发该方法内部开始加载广告的流程
        if (atInterstitial.isAdReady()) {
            atInterstitial.show(activity);
        } else {
            // Not ready: the caller gets code 6, and a background load is started for the next
            // request.
            mCallback.onFinish(6, " ad is not ready", null);
            preLoad(activity);
        }

    }

    /**
     * Each call builds a new ATInterstitial and listener; the listener keeps this activity and
     * uses it for every later preLoad it triggers.
     */
    private void initInterstitial(final Activity activity) {
        ZGLog.d(TOP_ON_INTERSTITIAL, "init ad placementAd:" + atInterstitial);
        atInterstitial = new ATInterstitial(activity, interstitialId);
        atInterstitial.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                ZGLog.d(TOP_ON_INTERSTITIAL, "onInterstitialAdLoaded");

                if (!mAdCacheList.contains(2)) {
                    mAdCacheList.add(2);
                }
                currentLoadTime = 0;
                loadSuccessReport(2, AdSdk.getInstance().getAdsId(), AdSdk.getInstance().getAppId(), interstitialId, "loaded succeed!");

            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                ZGLog.d(TOP_ON_INTERSTITIAL, "onInterstitialAdLoadFail " + adError.printStackTrace());

                // Reports the failure with code 11, then retries through preLoad, which raises
                // currentLoadTime and so lengthens the next delay.
                adReport(2, AdSdk.getInstance().getAdsId(), AdSdk.getInstance().getAppId(), interstitialId, "onInterstitialAdLoadFail " + adError.printStackTrace(), 11);

                preLoad(activity);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL, "onInterstitialAdClicked");
                if (mCallback != null) {
                    mCallback.onFinish(4, null, null);
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL, "onInterstitialAdShow");
                if (mCallback == null) return;
                MaterialBean materialBean = new MaterialBean();
                materialBean.setEcpm(atAdInfo.getEcpm());
                materialBean.setUnionAdsId(ToponUtils.getUnionAdsId(atAdInfo.getNetworkFirmId()));
                mCallback.onFinish(1, "onInterstitialAdShow",
                        AdUtils.buildReportExtra(materialBean, atAdInfo.getAdsourceId(), ""));
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL, "onInterstitialAdClose");
                if (mCallback != null) {
                    mCallback.onFinish(3, null, null);
                }

                // A shown ad is used up, so closing it starts loading the next one.
                preLoad(activity);

            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL, "onInterstitialAdVideoStart");

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_INTERSTITIAL, "onInterstitialAdVideoEnd");
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                ZGLog.d(TOP_ON_INTERSTITIAL, "onInterstitialAdVideoError: " + adError.printStackTrace());
                if (mCallback != null) {
                    mCallback.onFinish(6, null, null);
                }

                preLoad(activity);

            }
        });
    }

    private void preLoad(final Activity activity) {
        // The entry is cleared first, so the cache list shows 2 only when an ad is confirmed
        // ready, either here or in onInterstitialAdLoaded.
        if (mAdCacheList.contains(2)) {
            mAdCacheList.removeElement(2);
        }
        if (atInterstitial == null) {

            initInterstitial(activity);
        }

        //先调用isAdReady判断是否存在广告，如果已经有可用的广告，就不再调用load方法。
        if (atInterstitial.isAdReady()) {
            // An ad that is already ready is marked as cached, and the method returns without
            // consuming a load attempt.
            if (!mAdCacheList.contains(2)) {
                mAdCacheList.add(2);
            }
            return;
        }

        // The lambda runs later on a worker thread and reads atInterstitial at that time, so it
        // loads whichever object is current then; the pre-increment makes the first attempt pass
        // 1.
        AdSdk.getInstance().myLoadAdStrategy(activity, () -> {
            startLoadReport(2, AdSdk.getInstance().getAdsId(), AdSdk.getInstance().getAppId(), interstitialId, "prepare to load TOP_ON_INTERSTITIAL ad");
            atInterstitial.load();
        }, ++currentLoadTime);
    }
}
