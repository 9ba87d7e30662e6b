/*
 * Consumes a purchase found by the query, always through the sdk's own billing client.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.Purchase

private class QueryPurchaseConsumer(private val sdk: ThirdPartySdk) {

    suspend operator fun invoke(purchase: Purchase) = sdk.consumePurchase(sdk.mBillingClient, purchase)
}
