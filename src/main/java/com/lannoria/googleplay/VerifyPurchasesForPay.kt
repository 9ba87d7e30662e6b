package com.lannoria.googleplay

import com.android.billingclient.api.Purchase

/**
 * 验证购买凭证
 */
internal fun ThirdPartySdk.verifyPurchasesForPay(list: List<Purchase>) = verifyPurchase(list)
