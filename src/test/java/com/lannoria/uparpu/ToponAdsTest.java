/*
 * Tests the TopOn ad plugins with ATStandIn ad views: the AdSdk initialiser and load timer,
 * banners, interstitials and both video kinds. Each test records the callback codes and non-null
 * extras. It moves the main looper forward by hand to drive load timers, clicks views found by
 * tag, and reads the ad/report requests the local server received. The static mAdCacheList is
 * shared by all plugins and shows which ad types currently hold a loaded ad.
 */
package com.lannoria.uparpu;

import static android.os.Looper.getMainLooper;
import static com.lannoria.plugin.zgads.ABanner.mAdCacheList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATStandIn;
import com.lannoria.TestWait;
import com.lannoria.plugin.zgads.IAdPluginCallBack;
import com.lannoria.server.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ToponAdsTest {
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> extras = new ArrayList<>();
    /**
     * Codes and extras go into separate lists, so their lengths can differ.
     */
    private final IAdPluginCallBack cb = (code, msg, extra) -> {
        codes.add(code);
        if (extra != null) extras.add(extra);
    };
    private PlatformServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject json(String s) throws Exception {
        // Lets tests write JSON with single quotes; every single quote becomes a double quote.
        return new JSONObject(s.replace('\'', '"'));
    }

    /**
     * Runs every main-looper task that falls due within the given milliseconds.
     */
    private static void advance(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Ad views are attached under the activity's content view, so views are looked up by tag
     * there.
     */
    private View find(String tag) {
        return activity.findViewById(android.R.id.content).findViewWithTag(tag);
    }

    /** The ad/report events of a placement, as "event" or "event code". */
    private List<String> reports(String placementId) {
        // Shows an event with a code as, for example, "report 11".
        return server.requests("ad/report").stream().filter(r -> placementId.equals(r.get("placementId")))
                .map(r -> r.get("event") + (r.containsKey("code") ? " " + r.get("code") : ""))
                .collect(Collectors.toList());
    }

    /**
     * %s is the placement id, so placement b1 expects an adSourceId of "source_b1".
     */
    private static final String EXTRA = "{\"ecpm\":1.5,\"unionAdsId\":44,\"adSourceId\":\"source_%s\"}";

    @Test
    public void adSdkInitsAndSpacesLoads() throws Exception {
        AdSdk sdk = AdSdk.getInstance();
        // initApp uses the ":ads" process name as the WebView data directory suffix.
        ShadowApplication.setProcessName(activity.getPackageName() + ":ads");
        sdk.initApp(activity.getApplication());
        assertEquals(activity.getPackageName() + ":ads", ReflectionHelpers.callStaticMethod(
                Class.forName("android.webkit.WebViewFactory"), "getDataDirectorySuffix"));
        // The init with a key answers 14, and the later init without one answers 15.
        sdk.init(activity, json("{'appId':'a1','key':'k1'}"), cb);
        sdk.init(activity, json("{'appId':'a1'}"), cb);
        assertEquals(Arrays.asList(14, 15), codes);

        // attempts up to 6 wait 6 s, the 8th 6 s + 2 * 30 s
        for (int[] attempt : new int[][]{{6, 6000}, {8, 66000}}) {
            AtomicBoolean ran = new AtomicBoolean();
            // Each task must not run 10 ms before its delay ends. The sleep gives any background
            // thread time to act before that check.
            sdk.myLoadAdStrategy(activity, () -> ran.set(true), attempt[0]);
            advance(attempt[1] - 10);
            Thread.sleep(100);
            assertFalse(ran.get());
            advance(10);
            TestWait.until(ran::get);
            assertTrue(ran.get());
        }
    }

    @Test
    public void bannerChecksRequestThenShowsAtRectAndAnswersEvents() throws Exception {
        ToponBanner banner = ToponBanner.getInstance();
        banner.init(activity, json("{}"), cb);
        // Init without a bannerId adds 1 to the cache list, and displaying a banner removes it.
        assertTrue(mAdCacheList.contains(1));
        banner.displayBannerAd(activity, 0, json("{}"), cb);
        assertFalse(mAdCacheList.contains(1));
        banner.init(activity, json("{'bannerId':'b1'}"), cb);
        banner.displayBannerAd(activity, 0, null, cb);
        banner.displayBannerAd(activity, 0, json("{}"), cb);
        banner.displayBannerAd(activity, 0, json("{'placementId':'p1'}"), cb);
        assertEquals(Arrays.asList(15, -8, 6, -8, 6, 6, 6), codes);
        codes.clear();

        // The rect becomes the left and top margins and the width and height of the banner's
        // layout params.
        banner.displayBannerAd(activity, 0, json("{'placementId':'p1','rect':{'x':10,'y':20,'width':300,'height':50}}"), cb);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = content.getChildAt(content.getChildCount() - 1);
        assertTrue(view instanceof ATBannerView);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 50), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        // LOAD_MS is how long the ad view takes to load, so the load completes before the click.
        advance(ATStandIn.LOAD_MS);
        view.performClick();
        find(ATStandIn.CLOSE_TAG).performClick();
        // Display, a click on the banner and a click on its close tag give 1, 4, 2. A single extra
        // is recorded.
        assertEquals(Arrays.asList(1, 4, 2), codes);
        assertEquals(Arrays.asList(String.format(EXTRA, "b1")), extras);
        // Reports reach the server asynchronously, so the test waits before comparing.
        TestWait.until(() -> reports("b1").size() == 2);
        assertEquals(Arrays.asList("start_load", "load_success"), reports("b1"));

        // a failed load answers 6; removeAd answers 16 and takes the view off the screen
        banner.init(activity, json("{'bannerId':' '}"), cb);
        banner.displayBannerAd(activity, 0, json("{'placementId':'p1','rect':{}}"), cb);
        advance(ATStandIn.LOAD_MS);
        // removeAd here runs after the failed load.
        banner.removeAd(activity, 0, null, cb);
        assertEquals(Arrays.asList(1, 4, 2, -8, 6, 16), codes);
        assertEquals(0, content.getChildCount());
        banner.displayBannerAd(activity, 0, json("{'placementId':'p2','rect':{}}"), cb);
        // onDestroy removes the banner displayed just before it.
        banner.onDestroy(activity);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void interstitialLoadsShowsAndReloads() throws Exception {
        ToponInterstitialAd ad = ToponInterstitialAd.getInstance();
        ad.init(activity, json("{'interstitialId':''}"), cb);
        ad.init(activity, json("{'interstitialId':'i1'}"), cb);
        ad.displayInterstitialAd(activity, 0, null, cb);
        // Displaying before any ad is loaded answers 6.
        assertEquals(Arrays.asList(15, -8, 6), codes);
        advance(6000);
        // After 6 s the load has finished, and 2 in the cache list marks the interstitial as
        // ready.
        TestWait.until(() -> mAdCacheList.contains(2));
        ad.displayInterstitialAd(activity, 0, null, cb);
        find(ATStandIn.AD_TAG).performClick();
        find(ATStandIn.CLOSE_TAG).performClick();
        assertEquals(Arrays.asList(15, -8, 6, 1, 4, 3), codes);
        assertEquals(Arrays.asList(String.format(EXTRA, "i1")), extras);
        assertNull(find(ATStandIn.AD_TAG));
        // Closing removes the ad view and takes 2 out of the cache list.
        assertFalse(mAdCacheList.contains(2));
        TestWait.until(() -> reports("i1").contains("load_success"));
        assertEquals("start_load", reports("i1").get(0));

        // a failed load reports 11 and loads again
        ad.init(activity, json("{'interstitialId':' '}"), cb);
        // A blank id makes the load fail. The failure is reported as "report 11", and 6 s later a
        // new start_load follows.
        advance(6000);
        TestWait.until(() -> reports(" ").contains("report 11"));
        int failed = reports(" ").size();
        advance(6000);
        TestWait.until(() -> reports(" ").size() > failed);
        assertTrue(reports(" ").contains("start_load"));
        assertTrue(reports(" ").size() > failed);
    }

    @Test
    public void videosShowAndRewardLikeTheInterstitial() throws Exception {
        ToponVideo video = ToponVideo.getInstance();
        ToponInterstitialVideo interstitialVideo = ToponInterstitialVideo.getInstance();
        video.init(activity, json("{}"), cb);
        video.init(activity, json("{'videoId':'v1'}"), cb);
        interstitialVideo.init(activity, json("{}"), cb);
        interstitialVideo.init(activity, json("{'interstitialVideoId':'iv1'}"), cb);
        assertEquals(Arrays.asList(15, -8, 15, -8), codes);
        codes.clear();
        advance(6000);
        // 4 marks a loaded rewarded video and 8 a loaded interstitial video.
        TestWait.until(() -> mAdCacheList.containsAll(Arrays.asList(4, 8)));

        video.displayInterstitialAd(activity, 0, null, cb);
        find(ATStandIn.AD_TAG).performClick();
        find(ATStandIn.CLOSE_TAG).performClick();
        // The video was just shown, so a second display answers 6. The interstitial video then
        // answers 1 and 3.
        video.displayInterstitialAd(activity, 0, null, cb);
        interstitialVideo.displayInterstitialAd(activity, 0, null, cb);
        find(ATStandIn.CLOSE_TAG).performClick();
        assertEquals(Arrays.asList(1, 4, 5, 3, 6, 1, 3), codes);
        assertEquals(Arrays.asList(String.format(EXTRA, "v1"), String.format(EXTRA, "v1"),
                String.format(EXTRA, "iv1")), extras);
        // Showing each ad takes its entry out of the cache list.
        assertFalse(mAdCacheList.contains(4) || mAdCacheList.contains(8));
    }
}
