/*
 * A synchronized lazy singleton reads the asset file on each load call and copies the known keys
 * into one ZGSDKBaseInfo. It also copies the sdkNameAdapter object into a string map, and callers
 * read both through getters. A missing key keeps its current value, and any failure, such as no
 * file or bad JSON, is logged, leaving the values set before it.
 */
package com.lannoria.platform;

import android.content.Context;
import android.text.TextUtils;

import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.zengamelib.log.ZGLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the SDK config that the app ships in assets (zgsdk_config.json). The system property
 * "zgsdk.host" overrides its server host.
 */
public class ZGBaseConfigHelper {
    private static final String TAG = "ZGBaseConfigHelper";
    private static final String CONFIG_FILE = "zgsdk_config.json";
    public static final String HOST_PROPERTY = "zgsdk.host";
    private static ZGBaseConfigHelper sInstance;

    private final ZGSDKBaseInfo mBaseInfo = new ZGSDKBaseInfo();
    /**
     * Filled from sdkNameAdapter; load only adds entries, so keys from an earlier load remain.
     */
    private final Map<String, String> mSdkNameAdapter = new HashMap<>();

    public static synchronized ZGBaseConfigHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ZGBaseConfigHelper();
        }
        return sInstance;
    }

    public void load(Context context) {
        try {
            InputStream is = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            is.close();
            // Decoded as UTF-8 only after the whole file is read, so a multi-byte character split
            // across two buffer reads stays intact.
            JSONObject config = new JSONObject(out.toString("UTF-8"));
            // Each opt call falls back to the current value, e.g. a file without orientation
            // leaves landscape.
            mBaseInfo.setOffline(config.optBoolean("offline", mBaseInfo.isOffline()));
            mBaseInfo.setSdkDefault(config.optString("sdkDefault", mBaseInfo.getSdkDefault()));
            mBaseInfo.setmLoadingSkin(config.optInt("loadingSkin", mBaseInfo.getmLoadingSkin()));
            mBaseInfo.setChannel(config.optString("channel", mBaseInfo.getChannel()));
            mBaseInfo.setOrientation(config.optString("orientation", mBaseInfo.getOrientation()));
            mBaseInfo.setServerHost(config.optString("serverHost", mBaseInfo.getServerHost()));
            JSONObject adapter = config.optJSONObject("sdkNameAdapter");
            if (adapter != null) {
                Iterator<String> keys = adapter.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString stores non-string values as text, e.g. 1 becomes "1".
                    mSdkNameAdapter.put(key, adapter.optString(key));
                }
            }
            ZGLog.i(TAG, "config loaded: " + config);
        } catch (Exception e) {
            ZGLog.e(TAG, "config not loaded: " + e);
        }
    }

    public ZGSDKBaseInfo getBaseInfo() {
        return mBaseInfo;
    }

    public Map<String, String> getSDKNameAdapter() {
        return mSdkNameAdapter;
    }

    public String getServerHost() {
        // A non-empty property wins; a null or empty one falls back to serverHost from the config.
        String host = System.getProperty(HOST_PROPERTY);
        return TextUtils.isEmpty(host) ? mBaseInfo.getServerHost() : host;
    }
}
