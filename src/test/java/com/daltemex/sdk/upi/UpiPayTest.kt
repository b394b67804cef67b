/*
 * Runs DaltemexUpiPay.pay against PaymentGateway from a Robolectric host activity. Before each
 * test, gateway() points the SDK at PaymentGateway's URL and registers payId 2002's secret there.
 * Each test then calls pay with a receiver that stores what it reports. Through answerChooser it
 * plays the chooser and the UPI app, then runs the main looper until the receiver hears back. The
 * system property daltemex.baseUrl and the SDK environment are global, so tests that change them
 * restore both in finally. The last test pins the hash helpers to fixed digests.
 */
package com.daltemex.sdk.upi

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import com.daltemex.sdk.upi.callbacks.DaltemexResultReceiver
import com.daltemex.sdk.upi.model.IntentStringRequest
import com.daltemex.sdk.upi.model.IntentStringResponse
import com.daltemex.sdk.upi.model.PaymentResult
import com.daltemex.sdk.upi.network.ApiClient
import com.daltemex.sdk.upi.provider.convert
import com.daltemex.sdk.upi.provider.getHash
import com.daltemex.sdk.upi.provider.md5
import com.daltemex.sdk.upi.provider.serializeToMap
import com.daltemex.sdk.upi.ui.UPIAppChooserActivity
import com.garrovik.androidplugin.answerChooser
import com.garrovik.androidplugin.hostActivity
import com.garrovik.androidplugin.installUpiApp
import com.garrovik.androidplugin.startedBy
import com.garrovik.androidplugin.useGatewayStandIn
import com.garrovik.androidplugin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import standin.PaymentGateway
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpiPayTest {
    /**
     * pay signs with this secret, and a different one makes the gateway hand back no intent
     * string.
     */
    private val secret = "merchant-secret"
    private val payId = "2002"
    /**
     * Written by the receiver; tests wait until one of them is set.
     */
    private var success: PaymentResult? = null
    private var failure: String? = null
    private val receiver = object : DaltemexResultReceiver {
        override fun onPaymentSuccess(paymentResult: PaymentResult) {
            success = paymentResult
        }

        override fun onPaymentFailure(errorMessage: String?) {
            failure = errorMessage
        }
    }
    private val payer by lazy { hostActivity() }

    /**
     * Each test uses its own order id, so sent() finds only that test's requests among everything
     * PaymentGateway has recorded.
     */
    private fun request(orderId: String, amount: String = "10000", payId: String = this.payId) =
        IntentStringRequest(amount, "356", "a@b.in", null, null, "9999999999", orderId = orderId, payId = payId)

    @Before
    fun gateway() {
        useGatewayStandIn()
        PaymentGateway.merchants[payId] = secret
    }

    /** Pays, and gives the intent that starts the chooser. */
    private fun pay(request: IntentStringRequest): Intent {
        // The chooser starts only after the gateway's intent-string answer reaches the main
        // looper, so startedBy waits for it.
        DaltemexUpiPay(payer).pay(secret, request, receiver)
        return startedBy(payer)
    }

    /** The chooser opens, the UPI app answers [data] and the confirmation pop-up shows until the result. */
    private fun confirm(chooserIntent: Intent, data: Intent?): UPIAppChooserActivity {
        val chooser = answerChooser(chooserIntent, data)
        val popUp = ShadowDialog.getLatestDialog()
        // Once the UPI app answers, the SDK shows a confirmation pop-up with imageView2 while it
        // checks the payment.
        assertTrue(popUp.isShowing && popUp.findViewById<ImageView>(R.id.imageView2) != null)
        // Passes the SDK's 5 s confirmation wait before the status check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil("the receiver") { success != null || failure != null }
        return chooser
    }

    /**
     * The query string a UPI app returns in the "response" extra; txnRef and ApprovalRefNo are
     * built from the order id.
     */
    private fun upiResponse(orderId: String) =
        Intent().putExtra("response", "txnId=UPI$orderId&responseCode=00&Status=SUCCESS&txnRef=$orderId&ApprovalRefNo=RRN$orderId")

    /**
     * Takes the latest matching request; it throws NoSuchElementException if none reached that
     * path for the order.
     */
    private fun sent(path: String, orderId: String) =
        PaymentGateway.received.last { it.path == path && it.body["ORDER_ID"] == orderId }.body

    @Test
    fun payStartsTheChooserWithTheGatewaysIntentString() {
        installUpiApp("com.bank.upi", "Bank UPI")
        val request = request("ORDER-PAY")
        val intent = pay(request)
        assertEquals(UPIAppChooserActivity::class.java.name, intent.component!!.className)
        assertEquals("10000", intent.getStringExtra(UPIAppChooserActivity.EXTRA_KEY_AMOUNT))
        assertEquals("ORDER-PAY", intent.getStringExtra(UPIAppChooserActivity.KEY_ORDER_ID))
        assertEquals(payId, intent.getStringExtra(UPIAppChooserActivity.KEY_PAY_ID))
        assertEquals("356", intent.getStringExtra(UPIAppChooserActivity.KEY_CURRENCY_CODE))
        assertEquals(secret, intent.getStringExtra(UPIAppChooserActivity.KEY_CLIENT_SECRET))
        // The amount "10000" appears as am=100.00 and mam=100.00, and the order id as tr.
        assertTrue(intent.getStringExtra("intentString")!!.matches(Regex("upi://pay\\?pa=.+&tr=ORDER-PAY&am=100.00&mam=100.00&cu=INR")))
        assertEquals(getHash(secret, request), sent("/pgws/upi/intent", "ORDER-PAY")["HASH"])
    }

    @Test
    fun payReportsEachFailureWithItsOwnText() {
        // An empty amount fails inside pay itself, so the failure is read without waiting.
        DaltemexUpiPay(payer).pay(secret, request("ORDER-EMPTY", amount = ""), receiver)
        assertEquals("Error: Error: required Amount", failure)

        failure = null
        installUpiApp("com.bank.upi", "Bank UPI")
        // A UPI app is installed, so only the wrong secret can stop this one.
        DaltemexUpiPay(payer).pay("wrong-secret", request("ORDER-HASH"), receiver)
        waitUntil("the failure") { failure != null }
        assertEquals("Received Empty Intent String", failure)
    }

    @Test
    fun payWithoutAnInstalledUpiAppFails() {
        // No UPI app is installed, so the chooser cannot launch; the receiver gets the failure and
        // a toast shows.
        DaltemexUpiPay(payer).pay(secret, request("ORDER-NOAPP"), receiver)
        waitUntil("the failure") { failure != null }
        assertTrue(failure!!.startsWith("App Chooser Launch Failed."))
        assertEquals("No UPI app found! Please Install to Proceed!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnpaidOrderEndsInFailureAfterTheConfirmation() {
        installUpiApp("com.bank.upi", "Bank UPI")
        val chooser = confirm(pay(request("ORDER-UNPAID")), upiResponse("ORDER-UNPAID"))
        // The confirmation asks /pgws/transact with STATUS "STATUS". The order was never captured,
        // so it ends in the generic failure and the chooser finishes.
        assertEquals("STATUS", sent("/pgws/transact", "ORDER-UNPAID")["STATUS"])
        assertEquals("Something Went wrong, Please try again later.", failure)
        assertNull(success)
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun aCapturedOrderSucceedsAndTheMerchantIsNotified() {
        installUpiApp("com.bank.upi", "Bank UPI")
        // Capturing the order before pay makes the confirmation find it paid.
        PaymentGateway.capture("ORDER-PAID")
        // The merchant URL extra makes the SDK also notify the merchant. That happens after the
        // receiver hears back, hence the wait for the notice with RRN taken from ApprovalRefNo
        // (RRN + order id).
        val intent = pay(request("ORDER-PAID")).putExtra(UPIAppChooserActivity.KEY_MERCHANT_URL, PaymentGateway.merchantUrl)
        confirm(intent, upiResponse("ORDER-PAID"))
        waitUntil("the merchant notice") { PaymentGateway.received.any { it.path == "/merchant/notify" && it.body["RRN"] == "RRNORDER-PAID" } }
        assertEquals("Captured", success!!.status)
        assertEquals("ORDER-PAID", success!!.orderId)
        val notice = PaymentGateway.received.last { it.path == "/merchant/notify" }.body
        assertEquals("00", notice["RESPONSE_CODE"])
        assertEquals("SUCCESS", notice["STATUS"])
        // The notice is signed like a request: getHash over its own fields with the same secret
        // equals its HASH.
        assertEquals(getHash(secret, notice), notice["HASH"])
    }

    @Test
    fun anUnreachableGatewayAtTheConfirmationEndsInFailure() {
        installUpiApp("com.bank.upi", "Bank UPI")
        val intent = pay(request("ORDER-OFFLINE"))
        // Only after the intent string is fetched: port 1 refuses connections, and setting the
        // environment again rebuilds the client on that URL, so the confirmation call fails.
        System.setProperty("daltemex.baseUrl", "http://127.0.0.1:1/pgws/")
        DaltemexUpiPay.setEnvironment(DaltemexConstants.ENV_UAT)
        try {
            val chooser = confirm(intent, upiResponse("ORDER-OFFLINE"))
            assertEquals("Something Went wrong, Please try again later.", failure)
            assertTrue(!ShadowDialog.getLatestDialog().isShowing && chooser.isFinishing)
        } finally {
            useGatewayStandIn()
            DaltemexUpiPay.setEnvironment(DaltemexConstants.ENV_UAT)
        }
    }

    @Test
    fun noDataFromTheUpiAppIsACancellation() {
        installUpiApp("com.bank.upi", "Bank UPI")
        confirm(pay(request("ORDER-CANCEL")), null)
        assertEquals("Transaction Cancelled. Please contact daltemex for transaction details.", failure)
    }

    @Test
    fun environmentPicksTheBaseUrlAndRebuildsTheServices() {
        // Reads ApiClient's private restClient to see which base URL it was built with.
        fun baseUrl() = (ApiClient::class.java.getDeclaredField("restClient").apply { isAccessible = true }
            .get(ApiClient) as Retrofit).baseUrl().toString()
        val before = ApiClient.apiService
        // Without the property, setEnvironment uses each environment's own base URL.
        System.clearProperty("daltemex.baseUrl")
        try {
            DaltemexUpiPay.setEnvironment(DaltemexConstants.ENV_PROD)
            assertEquals("ENV_PROD", DaltemexUpiPay.getEnvironment())
            assertEquals("https://www.daltemex.com/pgws/", baseUrl())
            assertTrue(before !== ApiClient.apiService)
            // An unknown environment name still builds a client, on the UAT URL rather than the
            // production one.
            DaltemexUpiPay.setEnvironment("ENV_TYPO")
            assertEquals("https://uat.daltemex.com/pgws/", baseUrl())
        } finally {
            useGatewayStandIn()
            DaltemexUpiPay.setEnvironment(DaltemexConstants.ENV_UAT)
        }
        // With the property back, the client follows it again, so the property wins over the
        // environment's URL.
        assertEquals(PaymentGateway.baseUrl, baseUrl())
    }

    @Test
    fun hashHelpersGiveTheKnownDigests() {
        // Of the eight constructor values two are null. serializeToMap leaves those out but keeps
        // HASH, since hash is set here, which gives seven keys.
        val request = request("ORDER1", payId = "1001").apply { hash = "ignored" }
        assertEquals("CD3ADE008EBC65324FFDD4036B85B63ACC7A4C88456937BD381243251A9E00C6", getHash("secret", request))
        // This digest starts with a zero nibble, which must stay.
        assertEquals("0A1C44589CE5D54667236FE6DD51BBAF7A82F1CF863EC500D678257B13E69ABD", getHash("secret", request("ORDER2", payId = "1001")))
        assertEquals("507f3910ed07d60a2b9b74b985b67042", "daltemex".md5())
        assertEquals(setOf("AMOUNT", "CURRENCY_CODE", "CUST_EMAIL", "CUST_PHONE", "ORDER_ID", "PAY_ID", "HASH"), request.serializeToMap().keys)
        // convert carries the fields across to IntentStringResponse by key, including the hash.
        val response: IntentStringResponse = request.convert()
        assertEquals("ORDER1", response.orderId)
        assertEquals("ignored", response.hash)
    }
}
