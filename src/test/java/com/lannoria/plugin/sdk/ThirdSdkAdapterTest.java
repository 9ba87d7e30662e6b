/*
 * Tests the adapter behaviour shared by all store SDKs, using the GOOGLE_PLAY ThirdPartySdk and
 * anonymous ThirdSdkAdapter subclasses against a local PlatformServer. It covers online and
 * offline init, login and bind with a cached fallback, verify notices, delayed toasts and a few
 * config helpers. Every answer passes through record, so tests compare exact strings in order.
 */
package com.lannoria.plugin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lannoria.TestWait;
import com.lannoria.common.utils.Base64Utils;
import com.lannoria.googleplay.ThirdPartySdk;
import com.lannoria.platform.ZGBaseConfigHelper;
import com.lannoria.platform.model.ZGSDKBaseInfo;
import com.lannoria.server.PlatformServer;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThirdSdkAdapterTest {
    private PlatformServer server;
    private Activity activity;
    private ThirdPartySdk adapter;
    private final List<String> answers = new ArrayList<>();

    /**
     * An empty message still leaves a trailing space, as in "SUCCEED ".
     */
    private final IPluginCallback record = (code, message) -> answers.add(code + " " + message);

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZGSDK.getInstance().init(activity);
        // Resets the singleton so that init state from an earlier test does not carry over.
        ThirdPartySdk.sInstance = null;
        adapter = ThirdPartySdk.getInstance("GOOGLE_PLAY");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null userId leaves the key out entirely. The tests use this to make the server refuse
     * login or bind.
     */
    private static Map<String, Object> user(String userId) {
        Map<String, Object> params = new HashMap<>();
        if (userId != null) {
            params.put("userId", userId);
        }
        return params;
    }

    @Test
    public void initOnceThenAnswersAlreadyInitialised() {
        // The second init answers the already-initialised message instead of running again.
        adapter.init(activity, record);
        adapter.init(activity, record);
        assertEquals(List.of("SUCCEED ", "SUCCEED 已经初始化过了"), answers);
        assertTrue(adapter.isInitSuccess());
    }

    @Test
    public void onlineInitSendsPayTypeAndACallDuringItPolls() throws Exception {
        // With mInitOnline set, init calls sdk/init on the server. The second init starts while
        // the first is still running and answers on its own after polling.
        adapter.mInitOnline = true;
        adapter.init(activity, record);
        adapter.init(activity, record);
        TestWait.until(() -> answers.size() == 2);
        assertEquals(List.of("SUCCEED ", "SUCCEED init success"), answers);
        assertEquals("859", server.requests("sdk/init").get(0).get("payType"));
    }

    @Test
    public void onlineInitErrorsAndPollTimeout() throws Exception {
        // The double-brace initialiser sets mInitOnline on an adapter named "test". Only one
        // answer is expected: the second call's poll times out.
        ThirdSdkAdapter neverEnds = new ThirdSdkAdapter("test") {{ mInitOnline = true; }};
        neverEnds.init(activity, record);
        neverEnds.init(activity, record);
        TestWait.until(() -> answers.size() == 1);
        assertEquals(List.of("ERROR 此次请求已超时"), answers);

        // With the server stopped, the online init answers a network error and the overlapping
        // call answers init failure.
        server.stop();
        answers.clear();
        adapter.mInitOnline = true;
        adapter.init(activity, record);
        adapter.init(activity, record);
        TestWait.until(() -> answers.size() == 2);
        assertTrue(answers.get(0).startsWith("NETWORK_ERROR network error"));
        assertEquals("ERROR init failure", answers.get(1));
    }

    @Test
    public void offlineInitReadsTheOfflineConfigDirectlyOrThroughTheNameAdapter() {
        ZGSDKBaseInfo info = ZGBaseConfigHelper.getInstance().getBaseInfo();
        info.setOffline(true);
        // Setting the active network to null leaves the device with no connection while offline
        // mode is on.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        try {
            // Named "GP" with mPayOnline off, init is expected to load the googleplay offline
            // config and answer nothing.
            ThirdSdkAdapter alias = new ThirdSdkAdapter("GP") {{ mPayOnline = false; }};
            alias.init(activity, record);
            assertEquals("offline-googleplay", alias.mOfflineConfig.get("appId"));
            assertTrue(answers.isEmpty());
        } finally {
            // Base info is shared by all tests, so the offline flag is put back even if an
            // assertion fails.
            info.setOffline(false);
        }
    }

    @Test
    public void loginSetsTheUserAndCachesTheAnswer() throws Exception {
        adapter.loginAuth(activity, record, "user/login", user("u100"), false);
        File cache = new File(activity.getFilesDir(), ThirdSdkAdapter.ThirdSdkAdapterUtils.ZG_USER_INFO_CACHE_FILE_NAME);
        // The cache file appears only once the login has been fully handled, so waiting on it
        // avoids reading a half-written file.
        TestWait.until(cache::exists);
        assertEquals("u100", ZGSDK.getInstance().getUserInfo().getUserId());
        assertTrue(answers.get(0).startsWith("SUCCEED {"));
        String stored = new String(Files.readAllBytes(cache.toPath()));
        // The file holds a quoted Base64 string. The substring strips the first and last
        // characters before decoding the JSON.
        JSONObject cached = new JSONObject(new String(Base64Utils.decode(stored.substring(1, stored.length() - 1))));
        assertEquals("token-u100", cached.getString("token"));
    }

    @Test
    public void loginWhenTheServerRefusesOrCannotBeReached() throws Exception {
        adapter.loginAuth(activity, record, "user/login", user("u7"), false);
        File cache = new File(activity.getFilesDir(), ThirdSdkAdapter.ThirdSdkAdapterUtils.ZG_USER_INFO_CACHE_FILE_NAME);
        // A successful login for u7 leaves u7 in the cache, which the offline attempt below falls
        // back to.
        TestWait.until(cache::exists);

        adapter.loginAuth(activity, record, "user/login", user(null), false);
        TestWait.until(() -> answers.size() == 2);
        assertTrue(answers.get(1).startsWith("LOGIN_FAILURE {"));

        server.stop();
        ZGSDK.getInstance().setUserInfo(null);
        // With the server down and the user cleared, login answers SUCCEED from the cache. The
        // user becomes u7, not the requested u8.
        adapter.loginAuth(activity, record, "user/login", user("u8"), false);
        TestWait.until(() -> answers.size() == 3);
        assertEquals("u7", ZGSDK.getInstance().getUserInfo().getUserId());
        assertTrue(answers.get(2).startsWith("SUCCEED {"));

        // Once the cache is gone, nothing is left to fall back to, so the offline login fails with
        // a network error.
        ThirdSdkAdapter.ThirdSdkAdapterUtils.removeCacheLoginInfo(activity);
        assertFalse(cache.exists());
        adapter.loginAuth(activity, record, "user/login", user("u8"), false);
        TestWait.until(() -> answers.size() == 4);
        assertTrue(answers.get(3).startsWith("LOGIN_FAILURE network error"));
    }

    @Test
    public void bindAnswersSucceedOrBindError() throws Exception {
        // With the bind flag set, a refusal answers BIND_ERROR instead of LOGIN_FAILURE. The
        // successful bind still sets the current user.
        adapter.loginAuth(activity, record, "user/bind", user("u9"), true);
        adapter.loginAuth(activity, record, "user/bind", user(null), true);
        TestWait.until(() -> answers.size() == 2);
        assertTrue(answers.get(0).startsWith("SUCCEED {"));
        assertTrue(answers.get(1).startsWith("BIND_ERROR {"));
        assertEquals("u9", ZGSDK.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void verifyNoticesReachTheServer() throws Exception {
        ZGPayInfo payInfo = new ZGPayInfo("100 gems", "pay-1");
        adapter.notifyVerifySuccess(payInfo, "GPA.1");
        adapter.notifyVerifyFail(payInfo, "GPA.2", "bad signature");
        // Both notices go to pay/notify and carry type, orderId, code and paymentId. The failure
        // notice also carries the message.
        TestWait.until(() -> server.requests("pay/notify").size() == 2);
        List<Map<String, String>> notices = server.requests("pay/notify");
        assertEquals("859", notices.get(0).get("type"));
        assertEquals("GPA.1", notices.get(0).get("orderId"));
        assertEquals(String.valueOf(ZGErrorCode.PAY_VERIFY_SUCCESS.getCode()), notices.get(0).get("code"));
        assertEquals("pay-1", notices.get(0).get("paymentId"));
        assertEquals(String.valueOf(ZGErrorCode.PAY_VERIFY_FAILURE.getCode()), notices.get(1).get("code"));
        assertEquals("bad signature", notices.get(1).get("msg"));
    }

    @Test
    public void toastIsShownAfterHalfASecondAndDismissedOnStop() {
        adapter.showToast(activity, ThirdSdkAdapter.FLAG_SDK_SHOW_TOAST, "paid");
        // The toast is due after 500 ms. At 400 ms none has been shown; 100 ms more shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("paid", ShadowToast.getTextOfLatestToast());
        adapter.onStop(activity);
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

        // FLAG_SDK_ATTACH_TEXT does not show a toast even after 600 ms, so the latest toast is
        // still "paid".
        adapter.showToast(activity, ThirdSdkAdapter.FLAG_SDK_ATTACH_TEXT, "not shown");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("paid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configRules() {
        // A null player info is still answered with SUCCEED and the message "null".
        adapter.submitPlayerInfo(null, record);
        assertEquals(List.of("SUCCEED null"), answers);
        ZGSDKBaseInfo info = ZGBaseConfigHelper.getInstance().getBaseInfo();
        // Landscape is the default. The orientation is set back to landscape so later tests see
        // that default.
        assertTrue(adapter.isLandspace());
        info.setOrientation("portrait");
        assertFalse(adapter.isLandspace());
        info.setOrientation("landscape");
        // Both google_play and GooglePlay are taken as the default SDK; adjust is not.
        assertTrue(ThirdSdkAdapter.ThirdSdkAdapterUtils.isDefaultSdk("google_play"));
        assertTrue(ThirdSdkAdapter.ThirdSdkAdapterUtils.isDefaultSdk("GooglePlay"));
        assertFalse(ThirdSdkAdapter.ThirdSdkAdapterUtils.isDefaultSdk("adjust"));
        // Called only to check that it runs without throwing.
        adapter.mmPayReport(activity, "GOOGLE_PLAY", "u1");
    }
}
