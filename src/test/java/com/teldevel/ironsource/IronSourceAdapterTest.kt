/*
 * Tests IronSourceAdapter against the LevelPlay SDK as the test classpath provides it, using the
 * shared init, load and showRecorded helpers. It covers init's app key check, single-use
 * full-screen ads with their callback order, the mapping of every load error to NO_FILL, and how
 * banner width and height pick a LevelPlayAdSize.
 */
package com.teldevel.ironsource

import android.app.Application
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.testing.errorCode
import com.teldevel.testing.init
import com.teldevel.testing.load
import com.teldevel.testing.showRecorded
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IronSourceAdapterTest {
    private val adapter = IronSourceAdapter()

    @Test
    fun `initialize needs the app key`() {
        // Both a missing app_key and an empty one fail as INVALID_CONFIGURATION.
        assertEquals(AdError.Code.INVALID_CONFIGURATION, adapter.init().errorCode)
        assertEquals(AdError.Code.INVALID_CONFIGURATION, adapter.init(mapOf("app_key" to "")).errorCode)
        adapter.init(mapOf("app_key" to "85460dcd")).getOrThrow()
        assertEquals("85460dcd", LevelPlay.appKey)
    }

    @Test
    fun `interstitial and rewarded show, and every load error is no fill`() {
        val interstitial = adapter.load(AdFormat.INTERSTITIAL, "unit-i").getOrThrow()
        assertEquals(listOf("shown", "revenue", "dismissed"), interstitial.showRecorded().events)
        // Showing the same interstitial a second time fails with NOT_READY, so each loaded ad
        // serves one show.
        assertEquals(listOf("failed NOT_READY"), interstitial.showRecorded().events)
        val rewarded = adapter.load(AdFormat.REWARDED, "unit-r").getOrThrow().showRecorded()
        assertEquals(listOf("shown", "revenue", "reward", "dismissed"), rewarded.events)
        assertEquals("reward", rewarded.rewards.single().type)
        // An empty banner unit fails as NO_FILL, not as a configuration error.
        assertEquals(AdError.Code.NO_FILL, adapter.load(AdFormat.BANNER, "").errorCode)
    }

    @Test
    fun `banner sizes are mapped`() {
        fun sizeOf(width: Int, height: Int): LevelPlayAdSize {
            val banner = adapter.load(AdFormat.BANNER, "unit-b", width, height).getOrThrow()
            // Each banner is destroyed once its size has been read.
            return (banner.view() as LevelPlayBannerAdView).config.adSize.also { banner.destroy() }
        }
        assertEquals(LevelPlayAdSize.MEDIUM_RECTANGLE, sizeOf(300, 250))
        // 320x100 maps to LARGE, while 468x60 maps to plain BANNER rather than keeping its own
        // size.
        assertEquals(LevelPlayAdSize.LARGE, sizeOf(320, 100))
        assertEquals(LevelPlayAdSize.BANNER, sizeOf(468, 60))
        // -1 by -1 still yields a size with a positive width.
        assertTrue(sizeOf(-1, -1).width > 0)
    }
}
