package com.lannoria.googleplay;

import static org.junit.Assert.assertEquals;
import com.android.billingclient.api.*;
import com.lannoria.TestWait;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.List;

/** Scratch (not kept): a pending purchase update followed by a paid one. */
@RunWith(RobolectricTestRunner.class)
public class ScratchTest extends ThirdPartySdkTest {
    @Test
    public void pendingUpdateThenPaid() throws Exception {
        java.lang.reflect.Field f = ThirdPartySdkTest.class.getDeclaredField("fake"); f.setAccessible(true);
        java.lang.reflect.Field e = ThirdPartySdkTest.class.getDeclaredField("events"); e.setAccessible(true);
        java.lang.reflect.Field s = ThirdPartySdkTest.class.getDeclaredField("sdk"); s.setAccessible(true);
        FakeClient fake = (FakeClient) f.get(this);
        List<String> events = (List<String>) e.get(this);
        ThirdPartySdk sdk = (ThirdPartySdk) s.get(this);
        fake.bought = new Purchase("{\"orderId\":\"A1\",\"productId\":\"gem\",\"purchaseToken\":\"tA1\",\"purchaseState\":4,\"obfuscatedProfileId\":\"p1\"}", "s");
        sdk.mBillingClient = fake;
        java.lang.reflect.Field a = ThirdPartySdkTest.class.getDeclaredField("activity"); a.setAccessible(true);
        sdk.pay((android.content.Context) a.get(this), new com.lannoria.plugin.sdk.IPayCallback() {
            public void onSuccess(String p, JSONObject x) { events.add(p); }
            public void onError(com.lannoria.zgsdk.ZGErrorCode c, String m) { events.add(c + m); }
            public void onCancel() { events.add("cancel"); }
        }, new JSONObject("{\"productId\":\"gem\",\"cbUrl\":\"x\"}"), "p1", new com.lannoria.platform.pay.ZGPayObject(new com.lannoria.zgsdk.ZGPayInfo("G", "p1")));
        TestWait.until(() -> false);
        System.out.println("SCRATCH after pending: " + events + " consumed " + fake.consumed);
        fake.bought = new Purchase("{\"orderId\":\"A1\",\"productId\":\"gem\",\"purchaseToken\":\"tA1\",\"obfuscatedProfileId\":\"p1\"}", "s");
        fake.listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), List.of(fake.bought));
        TestWait.until(() -> false);
        System.out.println("SCRATCH after paid: " + events + " consumed " + fake.consumed);
    }
}
