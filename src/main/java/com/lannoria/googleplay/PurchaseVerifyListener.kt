/*
 * Turns the server's answer to a purchase report into a channel event for the verify flow. A
 * missing or empty ret, a timeout status, or a network error closes the channel with
 * ServerPaymentVerifyException; otherwise the purchase is sent, unless purchaseState is "4", which
 * closes the channel with a skip exception.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.Purchase
import com.zengamelib.log.ZGLog
import com.zengamelib.net.INetworkListener
import kotlinx.coroutines.channels.ProducerScope
import org.json.JSONObject

class PurchaseVerifyListener(
    private val scope: ProducerScope<Purchase>,
    private val purchase: Purchase
) :
    INetworkListener {

    override fun onFinished(result: JSONObject?) {
        ZGLog.d("Google_Pay", "reportPayResult result: $result")
        val ret = result?.optString("ret")
        val status = result?.optString("status")
        val state = result?.optString("purchaseState")
        if (ret.isNullOrEmpty() || status == "timeout") {
            scope.close(ThirdPartySdk.ServerPaymentVerifyException())
        } else {
            if (state == "4") {
                scope.close(ThirdPartySdk.ServerPaymentVerifySkipException())
            } else {
                // Sending leaves the channel open, but any close from one purchase's listener ends
                // the flow for every purchase in the batch.
                scope.trySend(purchase)
            }

        }
    }

    override fun onError(errorMsg: String?) {
        ZGLog.d("Google_Pay", "reportPayResult result: $errorMsg")
        scope.close(ThirdPartySdk.ServerPaymentVerifyException())
    }
}
