/*
 * Starts a UPI payment for a host activity and reports the outcome to a DaltemexResultReceiver.
 * pay validates and hashes the request and asks ApiClient's service for an intent string. When the
 * reply is usable, processDeeplink checks it, puts a PaymentStatusListener in the shared Singleton
 * slot and opens UPIAppChooserActivity with the payment details. That listener passes completion
 * or cancellation back to the receiver. A lifecycle observer added at construction empties the
 * Singleton slot when the activity is destroyed, and most failure reports are dropped once the
 * activity is no longer at least CREATED.
 */
package com.daltemex.sdk.upi

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.daltemex.sdk.upi.callbacks.DaltemexResultReceiver
import com.daltemex.sdk.upi.listener.PaymentStatusListener
import com.daltemex.sdk.upi.listener.Singleton
import com.daltemex.sdk.upi.model.IntentStringRequest
import com.daltemex.sdk.upi.model.IntentStringResponse
import com.daltemex.sdk.upi.model.MerchantRequest
import com.daltemex.sdk.upi.model.MerchantResponse
import com.daltemex.sdk.upi.model.NotifyRequest
import com.daltemex.sdk.upi.model.PaymentResult
import com.daltemex.sdk.upi.network.ApiClient
import com.daltemex.sdk.upi.provider.Validations
import com.daltemex.sdk.upi.provider.getHash
import com.daltemex.sdk.upi.provider.getUpiReadyApps
import com.daltemex.sdk.upi.provider.isValid
import com.daltemex.sdk.upi.provider.isValidUpiDeeplink
import com.daltemex.sdk.upi.provider.toJsonString
import com.daltemex.sdk.upi.ui.UPIAppChooserActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class DaltemexUpiPay(val activity: AppCompatActivity) {

    /**
     * Added to the activity in init. On ON_DESTROY it empties Singleton.listener, so the listener,
     * which captures the receiver, is not kept after the activity is gone.
     */
    var activityLifecycleObserver: LifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroyed() {
            Log.d(TAG, "onDestroyed")
            removePaymentStatusListener()
        }
    }

    /**
     * Runs in the constructor, so each new instance adds its own observer to the activity.
     */
    init {
        registerLifecycleObserver(activity)
    }

    /**
     * Called only from pay's network callback. merchantUrl is not passed there, so it stays null
     * and is sent to the chooser as an empty extra.
     */
    private fun processDeeplink(
        deeplink: String,
        daltemexResultReceiver: DaltemexResultReceiver,
        activity: AppCompatActivity,
        clientSecret: String,
        intentStringRequest: IntentStringRequest,
        merchantUrl: String? = null
    ) {
        val isValidUpiDeeplink = deeplink.isValidUpiDeeplink()
        // The validator returns VALIDATION_SUCCESS or an error text, and that text is passed through as the
        // failure message.
        if (isValidUpiDeeplink == Validations.VALIDATION_SUCCESS) {
            // This is an implicit VIEW intent for the deeplink, and setPackage(null) lets any
            // installed app match it.
            val launchIntent: Intent = Intent().apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(deeplink)
                setPackage(null)
            }
            // Null means no installed app handles the deeplink. In that case no listener is
            // installed, no chooser opens, and the failure message includes the getUpiReadyApps()
            // output.
            if (launchIntent.resolveActivity(activity.packageManager) != null) {
                // The listener is stored before the chooser starts and replaces any listener left
                // by another instance.
                setPaymentStatusListener(getPaymentStatusImpl(daltemexResultReceiver))
                startPayment(
                    activity,
                    deeplink,
                    merchantUrl ?: "",
                    intentStringRequest.amount,
                    intentStringRequest.payId,
                    intentStringRequest.orderId,
                    intentStringRequest.currencyCode,
                    clientSecret
                )
            } else {
                onFailure("App Chooser Launch Failed. ${activity.getUpiReadyApps()}", daltemexResultReceiver)
                Toast.makeText(activity, "No UPI app found! Please Install to Proceed!", Toast.LENGTH_SHORT).show()
            }
        } else {
            onFailure(isValidUpiDeeplink, daltemexResultReceiver)
        }
    }

    private fun registerLifecycleObserver(mLifecycleOwner: LifecycleOwner) {
        mLifecycleOwner.lifecycle.addObserver(activityLifecycleObserver)
    }

    private fun startPayment(
        activity: AppCompatActivity,
        intentString: String,
        merchantUrl: String = "",
        amount: String,
        payId: String,
        orderId: String,
        currencyCode: String,
        clientSecret: String
    ) {
        // Every payment detail, including the client secret, goes to the chooser as a string extra
        // under these keys.
        val intent = Intent(activity, UPIAppChooserActivity::class.java).apply {
            putExtra("intentString", intentString)
            putExtra("amountKey", amount)
            putExtra("KEY_MERCHANT_URL", merchantUrl)
            putExtra("KEY_PAY_ID", payId)
            putExtra("KEY_ORDER_ID", orderId)
            putExtra("KEY_CURRENCY_CODE", currencyCode)
            putExtra("clientKey", clientSecret)
        }
        activity.startActivity(intent)
    }

    /**
     * Builds the listener that is stored in Singleton. The two notify callbacks only log codes and
     * messages, so only cancellation and completion reach the receiver.
     */
    internal fun getPaymentStatusImpl(daltemexResultReceiver: DaltemexResultReceiver): PaymentStatusListener {
        return object : PaymentStatusListener {
            override fun onNotifyDaltemexResponse(
                paymentResult: PaymentResult?,
                notifyRequest: NotifyRequest?,
                error: String?
            ) {
                Log.d(
                    "DaltemexService: ", "Daltemex Notify Success: ${
                        "ResponseCode: ${paymentResult?.responseCode} " +
                                "ResponseMessage: ${paymentResult?.responseMessage}"
                    }"
                )
                paymentResult?.toJsonString()
            }

            override fun onNotifyMerchantResponse(
                merchantResponse: MerchantResponse?,
                request: MerchantRequest?,
                error: String?
            ) {
                Log.d(
                    "MerchantService: ", "Merchant Notify Success: ${
                        "ResponseCode: ${merchantResponse?.responseCode} " +
                                "ResponseMessage: ${merchantResponse?.responseMessage}"
                    }"
                )
                merchantResponse?.toJsonString()
            }

            override fun onTransactionCancelled(message: String?) {
                // Cancellation goes through onFailure, so a null message becomes the default text
                // and nothing is sent once the activity is destroyed.
                onFailure(message, daltemexResultReceiver)
            }

            override fun onTransactionCompleted(paymentResult: PaymentResult?, error: String?) {
                // The check passes for CREATED, STARTED and RESUMED and fails for INITIALIZED and
                // DESTROYED. A non-null result counts as success even when error is also set;
                // otherwise a null error gets the fallback text.
                if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    if (paymentResult != null) {
                        daltemexResultReceiver.onPaymentSuccess(paymentResult)
                    } else {
                        daltemexResultReceiver.onPaymentFailure(error ?: "Error: Payment Failed, Please try again later")
                    }
                }
            }
        }
    }

    /**
     * This is the shared failure path. It drops the report when the receiver is null or the
     * activity is not at least CREATED, and it replaces a null errorMsg with a generic message.
     */
    fun onFailure(errorMsg: String?, daltemexResultReceiver: DaltemexResultReceiver?) {
        if ((activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) ||
                    activity.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) &&
            daltemexResultReceiver != null
        ) {
            daltemexResultReceiver.onPaymentFailure(
                errorMsg ?: "Something Went wrong, Please try again later."
            )
        }
    }

    /**
     * A failed validation is reported before pay returns. Every other outcome reaches the receiver
     * later, from the network callback or the listener.
     */
    fun pay(
        clientSecret: String,
        intentStringRequest: IntentStringRequest,
        daltemexResultReceiver: DaltemexResultReceiver
    ) {
        // isValid returns VALIDATION_SUCCESS or a reason. A rejected request never reaches the network and
        // is reported directly, without the lifecycle gate.
        val isValidRequest = intentStringRequest.isValid()
        if (isValidRequest == Validations.VALIDATION_SUCCESS) {
            // The hash is written into the caller's request object, so that object still carries
            // it after pay returns.
            intentStringRequest.hash = getHash(clientSecret, intentStringRequest)
            ApiClient.apiService.generateIntentString(intentStringRequest)
                .enqueue(object : Callback<IntentStringResponse> {
                    override fun onFailure(call: Call<IntentStringResponse>, t: Throwable) {
                        // Transport failures skip onFailure, so they reach the receiver whatever
                        // the lifecycle state is. A null exception message shows as "null".
                        daltemexResultReceiver.onPaymentFailure("Network Error: ${t.message}")
                    }

                    override fun onResponse(
                        call: Call<IntentStringResponse>,
                        response: Response<IntentStringResponse>
                    ) {
                        // A non-2xx status and a null body both end with the same generic network
                        // message.
                        if (response.isSuccessful && response.body() != null) {
                            val responseLog = response.body()?.toJsonString() ?: "Response Body Is Null "
                            val intentString = response.body()?.intentString
                            // Null and empty intent strings get separate messages. For example, an
                            // empty string ends at onFailure with "Received Empty Intent String",
                            // and no chooser opens.
                            if (intentString != null) {
                                if (intentString.isNotEmpty()) {
                                    processDeeplink(intentString, daltemexResultReceiver, activity, clientSecret, intentStringRequest)
                                    responseLog.toJsonString()
                                } else {
                                    onFailure("Received Empty Intent String", daltemexResultReceiver)
                                }
                            } else {
                                onFailure("Received null Intent String", daltemexResultReceiver)
                            }
                        } else {
                            onFailure(
                                "Network Error: Unable to connect with Server, Please try again later.",
                                daltemexResultReceiver
                            )
                        }
                    }
                })
        } else {
            // The validator's reason gets a prefix, so a reason R arrives as "Error: R".
            daltemexResultReceiver.onPaymentFailure("Error: $isValidRequest")
        }
    }

    /**
     * Empties the single shared slot whatever listener it holds, even one set by another instance.
     */
    fun removePaymentStatusListener() {
        Singleton.listener = null
    }

    /**
     * Singleton holds one listener, so the most recent call wins.
     */
    fun setPaymentStatusListener(mListener: PaymentStatusListener) {
        Singleton.listener = mListener
    }

    companion object {
        const val TAG = "DaltemexUpiPay"

        @JvmStatic
        fun getEnvironment(): String {
            return ApiClient.env
        }

        @JvmStatic
        fun setEnvironment(env: String) {
            // This changes ApiClient for every instance, because the environment is kept in
            // ApiClient and not in this class.
            ApiClient.updateRestClient(env)
        }
    }
}
