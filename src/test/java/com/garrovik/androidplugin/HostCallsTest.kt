/*
 * These Robolectric tests drive PluginInterface and AppUtils against a host activity and check
 * what reaches Android: started intents with their FileProvider content URIs, the alert dialog,
 * the toast, and the support chat's recorded state. JUnit makes a new instance for each test, so
 * each test gets its own host, and the @Before step clears FileProvider's cache first. Some checks
 * need a set order of calls: the chat is initialised before the user is set, and logcat writing
 * starts before the log can be shared.
 */
package com.garrovik.androidplugin

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import com.freshchat.consumer.sdk.Freshchat
import com.garrovik.androidplugin.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HostCallsTest {
    /**
     * Lazy, so the host is built on first use inside the test that needs it.
     */
    private val host by lazy { hostActivity() }
    /**
     * Each expected URI is this prefix plus a file name, since the tests put their files directly
     * in getExternalFilesDir(null), e.g. "game.apk" becomes provider + "game.apk".
     */
    private val provider = "content://com.garrovik.androidplugin.provider/external_files/"

    @Before
    fun freshFileProvider() {
        // FileProvider keeps its roots for the process; each Robolectric test has its own files dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @Test
    fun installApkOpensThePackageInstallerWithAContentUri() {
        val apk = File(host.getExternalFilesDir(null), "game.apk").apply { writeText("apk") }
        PluginInterface.installAPKFromPath(host, apk.path)
        // The shadow hands back the next recorded startActivity intent, or null if none was
        // started.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(provider + "game.apk", intent.dataString)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The flags are compared as a whole, so any extra flag also fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
    }

    @Test
    fun localLogIsWrittenByLogcatThenShared() {
        val log = File(host.getExternalFilesDir(null), "Aneva_Plugin_Local_Log.txt")
        PluginInterface.shareLocalLogFile(host)
        // Before logcat writing starts, sharing the log starts no activity.
        assertNull(shadowOf(host).nextStartedActivity)

        PluginInterface.startWritingLogcat(host)
        // The file is filled after startWritingLogcat returns, so the test waits for content
        // before sharing.
        waitUntil("the log file") { log.length() > 0 }
        PluginInterface.shareLocalLogFile(host)
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share Log File", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(provider + log.name, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun supportChatGetsTheConfigAndTheUser() {
        PluginInterface.initializeFreshChat(host, "app-id", "app-key", "chat.example.com")
        val chat = Freshchat.getInstance(host)
        assertEquals("app-id", chat.config.appId)
        assertEquals("chat.example.com", chat.config.domain)

        PluginInterface.setFreshChatUserInfo(host, "Asha", "9876543210", "push-token")
        assertEquals("push-token", chat.pushRegistrationToken)
        // Only the number is passed in, so the +91 country code is expected to come from the
        // plug-in.
        assertEquals(listOf("Asha", "+91", "9876543210"), chat.user.run { listOf(firstName, phoneCountryCode, phone) })
        // The first name passed in also becomes the chat's external id.
        assertEquals("Asha", chat.externalId)

        PluginInterface.openFreshChat(host)
        assertTrue(chat.isConversationsShown)
        PluginInterface.resetFreshChatUserInfo(host)
        assertNull(chat.user.firstName)
        assertNull(chat.externalId)
    }

    @Test
    fun alertDialogShowsOnlyButtonsWithTextAndCallsBackBeforeDismissing() {
        var clicked: Int? = null
        // The empty negative label is expected to hide that button, and the callback checks the
        // dialog is still showing, so the click is reported before the dialog is dismissed.
        AppUtils.showAlertDialog(host, "Update", "A new version is out", "Update", "", { dialog, which ->
            assertTrue((dialog as AlertDialog).isShowing)
            clicked = which
        }, null)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Update", shadowOf(dialog).title)
        assertEquals("A new version is out", shadowOf(dialog).message)
        assertTrue(!shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted to the main looper, so the click and the dismissal are done before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked)
        assertTrue(!dialog.isShowing)

        AppUtils.showToast(host, "Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stageAndUrlsFollowTheHostsSettings() {
        // These are shared static settings, and each URL is this base plus a path. The base ends
        // in "/", so "payment_gateway/order/create" joins to ".../payment_gateway/order/create".
        PluginInterface.API_BASE_URL = "https://api.example.com/"
        PluginInterface.IS_PRODUCTION = true
        // IS_PRODUCTION true gives "PROD" and false gives "TEST".
        assertEquals("PROD", AppUtils.getStageParam())
        PluginInterface.IS_PRODUCTION = false
        assertEquals("TEST", AppUtils.getStageParam())
        assertEquals("https://api.example.com/payment_gateway/order/create", AppUtils.getCFTokenApiURL())
        assertEquals("https://api.example.com/payment_gateway/order/status", AppUtils.getPaymentUpdateApiURL())
        assertEquals("https://api.example.com/payment_gateway/active", AppUtils.getPgTypeURL())
    }
}
