package com.garrovik.androidplugin

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.daltemex.sdk.upi.ui.UPIAppChooserActivity
import com.garrovik.androidplugin.activity.AnevaAndroidPluginActivity
import com.garrovik.androidplugin.retrofit.ApiClient
import org.apache.commons.codec.binary.Base64
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.GameBackend
import standin.PaymentGateway
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The host app's and the device's part in the tests and the example, around the stand-ins. */

/** Runs the main looper until [condition] holds: network answers arrive on it from other threads. */
fun waitUntil(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Installs an app on the device whose activity handles upi://pay intents. */
fun installUpiApp(packageName: String, label: String) {
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    val activity = ActivityInfo().apply {
        name = "$packageName.PayActivity"
        this.packageName = packageName
        nonLocalizedLabel = label
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
    }
    packageManager.addOrUpdateActivity(activity)
    packageManager.addIntentFilterForActivity(
        ComponentName(packageName, activity.name),
        IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("upi")
        })
}

/** Points the UPI SDK at its gateway stand-in. */
fun useGatewayStandIn() = System.setProperty("daltemex.baseUrl", PaymentGateway.baseUrl)

fun hostActivity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

/** The host opens the deposit screen; the backend stand-in answers config with [pgType]. */
fun openDeposit(
    amount: Int, pgType: Int = 4, production: Boolean = false,
    baseUrl: String = GameBackend.baseUrl, callback: PluginCallBack? = null
): AnevaAndroidPluginActivity {
    GameBackend.pgType = pgType
    useGatewayStandIn()
    // The plug-in keeps the base URL of its first call for the config call; make that the stand-in.
    PluginInterface.API_BASE_URL = GameBackend.baseUrl
    ApiClient.getApiInterface()
    val host = hostActivity()
    PluginInterface.openPaymentGatewayActivity(host, production, amount, "Game", "x-token", "user-token", baseUrl, callback)
    // Robolectric records every start in two queues; take it from both, so later looks see the plug-in's own.
    shadowOf(host).nextStartedActivity
    val intent = shadowOf(host).nextStartedActivityForResult.intent
    return Robolectric.buildActivity(AnevaAndroidPluginActivity::class.java, intent).setup().get()
}

fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.text(id: Int) = window.decorView.text(id)

fun statusCalls(activity: AnevaAndroidPluginActivity) =
    GameBackend.received.filter { it.path.endsWith("order/status") && it.body["order_id"] == activity.mOrderId }

/** The rows of the UPI app list, once laid out. */
fun upiAppRows(activity: AnevaAndroidPluginActivity): List<View> {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    val list = activity.findViewById<RecyclerView>(R.id.rvUPIApps)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** The UPI app that the plug-in launched answers; gives the launch. */
fun answerUpiIntent(activity: AnevaAndroidPluginActivity): Intent {
    waitUntil("the UPI intent") { shadowOf(activity).peekNextStartedActivityForResult() != null }
    val launch = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(launch.intent, Activity.RESULT_OK, Intent())
    return launch.intent
}

/** Waits for [activity] to start another activity; gives its intent. */
fun startedBy(activity: Activity): Intent {
    waitUntil("the next activity") { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** The UPI SDK's chooser opens from [intent] and the UPI app answers [data]; the confirmation waits 5 s. */
fun answerChooser(intent: Intent, data: Intent?): UPIAppChooserActivity {
    val chooser = Robolectric.buildActivity(UPIAppChooserActivity::class.java, intent).setup().get()
    val upiApp = shadowOf(chooser).nextStartedActivityForResult
    assertEquals("Pay using", upiApp.intent.getCharSequenceExtra(Intent.EXTRA_TITLE))
    shadowOf(chooser).receiveResult(upiApp.intent, Activity.RESULT_OK, data)
    return chooser
}

/** SabPaisa's page redirects to the plug-in's callback URL with [answer], encrypted as SabPaisa does. */
fun sabPaisaRedirect(activity: AnevaAndroidPluginActivity, answer: String) {
    val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(GameBackend.sabPaisaKey.toByteArray(), "AES"), IvParameterSpec(GameBackend.sabPaisaIv.toByteArray()))
    val query = Base64.encodeBase64String(cipher.doFinal(answer.toByteArray())).replace("+", "%2B")
    val webView = activity.findViewById<WebView>(R.id.webView)
    shadowOf(webView).webViewClient.onPageStarted(webView, "http://localhost:8080/response.html?query=$query", null)
}
