/*
 * Retry predicate for verification: only ServerPaymentVerifyException is retried, after a 60000 ms
 * wait; any other error stops retrying.
 */
package com.lannoria.googleplay

import com.zengamelib.log.ZGLog
import kotlinx.coroutines.delay

/**
 * 决定是否重试验证
 */
internal suspend fun shouldRetryVerify(e: Throwable): Boolean {
    ZGLog.d("Google_Pay", "发生异常 $e")
    return if (e is ThirdPartySdk.ServerPaymentVerifyException) {
        ZGLog.d("Google_Pay", "需要重启验签订单 等待一分钟")
        delay(60000)
        true
    } else {
        false
    }
}
