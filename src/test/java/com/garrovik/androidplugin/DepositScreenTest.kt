/*
 * Drives AnevaAndroidPluginActivity from the host's call to the payment outcome. GameBackend
 * answers the config, order and status calls and records each one. Every test opens the screen
 * with openDeposit and picks the pg type the config names: 4 shows the UPI app picker, 1 runs the
 * CFPaymentGatewayService checkout, 2 the UPI SDK, 3 an encrypted page in the WebView and 8 a UPI
 * intent string. Each path ends in a hand-over: the gateway's answer goes out as
 * pg_client_response on an order/status call, and the status panel starts a 30 s countdown. The
 * last tests run that countdown on the main looper, 5 s per poll, to a success, failure or pending
 * outcome.
 */
package com.garrovik.androidplugin

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import com.cashfree.pg.api.CFPaymentGatewayService
import com.garrovik.androidplugin.activity.AnevaAndroidPluginActivity
import com.garrovik.androidplugin.model.SabPaisaCheckout
import com.garrovik.androidplugin.retrofit.ApiClient
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.GameBackend
import standin.PaymentGateway
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DepositScreenTest {

    /** Waits for the hand-over to the payment status and gives the gateway's response it sent on. */
    private fun handedOver(activity: AnevaAndroidPluginActivity): String {
        // The hand-over is the first status call; right after it the countdown still reads 30s.
        waitUntil("the status call") { statusCalls(activity).isNotEmpty() }
        assertTrue(activity.shown(R.id.llPaymentStatus))
        assertEquals("30s", activity.text(R.id.tvTimer))
        return statusCalls(activity).first().body["pg_client_response"] as String
    }

    // The host's call

    @Test
    fun invalidInputsToastAndClose() {
        // An amount of 0 is rejected before the screen asks the backend for anything.
        val activity = openDeposit(amount = 0)
        assertEquals("Invalid Inputs!", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun validInputsShowTheScreenAndAskForTheConfig() {
        // Counts the earlier requests so only this screen's config call is looked for.
        val before = GameBackend.received.size
        val activity = openDeposit(amount = 150, pgType = 4)
        assertNotNull(activity.findViewById<WebView>(R.id.webView))
        waitUntil("the config call") { GameBackend.received.drop(before).any { it.path.endsWith("payment_gateway/config") } }
        assertTrue(!activity.isFinishing)
    }

    // The UPI app picker

    @Test
    fun pickerListsUpiAppsAndATapPaysWithThatApp() {
        installUpiApp("com.bank.upi", "Bank UPI")
        installUpiApp("com.wallet.upi", "Wallet UPI")
        val activity = openDeposit(amount = 150, pgType = 4)
        waitUntil("the UPI app list") { activity.shown(R.id.llUPIAppsContainer) }
        assertTrue(activity.shown(R.id.cvPhonePeSimulator))
        val rows = upiAppRows(activity)
        // The rows follow the order the apps were installed in.
        assertEquals(listOf("Bank UPI", "Wallet UPI"), rows.map { it.text(R.id.text) })

        // Tapping the second row creates the order with that app's package as target_app. The
        // launch is bound to that package and carries the order id as tr.
        rows[1].performClick()
        val launch = answerUpiIntent(activity)
        assertEquals("com.wallet.upi", GameBackend.received.last { it.path.endsWith("order/create") }.body["target_app"])
        assertEquals("com.wallet.upi", launch.`package`)
        assertTrue(launch.dataString!!.startsWith("upi://pay?") && launch.dataString!!.contains("tr=${activity.mOrderId}"))
        // answerUpiIntent returns RESULT_OK with an empty intent, which is handed over as
        // {"response":"Success"}.
        assertEquals("{\"response\":\"Success\"}", handedOver(activity))
    }

    @Test
    fun pickerWithoutUpiAppsShowsTheNoAppsPanel() {
        val activity = openDeposit(amount = 150, pgType = 4, production = true)
        waitUntil("the UPI app list") { activity.shown(R.id.llUPIAppsContainer) }
        assertTrue(activity.shown(R.id.rlNoUpiAppsFound))
        assertTrue(!activity.shown(R.id.rvUPIApps) && !activity.shown(R.id.cvPhonePeSimulator))
    }

    // The order and its gateway

    @Test
    fun cashfreeHandsOverItsUnpaidAnswer() {
        val activity = openDeposit(amount = 150, pgType = 1)
        // No user step: the checkout ends on its own, and its not-completed answer is handed over.
        assertTrue(handedOver(activity).contains("payment_not_completed"))
    }

    @Test
    fun upiSdkPaysTheAmountInPaiseAndHandsOverItsAnswer() {
        installUpiApp("com.bank.upi", "Bank UPI")
        val activity = openDeposit(amount = 150, pgType = 2)
        // Null data is the UPI SDK's cancellation. after5s passes the SDK's confirmation wait
        // before its failure is handed over.
        answerChooser(startedBy(activity), null)
        after5s()
        val sent = PaymentGateway.received.last { it.path == "/pgws/upi/intent" }.body
        // 150 rupees reach the gateway in paise: 150 × 100 = 15000.
        assertEquals("15000", sent["AMOUNT"])
        assertEquals(activity.mOrderId, sent["ORDER_ID"])
        assertTrue(handedOver(activity).contains("Transaction Cancelled"))
    }

    @Test
    fun sabPaisaLoadsTheEncryptedPageAndHandsOverTheDecryptedRedirect() {
        val activity = openDeposit(amount = 150, pgType = 3)
        val webView = activity.findViewById<WebView>(R.id.webView)
        waitUntil("the SabPaisa page") { shadowOf(webView).lastLoadedUrl != null }
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url.startsWith("https://uatsp.sabpaisa.in/SabPaisa/sabPaisaInit?query=") && url.endsWith("&clientName=GAME01"))
        // sabPaisaRedirect writes each + as %2B, so turning it back restores the Base64 before
        // decrypting.
        val query = url.substringAfter("query=").substringBefore("&").replace("%2B", "+")
        // Built only to call decrypt; its fields do not enter the result here.
        val checkout = SabPaisaCheckout(null, "", "", "", "", "", "", "", "", null, null, "", "", "", "", "", true)
        val page = checkout.decrypt(query, GameBackend.sabPaisaKey, GameBackend.sabPaisaIv)!!
        assertTrue(page.contains("amt=150&txnId=${activity.mOrderId}&firstName=${GameBackend.USER_NAME}"))

        sabPaisaRedirect(activity, "status=SUCCESS&clientTxnId=${activity.mOrderId}")
        // The decrypted redirect reaches the backend as a JSON object of its fields.
        assertEquals("{\"clientTxnId\":\"${activity.mOrderId}\",\"status\":\"SUCCESS\"}", handedOver(activity))
    }

    @Test
    fun productionLogsNoRequestOrAnswerBodies() {
        // The plug-in builds its client at its first call, once: make that a production one.
        ApiClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(null, null)
        // The flag must be set before the first call rebuilds the client.
        PluginInterface.IS_PRODUCTION = true
        val activity = openDeposit(amount = 150, pgType = 3, production = true)
        waitUntil("the SabPaisa page") { shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl != null }
        val logged = ShadowLog.getLogsForTag("okhttp.OkHttpClient").map { it.msg }
        // Request lines still reach the OkHttp log, but no logged line contains game_pass.
        assertTrue(logged.any { it.startsWith("--> POST") } && logged.none { "game_pass" in it })
    }

    @Test
    fun aCheckoutThatCannotStartShowsTheFailurePanelWithoutTheLoader() {
        val activity = openDeposit(amount = 150, pgType = 4)
        waitUntil("the UPI app list") { activity.shown(R.id.llUPIAppsContainer) }
        // The backend now names pg type 1, and CFPaymentGatewayService has no checkout callback,
        // so the tap's checkout cannot start.
        GameBackend.pgType = 1
        CFPaymentGatewayService.getInstance().setCheckoutCallback(null)
        activity.findViewById<View>(R.id.cvPhonePeSimulator).performClick()
        waitUntil("the failure panel") { activity.shown(R.id.rlPaymentComplete) }
        assertTrue(!activity.shown(R.id.progressBar))
        // A zero result means FLAG_NOT_TOUCHABLE is cleared, so the window takes touches again
        // after the failure.
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun spiQrStringOpensAUpiIntent() {
        val activity = openDeposit(amount = 150, pgType = 8)
        val launch = answerUpiIntent(activity)
        assertEquals(Intent.ACTION_VIEW, launch.action)
        // am carries the amount 150 as 150.00.
        assertTrue(launch.dataString!!.startsWith("upi://pay?") && launch.dataString!!.contains("am=150.00"))
        assertEquals("{\"response\":\"Success\"}", handedOver(activity))
    }

    @Test
    fun anErrorBodyShowsItsMessage() {
        // One over the backend's limit gets an error body, and its message shows as the
        // description.
        val activity = openDeposit(amount = GameBackend.MAX_DEPOSIT + 1, pgType = 2)
        waitUntil("the failure panel") { activity.shown(R.id.rlPaymentComplete) }
        assertEquals("The amount must be between 1 and ${GameBackend.MAX_DEPOSIT}.", activity.text(R.id.tvPaymentDescription))

        // A proxy's error page in front of the backend is no error object: the default text shows.
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers every path with a 502 and an HTML page.
        proxy.createContext("/") { it.sendResponseHeaders(502, 0); it.responseBody.use { body -> body.write("<html>Bad Gateway</html>".toByteArray()) } }
        proxy.start()
        // The config call still goes to GameBackend (see openDeposit), so the proxy answers the
        // later calls.
        val behindProxy = openDeposit(amount = 150, pgType = 2, baseUrl = "http://127.0.0.1:${proxy.address.port}/")
        waitUntil("the failure panel") { behindProxy.shown(R.id.rlPaymentComplete) }
        assertEquals("We aren't able to process your payment. Please try again later.", behindProxy.text(R.id.tvPaymentDescription))
        proxy.stop(0)
    }

    @Test
    fun aRefusedConnectionShowsTheFailurePanel() {
        // Port 1 refuses the connection, and the description carries the address from that error.
        val activity = openDeposit(amount = 150, pgType = 2, baseUrl = "http://127.0.0.1:1/")
        waitUntil("the failure panel") { activity.shown(R.id.rlPaymentComplete) }
        assertEquals("Oh no!\nSomething went wrong", activity.text(R.id.tvPaymentMessage))
        assertTrue(activity.text(R.id.tvPaymentDescription).contains("127.0.0.1:1"))

        // With the default network inactive, the same refusal shows the no-connection text
        // instead.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        val offline = openDeposit(amount = 150, pgType = 2, baseUrl = "http://127.0.0.1:1/")
        waitUntil("the failure panel") { offline.shown(R.id.rlPaymentComplete) }
        assertTrue(offline.text(R.id.tvPaymentDescription).startsWith("No Internet connection found."))
    }

    // The payment status

    private fun Activity.showsOutcome(message: String, icon: Int) {
        // Checks that the result panel shows the message with the icon built from that drawable,
        // and that the status panel is hidden.
        waitUntil("the outcome") { shown(R.id.rlPaymentComplete) }
        assertEquals(message, text(R.id.tvPaymentMessage))
        assertEquals(icon, shadowOf(findViewById<ImageView>(R.id.ivPayment).drawable).createdFromResId)
        assertTrue(!shown(R.id.llPaymentStatus))
    }

    /**
     * One 5 s advance is one poll interval.
     */
    private fun after5s() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    @Test
    fun statusIsAskedEvery5sAndSuccessCreditsTheWallet() {
        var credited: Pair<Double, Double>? = null
        val activity = openDeposit(amount = 150, pgType = 8, callback = object : PluginCallBack {
            override fun onPaymentSuccess(wallet: Double, walletWin: Double) {
                credited = wallet to walletWin
            }
        })
        answerUpiIntent(activity)
        // Each status answer, or failure, hides the loader: show it before a poll, then wait for that.
        fun polled(poll: () -> Unit) {
            // Each poll's answer or failure hides the loader, so showing it first makes its hiding
            // mark the end of that poll.
            activity.showLoaderProgressBar(true)
            poll()
            waitUntil("the status answer") { !activity.shown(R.id.progressBar) }
        }
        polled { handedOver(activity) }
        // A poll that fails on the way is not the outcome: the countdown goes on.
        PluginInterface.API_BASE_URL = "http://127.0.0.1:1/"
        polled { after5s() }
        assertTrue(activity.shown(R.id.llPaymentStatus) && !activity.shown(R.id.rlPaymentComplete))
        PluginInterface.API_BASE_URL = GameBackend.baseUrl
        polled { after5s() }
        // Only the hand-over and the last poll reached the backend. Three 5 s steps ran, but the
        // timer reads 30 − 2 × 5 = 20s.
        assertEquals(2, statusCalls(activity).size)
        assertEquals("20s", activity.text(R.id.tvTimer))
        assertTrue(activity.shown(R.id.llPaymentStatus) && !activity.shown(R.id.rlPaymentComplete))

        val wallet = GameBackend.wallet
        // Once the order is settled, the next 5 s poll brings the success outcome.
        GameBackend.settle(activity.mOrderId!!, "SUCCESS")
        after5s()
        activity.showsOutcome("PAYMENT SUCCESS", R.drawable.ic_payment_success_)
        assertEquals("Your payment is successful. Wallet amount is updated with deposit of \u20b9150.0", activity.text(R.id.tvPaymentDescription))
        // The callback hears of the credit only on Exit: the wallet plus 150, with walletWin 0.0.
        activity.findViewById<View>(R.id.btnExit).performClick()
        assertEquals(wallet + 150 to 0.0, credited)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedOrStillPendingAtZeroShowsThatOutcome() {
        val failed = openDeposit(amount = 150, pgType = 8)
        answerUpiIntent(failed)
        handedOver(failed)
        GameBackend.settle(failed.mOrderId!!, "FAILED")
        after5s()
        failed.showsOutcome("PAYMENT FAILED", R.drawable.ic_payment_failure)

        val pending = openDeposit(amount = 150, pgType = 8)
        answerUpiIntent(pending)
        handedOver(pending)
        // With the order never settled, 30 s run the countdown to 00s, and the pending outcome
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        pending.showsOutcome("PAYMENT PENDING", R.drawable.ic_payment_pending)
        assertEquals("00s", pending.text(R.id.tvTimer))
    }
}
