package com.garrovik.androidplugin

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.garrovik.androidplugin.activity.AnevaAndroidPluginActivity
import com.garrovik.androidplugin.retrofit.ApiClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.GameBackend
import standin.PaymentGateway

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
    shadowOf(host).nextStartedActivity
    val intent = shadowOf(host).nextStartedActivityForResult.intent
    return Robolectric.buildActivity(AnevaAndroidPluginActivity::class.java, intent).setup().get()
}
