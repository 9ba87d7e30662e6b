package com.lannoria.googleplay

import com.android.billingclient.api.Purchase

/**
 * 消耗已经验证通过的购买凭证
 */
internal fun ThirdPartySdk.consumeVerifiedPurchase(purchase: Purchase) =
    consumePurchase(mBillingClient, purchase)
