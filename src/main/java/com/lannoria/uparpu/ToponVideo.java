/*
 * Singleton rewarded-video placement built like ToponInterstitialVideo. init reads videoId and
 * starts the first load; display shows a ready ad or answers 6. The listener keeps type 4 in the
 * shared ready list and forwards play start (1, with the report extra), click (4), reward (5) and
 * close (3) to the latest callback. Each close, failed load and not-ready display schedules a new
 * load through AdSdk with a rising attempt count.
 */
package com.lannoria.uparpu;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.lannoria.plugin.zgads.AInterstitial;
import com.lannoria.plugin.zgads.AdUtils;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.lannoria.plugin.zgads.MaterialBean;
import com.zengamelib.log.ZGLog;

import org.json.JSONObject;

/**
 * Rewarded video placement (ad type 4), in the shape of ToponInterstitialAd; the reward is
 * answered with 5 before the close (3).
 */
public class ToponVideo extends AInterstitial {

    private final static String TOP_ON_VIDEO = "TOP_ON_VIDEO";
    private static final int AD_TYPE = 4;
    /**
     * Stays "" until init gets a non-empty videoId; a null jsonObject keeps whatever value it held
     * before.
     */
    private String videoId = "";
    private ATRewardVideoAd atRewardVideoAd = null;

    /** Load attempts since the last successful load (the retry delay of AdSdk.myLoadAdStrategy). */
    private int currentLoadTime = 0;

    private ToponVideo() {
    }

    private static ToponVideo sInstance = null;

    public static synchronized ToponVideo getInstance() {
        if (sInstance == null) {
            sInstance = new ToponVideo();
        }
        return sInstance;
    }

    /**
     * The callback of the latest init or display receives every later event, the reward included.
     */
    private IAdPluginCallBack mCallback = null;

    @Override
    public void init(Activity activity, JSONObject jsonObject, IAdPluginCallBack callback) {
        mCallback = callback;
        if (jsonObject != null) {
            videoId = jsonObject.optString("videoId");
        }
        if (TextUtils.isEmpty(videoId)) {
            // Returns before the ad is created, so nothing loads until a later init succeeds.
            mCallback.onFinish(15, "videoId is null", null);
            return;
        }
        ZGLog.d(TOP_ON_VIDEO, "videoId:" + videoId);
        mCallback.onFinish(-8, " ad init succeed", null);
        initVideo(activity);
        preLoad(activity);
    }

    @Override
    public void displayInterstitialAd(Activity activity, int location, JSONObject jsonObject, IAdPluginCallBack callback) {
        mCallback = callback;
        if (atRewardVideoAd == null) {
            initVideo(activity);
        }
        // Not ready answers 6 at once; the load it schedules serves a later display.
        if (atRewardVideoAd.isAdReady()) {
            atRewardVideoAd.show(activity);
        } else {
            mCallback.onFinish(6, " ad is not ready", null);
            preLoad(activity);
        }
    }

    private void initVideo(final Activity activity) {
        atRewardVideoAd = new ATRewardVideoAd(activity, videoId);
        atRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                ZGLog.d(TOP_ON_VIDEO, "onRewardedVideoAdLoaded");
                if (!mAdCacheList.contains(AD_TYPE)) {
                    mAdCacheList.add(AD_TYPE);
                }
                // Back to 0, so the next preLoad passes 1.
                currentLoadTime = 0;
                loadSuccessReport(AD_TYPE, AdSdk.getInstance().getAdsId(), AdSdk.getInstance().getAppId(), videoId, "loaded succeed!");
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                ZGLog.d(TOP_ON_VIDEO, "onRewardedVideoAdFailed " + adError.printStackTrace());
                // Reports code 11, then retries; each failure raises the attempt count passed to
                // the strategy.
                adReport(AD_TYPE, AdSdk.getInstance().getAdsId(), AdSdk.getInstance().getAppId(), videoId, "onRewardedVideoAdFailed " + adError.printStackTrace(), 11);
                preLoad(activity);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_VIDEO, "onRewardedVideoAdPlayStart");
                if (mCallback != null) {
                    // Shown is reported when playback starts, with the same extra the reward
                    // carries.
                    mCallback.onFinish(1, "onRewardedVideoAdPlayStart", buildExtra(atAdInfo));
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_VIDEO, "onRewardedVideoAdPlayClicked");
                if (mCallback != null) {
                    mCallback.onFinish(4, null, null);
                }
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_VIDEO, "onReward");
                if (mCallback != null) {
                    // The reward comes as its own code 5, separate from close (3), which follows
                    // without an extra.
                    mCallback.onFinish(5, "onReward", buildExtra(atAdInfo));
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                ZGLog.d(TOP_ON_VIDEO, "onRewardedVideoAdClosed");
                if (mCallback != null) {
                    mCallback.onFinish(3, null, null);
                }
                // Reload after every close so the next display can find an ad ready.
                preLoad(activity);
            }
        });
    }

    /**
     * Shared by play start and reward: firm id 5 gives unionAdsId 46, and the empty extra adds no
     * key.
     */
    private static String buildExtra(ATAdInfo atAdInfo) {
        MaterialBean materialBean = new MaterialBean();
        materialBean.setEcpm(atAdInfo.getEcpm());
        materialBean.setUnionAdsId(ToponUtils.getUnionAdsId(atAdInfo.getNetworkFirmId()));
        return AdUtils.buildReportExtra(materialBean, atAdInfo.getAdsourceId(), "");
    }

    /** As ToponInterstitialAd.preLoad: type 4 leaves the ready list while a load is scheduled. */
    private void preLoad(final Activity activity) {
        if (mAdCacheList.contains(AD_TYPE)) {
            // removeElement(Object) removes the boxed 4 by value, not the element at index 4.
            mAdCacheList.removeElement(AD_TYPE);
        }
        if (atRewardVideoAd == null) {
            initVideo(activity);
        }
        // A ready ad puts type 4 back and skips the load, leaving the attempt count unchanged.
        if (atRewardVideoAd.isAdReady()) {
            if (!mAdCacheList.contains(AD_TYPE)) {
                mAdCacheList.add(AD_TYPE);
            }
            return;
        }
        // The pre-increment means the first attempt after a reset passes 1, not 0.
        AdSdk.getInstance().myLoadAdStrategy(activity, () -> {
            startLoadReport(AD_TYPE, AdSdk.getInstance().getAdsId(), AdSdk.getInstance().getAppId(), videoId, "prepare to load TOP_ON_VIDEO ad");
            atRewardVideoAd.load();
        }, ++currentLoadTime);
    }
}
