/*
 * Callback pair reporting payment outcome: a PaymentResult on success, or a nullable message on
 * failure.
 */
package com.daltemex.sdk.upi.callbacks

import com.daltemex.sdk.upi.model.PaymentResult

interface DaltemexResultReceiver {
    fun onPaymentSuccess(paymentResult: PaymentResult)
    fun onPaymentFailure(errorMessage: String?)
}
