/*
 * Reports the error through handleError first, then cancels the given payment scope.
 */
package com.lannoria.googleplay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * 处理支付过程中出现的错误
 */
internal fun ThirdPartySdk.handlePayError(scope: CoroutineScope, e: Throwable) {
    handleError(e)
    scope.cancel()
}
