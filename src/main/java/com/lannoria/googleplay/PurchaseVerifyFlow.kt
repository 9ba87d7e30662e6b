/*
 * Reports each Google Play purchase to a payment callback server and emits the purchases the
 * server accepts into a producer channel. For every purchase it first notifies the SDK's pay
 * callback, then starts a report whose PurchaseVerifyListener either sends that purchase or closes
 * the channel with an error.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.Purchase
import com.zengamelib.log.ZGLog
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<Purchase>.runPurchaseVerifyFlow(
    purchases: List<Purchase>,
    sdk: ThirdPartySdk
) {
    ZGLog.d("Google_Pay", "verifyPurchase")
    // An empty list closes the channel at once with BillingPurchaseEmptyException, so the
    // collector gets an error instead of waiting.
    if (purchases.isEmpty()) {
        close(ThirdPartySdk.BillingPurchaseEmptyException())
    } else {
        for (purchase in purchases) {
            // Only the first SKU is used; a purchase with no SKUs gets an empty sku, and its
            // callback URL lookup then falls back to the default.
            val sku = if (purchase.skus.size > 0) purchase.skus[0] else ""
            ZGLog.e("Google_Pay", "handle purchase sku = $sku")
            val accountIdentifiers = purchase.accountIdentifiers
            val customerId = accountIdentifiers?.obfuscatedProfileId
            // per-SKU callback URL, falling back to the default one
            val url =
                sdk.sp?.getString("${sku}_cbUrl", "http://pcb.payments.example/v4/pcb/googlePlay/nopr")
                    ?: "http://pcb.payments.example/v4/pcb/googlePlay/nopr"

            val paySuccess = sdk.buildPaySuccessJson(purchase)
            if (customerId != null && paySuccess != null) {
                sdk.payCallbackWrapper.onSuccess(customerId, paySuccess)
            }
            ReportRequestApi.reportPayResult(
                customerId,
                url,
                purchase,
                PurchaseVerifyListener(this, purchase)
            )
        }
    }
    // This keeps the producer suspended until a listener or the collector closes the channel.
    awaitClose { }
}
