/*
 * Bridges the game's analytics calls to the Adjust SDK by turning internal event names into Adjust
 * event tokens. initApp must run first. It starts Adjust in production mode with the ADJUST_KEY
 * manifest value, registers callbacks that pass each activity resume and pause on to Adjust, and
 * loads name-to-token pairs from the adjust_event.txt asset into adjustMap. getServerEventMap can
 * then overlay that map with server pairs and save them to an MMKV store, or on error with pairs
 * cached there earlier. The onEvent overloads match a few fixed event IDs and report through
 * doReportEvent, which sends nothing for a name without a token.
 */
package com.lannoria.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.tencent.mmkv.MMKV;
import com.lannoria.gamelib.basic.LannoRiaReqApi;
import com.lannoria.gamelib.plugin.sdk.IAnalytics;
import com.lannoria.gamelib.plugin.sdk.IThirdPluginCallback;
import com.lannoria.zgsdk.IZGCallback;
import com.lannoria.zgsdk.ZGErrorCode;
import com.zengamelib.log.ZGLog;
import com.zengamelib.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartySdk implements IAnalytics {
    /**
     * Created lazily by getInstance; because that method is synchronized, two threads cannot build
     * two instances.
     */
    private static ThirdPartySdk sInstance;
    /**
     * Maps internal event name to Adjust token. The asset, the server reply and the cache all
     * write into this one map, so a later source replaces tokens of the same name and keeps the
     * rest.
     */
    private HashMap<String, String> adjustMap = new HashMap<>();
    private static String TAG = "ADJUST";


    private ThirdPartySdk() {
    }

    public synchronized static ThirdPartySdk getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPartySdk();
        }
        return sInstance;
    }

    @Override
    public void initApp(Application application) {
        // Reads the app token from the application's manifest meta-data under the ADJUST_KEY name.
        String appToken = AndroidUtils.getMetaInApplication(application, "ADJUST_KEY");
        AdjustConfig adjustConfig = new AdjustConfig(application, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(adjustConfig);
        // The callbacks are registered on the Application, so they see every activity that resumes
        // or pauses after this call.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        getLocalEventMap(application);
    }

    @Override
    public void init(Context context, JSONObject data) {
        ZGLog.i(TAG, "init: adjust");
    }

    /**
     * Each asset line has the form "name=token". All spaces are removed first, so "login = abc" is
     * stored as login -> abc. A later line with the same name replaces the earlier one. A line
     * without a name and a token, such as a blank line, is skipped.
     */
    private void getLocalEventMap(Context context) {
        try {
            InputStream inputStream = context.getAssets().open("adjust_event.txt");
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                line = line.replaceAll(" ", "");
                String[] items = line.split("=");
                if (items.length > 1) {
                    adjustMap.put(items[0], items[1]);
                }
            }
            inputStream.close();
            reader.close();
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This also runs when the asset is missing or unreadable; the map then holds whatever it
        // held before.
        ZGLog.e(TAG, "adjust event map : " + adjustMap);

    }

    /**
     * Asks the server for the "adjust" plugin config. The reply arrives later through the
     * callback, so adjustMap may change after some events have already been reported.
     */
    private void getServerEventMap() {
        LannoRiaReqApi reqApi = new LannoRiaReqApi();
        reqApi.initThirdPlugin("adjust", new IThirdPluginCallback() {
            @Override
            public void onFinished(JSONObject responseData) {
                try {
                    // getJSONObject throws when "data" is absent or is not an object, and the
                    // catch then leaves adjustMap and the cache unchanged.
                    JSONObject data = responseData.getJSONObject("data");
                    ZGLog.e(TAG, "adjust map:" + data);
                    json2Map(data);
                    // Saves the whole merged map, local asset pairs included, so a later cache
                    // read restores them too.
                    saveEventMap(adjustMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                ZGLog.e(TAG, "get adjust map error:" + errorMsg);
                // Falls back to pairs cached by an earlier successful reply; on a first run with
                // an empty cache nothing changes.
                getEventMap();
            }
        });
    }

    /**
     * optString turns a non-string value into its text. For example, {"login":"abc","n":5} yields
     * login -> abc and n -> 5, replacing any earlier tokens for those names.
     */
    private void json2Map(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            adjustMap.put(key, jsonObject.optString(key));
        }
    }

    private void saveEventMap(HashMap<String, String> map) {
        MMKV mmkv = MMKV.mmkvWithID("ZG_ADJUST_EVENT_MAP");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            mmkv.encode(entry.getKey(), entry.getValue());
        }
    }

    private void getEventMap() {
        MMKV mmkv = MMKV.mmkvWithID("ZG_ADJUST_EVENT_MAP");
        // allKeys can be null for an empty store, which the check below guards against.
        String[] allKeys = mmkv.allKeys();

        if (allKeys != null) {
            for (String key : allKeys) {
                adjustMap.put(key, mmkv.decodeString(key));
            }
        }
        ZGLog.e(TAG, "cache adjust event map :" + adjustMap);
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * TextUtils.isEmpty is true for null, so an unknown name or an empty token sends no event.
     */
    private void doReportEvent(String eventName) {
        String token = adjustMap.get(eventName);
        if (!TextUtils.isEmpty(token)) {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            Adjust.trackEvent(adjustEvent);
        }
    }

    private void doReportEvent(String eventName, double value, String currency) {
        String token = adjustMap.get(eventName);
        if (!TextUtils.isEmpty(token)) {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            // Revenue and currency travel with the event, for example 4.99 and USD.
            adjustEvent.setRevenue(value, currency);
            Adjust.trackEvent(adjustEvent);
        }
    }

    @Override
    public void onEvent(Context context, String eventId) {
        String value = "";
        // Only ry_firstRequest is reported, under the map name register; any other ID is ignored.
        if (eventId.equals("ry_firstRequest")) {
            value = "register";
            ZGLog.d(TAG, value);
            doReportEvent("register");
        }
    }

    @Override
    public void onEvent(Context context, String eventId, String label) {
        String value = "";
        // Only ry_loninSuccess is reported, under the map name login; the label is not used.
        if (eventId.equals("ry_loninSuccess")) {
            value = "activation";
            ZGLog.d(TAG, value);
            doReportEvent("login");
        }
    }

    @Override
    public void onEvent(Context context, String eventId, String label, HashMap<String, String> map) {
    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> parameter) {
        String value = "";
        JSONObject payJsonObj = null;
        ZGLog.d(TAG, "Received event ID :" + eventId);
        // The payValue parameter holds a JSON string. For {"price":4.99} with no currency field,
        // the currency falls back to the map's currency entry, or to USD when there is none, and
        // the event goes out under the map name ppp. A missing price makes optDouble return NaN.
        if (eventId.equals("pay_succeed")) {

            try {
                String json = parameter.get("payValue");
                ZGLog.d(TAG, "pay event :" + json);
                if (!TextUtils.isEmpty(json)) {
                    payJsonObj = new JSONObject(json);
                    double revenue = payJsonObj.optDouble("price");
                    String currency = payJsonObj.optString("currency", adjustMap.get("currency") == null ? "USD" : adjustMap.get("currency"));

                    ZGLog.d(TAG, Arrays.asList(eventId, revenue, currency).toString());
                    doReportEvent("ppp", revenue, currency);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The ad_type value is only logged; the Adjust event itself carries no parameters.
        if (eventId.equals("ad_show")) {
            try {
                value = parameter.get("ad_type");
                ZGLog.d(TAG, Arrays.asList(eventId, value).toString());
                doReportEvent("ad_show");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (eventId.equals("ad_click")) {
            try {
                value = parameter.get("ad_type");
                ZGLog.d(TAG, Arrays.asList(eventId, value).toString());
                doReportEvent("ad_click");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onEventValue(Context context, String eventId, Map<String, String> macroMap, int value) {

    }

    /**
     * Expects {"eventName":...,"data":[{"eventParamName":...,"eventParamValue":...}]}. Because
     * data is read with optString and then parsed again, it may be either a JSON array or a string
     * holding one. The result is only logged, and cb is called only when parsing throws, with
     * ZGErrorCode.ERROR.
     */
    public void reportFromGame(String data, IZGCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String eventName = jsonObject.optString("eventName", "emptyEventName");
            JSONArray eventParams = new JSONArray(jsonObject.optString("data", "[]"));
            HashMap<String, String> eventParamMap = new HashMap<>();
            for (int i = 0; i < eventParams.length(); i++) {
                JSONObject eventParam = eventParams.getJSONObject(i);
                String paramName = eventParam.optString("eventParamName", "emptyParamName");
                String paramValue = eventParam.optString("eventParamValue", "emptyParamValue");
                // A repeated parameter name keeps its last value.
                eventParamMap.put(paramName, paramValue);
            }
            ZGLog.i(TAG, "reportFromGame:" + Arrays.asList(eventName, eventParamMap.toString()));
        } catch (Exception e) {
            ZGLog.e(TAG, e.getMessage());
            cb.onError(ZGErrorCode.ERROR, "please check data: " + data + "\n error:" + e.getMessage());
        }
    }
}
