/*
 * Ignores each purchase update, null included, and only logs that it is waiting for the callback.
 */
package com.lannoria.googleplay

import com.zengamelib.log.ZGLog
import kotlinx.coroutines.flow.FlowCollector

class PurchasesUpdateCollector :FlowCollector<PurchasesUpdate?> {

    override suspend fun emit(value: PurchasesUpdate?) {
        ZGLog.d("Google_Pay", "等待回调 collect")
    }

}
