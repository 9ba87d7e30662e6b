/*
 * Receives a purchase whose payment has finished, logs its order id, and then cancels the scope it
 * was given.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.Purchase
import com.zengamelib.log.ZGLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

class OrderCompletionCollector(private val scope: CoroutineScope) :FlowCollector<Purchase> {

    override suspend fun emit(value: Purchase) {
        ZGLog.d("Google_Pay", "订单${value.orderId}支付流程已结束")
        // Cancelling the scope stops every coroutine still running in it.
        scope.cancel()
    }
}
