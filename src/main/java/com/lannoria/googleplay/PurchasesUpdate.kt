package com.lannoria.googleplay

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * 支付弹窗回调的结果与订单
 */
data class PurchasesUpdate(val billingResult: BillingResult, val purchases: List<Purchase>)
