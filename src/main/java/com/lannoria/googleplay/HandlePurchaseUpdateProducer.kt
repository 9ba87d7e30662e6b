/*
 * Turns one purchase update into a channel result: an OK response emits its purchase list, and any
 * other code closes the channel with a BillingException.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zengamelib.log.ZGLog
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * 处理购买结果更新
 */
internal suspend fun ProducerScope<List<Purchase>>.handlePurchaseUpdateProducer(update: PurchasesUpdate) {
    ZGLog.d("Google_Pay", "handlePurchaseUpdate $update")
    if (update.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        trySend(update.purchases)
    } else {
        // Closing with a cause makes collectors fail with it, and awaitClose then returns at once.
        close(BillingException.fromResult(update.billingResult))
    }
    /**
     * 当协程通过close关闭或者抛出了异常的时候被执行完成或者是取消当前的channel的时候被执行
     */
    awaitClose { }
}
