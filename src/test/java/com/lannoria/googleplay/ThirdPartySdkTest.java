/*
 * Tests the Google Play payment adapter against an in-memory billing client and a local platform
 * server. setUp starts the server, sets user u1, rebuilds the adapter singleton and initialises
 * it. It then wires FakeClient to the adapter's private purchase-update flow, so results from
 * launchBillingFlow reach the code that pay is waiting on. Each test puts the fake into
 * mBillingClient before it calls pay, queryPurchases or getProductInfo. It then waits on the
 * recorded callback events, the consumed tokens and the requests the server received. running()
 * confirms that every coroutine launched in the process lifecycle scope has finished.
 */
package com.lannoria.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.*;
import com.google.gson.Gson;
import com.lannoria.TestWait;
import com.lannoria.platform.model.ZGUserInfo;
import com.lannoria.platform.pay.ZGPayObject;
import com.lannoria.plugin.sdk.IPayCallback;
import com.lannoria.server.PlatformServer;
import com.lannoria.zgsdk.ZGErrorCode;
import com.lannoria.zgsdk.ZGPayInfo;
import com.lannoria.zgsdk.ZGSDK;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.MutableSharedFlow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartySdkTest {
    private PlatformServer server;
    private Activity activity;
    private ThirdPartySdk sdk;
    private FakeClient fake;
    /**
     * Holds every answer as one string, in arrival order, from both the init callback and the pay
     * callback. Tests compare the whole list, so order and count both matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Writes success as paymentId plus the ext JSON, an error as code plus message, and a cancel
     * as "cancel", so one list can show any mix of outcomes.
     */
    private final IPayCallback callback = new IPayCallback() {
        public void onSuccess(String paymentId, JSONObject ext) { events.add(paymentId + " " + ext); }
        public void onError(ZGErrorCode code, String msg) { events.add(code + " " + msg); }
        public void onCancel() { events.add("cancel"); }
    };

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = PlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZGSDK.getInstance().init(activity);
        ZGSDK.getInstance().setUserInfo(new Gson().fromJson("{\"userId\":\"u1\"}", ZGUserInfo.class));
        // Clearing the singleton makes getInstance build a fresh adapter. Otherwise the billing
        // client and flow from an earlier test would carry over.
        ThirdPartySdk.sInstance = null;
        sdk = ThirdPartySdk.getInstance("GOOGLE_PLAY");
        sdk.init(activity, (code, msg) -> events.add("init " + code));
        // The fake listener has to emit into the same MutableSharedFlow that the adapter collects.
        // The field is private, so it is read through reflection.
        Field updates = ThirdPartySdk.class.getDeclaredField("purchasesUpdateFlow");
        updates.setAccessible(true);
        fake = new FakeClient(new ThirdPartySdk.FlowPurchasesUpdatedListener((MutableSharedFlow<PurchasesUpdate>) updates.get(sdk)));
        // Init must answer exactly once with SUCCEED. The list is cleared afterwards so that each
        // test sees only its own events.
        assertEquals(List.of("init SUCCEED"), events);
        events.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Purchase purchase(String orderId, String paymentId) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"productId\":\"gem\",\"purchaseToken\":\"t" + orderId
                + "\",\"obfuscatedAccountId\":\"u1\",\"obfuscatedProfileId\":\"" + paymentId + "\"}", "sig");
    }

    /** Pay info saved by an earlier pay whose purchase was never consumed. */
    private void known(String paymentId) {
        // Uses commit rather than apply so that the saved pay info and the gem_cbUrl entry are
        // already written when pay or queryPurchases reads them.
        sdk.getSp().edit().putString(paymentId, "{\"productId\":\"gem\",\"originP\":\"0.99\",\"productName\":\"Gems\"}")
                .putString("gem_cbUrl", "pay/verify").commit();
    }

    /** Whether the cbUrl has received that purchase token. */
    private boolean verified(String token) {
        // FakeClient.consumeAsync calls this to mark a token consumed before the cbUrl received
        // it.
        return server.requests("pay/verify").stream().anyMatch(r -> token.equals(r.get("purchaseToken")));
    }

    /** Coroutines still running in the scope that pay and queryPurchases launch in. */
    private static int running() {
        // The scope's Job is the parent of every coroutine launched in it, so the number of its
        // children is the number still active.
        Job job = LifecycleOwnerKt.getLifecycleScope(ProcessLifecycleOwner.get()).getCoroutineContext().get(Job.Key);
        return SequencesKt.count(job.getChildren());
    }

    /**
     * answers counts all events in the list, not only new ones. For example, after one error is
     * already recorded, a second call waits for 2.
     */
    private void pay(String productId, String cbUrl, int answers) throws Exception {
        sdk.mBillingClient = fake;
        JSONObject info = new JSONObject().put("productId", productId).put("cbUrl", cbUrl).put("originP", "0.99").put("subscribe", 0);
        sdk.pay(activity, callback, info, "p1", new ZGPayObject(new ZGPayInfo("Gems", "p1")));
        TestWait.until(() -> events.size() == answers);
    }

    @Test
    public void payRestoresPendingPurchaseThenBuys() throws Exception {
        // Owned purchase A0 matches the saved info for p0, so pay is expected to deliver and
        // consume it before the new purchase A1.
        known("p0");
        fake.owned.add(purchase("A0", "p0"));
        fake.bought = purchase("A1", "p1");
        pay("gem", "pay/verify", 2);
        // In ext, c_paymentId is the store orderId and price comes from originP, for both the
        // restored purchase and the new one.
        assertEquals(List.of("p0 {\"productName\":\"Gems\",\"productId\":\"gem\",\"c_paymentId\":\"A0\",\"price\":\"0.99\"}",
                "p1 {\"productName\":\"Gems\",\"productId\":\"gem\",\"c_paymentId\":\"A1\",\"price\":\"0.99\"}"), events);
        // Neither token has the " unverified" suffix, so each consume came after the cbUrl
        // received that token.
        assertEquals(List.of("tA0", "tA1"), fake.consumed);
        List<String> received = new ArrayList<>();
        for (Map<String, String> r : server.requests("pay/verify")) {
            received.add(r.get("orderId") + " " + r.get("purchaseToken") + " " + r.get("productId") + " " + r.get("customerId"));
        }
        assertEquals(List.of("A0 tA0 gem p0", "A1 tA1 gem p1"), received);
        assertEquals(0, running());
    }

    @Test
    public void payEndsUnconsumedWhenVerificationIsRefused() throws Exception {
        // This purchase has no purchaseToken. The test expects verification to be retried and the
        // purchase never consumed.
        fake.bought = new Purchase("{\"orderId\":\"A1\",\"productId\":\"gem\",\"obfuscatedProfileId\":\"p1\"}", "sig");
        pay("gem", "pay/verify", 1);
        // Each poll moves the main looper on so the next retry can run, and stops once no
        // coroutine is left in the scope.
        TestWait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // each retry waits a minute
            return running() == 0;
        });
        // Expects exactly five verify requests in total before pay gives up.
        assertEquals(5, server.requests("pay/verify").size());
        assertEquals(List.of(), fake.consumed);
    }

    @Test
    public void payEndsInCancelOrConfigError() throws Exception {
        // fake.code is the response code that launchBillingFlow posts to the listener, so
        // USER_CANCELED reaches the callback as onCancel.
        fake.code = BillingClient.BillingResponseCode.USER_CANCELED;
        pay("gem", "pay/verify", 1);
        assertEquals(List.of("cancel"), events);
        events.clear();
        // Both of these calls are expected to fail before any cancel is reported, even though
        // fake.code is still USER_CANCELED. One has an empty cbUrl; the other asks for "nope",
        // which the fake's SKU list lacks.
        pay("gem", "", 1);
        pay("nope", "pay/verify", 2);
        assertEquals(List.of("GOOGLE_GM_CONFIG_ERROR 服务器下单订单异常", "GOOGLE_PLAY_DIALOG_PAY_ERROR 该商品 productId:[nope] 不可用"), events);
        assertEquals(List.of(), fake.consumed);
        assertEquals(0, running());
    }

    @Test
    public void withoutStorePayAndProductInfoAnswerErrors() throws Exception {
        // The fake is not installed here, so both calls go to the adapter's own client, which
        // answers with the errors listed below.
        sdk.pay(activity, callback, new JSONObject("{\"productId\":\"gem\",\"cbUrl\":\"pay/verify\"}"), "p1",
                new ZGPayObject(new ZGPayInfo("Gems", "p1")));
        sdk.getProductInfo(List.of("gem"), List.of(), (code, data) -> events.add(code + " " + data));
        TestWait.until(() -> events.size() == 2);
        assertEquals(List.of("LINK_GOOGLE_PLAY_ERROR 无法连接谷歌商店", "ERROR code=3 Billing service unavailable on device."), events);
    }

    @Test
    public void queryPurchasesConsumesEveryPendingPurchase() throws Exception {
        known("p0");
        fake.owned.add(purchase("A0", "p0"));
        // A9 has a paymentId with no saved info, yet it is still consumed. Only p0 is reported.
        fake.owned.add(purchase("A9", "unknown"));
        sdk.mBillingClient = fake;
        sdk.queryPurchases();
        // The report may arrive after both consumes, so the wait covers both conditions.
        TestWait.until(() -> fake.consumed.size() == 2 && !server.requests("pay/report").isEmpty());
        assertEquals(List.of("tA0", "tA9"), fake.consumed);
        assertEquals("p0", server.requests("pay/report").get(0).get("paymentId"));
        // Reporting p0 removes its saved pay info from the shared preferences.
        assertNull(sdk.getSp().getString("p0", null));
        assertEquals(0, running());
    }

    @Test
    public void productInfoListsInAppsAndSubs() throws Exception {
        List<String> answers = new ArrayList<>();
        sdk.mBillingClient = fake;
        // "gem" matches only the INAPP SKU and "vip" only the SUBS SKU. Price comes from the
        // micros, and formatPrice is the SKU's "$" price string.
        sdk.getProductInfo(List.of("gem"), List.of("vip"), (code, data) -> answers.add(code + " " + data));
        TestWait.until(() -> !answers.isEmpty());
        assertEquals(List.of("SUCCEED {\"inapps\":[{\"productId\":\"gem\",\"price\":\"0.99\",\"priceCurrencyCode\":\"USD\",\"formatPrice\":\"$0.99\"}],"
                + "\"subs\":[{\"productId\":\"vip\",\"price\":\"4.99\",\"priceCurrencyCode\":\"USD\",\"formatPrice\":\"$4.99\"}]}"), answers);
        // Marks the fake as ready and checks that onDestroy ends the billing connection.
        fake.ready = true;
        sdk.onDestroy(activity);
        assertFalse(fake.ready);
    }

    @Test
    public void productInfoAnswersErrorForNoOrUnknownIds() throws Exception {
        List<String> answers = new ArrayList<>();
        sdk.mBillingClient = fake;
        // An empty in-app list is expected to answer an error. "vip" asked for as an in-app
        // product is not found, because the fake also matches on SKU type.
        sdk.getProductInfo(List.of(), List.of("vip"), (code, data) -> answers.add(code + " " + data));
        sdk.getProductInfo(List.of("vip"), List.of(), (code, data) -> answers.add(code + " " + data));
        TestWait.until(() -> answers.size() == 2);
        assertEquals(List.of("ERROR 订单信息错误", "ERROR 找不到查询列表上的商品(消费型)"), answers);
    }

    /** A store answering from this test's SKUs and purchases (a consume before the cbUrl saw the token is marked unverified); unconnected or after endConnection, like the real client, SERVICE_DISCONNECTED. */
    class FakeClient extends BillingClient {
        /**
         * owned is what queryPurchasesAsync returns, as a copy. consumed holds each consumed
         * token, with " unverified" appended when the cbUrl had not received it.
         */
        final List<Purchase> owned = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        final PurchasesUpdatedListener listener;
        /**
         * bought is the single purchase, or null, that the listener receives after
         * launchBillingFlow; code is the response code it receives with it.
         */
        Purchase bought;
        int code = BillingResponseCode.OK;
        /**
         * closed stays true after endConnection, so a later startConnection leaves the client
         * disconnected.
         */
        boolean ready, closed;

        FakeClient(PurchasesUpdatedListener listener) { this.listener = listener; }

        /**
         * Any result asked for while not connected becomes SERVICE_DISCONNECTED, whatever code was
         * requested.
         */
        private BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED).build(); }

        /**
         * Micros are the price times one million, cast to long so any fraction is dropped. The
         * price string gets a "$" prefix and the currency is always USD.
         */
        private static SkuDetails sku(String id, String type, String price) throws Exception {
            return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"price\":\"$" + price
                    + "\",\"price_amount_micros\":" + (long) (Double.parseDouble(price) * 1000000) + ",\"price_currency_code\":\"USD\"}");
        }

        @Override public void startConnection(BillingClientStateListener l) { ready = !closed; l.onBillingSetupFinished(result(BillingResponseCode.OK)); }
        @Override public void endConnection() { ready = false; closed = true; }
        @Override public boolean isReady() { return ready; }
        @Override public int getConnectionState() { return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED; }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener l) { l.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned)); }
        /**
         * Consumes always succeed while connected. The token is checked against the server's
         * received verify requests at the moment of consumption.
         */
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { consumed.add(p.getPurchaseToken() + (verified(p.getPurchaseToken()) ? "" : " unverified")); l.onConsumeResponse(result(BillingResponseCode.OK), p.getPurchaseToken()); }

        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) {
            List<SkuDetails> found = new ArrayList<>();
            try {
                for (SkuDetails s : List.of(sku("gem", SkuType.INAPP, "0.99"), sku("vip", SkuType.SUBS, "4.99"))) {
                    // A SKU is returned only when both its id and its type match the request.
                    if (p.getSkusList().contains(s.getSku()) && s.getType().equals(p.getSkuType())) found.add(s);
                }
            } catch (Exception e) { throw new AssertionError(e); }
            l.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
        }

        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) {
            // The result is captured now, so the connection state at launch decides what the
            // listener later receives.
            BillingResult answer = result(code);
            // Posting to the main looper delivers the update after launchBillingFlow has returned,
            // the way a store answer arrives later.
            new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(answer, bought == null ? null : List.of(bought)));
            return result(BillingResponseCode.OK);
        }

        @Override public BillingResult isFeatureSupported(String f) { return result(BillingResponseCode.OK); }
        @Override public Purchase.PurchasesResult queryPurchases(String t) { return null; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
    }
}
