/*
 * Payment job completion handler: it logs the exit and ignores any cause.
 */
package com.lannoria.googleplay

import com.zengamelib.log.ZGLog

/**
 * 当内部协程（包子协程）完成时将被调用
 */
internal object PayCompletionHandler : ((Throwable?) -> Unit) {
    override fun invoke(e: Throwable?) {
        ZGLog.d("Google_Pay", "支付协程job已退出")
    }
}
