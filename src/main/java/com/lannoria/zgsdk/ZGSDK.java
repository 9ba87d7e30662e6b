/*
 * Keeps one process-wide instance holding the application context and the current user. init must
 * run before anything else: getContext returns null until then, and setUserInfo only writes the
 * user id to preferences once the context is set.
 */
package com.lannoria.zgsdk;

import android.app.Activity;
import android.content.Context;

import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.define.ReportConstant;
import com.lannoria.platform.model.ZGUserInfo;
import com.zengamelib.utils.ZGSharedPreferences;

/**
 * The SDK: holds the app's context and the logged-in user.
 */
public class ZGSDK {
    /**
     * Created lazily under the class lock, so every caller shares the same context and user.
     */
    private static ZGSDK sInstance;
    private Context mContext;
    private ZGUserInfo mUserInfo;

    public static synchronized ZGSDK getInstance() {
        if (sInstance == null) {
            sInstance = new ZGSDK();
        }
        return sInstance;
    }

    /**
     * Starts the SDK with the activity: loads the config from assets, then sends the reports
     * made before the server host was known.
     */
    public void init(Activity activity) {
        // The application context is kept rather than the activity, so the singleton does not hold
        // the activity once it ends.
        mContext = activity.getApplicationContext();
        ZGBaseConfigHelper.getInstance().load(mContext);
        // Runs after load, because the pending reports need the server host that the config
        // supplies.
        ReportConstant.sendPending();
    }

    public Context getContext() {
        return mContext;
    }

    public void setUserInfo(ZGUserInfo userInfo) {
        mUserInfo = userInfo;
        // Kept for the next start: Bugly reads it from "ZGSaveUserInfo" under the config's sdkDefault.
        if (mContext != null && userInfo != null) {
            // Passing a null user clears the field but leaves the last stored id in place.
            ZGSharedPreferences.getInstance().getSP(mContext, "ZGSaveUserInfo", Context.MODE_PRIVATE).edit()
                    .putString(ZGBaseConfigHelper.getInstance().getBaseInfo().getSdkDefault(), userInfo.getUserId()).apply();
        }
    }

    public ZGUserInfo getUserInfo() {
        return mUserInfo;
    }
}
