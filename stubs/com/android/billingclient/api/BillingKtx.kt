// Stand-in for billing-ktx (not served): its suspend extension functions, done over the
// BillingClient's async calls; not the vendor's code.
package com.android.billingclient.api

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    suspendCancellableCoroutine { cont ->
        consumeAsync(params) { result, token -> if (cont.isActive) cont.resume(ConsumeResult(result, token)) }
    }

suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult =
    suspendCancellableCoroutine { cont ->
        queryPurchasesAsync(skuType) { result, list -> if (cont.isActive) cont.resume(PurchasesResult(result, list)) }
    }

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCancellableCoroutine { cont ->
        querySkuDetailsAsync(params) { result, list -> if (cont.isActive) cont.resume(SkuDetailsResult(result, list)) }
    }
