/*
 * Posts one purchase's order id, token, first product id, customer id and raw JSON to the given
 * URL through RequestApi. It passes the server's response or error text to the INetworkListener.
 */
package com.lannoria.googleplay

import com.android.billingclient.api.Purchase
import com.lannoria.service.IRequestCallback
import com.lannoria.service.RequestApi
import com.zengamelib.net.INetworkListener
import org.json.JSONObject

/**
 * 把谷歌订单提交给验签地址
 */
object ReportRequestApi {

    fun reportPayResult(customerId: String?, url: String, purchase: Purchase, listener: INetworkListener) {
        val params = HashMap<String, Any?>()
        params["orderId"] = purchase.orderId
        params["purchaseToken"] = purchase.purchaseToken
        // A purchase with no SKUs sends an empty productId; with several SKUs, only the first is
        // sent.
        params["productId"] = if (purchase.skus.size > 0) purchase.skus[0] else ""
        params["customerId"] = customerId ?: ""
        params["originalJson"] = purchase.originalJson
        RequestApi().post(url, params, object : IRequestCallback {
            override fun <T> onFinished(result: T, response: JSONObject?) {
                listener.onFinished(response)
            }

            override fun onError(errorInfo: String?) {
                listener.onError(errorInfo)
            }
        })
    }
}
