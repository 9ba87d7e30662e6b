/*
 * Exercises the Adjust plugin through Adjust's static fields. initApp sets Adjust.config, activity
 * resume and pause land in Adjust.sessions, and each onEvent call adds one AdjustEvent or nothing.
 * setUp clears those fields and runs initApp again on the shared singleton before every test.
 * tokens() flattens the recorded events into one string so a single assertion can check both order
 * and revenue.
 */
package com.lannoria.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.lannoria.zgsdk.ZGErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartySdkTest {
    private final ThirdPartySdk sdk = ThirdPartySdk.getInstance();
    private Application app;

    @Before
    public void setUp() {
        // Cleared before initApp, so the config checked later is the one this setUp produced.
        Adjust.config = null;
        Adjust.sessions.clear();
        Adjust.events.clear();
        app = RuntimeEnvironment.getApplication();
        sdk.initApp(app);
    }

    /**
     * Pay events carry their JSON under "payValue", the only key these tests send.
     */
    private static HashMap<String, String> pay(String json) {
        HashMap<String, String> map = new HashMap<>();
        map.put("payValue", json);
        return map;
    }

    private static String tokens() {
        StringBuilder sb = new StringBuilder();
        for (AdjustEvent e : Adjust.events) {
            // Revenue events print as token:amountCURRENCY, for example tok_ppp:4.99JPY; other
            // events print only their token.
            sb.append(e.token).append(e.revenue == null ? "" : ":" + e.revenue + e.currency).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void initAppConfiguresAdjustAndTracksSessions() {
        assertEquals("adjustapptoken0", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.environment);
        // setup() then pause() drives onResume and onPause, which reach Adjust as exactly one
        // resume and one pause.
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertEquals(List.of("resume", "pause"), Adjust.sessions);
        // ry_firstRequest without a label maps to the register token; the same name with a label,
        // below, sends nothing.
        sdk.onEvent(app, "ry_firstRequest");
        assertEquals("tok_register", tokens());
    }

    @Test
    public void eventsMapToTokensAndRevenue() throws Exception {
        sdk.onEvent(app, "ry_loninSuccess", "label");
        sdk.onEvent(app, "pay_succeed", pay("{\"price\":4.99,\"currency\":\"JPY\"}"));
        // The payload has no currency, so the currency comes from the mapping's "currency" entry,
        // which is EUR in the packaged table.
        sdk.onEvent(app, "pay_succeed", pay("{\"price\":1.5}"));
        // ad_show and ad_click are sent even with an empty map, so they need no payload.
        sdk.onEvent(app, "ad_show", new HashMap<>());
        sdk.onEvent(app, "ad_click", new HashMap<>());
        // unmapped or other names, bad payloads: nothing sent, nothing thrown
        sdk.onEvent(app, "other");
        sdk.onEvent(app, "ry_firstRequest", "label");
        sdk.onEvent(app, "other", new HashMap<>());
        sdk.onEvent(app, "pay_succeed", pay("not json"));
        sdk.onEvent(app, "pay_succeed", new HashMap<>());
        sdk.onEvent(app, "ad_show", (HashMap<String, String>) null);
        assertEquals("tok_login tok_ppp:4.99JPY tok_ppp:1.5EUR tok_ad_show tok_ad_click", tokens());

        // adjustMap is private, so reflection removes its "currency" entry to show the last
        // fallback: a price of 2 with no currency becomes 2.0 in USD.
        Field f = ThirdPartySdk.class.getDeclaredField("adjustMap");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(sdk)).remove("currency");
        Adjust.events.clear();
        sdk.onEvent(app, "pay_succeed", pay("{\"price\":2}"));
        assertEquals("tok_ppp:2.0USD", tokens());
    }

    @Test
    public void initAppSkipsEventLinesWithoutAToken() throws Exception {
        // A temp zip laid out like an APK lets AssetManager serve a custom
        // assets/adjust_event.txt.
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/adjust_event.txt"));
            // The lines are a blank one, a key=value with spaces around "=", one with no "=", and
            // one with an empty value. Only login gets a token, trimmed to tok_login2.
            zip.write("\nlogin = tok_login2\nno token\nregister=\n".getBytes());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // An anonymous Application wraps the real one through attachBaseContext and overrides only
        // getAssets, so the event file is the only thing that changes.
        sdk.initApp(new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        sdk.onEvent(app, "ry_loninSuccess", "label");
        sdk.onEvent(app, "ry_firstRequest");
        // register= is skipped, so register keeps the tok_register mapping it already had while
        // login takes the new token.
        assertEquals("tok_login2 tok_register", tokens());
    }

    @Test
    public void reportFromGameCallsBackOnlyOnBadData() {
        List<String> errors = new ArrayList<>();
        // The data field is itself a JSON string holding an array of objects with eventParamName
        // and eventParamValue. A well-formed one never calls back.
        sdk.reportFromGame("{\"eventName\":\"lvl\",\"data\":\"[{\\\"eventParamName\\\":\\\"a\\\","
                + "\\\"eventParamValue\\\":\\\"1\\\"}]\"}", (code, msg) -> errors.add(code + msg));
        assertTrue(errors.isEmpty());
        // Text that isn't JSON, data holding an object, and an array element that isn't an object
        // each give exactly one callback.
        for (String bad : new String[]{"nope", "{\"data\":\"{}\"}", "{\"data\":\"[1]\"}"}) {
            sdk.reportFromGame(bad, (code, msg) -> errors.add(code + msg));
        }
        assertEquals(3, errors.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(errors.get(i), errors.get(i).startsWith(ZGErrorCode.ERROR + "please check data: "));
        }
        // For text that isn't JSON, the message echoes the input, then a newline and the parse
        // error.
        assertTrue(errors.get(0).startsWith(ZGErrorCode.ERROR + "please check data: nope\n error:"));
    }
}
