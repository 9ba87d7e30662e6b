/*
 * Provides the default base for third-party SDK adapters: it tracks a three-state initialization
 * and runs it offline, directly, or after a server request, while later init calls poll for the
 * outcome of a run already in progress. Login and bind go through RequestApi. A successful login
 * response is stored in app-private storage as Base64 text and reused when a later login fails
 * without a server "ret" field. Offline settings come from a key=value asset file chosen by the
 * SDK name. Most IPlugin and IActivity methods are empty hooks, and the three-argument init must
 * call its callback, or the state stays in progress.
 */
package com.lannoria.plugin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lannoria.common.utils.Base64Utils;
import com.lannoria.common.view.ZGToast;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.lannoria.platform.define.CarrierType;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.pay.ZGPayObject;
import com.lannoria.plugin.zgads.AdUtils;
import com.lannoria.service.IRequestCallback;
import com.lannoria.service.RequestApi;
import com.lannoria.zgsdk.IActivity;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGPlayerInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.zengamelib.log.ZGLog;
import com.zengamelib.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ThirdSdkAdapter implements IPlugin, IActivity {
    private static final String PORTRAIT = "portrait";
    private static final String LANDSCAPE = "landscape";

    protected int mType;
    protected boolean mInitOnline = false;
    /**
     * Defaults to true, which makes initSDK skip loading the offline properties file; a subclass
     * must set it to false to get mOfflineConfig filled in offline mode.
     */
    protected boolean mPayOnline = true;
    protected CarrierType mCarrier;
    protected int mPaymentIdLength;
    protected String mTipsType;
    protected String mSdkName;
    /**
     * Filled only by readOfflineFile, and only after an asset opens. When no matching file exists
     * it keeps its previous value, which may be null.
     */
    protected HashMap<String, String> mOfflineConfig;
    /**
     * Left null here; when a subclass sets it, onResume posts an ON_ACTIVITY_RESUME message
     * carrying the Activity as its obj.
     */
    protected Handler mHandler;
    protected int mUmengSource;

    public static final int ON_SDK_INIT = 1;
    public static final int ON_SDK_LOGIN = 3;//登录
    public static final int ON_ACTIVITY_RESUME = 2;//ｏｎｒｅｓｕｍｅ

    public static final int ANDROID_SDK_VERSION = 99;
    public static final int FLAG_SDK_SHOW_TOAST = 1;
    public static final int FLAG_SDK_ATTACH_TEXT = 2;

    public int getType() {
        return mType;
    }

    public boolean isPayOnline() {
        return mPayOnline;
    }

    public CarrierType getCarrier() {
        return mCarrier;
    }

    public int getPaymentIdLength() {
        return mPaymentIdLength;
    }

    /**
     * Compares the key case-insensitively, so "umgame" also returns mUmengSource; every other key
     * returns 0.
     */
    public int getAnalyType(String key) {
        if (key.equalsIgnoreCase("UMGAME")) {
            return mUmengSource;
        } else {
            return 0;
        }
    }

    public String getTipsType() {
        return mTipsType;
    }

    //子类Adapter重写，横竖屏
    protected String screenOrientation;

    /**
     * Reports landscape unless the app's "orientation" value equals "portrait" exactly.
     * String.valueOf turns a missing value into the text "null", which also counts as landscape.
     */
    public boolean isLandspace() {
        String orientation = String.valueOf(ZGSDKForLannoRia.getAppExtInfo().get(
                "orientation"));
        if (TextUtils.isEmpty(orientation)) {
            return true;
        }
        return !PORTRAIT.equals(orientation);
    }

    /**
     * ON_INIT, INIT_SUCCESS and INIT_FAILURE are the values INIT_STATE moves between. It starts at
     * INIT_FAILURE, so the first init call goes straight to initSDK.
     */
    protected final int ON_INIT = 1;
    protected final int INIT_SUCCESS = 2;
    protected final int INIT_FAILURE = 3;
    protected int INIT_STATE = INIT_FAILURE;
    protected Handler initHandler;

    public ThirdSdkAdapter(String sdkName) {
        mSdkName = sdkName;
        // Uses the main looper, so the retry polling always runs on the UI thread, whichever
        // thread called init.
        initHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Entry point for initialization. An adapter that has already succeeded answers at once;
     * otherwise the outcome is recorded in INIT_STATE through the wrapping callback before the
     * caller hears about it.
     */
    public void init(final Context context, final IPluginCallback callback) {
        if (isInitSuccess()) {
            callback.onFinished(ZGErrorCode.SUCCEED, "已经初始化过了");
            return;
        }

        //包装一层init回调
        final IPluginCallback tempCallback = new IPluginCallback() {
            @Override
            public void onFinished(ZGErrorCode errorCode, String message) {
                if (errorCode == ZGErrorCode.SUCCEED) {
                    INIT_STATE = INIT_SUCCESS;
                } else {
                    INIT_STATE = INIT_FAILURE;
                }
                callback.onFinished(errorCode, message);
            }
        };

        switch (INIT_STATE) {
            // A second caller arriving while initSDK is still running does not start a new run. It
            // polls every 500 ms instead, first after 500 ms with a count of 4.
            case ON_INIT:
                int initCount = 4;
                initHandler.postDelayed(() -> retryFunction(tempCallback, initCount), 500);
                break;

            case INIT_SUCCESS:
                break;

            case INIT_FAILURE:
                initSDK(context, tempCallback);
                break;
        }
    }

    //初始化进行中时轮询等待结果，最多重试initCount次
    private void retryFunction(IPluginCallback callback, int initCount) {
        Log.e("sandro", "on init : " + initCount);
        switch (INIT_STATE) {
            case ON_INIT:
                if (initCount == 0) {
                    callback.onFinished(ZGErrorCode.ERROR, "此次请求已超时");
                } else {
                    int count = initCount - 1;
                    initHandler.postDelayed(() -> retryFunction(callback, count), 500);
                }
                break;

            case INIT_SUCCESS:
                callback.onFinished(ZGErrorCode.SUCCEED, "init success");
                break;

            case INIT_FAILURE:
                callback.onFinished(ZGErrorCode.ERROR, "init failure");
                break;
        }
    }

    private void initSDK(Context context, final IPluginCallback callback) {
        // Set before any branch, so that concurrent init calls see the run in progress and poll.
        // It stays ON_INIT until the subclass or the request callback reports back.
        INIT_STATE = ON_INIT;

        // Offline properties are read only when the base config is offline and the adapter does
        // not pay online.
        if (ZGBaseConfigHelper.getInstance().getBaseInfo().isOffline()
                && !mPayOnline) {
            buildOfflineInfo(context);
        }
        // Takes the online path when the config is not offline, or when it is offline but the
        // device has a connection; an offline config without a connection goes to initOffline.
        if (!ZGBaseConfigHelper.getInstance().getBaseInfo().isOffline()
                || AndroidUtils.isConnected(context)) {
            if (!mInitOnline) {
                // With mInitOnline false, the subclass hook gets a null response object. Either
                // way, the hook is responsible for calling the callback.
                init(context, callback, null);
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("payType", mType);
                // Runs after payType is set, so a subclass can add keys to the request or
                // overwrite payType.
                appendInitParameter(params);

                RequestApi request = new RequestApi();
                request.initThirdSdk(params, new IRequestCallback() {

                    @Override
                    public <T> void onFinished(T result, JSONObject responseObject) {
                        init(context, callback, responseObject);
                    }

                    @Override
                    public void onError(String errorInfo) {
                        // A failed server request reports NETWORK_ERROR through the wrapper, which
                        // marks the init as failed.
                        callback.onFinished(ZGErrorCode.NETWORK_ERROR, errorInfo);
                    }

                });
            }
        } else {
            initOffline(context, callback);
        }
    }

    /**
     * Subclass hook. This default never calls the callback, so an adapter that does not override
     * it stays in ON_INIT, and later init calls end in the polling timeout.
     */
    @Override
    public void init(Context context, IPluginCallback callback,
                     JSONObject responseObject) {
    }

    public void initOffline(Context context, IPluginCallback callback) {
    }

    @Override
    public void login(Context context, IPluginCallback callback,
                      JSONObject responseObject) {
    }

    /**
     * Dispatches on isBind: binding uses BindAuth and never writes the login cache, while login
     * uses the four-argument loginAuth.
     */
    protected void loginAuth(final Context context, final IPluginCallback callback, String loginUrl, Map<String, Object> params, boolean isBind) {
        if (isBind) {// 绑定
            BindAuth(context, callback, loginUrl, params);
        } else {// 登录
            loginAuth(context, callback, loginUrl, params);
        }
    }

    //auth请求
    protected void loginAuth(final Context context, final IPluginCallback callback, String loginUrl, Map<String, Object> params) {
        new RequestApi().loginThirdSdk(loginUrl, params, new IRequestCallback() {

            @Override
            public <T> void onFinished(T result, JSONObject responseObject) {
                // Assumes the request layer delivers a ZGUserInfo as the result; the same response
                // JSON is forwarded to the caller and then cached.
                ZGSDK.getInstance().setUserInfo((ZGUserInfo) result);
                if (callback != null) {
                    callback.onFinished(ZGErrorCode.SUCCEED, responseObject
                            .toString());
                }
                //auth请求Ok后-->保存userInfo
                saveCacheLoginInfo(context, responseObject);
            }

            @Override
            public void onError(String errorInfo) {
                //非json实体,"ret":可判定是系统配置问题或网络问题
                JSONObject jObject = ThirdSdkAdapterUtils.isJsonObject(errorInfo);
                if (jObject == null || !jObject.has("ret")) {
                    //判定已缓存,进行逻辑跳转
                    if (useCacheLoginInfo(context, callback)) {
                        // The cached login has already called the callback with SUCCEED, so the
                        // failure report below must be skipped.
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFinished(ZGErrorCode.LOGIN_FAILURE, errorInfo);
                }
            }

        });
    }

    //缓存userInfo
    protected void saveCacheLoginInfo(final Context context, final JSONObject response) {
        if (context != null) {
            // The file is written off the calling thread, so a read of the cache right after login
            // may still see the older contents.
            AdUtils.runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    ThirdSdkAdapterUtils.localizationOfJsonInfo(context,
                            response.toString(),
                            ThirdSdkAdapterUtils.ZG_USER_INFO_CACHE_FILE_NAME);
                }
            });
        }
    }

    //使用缓存自动登录-->判定存在且合法,则逻辑跳转
    protected boolean useCacheLoginInfo(Context context, IPluginCallback callback) {
        // Returns an empty string when the file is missing or unreadable, and then this method
        // returns false without calling the callback.
        String uInfoValue = ThirdSdkAdapterUtils.getLocalCacheJsonInfo(context, ThirdSdkAdapterUtils.ZG_USER_INFO_CACHE_FILE_NAME);
        if (!TextUtils.isEmpty(uInfoValue)) {
            if (ThirdSdkAdapterUtils.isJsonObject(uInfoValue) != null) {
                ZGLog.i("ward", "======使用缓存登录======");
                // Builds the user info from the cached JSON text, the same shape the server
                // returned, and passes that text to the callback as if it were a fresh response.
                ZGUserInfo userInfo = new Gson().fromJson(ThirdSdkAdapterUtils.isJsonObject(uInfoValue).toString(), ZGUserInfo.class);
                ZGSDK.getInstance().setUserInfo(userInfo);
                if (callback != null) {
                    callback.onFinished(ZGErrorCode.SUCCEED, ThirdSdkAdapterUtils.isJsonObject(uInfoValue).toString());
                }
                return true;
            }
        }
        return false;
    }

    protected void BindAuth(Context context, final IPluginCallback callback, String loginUrl, Map<String, Object> params) {
        new RequestApi().BindThirdSdk(loginUrl, params, new IRequestCallback() {

            @Override
            public <T> void onFinished(T result, JSONObject responseObject) {
                ZGSDK.getInstance().setUserInfo((ZGUserInfo) result);
                if (callback != null) {
                    callback.onFinished(ZGErrorCode.SUCCEED, responseObject
                            .toString());
                }
            }

            @Override
            public void onError(String errorInfo) {
                if (callback != null) {
                    callback.onFinished(ZGErrorCode.BIND_ERROR, errorInfo);
                }
            }

        });
    }

    @Override
    public void bind(Context context, IPluginCallback callback,
                     JSONObject responseObject) {
    }

    @Override
    public int checkBindState(Context context, IPluginCallback callback,
                              JSONObject responseObject) {
        return 0;
    }

    @Override
    public void logout(Context context, IPluginCallback callback) {
    }

    @Override
    public void switchAccount(Context context, IPluginCallback callback) {
    }

    @Override
    public void pay(Context context, IPayCallback payCallback,
                    JSONObject responseObject, String extra, ZGPayObject expend) {
    }

    @Override
    public void pay(Context context, IPluginCallback callback,
                    JSONObject responseObject, String extra, ZGPayObject expend) {
    }

    /**
     * Tries build_<name>.properties, with underscores removed and the name lowercased; for
     * example, "MM_SMS" becomes build_mmsms.properties. If that asset is missing, it tries the
     * name mapped to mSdkName in getSDKNameAdapter, normalized the same way.
     */
    protected void buildOfflineInfo(Context context) {
        if (!readOfflineFile(context,
                String.format("build_%s.properties", mSdkName.replace("_", "")
                        .toLowerCase(Locale.getDefault())))) {
            String sdkName = ZGBaseConfigHelper.getInstance()
                    .getSDKNameAdapter().get(mSdkName);
            if (!TextUtils.isEmpty(sdkName)) {
                readOfflineFile(context,
                        String.format("build_%s.properties", sdkName.replace("_", "").toLowerCase(Locale.getDefault()))
                );
            }
        }
    }

    private boolean readOfflineFile(Context context, String fileName) {
        boolean result = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            // A new map is created only after the asset opened, so a successful read replaces
            // earlier settings instead of merging with them.
            mOfflineConfig = new HashMap<String, String>();
            String line = null;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line) && !line.startsWith("#")) {
                    // Splits on the first '=' only, so "key = a=b" stores "key" mapped to "a=b".
                    // Blank lines, lines starting with '#', and lines without '=' are skipped.
                    String[] config = line.split("=", 2);
                    if (config.length > 1) {
                        mOfflineConfig
                                .put(config[0].trim(), config[1].trim());
                    }
                }
            }

            br.close();
            is.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected void showToast(final Context context, final int flag,
                             final String text) {
        showToast(context, flag, text, false);
    }

    /**
     * Shows nothing unless flag is FLAG_SDK_SHOW_TOAST and the text is non-empty. The toast
     * appears 500 ms later.
     */
    protected void showToast(final Context context, final int flag, final String text, final boolean isSystem) {
        if (flag == FLAG_SDK_SHOW_TOAST && !TextUtils.isEmpty(text)) {
            // The no-argument Handler binds to the calling thread's Looper, so this method must be
            // called from a thread that has one, such as the main thread.
            Handler toastHandler = new Handler();
            toastHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isSystem) {
                        ZGToast.showCustomSystemToast(context, text);
                    } else {
                        ZGToast.showCustomToast(context, text);
                    }
                }
            }, 500);
        }
    }//toast

    public int isSupportVerify() {
        return 0;
    }

    public void verifyAccount(int aResponseCode, JSONObject responseObject,
                              IVerifyListener aListener) {
    }

    /**
     * Default reports success at once with a null message, so adapters without player reporting
     * never block the caller.
     */
    public void submitPlayerInfo(ZGPlayerInfo playerInfo,
                                 IPluginCallback callback) {
        callback.onFinished(ZGErrorCode.SUCCEED, null);
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode,
                                 Intent data) {
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
    }

    @Override
    public void onResume(Activity act) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(ON_ACTIVITY_RESUME,
                    act));
        }
    }

    @Override
    public void onPause(Activity act) {
    }

    @Override
    public void onStart(Activity act) {
    }

    @Override
    public void onStop(Activity act) {
        // Dismisses any toast still shown for this Activity when it leaves the foreground.
        ZGToast.dismiss(act);
    }

    @Override
    public void onDestroy(Activity act) {
    }

    @Override
    public void onKillProcess(Activity act) {
    }

    @Override
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
    }

    @Override
    public boolean exit(Context context, boolean flag) {
        return false;
    }

    @Override
    public void onRestart(Activity act) {
    }

    /**
     * 子类重写,给init请求添加参数
     *
     * @param params
     */
    public void appendInitParameter(Map<String, Object> params) {
    }

    /**
     * 子类重写,给查询请求添加参数
     *
     * @param params
     */
    public void appendQueryParameter(Map<String, Object> params) {
    }

    /**
     * 是否支持账号切换
     */
    public String getSupportAccountSwitch() {
        return "1";
    }

    /**
     * 返回渠道所属的支付方式
     *
     * @return 渠道所属的支付方式
     */
    public String getChannelOwnPayType() {
        return null;
    }

    /**
     * 返回渠道支持的所有支付方式
     */
    public String[] getChannelSupportPayType() {
        return null;
    }

    /**
     * 返回SDK本地版本
     */
    public String getSdkLocalVersion() {
        return "0";
    }

    /**
     * 返回渠道SDK支持的最高版本
     */
    public int getMaxSDKVersion() {
        return ANDROID_SDK_VERSION;
    }

    /**
     * 判断渠道是否初始化成功
     */
    public boolean isInitSuccess() {
        // True only after the wrapping callback saw SUCCEED; while a run is in progress it is
        // false, so init goes on to the polling branch.
        return INIT_STATE == INIT_SUCCESS;
    }

    /***
     * 处理验证结果
     */
    public void notifyVerifySuccess(ZGPayInfo zgPayInfo, String orderId) {
        // Reports the verification outcome to the server, tagged with this adapter's pay type and
        // the order id.
        new RequestApi().notifyPayResult(zgPayInfo, getType(), orderId, ZGErrorCode.PAY_VERIFY_SUCCESS.getCode(), "验签成功");
    }

    public void notifyVerifyFail(ZGPayInfo zgPayInfo, String orderId, String tips) {
        new RequestApi().notifyPayResult(zgPayInfo, getType(), orderId, ZGErrorCode.PAY_VERIFY_FAILURE.getCode(), tips);
    }

    public void mmPayReport(Context context, String initDefaultSdk, String userId) {
        // Passes the context and the two strings through ThirdSdkReflect.invoke1 with a matching
        // parameter type array, so this class does not refer to that SDK's classes directly.
        ThirdSdkReflect.invoke1("MM_SMS", "OnPayEvent",
                new Class[]{Context.class, String.class, String.class},
                new Object[]{context, initDefaultSdk, userId});
    }

    //缓存账户登录信息  收取--缓存--使用
    public static class ThirdSdkAdapterUtils {
        public static final String ZG_USER_INFO_CACHE_FILE_NAME = "zgCUInfo";
        public static final String ZG_INIT_INFO_CACHE_FILE_NAME = "zgCIInfo";

        /**
         * Matches the configured default SDK against name after removing underscores and
         * lowercasing both, so "MM_SMS" matches "mmsms". A missing base info or an empty default
         * always gives false.
         */
        public static boolean isDefaultSdk(String name) {
            ZGSDKBaseInfo baseInfo = ZGBaseConfigHelper.getInstance().getBaseInfo();
            if (baseInfo != null) {
                String sdkDefault = "";
                if (baseInfo.getSdkDefault() != null) {
                    sdkDefault = baseInfo.getSdkDefault().replace("_", "")
                            .toLowerCase(Locale.getDefault());
                }
                if (!TextUtils.isEmpty(sdkDefault)) {
                    if (sdkDefault.equals(name.replace("_", "").toLowerCase(Locale.getDefault()))) {
                        return true;
                    }
                }
            }
            return false;
        }

        //先Base64编码并混淆，后进行字节流写入
        public static void localizationOfJsonInfo(Context context, String content, String path) {
            FileOutputStream outputStream = null;
            try {
                String obfuscateContent = obfuscatedJson(content);
                if (TextUtils.isEmpty(obfuscateContent)) {
                    return;
                }
                outputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
                outputStream.write(obfuscateContent.getBytes());
            } catch (Exception e1) {
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.flush();
                        outputStream.close();
                    } catch (IOException e2) {
                    }
                }
            }
        }

        //Base64编码后头尾各加一个随机大写字母
        private static String obfuscatedJson(String jsonString) {
            String resultString = "";
            try {
                String unHeadTailStr = Base64Utils.encode(jsonString.getBytes());
                // Math.random() * 25 + 65 truncates to a value from 65 to 89, so each end gets one
                // letter from 'A' to 'Y'. getLocalCacheJsonInfo depends on exactly one character
                // at each end.
                resultString = (char) (Math.random() * 25 + 65) + unHeadTailStr + (char) (Math.random() * 25 + 65);
            } catch (Exception e) {
            }
            return resultString;
        }

        //读取缓存实体-->头尾拔值-->Base64解码
        public static String getLocalCacheJsonInfo(Context context, String path) {
            FileInputStream inputStream = null;
            String resultString = "";
            try {
                File file = new File(context.getFilesDir(), path);
                if (!file.exists()) {
                    return resultString;
                }
                inputStream = context.openFileInput(path);
                resultString = "";
                StringBuilder stringBuilder = new StringBuilder("");
                byte[] inputBuffer = new byte[1024];
                int inputLen = 0;
                while ((inputLen = inputStream.read(inputBuffer)) > 0) {
                    stringBuilder.append(new String(inputBuffer, 0, inputLen));
                }
                resultString = stringBuilder.toString();
                // If decoding throws, resultString still holds the raw file text; that text then
                // fails the JSON check in useCacheLoginInfo, and no cached login is used.
                resultString = new String(Base64Utils.decode(resultString.substring(1, resultString.length() - 1)));
            } catch (Exception e1) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            return resultString;
        }

        //判定是否JsonObject实体
        public static JSONObject isJsonObject(String jsonString) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (Exception e) { //判不是JSONObject实体
            }
            return jsonObject;
        }

        //去空格
        private static String replaceBlank(String str) {
            String dest = "";
            if (str != null) {
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(str);
                dest = m.replaceAll("");
            }
            return dest;
        }

        /**
         * Deleting this file removes the fallback, so a later login that fails with a network
         * error reports LOGIN_FAILURE.
         */
        public static void removeCacheLoginInfo(Context context) {
            File cacheFile = new File(context.getFilesDir(), ZG_USER_INFO_CACHE_FILE_NAME);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }
    }

    /**
     * InitCallback 模板方法回调
     */
    public interface PlatformCallback {

        void onFinished(JSONObject object);

        void onError(String message);
    }

    /**
     * 登录回调,以决定是否需要回调主界面
     */
    public interface LoginCallback {

        /**
         * Receives the plugin callback along with the result, so the implementer decides whether
         * to forward the result to the main interface.
         */
        void onFinished(JSONObject object, IPluginCallback callback);

        void onError(String message);
    }
}
