/*
 * Tests the Bugly plugin through ShadowCrashReport. initApp builds the user strategy from the
 * shared base config, adds device fields only when the privacy agreement flag is set, and sets the
 * user id that ZGSDK.setUserInfo stored. reportStackError maps a JSON error to one CrashReport
 * post. setUp resets the shadow and puts channel gp_test and an empty sdkDefault into the shared
 * config, so setUserInfo and the plugin use the same empty key.
 */
package com.lannoria.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.zgsdk.ZGSDK;
import com.zengamelib.utils.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCrashReport.class)
public class ThirdPartySdkTest {
    private final ThirdPartySdk sdk = ThirdPartySdk.getInstance();
    /**
     * The shared base config object: changes made here persist across tests and reach the plugin.
     */
    private final ZGSDKBaseInfo info = ZGBaseConfigHelper.getInstance().getBaseInfo();
    private Context ctx;

    @Before
    public void setUp() {
        ShadowCrashReport.reset();
        ctx = RuntimeEnvironment.getApplication();
        info.setChannel("gp_test");
        info.setSdkDefault("");
    }

    @Test
    public void initAppSetsStrategyDeviceAndUser() {
        // HAD_AGREED set to 1 in this preferences file counts as agreed, and it is what lets
        // device model and id into the strategy.
        ctx.getSharedPreferences("ZG_USER_PRIVACY_AGREEMENT_STATUE", 0).edit().putInt("HAD_AGREED", 1).commit();
        // init must come first, because setUserInfo only stores the id once a context exists; u42
        // is stored under the empty sdkDefault key.
        ZGSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        ZGSDK.getInstance().setUserInfo(new Gson().fromJson("{\"userId\":\"u42\"}", ZGUserInfo.class));
        sdk.initApp(ctx);
        // The channel reads googleplay rather than setUp's gp_test once init has loaded the
        // config; the report delay is 5000 ms.
        assertEquals("googleplay", ShadowCrashReport.strategy.getAppChannel());
        assertEquals(5000, ShadowCrashReport.strategy.getAppReportDelay());
        assertEquals(Build.MODEL, ShadowCrashReport.strategy.getDeviceModel());
        assertEquals(AndroidUtils.getImei(ctx), ShadowCrashReport.strategy.getDeviceID());
        assertEquals("u42", ShadowCrashReport.userId);
    }

    @Test
    public void initAppWithoutAgreementOrUserLeavesThemUnset() {
        // A value of 2 does not count as agreed, so model and device id stay null.
        ctx.getSharedPreferences("ZG_USER_PRIVACY_AGREEMENT_STATUE", 0).edit().putInt("HAD_AGREED", 2).commit();
        sdk.initApp(ctx);
        assertNull(ShadowCrashReport.strategy.getDeviceModel());
        assertNull(ShadowCrashReport.strategy.getDeviceID());
        // With sdkDefault "gp", the plugin looks under a key where this test stored nothing, so no
        // user id is set.
        info.setSdkDefault("gp");
        sdk.initApp(ctx);
        assertNull(ShadowCrashReport.userId);
    }

    @Test
    public void reportStackErrorMapsTypes() {
        // errorType 1 to 6 give categories 0, 2, 6, 5, 6 and -1 in turn; type 6 gets an empty
        // name.
        for (int t = 1; t <= 6; t++) {
            sdk.reportStackError("{\"errorType\":" + t + ",\"errorStack\":\"s\",\"errorMessage\":\"m\"}");
        }
        // A numeric string type is accepted, errorName replaces the default name, and a missing
        // errorMessage posts as empty.
        sdk.reportStackError("{\"errorType\":\"2\",\"errorName\":\"Mine\",\"errorStack\":\"s\"}");
        assertEquals(List.of("0|ReportJavaError|m|s", "2|ReportNativeError|m|s", "6|ReportU3dError|m|s",
                "5|ReportCocos2dxJsError|m|s", "6|ReportCocos2dxLuaError|m|s", "-1||m|s", "2|Mine||s"),
                ShadowCrashReport.posted);
    }

    @Test
    public void reportStackErrorDropsBadInput() {
        // Each of these is dropped: text that isn't JSON, null, a missing errorType, a missing
        // errorStack, and a type that isn't a number.
        for (String bad : new String[]{"not json", null, "{\"errorStack\":\"s\"}", "{\"errorType\":1}",
                "{\"errorType\":\"x\",\"errorStack\":\"s\"}"}) {
            sdk.reportStackError(bad);
        }
        assertEquals(List.of(), ShadowCrashReport.posted);
    }
}
