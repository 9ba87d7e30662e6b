/*
 * Returns the sdk's flow of pending purchases; its list type is nullable, so anything that
 * collects it must handle null.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.Flow

/**
 * purchases 是等待补单列表
 * 查询使用 sdk 持有的 mBillingClient，而不是传入的 client
 */
class PurchaseQueryFlow(private val sdk: ThirdPartySdk) {

    suspend operator fun invoke(client: BillingClient): Flow<List<Purchase>?> {
        return sdk.queryPurchasesFlow(sdk.mBillingClient)
    }
}
