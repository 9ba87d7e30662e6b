/*
 * Bridges BillingClient connection callbacks into the connection flow's channel. A successful
 * setup sends the client, a failed setup closes the channel with an exception built from the
 * result, and a disconnect closes it with BillingServiceDisconnectedException.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.zengamelib.log.ZGLog
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive

class ServiceConnectionListener(
    private val scope: ProducerScope<BillingClient>,
    private val client: BillingClient,
    private val sdk: ThirdPartySdk
) : BillingClientStateListener {

    override fun onBillingServiceDisconnected() {
        ZGLog.d("Google_Pay", "client onBillingServiceDisconnected")
        scope.close(BillingException.BillingServiceDisconnectedException())
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        // If the collector has already cancelled the producer, the new connection has no consumer,
        // so the SDK ends it instead of sending the client.
        if (scope.isActive) {
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                ZGLog.d("Google_Pay", "client onBillingSetupFinished success")
                scope.trySend(client)
            } else {
                ZGLog.d(
                    "Google_Pay",
                    "client onBillingSetupFinished failure:${result.responseCode}"
                )
                scope.close(BillingException.fromResult(result))
            }
        } else {
            ZGLog.d("Google_Pay", "client isNotActive")
            sdk.endConnectionIfConnected(client)
        }
    }
}
