/*
 * Checks DataBinderMapperImpl against the mock payment layout. A root inflated from that layout
 * gets a LayoutMockPaymentActivityBindingImpl. A root tagged for another layout throws
 * IllegalArgumentException, an untagged root throws a RuntimeException, and an unmapped layout id
 * gives null. The test also checks the reverse lookups: tag to layout id, with 0 when unknown, and
 * BR id 1 to "data", with null for others.
 */
package com.daltemex.sdk.upi

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.daltemex.sdk.upi.databinding.LayoutMockPaymentActivityBindingImpl
import com.garrovik.androidplugin.hostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataBinderMapperTest {

    @Test
    fun mapperBindsTheMockPaymentLayoutByItsTag() {
        val context = hostActivity()
        val mapper = DataBinderMapperImpl()
        val layout = R.layout.layout_mock_payment_activity
        // The inflated root carries the layout tag that getDataBinder matches, the same string
        // getLayoutId maps back below.
        val root = LayoutInflater.from(context).inflate(layout, null)
        assertTrue(mapper.getDataBinder(null, root, layout) is LayoutMockPaymentActivityBindingImpl)
        val other = FrameLayout(context).apply { tag = "layout/other_0" }
        assertThrows(IllegalArgumentException::class.java) { mapper.getDataBinder(null, other, layout) }
        assertThrows(RuntimeException::class.java) { mapper.getDataBinder(null, FrameLayout(context), layout) }
        assertNull(mapper.getDataBinder(null, other, R.layout.activity_upipay_transparent))

        assertEquals(layout, mapper.getLayoutId("layout/layout_mock_payment_activity_0"))
        assertEquals(0, mapper.getLayoutId("layout/other_0"))
        assertEquals("data", mapper.convertBrIdToString(1))
        assertNull(mapper.convertBrIdToString(2))
        assertEquals(1, mapper.collectDependencies().size)
    }
}
