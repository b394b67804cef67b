/*
 * Listener for the stages of a payment flow: responses from the Daltemex and merchant notify
 * steps, completion, and cancellation. Each response callback pairs nullable data with a nullable
 * error string.
 */
package com.daltemex.sdk.upi.listener

import com.daltemex.sdk.upi.model.MerchantRequest
import com.daltemex.sdk.upi.model.MerchantResponse
import com.daltemex.sdk.upi.model.NotifyRequest
import com.daltemex.sdk.upi.model.PaymentResult

interface PaymentStatusListener {
    fun onNotifyDaltemexResponse(
        paymentResult: PaymentResult?,
        notifyRequest: NotifyRequest?,
        error: String?
    )

    fun onNotifyMerchantResponse(
        merchantResponse: MerchantResponse?,
        request: MerchantRequest?,
        error: String?
    )

    fun onTransactionCompleted(paymentResult: PaymentResult?, error: String?)
    fun onTransactionCancelled(message: String?)
}
