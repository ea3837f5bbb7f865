/*
 * Tests PangleAdapter against the PAGSdk and PAGConfig classes on the test classpath. It covers
 * init's app id check and one-time SDK initialization, and how privacy flags become 1 or 0. It
 * also checks show and reward events, how banner sizes become layout params, and the NETWORK_ERROR
 * mapping of a blank slot id.
 */
package com.teldevel.pangle

import android.app.Application
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.teldevel.core.adapter.PrivacyConsent
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.testing.errorCode
import com.teldevel.testing.init
import com.teldevel.testing.load
import com.teldevel.testing.showRecorded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PangleAdapterTest {
    private val adapter = PangleAdapter()

    @Test
    fun `initialize needs the app id and runs once, privacy flags go as 1 or 0`() {
        assertEquals(AdError.Code.INVALID_CONFIGURATION, adapter.init().errorCode)
        adapter.init(mapOf("app_id" to "8025677")).getOrThrow()
        adapter.init(mapOf("app_id" to "8025677")).getOrThrow()
        // Two successful inits still start the SDK only once.
        assertEquals(1, PAGSdk.initCount)

        adapter.applyPrivacy(PrivacyConsent(gdprConsent = false, ccpaDoNotSell = true, isChildDirected = false))
        adapter.applyPrivacy(PrivacyConsent(gdprConsent = true))
        // The final values are 1, 1, 0: gdpr consent from the second call, and do-not-sell and
        // child-directed matching the first call's true and false.
        assertEquals(listOf(1, 1, 0), listOf(PAGConfig.gdprConsentValue, PAGConfig.doNotSellValue, PAGConfig.childDirectedValue))
    }

    @Test
    fun `ads load and show, banners are sized, and load errors are mapped`() {
        adapter.init(mapOf("app_id" to "8025677")).getOrThrow()
        assertEquals(listOf("shown", "revenue", "dismissed"),
            adapter.load(AdFormat.INTERSTITIAL, "980088188").getOrThrow().showRecorded().events)
        val rewarded = adapter.load(AdFormat.REWARDED, "980088192").getOrThrow().showRecorded()
        assertEquals(listOf("shown", "revenue", "reward", "dismissed"), rewarded.events)
        // A rewarded show grants an amount of 1.
        assertEquals(1, rewarded.rewards.single().amount)

        fun sizeOf(width: Int, height: Int) = adapter.load(AdFormat.BANNER, "980088196", width, height).getOrThrow()
            .view()!!.layoutParams.let { listOf(it.width, it.height) }
        assertEquals(listOf(300, 250), sizeOf(300, 250))
        assertEquals(listOf(728, 90), sizeOf(728, 90))
        // 300x250 and 728x90 keep their size, but 320x100 becomes 320x50.
        assertEquals(listOf(320, 50), sizeOf(320, 100))
        val banner = adapter.load(AdFormat.BANNER, "980088196").getOrThrow()
        banner.destroy()
        // After destroy the banner no longer returns a view.
        assertNull(banner.view())
        // A blank slot id fails as NETWORK_ERROR here, unlike the other adapters' mappings.
        assertEquals(AdError.Code.NETWORK_ERROR, adapter.load(AdFormat.REWARDED, "").errorCode)
    }
}
