/*
 * Tests a BillingResult for the OK response code, both as a function and as an extension property.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

fun isSuccessful(result: BillingResult): Boolean =
    result.responseCode == BillingClient.BillingResponseCode.OK

val BillingResult.isSuccessful: Boolean
    /**
     * Renamed because the JVM getter would otherwise clash with the function's name and signature.
     */
    @JvmName("resultIsSuccessful") get() = isSuccessful(this)
