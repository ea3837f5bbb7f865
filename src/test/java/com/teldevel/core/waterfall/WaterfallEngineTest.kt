/*
 * Tests the waterfall engine against a registry of real adapters plus two ScriptedAdapter fakes,
 * whose ad unit ids script each rung as a fill, a throw or a hang. Each test builds a
 * PlacementConfig and runs engine.load off the main thread through the load helper. It then checks
 * the Won or Lost result and the attempts that tried() flattens to text. JUnit makes a new
 * instance for every test, so fakeA, fakeB and their loaded lists start empty each time.
 */
package com.teldevel.core.waterfall

import android.app.Application
import com.google.android.gms.ads.AdView
import com.teldevel.admob.AdMobAdapter
import com.teldevel.core.config.AdConfig
import com.teldevel.core.config.PlacementConfig
import com.teldevel.core.config.WaterfallEntry
import com.teldevel.core.internal.AdapterRegistry
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.meta.MetaAudienceAdapter
import com.teldevel.offerwall.WebOfferwallAdapter
import com.teldevel.testing.ScriptedAdapter
import com.teldevel.testing.awaitResult
import com.teldevel.testing.awaitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WaterfallEngineTest {

    private val fakeA = ScriptedAdapter("fake_a")
    private val fakeB = ScriptedAdapter("fake_b")
    private val registry = AdapterRegistry(listOf(AdMobAdapter(), MetaAudienceAdapter(), WebOfferwallAdapter(), fakeA, fakeB))
    /**
     * The config supplier always returns AdConfig.EMPTY, so only the PlacementConfig passed to
     * load shapes a run.
     */
    private val engine = WaterfallEngine(registry) { AdConfig.EMPTY }

    /**
     * Runs the load on Dispatchers.Default while the main looper serves it, and rethrows any
     * failure so that tests only ever see a WaterfallResult.
     */
    private fun load(placement: PlacementConfig, format: AdFormat = AdFormat.INTERSTITIAL): WaterfallResult =
        awaitResult { engine.load(RuntimeEnvironment.getApplication(), placement, format) }.getOrThrow()

    /**
     * Each attempt becomes "network:filled:code", with "null" as the code of a filled attempt, so
     * one list comparison checks order, outcome and error mapping.
     */
    private fun WaterfallResult.tried() = attempts.map { "${it.network.key}:${it.filled}:${it.error?.code}" }

    @Test
    fun `rungs are tried by eCPM and fall through failures, skipping ineligible entries`() {
        // Sorted by eCPM, the run is nobody 30, offerwall 20, disabled fake_a 12, meta 9, fake_b
        // 8, fake_a 7, admob 5. The first three never show up in the attempts. An empty meta id
        // gives NO_FILL, a thrown exception gives INTERNAL, and "slow" gives TIMEOUT once the 300
        // ms loadTimeoutMs passes, before admob fills.
        val result = load(PlacementConfig("p", "interstitial", listOf(
            WaterfallEntry("admob", "unit", 5.0),
            WaterfallEntry("meta", "", 9.0),
            WaterfallEntry("fake_a", "ok", 12.0, enabled = false),
            WaterfallEntry("offerwall", "https://wall.example", 20.0),
            WaterfallEntry("nobody", "unit", 30.0),
            WaterfallEntry("fake_b", "throw", 8.0),
            WaterfallEntry("fake_a", "slow", 7.0),
        ), loadTimeoutMs = 300))
        result as WaterfallResult.Won
        assertEquals(AdNetwork.ADMOB, result.ad.network)
        assertEquals(listOf("meta:false:NO_FILL", "fake_b:false:INTERNAL", "fake_a:false:TIMEOUT", "admob:true:null"),
            result.tried())
    }

    @Test
    fun `parallel batches keep the highest eCPM and destroy the others`() {
        // With parallelCount 2, the first batch is the two throws at 9 and 8. The second is fake_b
        // at 4 and fake_a at 3, which both fill, so admob at 1 is never tried.
        val result = load(PlacementConfig("p", "interstitial", listOf(
            WaterfallEntry("fake_a", "throw", 9.0),
            WaterfallEntry("fake_b", "throw", 8.0),
            WaterfallEntry("fake_a", "ok", 3.0),
            WaterfallEntry("fake_b", "ok", 4.0),
            WaterfallEntry("admob", "unit", 1.0),
        ), parallelLoad = true, parallelCount = 2))
        result as WaterfallResult.Won
        assertEquals(4.0, result.ad.ecpm, 0.0)
        // Within a batch the attempts keep eCPM order, so fake_b's 4.0 fill is listed before
        // fake_a's 3.0 fill.
        assertEquals(listOf("fake_a:false:INTERNAL", "fake_b:false:INTERNAL", "fake_b:true:null", "fake_a:true:null"),
            result.tried())
        // Only the "ok" loads are recorded, so each fake holds exactly one ad: the losing 3.0 ad
        // is destroyed and the winner is left intact.
        assertTrue(fakeA.loaded.single().destroyed)
        assertFalse(fakeB.loaded.single().destroyed)
    }

    @Test
    fun `cancelling the caller stops the waterfall at the rung that is loading`() {
        val app = RuntimeEnvironment.getApplication()
        // Both fakes are initialized first, so under Unconfined the launched load can run straight
        // into the slow rung's delay before cancel is called.
        awaitResult { listOf("fake_a", "fake_b").forEach { registry.ensureInitialized(app, it, AdConfig.EMPTY) } }
        val placement = PlacementConfig("p", "interstitial",
            listOf(WaterfallEntry("fake_a", "slow", 9.0), WaterfallEntry("fake_b", "ok", 5.0)))
        // Unconfined runs the load here until the slow rung suspends.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { engine.load(app, placement, AdFormat.INTERSTITIAL) }
        job.cancel()
        awaitUntil { job.isCompleted }
        // Cancelling during the 60 s delay ends the run, so the fake_b rung behind it never loads.
        assertTrue(fakeB.loaded.isEmpty())
    }

    @Test
    fun `no eligible rung and every rung failing are no fill`() {
        // An offerwall entry for an interstitial placement yields Lost with NO_FILL and no
        // attempts at all.
        val none = load(PlacementConfig("p", "interstitial", listOf(WaterfallEntry("offerwall", "x", 1.0))))
        none as WaterfallResult.Lost
        assertEquals(AdError.Code.NO_FILL, none.error.code)
        assertTrue(none.attempts.isEmpty())

        // A blank admob unit is tried and fails with INVALID_CONFIGURATION, yet the overall error
        // is still NO_FILL.
        val failed = load(PlacementConfig("p", "interstitial", listOf(WaterfallEntry("admob", "", 1.0))))
        failed as WaterfallResult.Lost
        assertEquals(AdError.Code.NO_FILL, failed.error.code)
        assertEquals(listOf("admob:false:INVALID_CONFIGURATION"), failed.tried())
    }

    @Test
    fun `the banner size comes from bannerWidth and bannerHeight`() {
        fun sizeOf(width: Int, height: Int): com.google.android.gms.ads.AdSize? {
            val won = load(PlacementConfig("b", "banner", listOf(WaterfallEntry("admob", "unit", 1.0,
                bannerWidth = width, bannerHeight = height))), AdFormat.BANNER) as WaterfallResult.Won
            return (won.ad.view() as AdView).getAdSize()
        }
        // 300x250 maps to the named medium rectangle, and any other positive pair, such as 320x60,
        // becomes a custom AdSize.
        assertEquals(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, sizeOf(300, 250))
        assertEquals(com.google.android.gms.ads.AdSize(320, 60), sizeOf(320, 60))
        // A height of 0 with width 320 gives the standard BANNER, and width -1 gives the anchored
        // adaptive size at full width.
        assertEquals(com.google.android.gms.ads.AdSize.BANNER, sizeOf(320, 0))
        val adaptive = com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            RuntimeEnvironment.getApplication(), com.google.android.gms.ads.AdSize.FULL_WIDTH)
        assertEquals(adaptive, sizeOf(-1, 0))
    }
}
