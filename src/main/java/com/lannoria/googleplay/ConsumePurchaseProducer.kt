/*
 * Consumes the purchase through the billing client's asynchronous consume call, emits that same
 * purchase when the callback arrives, then suspends until the channel is closed or cancelled.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.zengamelib.log.ZGLog
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * 消耗购买凭证
 */
internal suspend fun ProducerScope<Purchase>.consumePurchaseProducer(
    purchase: Purchase,
    client: BillingClient,
) {
    ZGLog.e("Google_Pay", "onConsumeResponse")
    val params = ConsumeParams.newBuilder()
        .setPurchaseToken(purchase.purchaseToken)
        .build()
    client.consumeAsync(params) { result, purchaseToken ->
        ZGLog.e("Google_Pay", "onConsumeResponse:${result.responseCode}   purchaseToken:${purchase.purchaseToken}")
        // The response code is only logged; the purchase is sent whatever the code is.
        trySend(purchase)
    }
    /**
     * 当协程通过close关闭或者抛出了异常的时候被执行完成或者是取消当前的channel的时候被执行
     */
    awaitClose { }
}
