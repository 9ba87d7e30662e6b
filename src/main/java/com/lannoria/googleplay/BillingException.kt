/*
 * Turns a Google Play Billing result into a typed exception, one subclass per response code, so
 * callers can catch or when-match on the kind of failure. The message always reads
 * code=<responseCode> <data>, e.g. a result with code 7 and data sku_a gives code=7 sku_a.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult

/**
 * 谷歌支付返回的错误码 data: 附加信息(如商品id) result: 谷歌返回结果
 */
sealed class BillingException(val data: String?, val result: BillingResult?) :
    Exception("code=${result?.responseCode} $data") {

    /**
     * The only subclass whose arguments both default to null, so it can be thrown without any
     * result; its message then reads code=null null.
     */
    class BillingServiceDisconnectedException(data: String? = null, result: BillingResult? = null) :
        BillingException(data, result)
    class BillingUnavailableException(data: String?, result: BillingResult?) : BillingException(data, result)
    class ItemUnavailableException(data: String?, result: BillingResult?) : BillingException(data, result)
    class ServiceTimeoutException(data: String?, result: BillingResult?) : BillingException(data, result)
    class FeatureNotSupportedException(data: String?, result: BillingResult?) : BillingException(data, result)
    /**
     * fromResult maps SERVICE_DISCONNECTED here, never to BillingServiceDisconnectedException.
     */
    class ServiceDisconnectedException(data: String?, result: BillingResult?) : BillingException(data, result)
    class UserCanceledException(data: String?, result: BillingResult?) : BillingException(data, result)
    class ServiceUnavailableException(data: String?, result: BillingResult?) : BillingException(data, result)
    class DeveloperErrorException(data: String?, result: BillingResult?) : BillingException(data, result)
    class ItemAlreadyOwnedException(data: String?, result: BillingResult?) : BillingException(data, result)
    class ItemNotOwnedException(data: String?, result: BillingResult?) : BillingException(data, result)
    /**
     * Takes its parameters in the reverse order of the others, and data defaults to the result's
     * debug message.
     */
    class UnknownException(result: BillingResult?, data: String? = result?.debugMessage) : BillingException(data, result)

    companion object {
        /**
         * When data is omitted, the result's debug message becomes the exception text. Codes with
         * no branch below, OK among them, become UnknownException, so successful results must be
         * filtered out before calling.
         */
        fun fromResult(result: BillingResult, data: String? = result.debugMessage): BillingException =
            when (result.responseCode) {
                BillingResponseCode.SERVICE_TIMEOUT -> ServiceTimeoutException(data, result)
                BillingResponseCode.FEATURE_NOT_SUPPORTED -> FeatureNotSupportedException(data, result)
                BillingResponseCode.SERVICE_DISCONNECTED -> ServiceDisconnectedException(data, result)
                BillingResponseCode.USER_CANCELED -> UserCanceledException(data, result)
                BillingResponseCode.SERVICE_UNAVAILABLE -> ServiceUnavailableException(data, result)
                BillingResponseCode.BILLING_UNAVAILABLE -> BillingUnavailableException(data, result)
                BillingResponseCode.ITEM_UNAVAILABLE -> ItemUnavailableException(data, result)
                BillingResponseCode.DEVELOPER_ERROR -> DeveloperErrorException(data, result)
                BillingResponseCode.ITEM_ALREADY_OWNED -> ItemAlreadyOwnedException(data, result)
                BillingResponseCode.ITEM_NOT_OWNED -> ItemNotOwnedException(data, result)
                else -> UnknownException(result, data)
            }
    }
}
