/*
 * Passes any error to sdk.handleError unchanged and adds no handling of its own.
 */
package com.lannoria.googleplay

private class PayErrorHandler(private val sdk: ThirdPartySdk) {

    /**
     * 流程捕获到异常时
     */
    suspend operator fun invoke(e: Throwable) {
        sdk.handleError(e)
    }
}
