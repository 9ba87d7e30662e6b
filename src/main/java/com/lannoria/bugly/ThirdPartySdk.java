/*
 * Connects the game SDK to Tencent Bugly crash reporting. initApp configures the reporter and
 * starts it, and reportStackError forwards errors that arrive as JSON. initApp reads two
 * SharedPreferences files. One holds the privacy-agreement flag, which decides whether the device
 * model and ID are attached. The other holds the saved user ID. reportStackError posts through the
 * same CrashReport API that initApp starts.
 */
package com.lannoria.bugly;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.lannoria.gamelib.plugin.sdk.IException;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.ZGSDKForLannoRia;
import com.zengamelib.utils.AndroidUtils;

import org.json.JSONObject;

public class ThirdPartySdk implements IException {
    private static String TAG = "Bugly";
    private static ThirdPartySdk sInstance;
    private static final String SP_TAG_PRIVACY_AGREEMENT_STATUE = "HAD_AGREED";
    private static final int USER_AGREE_PROTOCOL_TAG = 1;

    /**
     * Lazily creates the shared instance. It is synchronized so that concurrent first calls still
     * produce a single object.
     */
    public static synchronized ThirdPartySdk getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPartySdk();
        }
        return sInstance;
    }


    @Override
    public void initApp(Context context) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context); //获取自定义策略
        Log.i(TAG, "channel " + ZGSDKForLannoRia.getChannel());
        strategy.setAppChannel(ZGSDKForLannoRia.getChannel());
        // The report delay is in milliseconds: 5 * 1000 = 5000 ms.
        strategy.setAppReportDelay(5 * 1000);
        // The device model and ID are attached only after the user has agreed to the privacy
        // terms; otherwise the strategy keeps its defaults for both.
        boolean hadAgreePrivacy = hasAgreePrivacy(context);
        if (hadAgreePrivacy) {
            Log.e(TAG, "[Bugly]: hasAgreePrivacy=" + hadAgreePrivacy);
            strategy.setDeviceModel(Build.MODEL);
            strategy.setDeviceID(AndroidUtils.getImei(context));
        }
        CrashReport.initCrashReport(context, strategy); //调用 Bugly 提供的初始化类来侦听 APP 闪退，anr 等信息
        // sdkDefault names the key under which the user ID was saved in ZGSaveUserInfo. An empty
        // key name or an empty stored ID leaves the Bugly user unset. setUserId runs only after
        // initCrashReport above.
        String sdkDefault = ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault();
        if (!TextUtils.isEmpty(sdkDefault)) {
            String userId = context.getSharedPreferences("ZGSaveUserInfo", Context.MODE_PRIVATE)
                    .getString(sdkDefault, "");
            if (!TextUtils.isEmpty(userId)) {
                CrashReport.setUserId(userId);
            }
        }
    }

    private boolean hasAgreePrivacy(Context context) {
        // Agreement is stored as an int, and a missing value reads as 0, so only a stored 1 counts
        // as agreed.
        return getIntInCurrentSp(context, SP_TAG_PRIVACY_AGREEMENT_STATUE) == USER_AGREE_PROTOCOL_TAG;
    }

    private int getIntInCurrentSp(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("ZG_USER_PRIVACY_AGREEMENT_STATUE", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);

    }

    /**
     * Expects JSON with an integer errorType and an errorStack, plus optional errorName and
     * errorMessage. Input that is not JSON, or that lacks either required key, returns without
     * posting anything.
     */
    public void reportStackError(String stackStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(stackStr);
        } catch (Exception e) {
            jsonObject = null;
        }
        if(jsonObject == null){
            return;
        }
        if (!jsonObject.has("errorType")) {
            return;
        }
        if (!jsonObject.has("errorStack")) {
            return;
        }

        try {
            String errorName = jsonObject.optString("errorName");
            // getInt throws when errorType is not numeric; the outer catch then swallows the
            // exception and nothing is posted.
            int errType = jsonObject.getInt("errorType");
            int sendType = -1;
            // Maps errorType to the category code passed to postException and fills in a default
            // name when none was given. For example, {"errorType":2,"errorStack":"s"} posts
            // category 2 named ReportNativeError with an empty message. Types 3 and 5 both map to
            // code 6.
            switch (errType) {
                case 1://Java
                    if (TextUtils.isEmpty(errorName)) {
                        errorName = "ReportJavaError";
                    }
                    sendType = 0;
                    break;
                case 2://C++
                    if (TextUtils.isEmpty(errorName)) {
                        errorName = "ReportNativeError";
                    }
                    sendType = 2;
                    break;
                case 3://U3D
                    if (TextUtils.isEmpty(errorName)) {
                        errorName = "ReportU3dError";
                    }
                    sendType = 6;
                    break;
                case 4://Cocos2dX JS
                    if (TextUtils.isEmpty(errorName)) {
                        errorName = "ReportCocos2dxJsError";
                    }
                    sendType = 5;
                    break;
                case 5://Cocos2dX Lua
                    if (TextUtils.isEmpty(errorName)) {
                        errorName = "ReportCocos2dxLuaError";
                    }
                    sendType = 6;
                    break;
                // Any other errorType keeps sendType -1 and the caller's errorName, which may be
                // empty, and is still posted.
                default:
                    break;
            }
            CrashReport.postException(sendType, errorName, jsonObject.optString("errorMessage", ""), jsonObject.optString("errorStack", ""), null);
        } catch (Exception e) {

        }

    }
}
