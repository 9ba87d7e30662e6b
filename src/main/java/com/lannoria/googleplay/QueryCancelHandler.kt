/*
 * When the purchase query stops early, logs the cause and then cancels the given scope, which
 * stops its other coroutines.
 */
package com.lannoria.googleplay

import com.zengamelib.log.ZGLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

private class QueryCancelHandler(private val scope: CoroutineScope) {

    suspend operator fun invoke(cause: Throwable) {
        ZGLog.d("Google_Pay", "查询订单提前终止 cause: $cause")
        scope.cancel()
    }
}
