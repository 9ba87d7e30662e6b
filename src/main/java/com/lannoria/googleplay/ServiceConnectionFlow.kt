/*
 * Emits a connected BillingClient into a producer channel, sending it at once if it is already
 * ready or else starting a connection whose ServiceConnectionListener sends it or closes the
 * channel; awaitClose keeps the producer suspended until then.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.BillingClient
import com.zengamelib.log.ZGLog
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<BillingClient>.runServiceConnectionFlow(
    client: BillingClient,
    sdk: ThirdPartySdk
) {
    ZGLog.d("Google_Pay", "client flow start")
    if (client.isReady) {
        ZGLog.d("Google_Pay", "client isReady")
        trySend(client)
    } else {
        client.startConnection(ServiceConnectionListener(this, client, sdk))
    }
    awaitClose { }
}
