/*
 * Starts a purchase by saving the payment details on the sdk and then opening the billing flow for
 * the queried product details.
 */
package com.lannoria.googleplay

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.lannoria.platform.pay.ZGPayObject
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

private class PayLaunchFlow(
    private val sdk: ThirdPartySdk,
    private val paymentId: String,
    private val sdkPayInfo: JSONObject,
    private val payObject: ZGPayObject,
    private val context: Context
) {

    suspend operator fun invoke(list: List<SkuDetails>): Flow<PurchasesUpdate> {
        // This call runs first, so the payment info is saved before the billing screen opens.
        sdk.savePayInfo(paymentId, sdkPayInfo, payObject)
        // The cast throws ClassCastException if context is not an Activity.
        return sdk.launchBillingFlow(context as Activity, sdk.mBillingClient, list, paymentId)
    }
}
