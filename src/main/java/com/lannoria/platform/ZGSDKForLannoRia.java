/*
 * Reads values from ZGBaseConfigHelper's base info and builds the SDK's query string.
 * getCommonUrlParams puts channel first, then package name and version code when a context is
 * given, then the caller's params in their map's order. It URL-encodes every key and value.
 */
package com.lannoria.platform;

import android.content.Context;

import com.zengamelib.utils.AndroidUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZGSDKForLannoRia {

    public static Map<String, Object> getAppExtInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("orientation", ZGBaseConfigHelper.getInstance().getBaseInfo().getOrientation());
        return info;
    }

    public static String getChannel() {
        return ZGBaseConfigHelper.getInstance().getBaseInfo().getChannel();
    }

    /**
     * The SDK's common parameters with the given ones, URL-encoded as k=v&amp;...
     */
    public static String getCommonUrlParams(Context context, String path, Map<String, Object> params) {
        // LinkedHashMap keeps that order, and a caller key equal to a common one replaces its
        // value in the same place.
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("channel", getChannel());
        if (context != null) {
            all.put("packageName", context.getPackageName());
            all.put("versionCode", AndroidUtils.getVersionCode(context));
        }
        if (params != null) {
            all.putAll(params);
        }
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : all.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // String.valueOf turns a null value into the text null, e.g. {a=null} adds a=null,
                // and URLEncoder turns spaces into +.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
