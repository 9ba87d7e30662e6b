/*
 * Final collector of the order-recovery flow; for each value it gets, null included, it only logs
 * that the flow ended normally.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.Purchase
import com.zengamelib.log.ZGLog
import kotlinx.coroutines.flow.FlowCollector

class PurchaseCollector :FlowCollector<Purchase?> {
    override suspend fun emit(value: Purchase?) {
        ZGLog.d("Google_Pay", "正常结束补单流程")
    }

}
