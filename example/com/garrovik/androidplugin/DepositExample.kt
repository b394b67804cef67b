/*
 * Plays one deposit through the plug-in screen for the pg type and amount given as system
 * properties, and prints what is visible at each step. It installs one UPI app and opens the
 * screen through openDeposit, with a callback that prints the wallet credit. It then plays the
 * step the chosen gateway waits for: type 4 taps the first UPI app row, 2 answers the SDK's
 * chooser, 3 sends the web page's redirect and 8 answers the UPI intent. From there it advances
 * the main looper 5 s at a time until the result panel shows, then taps Exit.
 */
package com.garrovik.androidplugin

import android.content.Intent
import android.os.Looper
import android.view.View
import com.garrovik.androidplugin.activity.AnevaAndroidPluginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.GameBackend
import standin.PaymentGateway
import java.time.Duration

/**
 * Runs the deposit screen as its host app does, with Robolectric as the Android host and the
 * stand-ins from stubs/, and prints what the screen shows at each step. It settles no payment.
 *
 *     mvn -q test -Dtest=DepositExample -Dpg=2 -Damount=150
 *
 * Not a test: its name matches none of surefire's patterns, so the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class DepositExample {
    private lateinit var screen: AnevaAndroidPluginActivity

    private fun show(step: String) {
        // Labels each visible panel. A panel counts only if it and every View ancestor up its
        // parent chain are VISIBLE, so a shown child inside a hidden container is left out. The
        // timer and result texts are read for all panels before the filter runs.
        val panels = mapOf(
            R.id.progressBar to "loader", R.id.webView to "web page", R.id.llUPIAppsContainer to "UPI apps",
            R.id.rlNoUpiAppsFound to "no UPI apps", R.id.cvPhonePeSimulator to "PhonePe simulator",
            R.id.llPaymentStatus to "payment status ${screen.text(R.id.tvTimer)}",
            R.id.rlPaymentComplete to "result: ${screen.text(R.id.tvPaymentMessage).replace("\n", " ")}" +
                " / ${screen.text(R.id.tvPaymentDescription)}"
        ).filterKeys { id -> generateSequence(screen.findViewById<View>(id)) { it.parent as? View }.all { it.visibility == View.VISIBLE } }
        println("[$step] screen shows: ${panels.values.joinToString(", ").ifEmpty { "nothing" }}")
    }

    @Test
    fun run() {
        // Without -D the run uses pg 2 and amount 150; a value that is not a number throws at
        // toInt.
        val pg = System.getProperty("pg", "2").toInt()
        val amount = System.getProperty("amount", "150").toInt()
        println("Game backend stand-in at ${GameBackend.baseUrl}, payment gateway stand-in at ${PaymentGateway.baseUrl}")
        installUpiApp("com.example.bankupi", "Bank UPI")
        println("Device: one UPI app, Bank UPI (com.example.bankupi)")
        println("Host: openPaymentGatewayActivity(amount = $amount), backend pg_type $pg")
        screen = openDeposit(amount, pg, callback = object : PluginCallBack {
            override fun onPaymentSuccess(wallet: Double, walletWin: Double) =
                println("PluginCallBack.onPaymentSuccess(wallet = $wallet, walletWin = $walletWin)")
        })
        // The plug-in can reject the inputs and close at once, as an amount of 0 does with its
        // toast, so nothing more is played.
        if (screen.isFinishing) {
            println("Toast: ${ShadowToast.getTextOfLatestToast()}; the screen closed")
            return
        }
        show("opened")
        // Stops waiting when the loader hides or an order id exists; an early failure shows the
        // result panel, which skips the gateway step below.
        waitUntil("the config and order") { !screen.shown(R.id.progressBar) || screen.mOrderId != null }
        // Any pg value not listed plays no step here and goes straight to waiting for a status
        // call.
        if (!screen.shown(R.id.rlPaymentComplete)) when (pg) {
            4 -> {
                val rows = upiAppRows(screen)
                show("config")
                println("UPI app list: ${rows.map { it.text(R.id.text) }}; the user taps ${rows.first().text(R.id.text)}")
                rows.first().performClick()
                println("UPI app opened with ${answerUpiIntent(screen).dataString}; it answers")
            }
            2 -> {
                // txnRef carries the order id so the answer matches this order.
                val upiResponse = "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=${screen.mOrderId}&ApprovalRefNo=R1"
                val chooser = answerChooser(startedBy(screen), Intent().putExtra("response", upiResponse))
                println("UPI SDK: chooser \"Pay using\" offered Bank UPI; it answered $upiResponse")
                // The SDK's confirmation waits 5 s before it reports; after that the chooser
                // finishes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
                waitUntil("the UPI SDK's result") { chooser.isFinishing }
            }
            3 -> {
                show("order ${screen.mOrderId}")
                println("SabPaisa page: ${shadowOf(screen.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl}")
                println("SabPaisa redirects to the callback URL: the user left the payment unpaid")
                sabPaisaRedirect(screen, "spRespStatus=PENDING&clientTxnId=${screen.mOrderId}")
            }
            8 -> println("UPI app opened with ${answerUpiIntent(screen).dataString}; it answers")
        }
        waitUntil("the status or a failure") { statusCalls(screen).isNotEmpty() || screen.shown(R.id.rlPaymentComplete) }
        statusCalls(screen).firstOrNull()?.let { println("Gateway's answer sent to the backend: ${it.body["pg_client_response"]}") }
        // Each pass advances 5 s of main-looper time, one poll interval, then waits up to 2 s for
        // the next status call or the result. The screen's 30 s countdown ends the loop at the
        // latest.
        while (!screen.shown(R.id.rlPaymentComplete)) {
            val asked = statusCalls(screen).size
            show("order ${screen.mOrderId}, status asked $asked times")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            waitUntil("the next status call", 2000) { statusCalls(screen).size > asked || screen.shown(R.id.rlPaymentComplete) }
        }
        show("final")
        println("The user taps Exit")
        screen.findViewById<View>(R.id.btnExit).performClick()
        println("Screen closed: ${screen.isFinishing}")
    }
}
