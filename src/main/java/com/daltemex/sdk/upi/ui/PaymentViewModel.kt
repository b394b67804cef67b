/*
 * Runs the two network notifications of a UPI payment and exposes their outcomes as LiveData for
 * the activity to observe. notifyDaltemex reports the payment to Daltemex, drives the progress
 * flag and decides transactionState; notifyMerchant posts the final result to the merchant URL.
 * Each call keeps its request so that observers can pass it back alongside the response.
 */
package com.daltemex.sdk.upi.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.daltemex.sdk.upi.DaltemexConstants
import com.daltemex.sdk.upi.model.MerchantRequest
import com.daltemex.sdk.upi.model.MerchantResponse
import com.daltemex.sdk.upi.model.NotifyRequest
import com.daltemex.sdk.upi.model.PaymentResult
import com.daltemex.sdk.upi.model.ResultStatus
import com.daltemex.sdk.upi.model.TransactionDetails
import com.daltemex.sdk.upi.network.ApiClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PaymentViewModel : ViewModel() {

    // LiveData holding Merchant Response
    private val _merchantNotifyResponse = MutableLiveData<MerchantResponse>()
    val merchantNotifyResponse: LiveData<MerchantResponse> get() = _merchantNotifyResponse

    // LiveData holding payment result
    private val _paymentResult = MutableLiveData<PaymentResult>()
    val paymentResult: LiveData<PaymentResult> get() = _paymentResult

    // LiveData to indicate loading state for payment confirmation
    private val _paymentConfirmationProgress = MutableLiveData<Boolean>()
    val paymentConfirmationProgress: LiveData<Boolean> get() = _paymentConfirmationProgress

    // LiveData holding payment confirmation error message
    private val _notifyResponseError = MutableLiveData<String>()
    val notifyResponseError: LiveData<String> get() = _notifyResponseError

    // LiveData holding merchant notification error message
    private val _merchantResponseError = MutableLiveData<String>()
    val merchantResponseError: LiveData<String> get() = _merchantResponseError



    // Transaction state Variable
    var transactionState = TRANSACTION_STATE_CANCELLED

    // To hold NotifyRequest and MerchantRequest instance
    var notifyRequest: NotifyRequest? = null
    var merchantRequest: MerchantRequest? = null



    /**
     * initiate Payment confirmation and handles confirmation result
     */
    fun notifyDaltemex(notifyRequest: NotifyRequest,transactionDetails: TransactionDetails?) {
        this.notifyRequest = notifyRequest
        // Set before the coroutine starts so the confirmation popup shows at once; it is cleared
        // in both result branches.
        _paymentConfirmationProgress.value = true
        viewModelScope.launch {
            delay(5000)
            // Reset on every call, so a failed or non-accepted result leaves the transaction
            // cancelled.
            transactionState = TRANSACTION_STATE_CANCELLED
            val result = ApiClient.paymentsRepository.notifyDaltemex(notifyRequest)
            when(result){
                is ResultStatus.Success -> {
                    _paymentConfirmationProgress.value = false
                    // Only CAPTURED or "Sent to Bank", compared ignoring case, count as success.
                    if(result.data.status.equals(DaltemexConstants.CAPTURED,true) || result.data.status.equals("Sent to Bank",true)){
                        transactionState = TRANSACTION_STATE_SUCCESS
                    }

                    // Published even when the status is not accepted, so the activity still counts
                    // this call.
                    _paymentResult.value = result.data
                }
                is ResultStatus.Failure -> {
                    _paymentConfirmationProgress.value = false
                    var supportMessage = ""
                    transactionDetails?.let {
                        if(it.transactionId != null){
                            supportMessage += " TxnId: ${it.transactionId}"
                        }

                    }
                    // The fallback is used only when the error has no message; it appends the
                    // transaction id when known, e.g. "... Daltemex. TxnId: T1".
                    _notifyResponseError.value = result.error.message
                        ?: "Payment Failed, Please contact Daltemex.$supportMessage"
                }
            }
        }
    }

    /**
    * Perform final intent response to Merchant
    */
    fun notifyMerchant(url: String, merchantRequest: MerchantRequest){

        this.merchantRequest = merchantRequest
        // Unlike notifyDaltemex, this touches neither the progress flag nor transactionState.
        viewModelScope.launch {
            val result = ApiClient.paymentsRepository.notifyMerchant(url, merchantRequest)

            when(result){
                is ResultStatus.Success -> {
                    _merchantNotifyResponse.value = result.data
                }
                is ResultStatus.Failure -> {
                    _merchantResponseError.value = result.error.message?:"Failed to notify Merchant, Api Error"
                }
            }
        }
    }

}
