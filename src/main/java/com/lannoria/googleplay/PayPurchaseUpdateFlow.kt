package com.lannoria.googleplay

/**
 * 支付购买结果更新
 */
internal fun ThirdPartySdk.payPurchaseUpdateFlow(update: PurchasesUpdate) =
    handlePurchaseUpdate(update)
