/*
 * Configures the ATSDK ad SDK for the host plugin framework as a lazily created singleton, and
 * registers the banner, interstitial, video and interstitial-video singletons in the inherited
 * sPlugins map under keys 1, 2, 4 and 8. initApp prepares per-process WebView storage at
 * application start. init reads the app credentials from JSON, starts the EU-traffic/GDPR check
 * and then ATSDK itself, and reports the outcome through the callback. The ad classes call
 * myLoadAdStrategy to schedule delayed load attempts, and read getAppId for their reports.
 */
package com.lannoria.uparpu;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATSDKInitListener;
import com.anythink.core.api.NetTrafficeCallback;
import com.lannoria.plugin.zgads.AdAdapter;
import com.lannoria.plugin.zgads.AdUtils;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.zengamelib.log.ZGLog;

import org.json.JSONObject;

/**
 * topon广告sdk
 */
public class AdSdk extends AdAdapter {

    private final static String TOP_ON_TAG = "TOP_ON";

    /**
     * Both stay empty until init finds them in its JSON, so getAppId returns "" before a
     * successful init.
     */
    String appId = "";
    String appKey = "";


    private static AdSdk sInstance = null;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AdSdk getInstance() {
        if (sInstance == null) {
            sInstance = new AdSdk();
        }
        return sInstance;
    }

    @Override
    public void initApp(Application application) {

        // From Android P on, processes may not share one WebView data directory, so any process
        // other than the main package process gets a suffix named after itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!application.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        ATSDK.integrationChecking(application);//建议Debug阶段可以加，Release之前关闭掉
        ATSDK.setNetworkLogDebug(false);

    }

    private AdSdk() {
        mAdsId = 43;

        // Creating AdSdk also creates each ad singleton, because they are placed in the map here.
        sPlugins.put(1, ToponBanner.getInstance());
        sPlugins.put(2, ToponInterstitialAd.getInstance());
        sPlugins.put(4, ToponVideo.getInstance());
        sPlugins.put(8, ToponInterstitialVideo.getInstance());



    }

    /**
     * The delay is flat up to SlowDownTime attempts, then grows by 30*1000 per extra attempt with
     * no cap; for example, attempt 3 gives 6000, and attempt 8 gives 6000 + (8-6)*30000 = 66000.
     */
    protected void myLoadAdStrategy(Activity activity, Runnable runnable, int currentTime) {
        int delayTime = 0;
        if (currentTime > SlowDownTime){
            delayTime = baseTime + (currentTime-SlowDownTime)*30*1000;//大于6次 加大延迟时间
        }else {
            delayTime = baseTime;
        }
        AdUtils.runOnWorkThread(runnable,delayTime);
    }

    private static final int SlowDownTime = 6;
    private static final int baseTime = 6*1000;

    // 初始化
    @Override
    public void init(final Activity activity, JSONObject jsonObject, final IAdPluginCallBack callback) {
        // A null JSON keeps the previous values; a missing key yields "" through optString.
        if (jsonObject != null) {
            appId = jsonObject.optString("appId", "");
            appKey = jsonObject.optString("key", "");
        }
        // If either credential is missing, code 15 is reported and neither the GDPR check nor
        // ATSDK.init runs.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            callback.onFinish(15, null, null);
            return;
        }

        ZGLog.d(TOP_ON_TAG, "appId: " + appId);
        // The EU check is asynchronous and is not awaited, so ATSDK.init below starts without
        // waiting for its result; errors from the check are ignored.
        ATSDK.checkIsEuTraffic(activity.getApplicationContext(), new NetTrafficeCallback() {
            @Override
            public void onResultCallback(boolean b) {

                //弹出GDPR授权页面，用户必须授权，才可继续
                if (b && ATSDK.getGDPRDataLevel(activity.getApplicationContext()) == 2) {
                    ATSDK.showGdprAuth(activity.getApplicationContext());
                }

            }

            @Override
            public void onErrorCallback(String s) {

            }
        });

        // Success reports 14; failure reports 15, the same code as missing credentials.
        ATSDK.init(activity, appId, appKey, null, new ATSDKInitListener() {
            @Override
            public void onSuccess() {
                ZGLog.d(TOP_ON_TAG, "topon init succeed!");
                callback.onFinish(14, null, null);
            }

            @Override
            public void onFail(String s) {
                ZGLog.d(TOP_ON_TAG, "topon init failed!");
                callback.onFinish(15, null, null);
            }
        });
    }

    //获取appId
    public String getAppId(){
        return appId;
    }

}
