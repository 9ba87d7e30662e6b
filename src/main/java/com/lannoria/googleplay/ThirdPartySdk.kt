package com.lannoria.googleplay

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.android.billingclient.api.AccountIdentifiers
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.lannoria.common.utils.ZGJsonBuilder
import com.lannoria.platform.pay.ZGPayObject
import com.lannoria.plugin.sdk.IPayCallback
import com.lannoria.plugin.sdk.IPluginCallback
import com.lannoria.plugin.sdk.IPluginV2Callback
import com.lannoria.plugin.sdk.ThirdSdkAdapter
import com.lannoria.report.PayReportManager
import com.lannoria.zgsdk.ZGErrorCode
import com.lannoria.zgsdk.ZGSDK
import com.zengamelib.log.ZGLog
import com.zengamelib.utils.JSONUtils

import java.math.BigDecimal

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance; the one instance owns the
 * billing client and the callback of the pay in progress for the whole process.
 */
class ThirdPartySdk private constructor(sdkName: String) : ThirdSdkAdapter(sdkName) {

    companion object {
        private const val TAG = "Google_Pay"
        private const val defCallbackUrl = "http://pcb.example/v4/pcb/googlePlay/nopr"

        @JvmStatic
        @Synchronized
        fun getInstance(sdkName: String): ThirdPartySdk {
            if (sInstance == null) {
                sInstance = ThirdPartySdk(sdkName)
            }
            return sInstance!!
        }
        /**
         * Exposed as a plain field so Java code reads it directly; setting it back to null makes
         * the next getInstance build a fresh instance.
         */
        @JvmField
        var sInstance: ThirdPartySdk? = null
    }
    /**
     * Fixed at construction; getType returns it and buildPaySuccessJson passes it to
     * PayReportManager as the reporting type.
     */
    init {
        mType = 859
    }

    override fun getType(): Int {
        return mType
    }


    /**
     * Callback of the current pay; pay sets it and the wrapper clears it after the first terminal
     * result, so any later result for the same pay finds null and is dropped.
     */
    private var mPayCallback: IPayCallback? = null
    /**
     * All pay results are reported through this wrapper, never through mPayCallback directly, so
     * that every terminal result also clears mPayCallback.
     */
    lateinit var payCallbackWrapper: IPayCallback
    lateinit var mBillingClient: BillingClient
    /**
     * Holds one entry per payment id with the full pay info and one "<productId>_cbUrl" entry per
     * product; null until init.
     */
    var sp: SharedPreferences? = null


    /**
     * With replay 0, updates emitted while nobody collects are lost, and the unlimited extra
     * buffer means tryEmit in the listener never fails because a collector is slow. Every
     * launchBillingFlow call returns this same flow, so a collector also sees updates from
     * purchases it did not launch.
     */
    private val purchasesUpdateFlow =
        MutableSharedFlow<PurchasesUpdate>(replay = 0, extraBufferCapacity = Int.MAX_VALUE)//回调

    /**
     * Builds the client with pending purchases enabled and the flow-backed listener but does not
     * connect; each operation connects on demand through startServiceConnectionFlow.
     */
    override fun init(
        context: Context,
        callback: IPluginCallback,
        sdkInitInfo: JSONObject?
    ) {
        ZGLog.e(TAG, "init:" + sdkInitInfo)
        sp = context.getSharedPreferences("GooglePlay", Context.MODE_PRIVATE)
        // 初始化BillingClient 注册 PurchasesUpdatedListener
        mBillingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(FlowPurchasesUpdatedListener(purchasesUpdateFlow))
            .build()

        // The end listener only clears mPayCallback, which is what lets the wrapper ignore results
        // that arrive after the pay has ended.
        payCallbackWrapper = buildPayCallback(object : PayEndListener {
            override fun onFinal() {
                mPayCallback = null
            }
        })
        // Success is reported synchronously, before any connection to Play has been tried.
        callback.onFinished(ZGErrorCode.SUCCEED, "")

    }

    private interface PayEndListener {
        fun onFinal()
    }

    /**
     * Each method logs, forwards to the current mPayCallback if one is set, then calls onFinal.
     * onSuccess forwards only when ext is non-null, but onFinal still runs, so a null ext ends the
     * pay without reaching the caller.
     */
    private fun buildPayCallback(endListener: PayEndListener): IPayCallback {
        return object : IPayCallback {
            override fun onSuccess(paymentId: String, ext: JSONObject?) {
                ZGLog.e(TAG, "onSuccess [" + paymentId + "] ext = " + ext)
                ext?.let {
                    mPayCallback?.onSuccess(paymentId, ext)
                }
                endListener.onFinal()
            }

            override fun onError(errorCode: ZGErrorCode, errorMsg: String) {
                ZGLog.e(TAG, "onError [" + errorCode + "] errorMsg = " + errorMsg)
                mPayCallback?.onError(errorCode, errorMsg)
                endListener.onFinal()
            }

            override fun onCancel() {
                ZGLog.e(TAG, "onCancel")
                mPayCallback?.onCancel()
                endListener.onFinal()
            }
        }

    }


    /**
     * Marker exceptions with no message; handleError has branches for ServerPaymentParamsException
     * and ServerPaymentVerifyException.
     */
    class ServerPaymentVerifyException : Exception()
    class ServerPaymentVerifySkipException : Exception()
    class BillingPurchaseEmptyException : Exception()
    class ServerPaymentParamsException : Exception()

    override fun pay(
        context: Context,
        callback: IPayCallback,
        sdkPayInfo: JSONObject,
        paymentId: String,
        payObject: ZGPayObject
    ) {
        /**
         * Set before launching so that a failure in any stage has a callback to reach.
         */
        mPayCallback = callback
        /**
         * Runs in the process lifecycle scope, so the flow outlives the Activity that started it.
         * The first chain takes only one client because the connection flow stays open after
         * sending it; without take(1) the chain would never complete and the pay stage would not
         * start. Recovery errors are only logged, so a failed recovery never blocks the new pay.
         */
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            //---- 补单
            ZGLog.d(TAG, "补单开始")
            //确认连接
            startServiceConnectionFlow(mBillingClient).take(1)
                //查询订单
                .flatMapConcat { queryPurchasesFlow(it) }
                //获取待验订单
                .flatMapConcat { retryVerifyPurchases(it!!) }
                //消耗商品
                .flatMapConcat { consumePurchase(mBillingClient, it) }
                .catch { ZGLog.d(TAG, "补单异常 $it") }
                //收集结果
                .collect { ZGLog.d(TAG, "补单完成 ${it.orderId}") }

            //---- 支付
            mPayCallback = callback
            // Reassigned here so the dialog stage reports to this call's callback even if the
            // recovery stage ended with a wrapper call that cleared it. This chain has no take(1)
            // and ends in the shared flow, which never completes, so it keeps running until one of
            // the cancel() calls below. Errors from connecting, from the SKU query or from
            // toSkuParams are caught by the first catch.
            ZGLog.d(TAG, "支付开始")
            //确认连接
            val updates = startServiceConnectionFlow(mBillingClient)
                //商品配置校验
                .flatMapConcat { querySkuDetailFlow(it, toSkuParams(sdkPayInfo)) }
                //启动弹窗
                .flatMapConcat {
                    // Saved immediately before the dialog opens, so the record already exists
                    // under paymentId when the purchase comes back and buildPaySuccessJson looks
                    // it up.
                    savePayInfo(paymentId, sdkPayInfo, payObject)
                    // context has to be an Activity for this cast to succeed.
                    launchBillingFlow(context as Activity, mBillingClient, it, paymentId)
                }
                //上报结果
                .catch { handleError(it.cause ?: it) }
                //收集结果
                .onEach { ZGLog.d(TAG, "支付回调 $it") }

            //---- 更新&错误处理
            ZGLog.d(TAG, "等待回调")
            //监听dialog更新
            updates
                //处理更新
                .flatMapConcat { handlePurchaseUpdate(it) }
                //校验订单
                .flatMapConcat { retryVerifyPurchases(it!!) }
                //消耗商品
                .flatMapConcat { consumePurchase(mBillingClient, it) }
                //错误处理
                .catch {
                    // Steps in the chain fail with a CancellationException that carries the real
                    // BillingException as its cause, so it.cause is unwrapped; a plain exception
                    // without a cause is used as it is. cancel() then ends the coroutine, which
                    // releases the open connection flow and the shared-flow subscription.
                    handleError(it.cause ?: it)
                    cancel()
                }
                //收集结果
                .collect {
                    ZGLog.d(TAG, "支付完成 ${it.orderId}")
                    // The shared flow never completes, so the coroutine is cancelled after the
                    // first consumed purchase; without this the pay would keep waiting for further
                    // updates.
                    cancel()
                }
        }.invokeOnCompletion {
            // A normal finish through cancel() shows up here as a CancellationException, not as
            // null.
            ZGLog.d(TAG, "支付流程结束 $it")
        }
    }

    /**
     * Runs the same recovery chain that starts each pay, on its own; results and errors are only
     * logged and no pay callback is used.
     */
    fun queryPurchases() {
        ZGLog.d(TAG, "查询订单开始")
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            startServiceConnectionFlow(mBillingClient).take(1)

                .flatMapConcat { queryPurchasesFlow(it) }
                .flatMapConcat { retryVerifyPurchases(it!!) }
                .flatMapConcat { consumePurchase(mBillingClient, it) }
                .catch {
                    ZGLog.d(TAG, "查询订单异常 $it")
                    cancel()
                }
                .collect {
                    ZGLog.d(TAG, "查询订单完成 ${it.orderId}")
                }
        }
    }

    /**
     * Maps a failure cause to a code and message on the wrapper, which also clears mPayCallback.
     * UserCanceledException becomes onCancel; a type with no branch here produces no callback and
     * leaves mPayCallback set.
     */
    internal fun handleError(e: Throwable) {
        if (e is BillingException.BillingServiceDisconnectedException) {
            payCallbackWrapper.onError(ZGErrorCode.LINK_GOOGLE_PLAY_ERROR, "无法连接谷歌商店")
        } else if (e is BillingException.ItemUnavailableException) {
            // For this exception querySkuDetailFlow stores the SKU list's toString(), so a pay for
            // "gem_1" reads "productId:[gem_1]".
            val productId = e.data
            payCallbackWrapper.onError(
                ZGErrorCode.GOOGLE_PLAY_DIALOG_PAY_ERROR,
                "该商品 productId:$productId 不可用"
            )
        } else if (e is BillingException.BillingUnavailableException) {
            payCallbackWrapper.onError(ZGErrorCode.LINK_GOOGLE_PLAY_ERROR, "无法连接谷歌商店")
        } else if (e is BillingException.ServiceTimeoutException) {
            payCallbackWrapper.onError(ZGErrorCode.LINK_GOOGLE_PLAY_ERROR, "链接谷歌商店超时")
        } else if (e is BillingException.FeatureNotSupportedException) {
            payCallbackWrapper.onError(ZGErrorCode.LINK_GOOGLE_PLAY_ERROR, "当前设备不支持支付请求")
        } else if (e is BillingException.ServiceDisconnectedException) {
            payCallbackWrapper.onError(ZGErrorCode.LINK_GOOGLE_PLAY_ERROR, "支付服务已断开")
        } else if (e is BillingException.UserCanceledException) {
            payCallbackWrapper.onCancel()
        } else if (e is BillingException.ServiceUnavailableException) {
            payCallbackWrapper.onError(ZGErrorCode.LINK_GOOGLE_PLAY_ERROR, "支付服务不可用")
        } else if (e is BillingException.DeveloperErrorException) {
            payCallbackWrapper.onError(ZGErrorCode.LINK_GOOGLE_PLAY_ERROR, "google play api 版本异常")
        } else if (e is BillingException.ItemAlreadyOwnedException) {
            payCallbackWrapper.onError(
                ZGErrorCode.GOOGLE_PLAY_DIALOG_PAY_ERROR,
                "商品已拥有 需要先补单"
            )
        } else if (e is BillingException.ItemNotOwnedException) {
            payCallbackWrapper.onError(
                ZGErrorCode.GOOGLE_PLAY_DIALOG_PAY_ERROR,
                "无法消费该商品 此订单不存在"
            )
        } else if (e is BillingException.UnknownException) {
            // The BillingResult is printed whole so the message shows the response code and debug
            // message.
            val result = e.result
            payCallbackWrapper.onError(
                ZGErrorCode.GOOGLE_PLAY_DIALOG_PAY_ERROR,
                "未知错误： $result"
            )
        } else if (e is ServerPaymentParamsException) {
            payCallbackWrapper.onError(ZGErrorCode.GOOGLE_GM_CONFIG_ERROR, "服务器下单订单异常")
        } else if (e is ServerPaymentVerifyException) {
            payCallbackWrapper.onError(ZGErrorCode.VERIFY_PAY_RESULT_ERROR, "校验订单失败")
        }
    }

    /**【确认连接】 startServiceConnectionFlow
     */
    private fun startServiceConnectionFlow(billingClient: BillingClient): Flow<BillingClient> =
        callbackFlow {
            ZGLog.d(TAG, "确认连接开始")
            // A successful setup sends the client but leaves the flow open; a BILLING_UNAVAILABLE
            // result cancels it with BillingUnavailableException, and any other failing code
            // cancels it with BillingServiceDisconnectedException, each wrapped as the cause of a
            // CancellationException.
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    ZGLog.d(TAG, "提交 BillingSetupFinished $billingResult")
                    if (isSuccessful(billingResult)) {
                        trySend(billingClient)
                    } else {
                        cancel(
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                                CancellationException(
                                    null,
                                    BillingException.BillingUnavailableException(
                                        billingResult.debugMessage, billingResult
                                    )
                                )
                            else CancellationException(
                                null,
                                BillingException.BillingServiceDisconnectedException(
                                    billingResult.debugMessage, billingResult
                                )
                            )
                        )
                    }
                }

                // This fires on a later disconnect too; the exception carries the text "null" and
                // no BillingResult.
                override fun onBillingServiceDisconnected() {
                    cancel(
                        CancellationException(
                            null,
                            BillingException.BillingServiceDisconnectedException(
                                "null", null
                            )
                        )
                    )
                }

            })
            ZGLog.d(TAG, "确认连接 注册Flow  ${mBillingClient.isReady}")

            // awaitClose keeps the producer alive so the listener can still send or cancel;
            // collectors have to use take(1) or cancel the scope to end it.
            awaitClose {
                ZGLog.d(TAG, "确认连接 关闭Flow  ${mBillingClient.isReady}")
            }
        }

    /**
     * isReady guards the call, so a client that never connected is left alone.
     */
    internal fun endConnectionIfConnected(billingClient: BillingClient) {
        if (billingClient.isReady) {
            ZGLog.d(TAG, "endConnection")
            billingClient.endConnection()
        }
    }


    /**
     * An OK result with a non-empty list is sent and the flow stays open until the collector
     * cancels; an OK result with an empty list means the product is unknown to Play and becomes
     * ItemUnavailableException; any other code becomes UnknownException. The list is taken as
     * non-null whenever the result is OK.
     */
    internal fun querySkuDetailFlow(
        billingClient: BillingClient,
        params: SkuDetailsParams
    ): Flow<List<SkuDetails>> =
        callbackFlow {
            ZGLog.d(TAG, "查询商品开始")
            billingClient.querySkuDetailsAsync(params) { result, skuDetailsList ->
                ZGLog.d(TAG, "回调查询商品结果$result")
                if (isSuccessful(result)) {
                    if (skuDetailsList!!.isEmpty()) {
                        cancel(
                            CancellationException(
                                null,
                                BillingException.ItemUnavailableException(
                                    params.skusList.toString(), result
                                )
                            )
                        )
                    } else {
                        trySend(skuDetailsList)
                    }
                } else {
                    cancel(CancellationException(null, BillingException.UnknownException(result)))
                }
            }
            awaitClose {
                ZGLog.d(TAG, "关闭 查询商品Flow")
            }
        }

    /**
     * 这是Flow模块的核心方法。您根据productId 查询到SkuDetails 后，就启动支付流.并把回调交由Flow管理
     */
    internal fun launchBillingFlow(
        activity: Activity,
        billingClient: BillingClient,
        skuDetailsList: List<SkuDetails>,
        paymentId: String
    ): Flow<PurchasesUpdate> {
        // Build the billing params
        val billingParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetailsList[0]) // We're only interested in the first item,
            .setObfuscatedAccountId(ZGSDK.getInstance().userInfo.userId)
            .setObfuscatedProfileId(paymentId)
            .build()
        //启动支付 是个异步索引 需要再回调处理结果
        val result = billingClient.launchBillingFlow(activity, billingParams)
        // A failed launch is reported at once through the wrapper, which clears mPayCallback; the
        // shared flow is still returned below.
        if (!isSuccessful(result)) {
            payCallbackWrapper.onError(
                ZGErrorCode.GOOGLE_PLAY_DIALOG_PAY_ERROR,
                "无法拉起支付弹窗 code:" + result.responseCode
            )
        }
        ZGLog.d(TAG, "launchBillingFlow result =  $result")
        return purchasesUpdateFlow
    }

    /**
     * An OK update with purchases sends the list and closes, so flatMapConcat moves on to
     * verification; an OK update with no purchases becomes UnknownException; any other code
     * cancels with the exception BillingException.fromResult builds from the result.
     */
    internal fun handlePurchaseUpdate(update: PurchasesUpdate): Flow<List<Purchase>?> =
        callbackFlow {
            ZGLog.d(TAG, "FLOW - billingResult: $update")

            when (update.billingResult.responseCode) {

                BillingClient.BillingResponseCode.OK -> {
                    // 验证后 消耗掉商品
                    if (update.purchases.isNullOrEmpty()) {
                        cancel(
                            CancellationException(
                                null,
                                BillingException.UnknownException(
                                    update.billingResult
                                )
                            )
                        )
                    } else {
                        trySend(update.purchases)
                        close()
                    }
                }

                else -> {
                    cancel(
                        CancellationException(
                            null,
                            BillingException.fromResult(
                                update.billingResult
                            )
                        )
                    )
                }
            }

            awaitClose {
                ZGLog.d(TAG, "关闭 点击支付Flow")
            }
        }

    /**
     * queryPurchasesAsync here is the library's suspending extension, so the producer suspends
     * until Play answers. On success the list is sent, possibly empty, and the flow closes; on
     * failure it is cancelled with the exception built from the result.
     */
    internal fun queryPurchasesFlow(billingClient: BillingClient): Flow<List<Purchase>?> =
        callbackFlow {
            val result = billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP)
            ZGLog.d(TAG, "Flow  - queryPurchasesFlow $result")
            if (isSuccessful(result.billingResult)) {
                trySend(result.purchasesList)
                close()
            } else {
                cancel(
                    CancellationException(
                        null,
                        BillingException.fromResult(
                            result.billingResult
                        )
                    )
                )
            }

            // Each branch above has already closed or cancelled the channel, so this returns at
            // once; it only meets callbackFlow's rule that the block must not finish with the
            // channel still open.
            awaitClose {
                //callbackFlow 由于回调是异步的 需要协程内部同步
            }
        }

    /**
     * purchases must be non-null. Only PURCHASED entries go on to runPurchaseVerifyFlow, and when
     * every entry is unpaid the flow is empty. take(maxOf(size, 1)) ends the flow after one
     * emission per paid purchase: 3 purchases with 2 PURCHASED and 1 PENDING gives take(2), and an
     * empty input gives take(1), so it waits for one emission.
     */
    internal fun verifyPurchase(purchases: List<Purchase>?): Flow<Purchase> {
        val paid = purchases!!.filter {
            val done = it.purchaseState == Purchase.PurchaseState.PURCHASED
            if (!done) ZGLog.d(TAG, "订单未完成支付 state=${it.purchaseState} ${it.orderId}")
            done
        }
        if (paid.isEmpty() && purchases.isNotEmpty()) return emptyFlow()
        //每个订单都有了验签结果后结束
        return callbackFlow { runPurchaseVerifyFlow(paid, this@ThirdPartySdk) }.take(maxOf(paid.size, 1))
    }

    /**
     * In the chains, consumePurchase(mBillingClient, it) resolves to this member, while
     * billingClient.consumePurchase(consumeParams) inside is the library's suspending extension,
     * so the producer waits for the consume to finish. On success the purchase is sent; on failure
     * the flow is cancelled with the exception built from the result. close() then ends the flow
     * so the next flatMapConcat step can run.
     */
    internal fun consumePurchase(billingClient: BillingClient, purchase: Purchase?): Flow<Purchase> =
        callbackFlow {
            // purchase must be non-null, as verification hands over only real purchases.
            val token = purchase!!.purchaseToken
            ZGLog.d(TAG, "开始消耗商品 $token")

            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build()

            ZGLog.d(TAG, "压入消耗商品")
            val result = billingClient.consumePurchase(consumeParams)

            if (isSuccessful(result.billingResult)) {
                trySendBlocking(purchase)
            } else {
                cancel(
                    CancellationException(
                        null,
                        BillingException.fromResult(
                            result.billingResult
                        )
                    )
                )
            }

            close()
        }

    /**
     * A missing or 0 "subscribe" gives INAPP and any other value gives SUBS. optString returns ""
     * for a missing key, so an absent productId or cbUrl throws ServerPaymentParamsException;
     * because this runs inside flatMapConcat, the throw reaches the catch in pay and handleError
     * reports GOOGLE_GM_CONFIG_ERROR. For example {"productId":"gem_1","cbUrl":"x"} gives INAPP
     * params for the single SKU "gem_1".
     */
    internal fun toSkuParams(payinfo: JSONObject): SkuDetailsParams {
        val productId = payinfo.optString("productId")
        //谷歌把订阅和消耗品区分为两种类型
        val skuType =
            if (payinfo.optInt("subscribe",0) == 0)
                BillingClient.SkuType.INAPP
            else
                BillingClient.SkuType.SUBS

        //回调地址 需要额外判空
        val cb = payinfo.optString("cbUrl")

        if (productId.isNullOrEmpty() || cb.isNullOrEmpty())
            throw ServerPaymentParamsException()

        val skuList = ArrayList<String>()
        skuList.add(productId)
        return SkuDetailsParams.newBuilder()
            .setSkusList(skuList).setType(skuType)
            .build()
    }

    //存储订单信息
    internal fun savePayInfo(paymentId: String, sdkPayInfo: JSONObject, payObject: ZGPayObject) {
        // Adds productName to the caller's own sdkPayInfo object, so the saved record and the
        // caller both see it; a JSONException is only printed.
        try {
            sdkPayInfo.put("productName",payObject.payInfo.goodsname)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        ZGLog.d(TAG, "savePayInfo paymentId=$paymentId sdkPayInfo=$sdkPayInfo")
        // commit() writes synchronously, so the record is stored before the dialog opens. Two
        // entries are written: paymentId holds the full JSON, and "<productId>_cbUrl" holds the
        // callback URL, for example "gem_1_cbUrl".
        sp!!.edit().putString(paymentId, sdkPayInfo.toString())
            .putString(sdkPayInfo.optString("productId") + "_cbUrl", sdkPayInfo.optString("cbUrl")).commit()
    }

    internal fun buildPaySuccessJson(purchase: Purchase): JSONObject? {
        // The purchase must carry account identifiers, since the payment id is read from them.
        val accountIdentifiers: AccountIdentifiers = purchase.accountIdentifiers!!
        val paymentId = accountIdentifiers.obfuscatedProfileId

        val payInfo = getPayInfo(paymentId) ?: return null

        PayReportManager.getInstance().report(
            null,
            mType,
            paymentId,
            ZGErrorCode.PAY_GOOGLE_PAYMENT_SUCCESS,
            "取到谷歌订单号 待验签:" + purchase.originalJson
        )
        removePayInfo(paymentId)

        return ZGJsonBuilder()
            .add("productName", payInfo.optString("productName"))
            .add("productId", payInfo.optString("productId"))
            .add("c_paymentId", purchase.orderId)
            .add("price", payInfo.optString("originP"))
            .build()
    }

    /**
     * Reads back the JSON that savePayInfo stored under paymentId; a null parse result makes
     * buildPaySuccessJson return null.
     */
    private fun getPayInfo(paymentId: String?): JSONObject? {
        val payInfoJson = sp!!.getString(paymentId, "")
        return JSONUtils.string2JSON(payInfoJson)
    }

    /**
     * Synchronous removal, so the record is gone before the success payload is returned.
     */
    private fun removePayInfo(paymentId: String?) {
        sp!!.edit().remove(paymentId).commit()
    }

    /**
     * Removes the per-product callback URL entry that savePayInfo writes.
     */
    private fun cleanData(productId: String) {
        sp!!.edit().remove("${productId}_cbUrl").commit()
    }


    /**
     * mBillingClient is lateinit, so this needs init to have run; isReady guards endConnection.
     */
    override fun onDestroy(a: Activity) {
        super.onDestroy(a)
        ZGLog.d(TAG, "Destroying the manager.")
        if (mBillingClient.isReady) {
            mBillingClient.endConnection()
        }
    }


    /**
     * Connects once with take(1); a connection failure reports ERROR with the unwrapped cause's
     * message, and on success the queries go through plain callbacks rather than flows.
     */
    fun getProductInfo(
        inApps: List<String>,
        subs: List<String>,
        callback: IPluginV2Callback<Any>
    ) {
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            startServiceConnectionFlow(mBillingClient).take(1).catch {
                callback.onFinished(ZGErrorCode.ERROR, (it.cause ?: it).message)
            }.collect {
                getRealProductInfo(inApps, subs, callback)
            }
        }
    }

    /**
     * inApps must be non-empty even when only subscriptions are wanted. In-app prices are
     * collected into {"inapps":[...]}; if subs is non-empty the same object goes on to
     * getProductInfoWithSubs, so every path reports onFinished exactly once.
     */
    private fun getRealProductInfo(
        inApps: List<String>,
        subs: List<String>,
        callback: IPluginV2Callback<Any>
    ) {

        ZGLog.e(TAG, "google pay 当前查询商品信息列表 消费型 ：$inApps")
        ZGLog.e(TAG, "google pay 当前查询商品信息列表 订阅型 ：$subs")

        if (inApps.isEmpty()) {
            callback.onFinished(ZGErrorCode.ERROR, "订单信息错误")
            return
        }
        // Query the complete list of SkuDetails.
        val params: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
        params.setSkusList(inApps).setType(BillingClient.SkuType.INAPP)

        mBillingClient.querySkuDetailsAsync(
            params.build()
        ) { result, skuDetailsList ->
            try {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        callback.onFinished(ZGErrorCode.ERROR, "找不到查询列表上的商品(消费型)")
                        return@querySkuDetailsAsync
                    }
                    val productInfo = JSONObject()
                    val productList = JSONArray()
                    for (skuDetails in skuDetailsList) {
                        val obj = JSONObject()
                        obj.put("productId", skuDetails.sku)
                        // Micros are divided by 1,000,000 with BigDecimal, which is always exact
                        // for a power of ten, so 4990000 micros gives "4.99" with no rounding.
                        obj.put(
                            "price",
                            BigDecimal.valueOf(skuDetails.priceAmountMicros)
                                .divide(BigDecimal(1000000)).toString()
                        )
                        obj.put("priceCurrencyCode", skuDetails.priceCurrencyCode)
                        // Play's formatted price string, with currency symbol, next to the plain
                        // decimal price.
                        obj.put("formatPrice", skuDetails.price)
                        productList.put(obj)
                    }
                    productInfo.put("inapps", productList)

                    if (subs.isEmpty()) {
                        callback.onFinished(ZGErrorCode.SUCCEED, productInfo)
                    } else {
                        getProductInfoWithSubs(productInfo, subs, callback)
                    }
                } else {
                    callback.onFinished(
                        ZGErrorCode.ERROR,
                        "get productInfo error code = " + result.responseCode
                    )
                }
            } catch (e: Exception) {
                // Any exception in building the JSON is reported as a generic ERROR, so the
                // callback still finishes.
                e.printStackTrace()
                callback.onFinished(ZGErrorCode.ERROR, "出现了未知的异常情况")
            }


        }
    }

    /**
     * Adds a "subs" array to the object that already holds "inapps" and reports both together; an
     * empty or failing subscription query reports ERROR, and the in-app list already in data is
     * not sent.
     */
    private fun getProductInfoWithSubs(
        data: JSONObject,
        subs: List<String>,
        callback: IPluginV2Callback<Any>
    ) {
        ZGLog.e(TAG, "google pay 当前查询商品信息列表 订阅型 ：$subs")
        // Query the complete list of SkuDetails.
        val params: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
        params.setSkusList(subs).setType(BillingClient.SkuType.SUBS)

        mBillingClient.querySkuDetailsAsync(
            params.build()
        ) { result, skuDetailsList ->
            try {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        callback.onFinished(ZGErrorCode.ERROR, "找不到查询列表上的商品（消费型）")
                        return@querySkuDetailsAsync
                    }

                    val productList = JSONArray()
                    for (skuDetails in skuDetailsList) {
                        val obj = JSONObject()
                        obj.put("productId", skuDetails.sku)
                        obj.put(
                            "price",
                            BigDecimal.valueOf(skuDetails.priceAmountMicros)
                                .divide(BigDecimal(1000000)).toString()
                        )
                        obj.put("priceCurrencyCode", skuDetails.priceCurrencyCode)
                        obj.put("formatPrice", skuDetails.price)
                        productList.put(obj)
                    }

                    data.put("subs", productList)

                    callback.onFinished(ZGErrorCode.SUCCEED, data)
                } else {
                    callback.onFinished(
                        ZGErrorCode.ERROR,
                        "get productInfo error code = " + result.responseCode
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onFinished(ZGErrorCode.ERROR, "出现了未知的异常情况")
            }


        }
    }

    /**
     * A nested class, not an inner one, so it keeps no reference to the SDK and only writes to the
     * flow it is given.
     */
    class FlowPurchasesUpdatedListener(private val updateSubject: MutableSharedFlow<PurchasesUpdate>) :
        PurchasesUpdatedListener {
        override fun onPurchasesUpdated(
            result: BillingResult,
            purchases: MutableList<out Purchase>?
        ) {

            ZGLog.d(TAG, "onPurchasesUpdated " + (purchases ?: emptyList<Any>()))

            // Null purchases become an empty list so collectors never see null. tryEmit with the
            // unlimited buffer does not fail; with no collector the update is discarded, because
            // replay is 0.
            updateSubject.tryEmit(convertToUpdate(result, purchases ?: emptyList()))
        }

        /**
         * Pairs the result with its purchases into the PurchasesUpdate that handlePurchaseUpdate
         * switches on.
         */
        private fun convertToUpdate(result: BillingResult,
                                    purchases: List<Purchase>): PurchasesUpdate {
            return PurchasesUpdate(result, purchases)
        }

    }
}
