package com.lannoria.googleplay

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.flow.retry

/**
 * 验证购买凭证过程中出现异常将重新做验签操作
 */
internal fun ThirdPartySdk.retryVerifyPurchases(list: List<Purchase>) =
    verifyPurchase(list).retry(4L, predicate = ::shouldRetryVerify)
