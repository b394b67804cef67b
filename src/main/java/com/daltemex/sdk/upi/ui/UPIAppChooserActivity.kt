/*
 * Runs one UPI payment round-trip: it opens a chooser for the deep link passed in the intent,
 * parses the returned response string and reports the outcome through Singleton.listener.
 * Completions go to PaymentViewModel, which notifies Daltemex and, when a valid merchant URL is
 * supplied, the merchant; cancellations and launch failures notify Daltemex only, with a message
 * instead of details. Each observed result or error advances a counter, and once the expected one
 * or two calls have reported, the view model's transactionState picks the completed or cancelled
 * listener callback and the activity finishes.
 */
package com.daltemex.sdk.upi.ui

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.daltemex.sdk.upi.R
import com.daltemex.sdk.upi.exception.AppNotFoundException
import com.daltemex.sdk.upi.listener.Singleton
import com.daltemex.sdk.upi.model.MerchantRequest
import com.daltemex.sdk.upi.model.MerchantResponse
import com.daltemex.sdk.upi.model.NotifyRequest
import com.daltemex.sdk.upi.model.Payment
import com.daltemex.sdk.upi.model.PaymentResult
import com.daltemex.sdk.upi.model.TransactionDetails
import com.daltemex.sdk.upi.model.TransactionStatus
import com.daltemex.sdk.upi.provider.getHash
import com.daltemex.sdk.upi.provider.getUpiReadyApps
import com.daltemex.sdk.upi.provider.isValidHttpUrl
import java.util.Locale

/**
 * Values compared against PaymentViewModel.transactionState; apiProgress reacts only to these two.
 */
internal const val TRANSACTION_STATE_SUCCESS = 3
internal const val TRANSACTION_STATE_CANCELLED = 2

open class UPIAppChooserActivity : AppCompatActivity(), AppChooserImpl {
    private val viewModel by viewModels<PaymentViewModel>()

    companion object {
        const val EXTRA_KEY_AMOUNT = "amountKey"
        const val EXTRA_KEY_PAYMENT = "paymentObj"
        const val EXTRA_KEY_PAYMENT_INTENT = "intentString"
        const val EXTRA_KEY_MOCK_PAYMENT = "IS_MOCK_PAYMENT"

        const val TAG = "PaymentUiActivity"
        // Request code for the chooser launch; onActivityResult handles only this code.
        const val PAYMENT_REQUEST = 4390

        // Request Extras Keys
        const val KEY_CLIENT_SECRET = "clientKey"
        const val KEY_PAY_ID = "KEY_PAY_ID"
        const val KEY_ORDER_ID = "KEY_ORDER_ID"
        const val KEY_CURRENCY_CODE = "KEY_CURRENCY_CODE"
        const val KEY_MERCHANT_URL = "KEY_MERCHANT_URL"
    }

    /**
     * apiProgress counts finished network calls, and MAX_PROGRESS is how many the current
     * transaction expects: 2 with a valid merchant URL, else 1.
     */
    var apiProgress = 0
    var MAX_PROGRESS = 1
    var paymentResult: PaymentResult? = null
    var notifyError: String? = null
    var transactionMesage: String? = null
    var transactionDetails: TransactionDetails? = null
    /**
     * Built on first use; a touch outside the dialog does not dismiss it.
     */
    private val paymentConfirmationProgressPopUp by lazy<Dialog> {
        val dialog = Dialog(this@UPIAppChooserActivity)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.view_pay_confirmation_progress)
        dialog.setCanceledOnTouchOutside(false)
        dialog
    }
    private val progressAnim by lazy<RotateAnimation> {
        // Three full turns about the view's centre over 27 s at constant speed.
        RotateAnimation(0f, 1080f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 27000
            interpolator = LinearInterpolator()
        }
    }


    private fun apiProgress() {
        synchronized(this) {
            // Example: with a merchant URL MAX_PROGRESS is 2, so the Daltemex result brings the
            // count to 1 and nothing happens; the merchant result makes it 2, the listener is
            // called once, the counters and state are reset and the activity finishes.
            if (++apiProgress == MAX_PROGRESS) {
                when (viewModel.transactionState) {
                    TRANSACTION_STATE_SUCCESS -> {
                        Singleton.listener?.onTransactionCompleted(paymentResult, notifyError)
                    }

                    TRANSACTION_STATE_CANCELLED -> {
                        Singleton.listener?.onTransactionCancelled(transactionMesage)
                    }
                }
                apiProgress = 0
                MAX_PROGRESS = 1
                viewModel.transactionState = TRANSACTION_STATE_CANCELLED
                finish()
            }
        }
    }

    /**
     * Prefers the plain amount extra, then the amount of a Payment parcel; a missing extra or a
     * null value yields "0".
     */
    private fun getAmount() = when {
        intent.hasExtra(EXTRA_KEY_AMOUNT) -> {
            intent.getStringExtra(EXTRA_KEY_AMOUNT)
        }

        intent.hasExtra(EXTRA_KEY_PAYMENT) -> {
            intent.getParcelableExtra<Payment>(EXTRA_KEY_PAYMENT)?.amount
        }

        else -> "0"
    } ?: "0"

    private fun setObservers() {
        // LiveData replays its latest value to a new observer, so a recreated activity receives
        // stored results again and counts them toward apiProgress.
        viewModel.paymentResult.observe(this) { callbackOnNotifyDaltemex(paymentResult = it) }
        viewModel.merchantNotifyResponse.observe(this) { callbackOnNotifyMerchant(merchantResponse = it) }
        viewModel.notifyResponseError.observe(this) { callbackOnNotifyDaltemex(responseError = it) }
        viewModel.merchantResponseError.observe(this) { callbackOnNotifyMerchant(responseError = it) }
        viewModel.paymentConfirmationProgress.observe(this) { showPaymentConfirmationPopUp(it) }
    }

    private fun showDialogAnim(show: Boolean?) {
        paymentConfirmationProgressPopUp.findViewById<ImageView>(R.id.imageView2).let {
            if (show == true) it.startAnimation(
                progressAnim
            ) else it.clearAnimation()
        }
    }

    private fun showPaymentConfirmationPopUp(show: Boolean?) {
        if (show == true) {
            paymentConfirmationProgressPopUp.show()
            showDialogAnim(show)
        } else {
            showDialogAnim(show)
            paymentConfirmationProgressPopUp.dismiss()
        }
    }

    /**
     * Each observer passes only one argument, so an error clears any stored paymentResult and vice
     * versa; the stored values go to onTransactionCompleted.
     */
    internal fun callbackOnNotifyDaltemex(paymentResult: PaymentResult? = null, responseError: String? = null) {
        this.paymentResult = paymentResult
        this.notifyError = responseError
        Singleton.listener?.onNotifyDaltemexResponse(paymentResult, viewModel.notifyRequest, responseError)
        apiProgress()
    }

    internal fun callbackOnNotifyMerchant(merchantResponse: MerchantResponse? = null, responseError: String? = null) {
        Singleton.listener?.onNotifyMerchantResponse(merchantResponse, viewModel.merchantRequest, responseError)
        apiProgress()
    }

    internal fun callbackTransactionCancelled(message: String) {
        // The cancel path expects only the Daltemex call; passing null details means its failure
        // message carries no TxnId.
        apiProgress = 0
        MAX_PROGRESS = 1
        transactionMesage = message
        viewModel.notifyDaltemex(getDaltemexNotifyRequest(), null)
    }

    internal fun callbackTransactionCompleted(transactionDetails: TransactionDetails) {
        val merchantUrl = intent.getStringExtra(KEY_MERCHANT_URL) ?: ""
        val validHttpUrl = merchantUrl.isValidHttpUrl()
        apiProgress = 0
        // The counter must be set before the calls start, because their results arrive through
        // observers and are counted against it.
        MAX_PROGRESS = if (validHttpUrl) 2 else 1
        this.transactionDetails = transactionDetails
        val clientSecret = intent.getStringExtra(KEY_CLIENT_SECRET) ?: ""

        viewModel.notifyDaltemex(getDaltemexNotifyRequest(), transactionDetails)

        if (validHttpUrl) {
            val merchantRequest = getMerchantRequest(transactionDetails, clientSecret)
            viewModel.notifyMerchant(merchantUrl, merchantRequest)
        }
    }

    internal fun getDaltemexNotifyRequest(): NotifyRequest {
        val clientSecret = intent.getStringExtra(KEY_CLIENT_SECRET) ?: ""
        // The amount comes only from EXTRA_KEY_AMOUNT, not from a Payment parcel, and is empty
        // without it; the hash is computed over the other fields and only then assigned.
        val amount = intent.getStringExtra(EXTRA_KEY_AMOUNT) ?: ""
        val payId = intent.getStringExtra(KEY_PAY_ID) ?: ""
        val orderId = intent.getStringExtra(KEY_ORDER_ID) ?: ""
        val currencyCode = intent.getStringExtra(KEY_CURRENCY_CODE) ?: ""
        return NotifyRequest(
            amount = amount,
            payId = payId,
            orderId = orderId,
            status = "STATUS",
            currencyCode = currencyCode
        ).apply {
            hash = getHash(clientSecret, this)
        }
    }

    /**
     * Example: "txnId=T1&Status=SUCCESS" gives {txnId=T1, Status=SUCCESS}. Only the text between
     * the first and second '=' is kept, a later duplicate key wins, and a piece without '='
     * throws, which onActivityResult turns into a cancellation.
     */
    internal fun getMapFromQuery(queryString: String) = queryString.split("&").map {
        val pair = it.split("=")
        pair[0] to pair[1]
    }.toMap()

    /**
     * Maps the parsed response onto the merchant request, with transactionId as payId, and signs
     * it with getHash.
     */
    internal fun getMerchantRequest(
        transactionDetails: TransactionDetails, clientSecret: String
    ) = MerchantRequest(
        status = transactionDetails.transactionStatus.toString(),
        responseCode = transactionDetails.responseCode,
        payId = transactionDetails.transactionId,
        rrn = transactionDetails.approvalRefNo,
        amount = transactionDetails.amount
    ).apply { hash = getHash(clientSecret, this) }

    internal fun getTransactionDetails(response: String, amount: String) = getMapFromQuery(response).let { map ->
        val transactionId = map["txnId"]
        val responseCode = map["responseCode"]
        val approvalRefNo = map["ApprovalRefNo"]
        val transactionRef = map["txnRef"]

        val status = map["Status"]
        // A missing Status counts as FAILURE; any other value is uppercased and must name a
        // TransactionStatus constant, otherwise valueOf throws and the caller reports a
        // cancellation.
        val statusString = if (status == null) TransactionStatus.FAILURE.name else status.uppercase(Locale.getDefault())
        val txStatus = TransactionStatus.valueOf(statusString)
        TransactionDetails(
            transactionId = transactionId,
            responseCode = responseCode,
            approvalRefNo = approvalRefNo,
            transactionStatus = txStatus,
            transactionRefId = transactionRef,
            amount = amount
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAYMENT_REQUEST) {
            // Three outcomes: no result data or no "response" extra cancels with a fixed message;
            // a parsed response completes; any exception during parsing or completion cancels with
            // its message, which is "null" when the exception has none.
            val failureMsg = if (data != null) {
                val response = data.getStringExtra("response")
                if (response == null) {
                    callbackTransactionCancelled(
                        "Transaction Cancelled By User. Please contact daltemex for transaction details"
                    )
                    Log.d(TAG, "Payment Response is null")
                    return
                }
                try {
                    callbackTransactionCompleted(
                        getTransactionDetails(response, getAmount()
                        )
                    )
                    return
                } catch (e: Throwable) {
                    e.message.toString()
                }
            } else {
                Log.e(TAG, "Intent Data is null. User cancelled.")
                "Transaction Cancelled. Please contact daltemex for transaction details."
            }
            callbackTransactionCancelled(failureMsg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upipay_transparent)
        setObservers()
        openUpiAppChooser()
    }

    override fun openUpiAppChooser() {
        try {
            intent.apply {
                if (hasExtra(EXTRA_KEY_PAYMENT_INTENT)) {
                    // Without the intent-string extra no chooser starts and no callback fires.
                    val uri = Uri.parse(getStringExtra(EXTRA_KEY_PAYMENT_INTENT))
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    intent.setPackage(null)
                    val chooser = Intent.createChooser(intent, "Pay using")


                    // resolveActivity checks the bare view intent, not the chooser, so a null
                    // result means no app handles the link.
                    if (intent.resolveActivity(packageManager) == null) {
                        Toast.makeText(
                            this@UPIAppChooserActivity, "No UPI app found! Please Install to Proceed!",
                            Toast.LENGTH_SHORT
                        ).show()
                        Log.e(TAG, "No UPI app found on device. Upi Intent: ${intent.data}")
                        throw AppNotFoundException("ALL PACKAGES")
                    }
                    startActivityForResult(chooser, PAYMENT_REQUEST)
                }
            }
        } catch (e: AppNotFoundException) {
            callbackTransactionCancelled("Error: ${e.message}${this.getUpiReadyApps()}")
            Handler(Looper.getMainLooper()).postDelayed(
                { finish() }, 1000L
            )
        } catch (e: Exception) {
            callbackTransactionCancelled("Error: ${e.message}")
            Handler(Looper.getMainLooper()).postDelayed(
                { finish() }, 1000L
            )
        }
    }
}
