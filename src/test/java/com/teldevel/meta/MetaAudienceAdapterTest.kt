/*
 * Tests MetaAudienceAdapter against the test classpath's com.facebook.ads classes, checking the
 * global AdSettings it writes on init and privacy changes. It also checks that full-screen loads
 * report estimated revenue before dismissal and that rewarded ads add a reward. Banner sizing,
 * destroy and the NO_FILL mapping of a blank placement id are covered last.
 */
package com.teldevel.meta

import android.app.Application
import com.facebook.ads.AdSettings
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.teldevel.core.adapter.PrivacyConsent
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.testing.errorCode
import com.teldevel.testing.init
import com.teldevel.testing.load
import com.teldevel.testing.showRecorded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MetaAudienceAdapterTest {
    private val adapter = MetaAudienceAdapter()

    @Test
    fun `initialize sets test mode and test devices, privacy sets LDU and mixed audience`() {
        // Init copies test mode and the device hash list into AdSettings.
        adapter.init(testMode = true, testDevices = listOf("hash-1")).getOrThrow()
        assertTrue(AdSettings.testModeEnabled)
        assertEquals(listOf("hash-1"), AdSettings.testDevices)

        // CCPA do-not-sell turns on "LDU" data processing, and child-directed turns on mixed
        // audience.
        adapter.applyPrivacy(PrivacyConsent(ccpaDoNotSell = true, isChildDirected = true))
        assertEquals(listOf("LDU"), AdSettings.dataProcessing)
        assertTrue(AdSettings.mixedAudienceEnabled)
        // Clearing do-not-sell empties the data processing list, while mixed audience stays
        // enabled.
        adapter.applyPrivacy(PrivacyConsent(ccpaDoNotSell = false))
        assertEquals(emptyList<String>(), AdSettings.dataProcessing)
        assertTrue(AdSettings.mixedAudienceEnabled)
    }

    @Test
    fun `full-screen ads report the impression with estimated revenue, rewarded ones earn on completion`() {
        val interstitial = adapter.load(AdFormat.INTERSTITIAL, "pid-i").getOrThrow().showRecorded()
        assertEquals(listOf("shown", "revenue", "dismissed"), interstitial.events)
        // Impression revenue is the fixed 0.002 and is flagged as estimated.
        assertEquals(0.002, interstitial.revenue.single().revenue, 1e-9)
        assertTrue(interstitial.revenue.single().estimated)
        val rewarded = adapter.load(AdFormat.REWARDED, "pid-r").getOrThrow().showRecorded()
        assertEquals(listOf("shown", "revenue", "reward", "dismissed"), rewarded.events)
    }

    @Test
    fun `banner sizes and load errors are mapped`() {
        val banner = adapter.load(AdFormat.BANNER, "pid-b", 300, 250).getOrThrow()
        val view = banner.view() as AdView
        // 300x250 maps to RECTANGLE_HEIGHT_250.
        assertEquals(AdSize.RECTANGLE_HEIGHT_250, view.adSize)
        banner.destroy()
        assertTrue(view.destroyed)
        // destroy destroys the underlying AdView and leaves the ad not ready.
        assertFalse(banner.isReady)
        // A blank placement id fails as NO_FILL for full-screen formats too.
        assertEquals(AdError.Code.NO_FILL, adapter.load(AdFormat.INTERSTITIAL, "").errorCode)
    }
}
