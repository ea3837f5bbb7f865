/*
 * Robolectric tests for BannerAdView: a load puts the network's banner in as the view's only
 * child, and a later load swaps it and destroys the old one. Removing the view from its parent
 * destroys the current banner. An ad whose load was superseded by a newer one is destroyed when it
 * finally arrives. Loading before the SDK exists, or for a placement missing from the config,
 * reports a failure to the listener.
 */
package com.teldevel.core.view

import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.teldevel.admob.AdMobAdapter
import com.teldevel.core.TeldeVel
import com.teldevel.core.config.AdConfig
import com.teldevel.core.config.NetworkInitConfig
import com.teldevel.core.config.PlacementConfig
import com.teldevel.core.config.WaterfallEntry
import com.teldevel.core.model.AdFormat
import com.teldevel.testing.LoadRecorder
import com.teldevel.testing.ScriptedAdapter
import com.teldevel.testing.awaitUntil
import com.teldevel.testing.clearTeldeVel
import com.teldevel.testing.newActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BannerAdViewTest {

    @Test
    fun `loadAd shows the network's banner, a newer ad replaces it, and detaching destroys it`() {
        val config = AdConfig(1, listOf(NetworkInitConfig("admob")),
            listOf(PlacementConfig("banner", "banner", listOf(WaterfallEntry("admob", "unit-b", 2.0)))))
        val sdk = TeldeVel.Builder(RuntimeEnvironment.getApplication()).staticConfig(config)
            .addAdapter(AdMobAdapter()).build()
        awaitUntil { sdk.configStore.current == config }

        val activity = newActivity()
        val banner = BannerAdView(activity)
        // The banner is placed in the activity's content so that removing it later detaches it
        // from the window.
        val root = FrameLayout(activity).also { activity.setContentView(it) }
        root.addView(banner)
        val loads = LoadRecorder()
        banner.loadAd("banner", loads)
        // The loaded banner is added as a child asynchronously, after loadAd returns.
        awaitUntil { banner.childCount == 1 }
        assertEquals(listOf("loaded banner admob 2.0"), loads.events)
        val first = banner.getChildAt(0) as AdView

        banner.loadAd("banner")
        // The new banner replaces the first one as child 0, and the first one is destroyed.
        awaitUntil { banner.getChildAt(0) !== first }
        val second = banner.getChildAt(0) as AdView
        assertNotSame(first, second)
        assertTrue(first.destroyed)
        assertFalse(second.destroyed)

        // Detaching destroys the banner currently shown.
        root.removeView(banner)
        assertTrue(second.destroyed)
    }

    @Test
    fun `an ad won by a load that a newer load cancelled is destroyed`() {
        // This test builds its own SDK with a ScriptedAdapter, which records every ad it loads in
        // loaded.
        clearTeldeVel()
        val network = ScriptedAdapter("instant", AdFormat.BANNER)
        val config = AdConfig(1, listOf(NetworkInitConfig("instant")),
            listOf(PlacementConfig("banner", "banner", listOf(WaterfallEntry("instant", "unit-b", 1.0)))))
        val sdk = TeldeVel.Builder(RuntimeEnvironment.getApplication()).staticConfig(config).addAdapter(network).build()
        awaitUntil { sdk.configStore.current == config }

        val banner = BannerAdView(newActivity())
        banner.loadAd("banner")
        shadowOf(Looper.getMainLooper()).idle()
        // The main looper is idled so the load starts, then the test polls until the adapter has
        // produced the first ad off the main thread.
        while (network.loaded.isEmpty()) Thread.sleep(5)
        // The first ad has been won on IO; its result now waits for the main thread.
        Thread.sleep(100)
        val loads = LoadRecorder()
        // This load supersedes the first one while its result is still pending. Once it finishes,
        // the first ad is destroyed and the second is kept.
        banner.loadAd("banner", loads)
        awaitUntil { loads.events.isNotEmpty() }
        assertTrue(network.loaded[0].destroyed)
        assertFalse(network.loaded[1].destroyed)
    }

    @Test
    fun `loadAd before the SDK is built or for an unknown placement fails`() {
        clearTeldeVel()
        val banner = BannerAdView(newActivity())
        val loads = LoadRecorder()
        // With the singleton cleared there is no SDK, so this load fails as NOT_INITIALIZED.
        banner.loadAd("banner", loads)
        TeldeVel.Builder(RuntimeEnvironment.getApplication()).staticConfig(AdConfig.EMPTY).build()
        banner.loadAd("banner", loads)
        // After build with an empty config, "banner" is unknown and fails as
        // INVALID_CONFIGURATION. Both failures are recorded before loadAd returns, with no wait.
        assertEquals(listOf("failed banner NOT_INITIALIZED", "failed banner INVALID_CONFIGURATION"), loads.events)
    }
}
