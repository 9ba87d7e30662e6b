/*
 * Consumes a purchase through the sdk's own billing client and returns whatever consumePurchase
 * returns.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.Purchase

private class PayPurchaseConsumer(private val sdk: ThirdPartySdk) {

    suspend operator fun invoke(purchase: Purchase) = sdk.consumePurchase(sdk.mBillingClient, purchase)
}
