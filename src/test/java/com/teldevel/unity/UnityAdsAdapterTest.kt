/*
 * Tests UnityAdsAdapter against the UnityAds classes on the test classpath. It covers the game id
 * and test mode passed at init, the show events of interstitial and rewarded ads, and the error
 * codes of blank ids. It also checks that banners load only with an Activity context.
 */
package com.teldevel.unity

import android.app.Application
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.testing.errorCode
import com.teldevel.testing.init
import com.teldevel.testing.load
import com.teldevel.testing.newActivity
import com.teldevel.testing.showRecorded
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnityAdsAdapterTest {
    private val adapter = UnityAdsAdapter()

    @Test
    fun `initialize needs the app id and passes test mode`() {
        assertEquals(AdError.Code.INVALID_CONFIGURATION, adapter.init().errorCode)
        // A blank game id is rejected just like a missing one, with INVALID_CONFIGURATION.
        assertEquals(AdError.Code.INVALID_CONFIGURATION, adapter.init(mapOf("app_id" to " ")).errorCode)
        adapter.init(mapOf("app_id" to "game-1"), testMode = true).getOrThrow()
        assertEquals("game-1", UnityAds.gameId)
        assertTrue(UnityAds.testMode)
    }

    @Test
    fun `only a rewarded ad played to completion earns, both are dismissed`() {
        val interstitial = adapter.load(AdFormat.INTERSTITIAL, "Interstitial_Android").getOrThrow().showRecorded()
        assertEquals(listOf("shown", "revenue", "dismissed"), interstitial.events)
        val rewarded = adapter.load(AdFormat.REWARDED, "Rewarded_Android").getOrThrow().showRecorded()
        assertEquals(listOf("shown", "revenue", "reward", "dismissed"), rewarded.events)
        // A blank placement id fails as INVALID_CONFIGURATION for full-screen ads.
        assertEquals(AdError.Code.INVALID_CONFIGURATION, adapter.load(AdFormat.REWARDED, "").errorCode)
    }

    @Test
    fun `a banner needs an Activity context`() {
        // The default application context is not an Activity, so the banner load fails as
        // INVALID_REQUEST.
        assertEquals(AdError.Code.INVALID_REQUEST, adapter.load(AdFormat.BANNER, "Banner_Android").errorCode)
        val banner = adapter.load(AdFormat.BANNER, "Banner_Android", 300, 250, newActivity()).getOrThrow()
        val view = banner.view() as BannerView
        // The requested 300x250 is passed straight to the BannerView's size.
        assertEquals(UnityBannerSize(300, 250), view.size)
        banner.destroy()
        assertTrue(view.destroyed)
        // With an Activity context, a blank banner id fails as NETWORK_ERROR instead.
        assertEquals(AdError.Code.NETWORK_ERROR, adapter.load(AdFormat.BANNER, "", context = newActivity()).errorCode)
    }
}
