/*
 * Robolectric tests for AppLovinAdapter. Initialization needs an sdk_key and passes it to
 * AppLovinSdk with the "max" mediation provider and the test device ids. A full-screen ad reports
 * shown, revenue and dismissed in that order, with revenue precision EXACT, and cannot be shown
 * twice. A rewarded ad adds its reward between revenue and dismissal. A banner exposes its
 * MaxAdView until destroyed. The tests also check how empty unit ids and unsupported formats fail.
 */
package com.teldevel.applovin

import android.app.Application
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.testing.errorCode
import com.teldevel.testing.init
import com.teldevel.testing.load
import com.teldevel.testing.showRecorded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLovinAdapterTest {
    private val adapter = AppLovinAdapter()

    @Test
    fun `initialize needs the sdk key and hands it on with the test devices`() {
        // With no settings map, init fails as INVALID_CONFIGURATION because sdk_key is missing.
        assertEquals(AdError.Code.INVALID_CONFIGURATION, adapter.init().errorCode)
        adapter.init(mapOf("sdk_key" to "key-1"), testDevices = listOf("gaid-1")).getOrThrow()
        val config = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).initConfiguration!!
        assertEquals(listOf("key-1", "max"), listOf(config.sdkKey, config.mediationProvider))
        assertEquals(listOf("gaid-1"), config.testDeviceAdvertisingIds)
    }

    @Test
    fun `full-screen ads show once with exact revenue, rewarded ones pass the reward on`() {
        val interstitial = adapter.load(AdFormat.INTERSTITIAL, "unit-i").getOrThrow()
        assertTrue(interstitial.isReady)
        // showRecorded returns the callbacks in arrival order. After one show the ad is no longer
        // ready, and a second show fails with NOT_READY.
        val shown = interstitial.showRecorded()
        assertEquals(listOf("shown", "revenue", "dismissed"), shown.events)
        assertEquals(RevenueInfo.Precision.EXACT, shown.revenue.single().precision)
        assertFalse(interstitial.isReady)
        assertEquals(listOf("failed NOT_READY"), interstitial.showRecorded().events)

        val rewarded = adapter.load(AdFormat.REWARDED, "unit-r").getOrThrow().showRecorded()
        assertEquals(listOf("shown", "revenue", "reward", "dismissed"), rewarded.events)
        // The reward arrives with amount 1 and type "reward".
        assertEquals(listOf(1, "reward"), rewarded.rewards.single().let { listOf(it.amount, it.type) })
    }

    @Test
    fun `a banner is its view until destroyed, and MAX's no fill is mapped`() {
        val banner = adapter.load(AdFormat.BANNER, "unit-b").getOrThrow()
        val view = banner.view() as MaxAdView
        banner.destroy()
        assertTrue(view.destroyed)
        assertNull(banner.view())
        // An empty unit id comes back from MAX as NO_FILL here, where the AdMob adapter reports
        // INVALID_CONFIGURATION.
        assertEquals(AdError.Code.NO_FILL, adapter.load(AdFormat.INTERSTITIAL, "").errorCode)
        // App open is not served by this adapter and fails as INVALID_REQUEST.
        assertEquals(AdError.Code.INVALID_REQUEST, adapter.load(AdFormat.APP_OPEN, "unit").errorCode)
    }
}
