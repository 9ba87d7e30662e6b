/*
 * Turns the payment info into product query parameters with toSkuParams, then returns the sdk's
 * flow of matching product details, which is the list that PayLaunchFlow takes.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

/**
 * 从Google服务器拿到商品信息
 * 查询使用 sdk 持有的 mBillingClient，而不是传入的 client
 */
private class PaySkuDetailsQuery(private val sdk: ThirdPartySdk, private val sdkPayInfo: JSONObject) {

    suspend operator fun invoke(client: BillingClient): Flow<List<SkuDetails>> {
        return sdk.querySkuDetailFlow(sdk.mBillingClient, sdk.toSkuParams(sdkPayInfo))
    }
}
