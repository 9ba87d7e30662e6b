/*
 * Queries SKU details for the given params and delivers the result through a producer channel. A
 * successful, non-empty list is sent; a null or empty list closes the channel with
 * ItemUnavailableException naming the requested SKUs; a failed billing result closes it with an
 * exception built from that result.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.querySkuDetails
import com.zengamelib.log.ZGLog
import kotlinx.coroutines.channels.ProducerScope

suspend fun ProducerScope<List<SkuDetails>>.produceSkuDetails(
    client: BillingClient,
    params: SkuDetailsParams
) {
    //查询商品
    val skuDetails = client.querySkuDetails(params)
    if (skuDetails.billingResult.isSuccessful) {
        ZGLog.d("Google_Pay", "skuDetails.skuDetailsList ${skuDetails.skuDetailsList}")
        // takeIf turns an empty list into null, so both null and empty lists fall through to the
        // run branch.
        skuDetails.skuDetailsList
            .takeIf { !it.isNullOrEmpty() }?.let {
                trySend(it)
            } ?: run {
            close(
                BillingException.ItemUnavailableException(
                    params.skusList.toString(),
                    skuDetails.billingResult
                )
            )
        }
    } else {
        close(
            BillingException.fromResult(
                skuDetails.billingResult,
                skuDetails.skuDetailsList.toString()
            )
        )
    }
}
