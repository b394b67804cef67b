package com.garrovik.androidplugin

import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.GameBackend

@RunWith(RobolectricTestRunner::class)
class DepositScreenTest {

    @Test
    fun invalidInputsToastAndClose() {
        val activity = openDeposit(amount = 0)
        assertEquals("Invalid Inputs!", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun validInputsShowTheScreenAndAskForTheConfig() {
        val before = GameBackend.received.size
        val activity = openDeposit(amount = 150, pgType = 4)
        assertNotNull(activity.findViewById<WebView>(R.id.webView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBar).visibility)
        waitUntil("the config call") { GameBackend.received.drop(before).any { it.path.endsWith("payment_gateway/config") } }
        assertTrue(!activity.isFinishing)
    }
}
