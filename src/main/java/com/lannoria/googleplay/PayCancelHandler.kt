/*
 * Handles an early end of the order-recovery flow by only logging the cause.
 */
package com.lannoria.googleplay

import com.zengamelib.log.ZGLog

private class PayCancelHandler() {

    suspend operator fun invoke(cause: Throwable) {
        ZGLog.d("Google_Pay", "提前结束补单流程:$cause")
    }
}
