package com.lannoria.googleplay

/**
 *  查询可以支付的购买凭证
 */
internal fun ThirdPartySdk.queryPurchasesForPay() = queryPurchasesFlow(mBillingClient)
