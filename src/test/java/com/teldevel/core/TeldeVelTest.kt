/*
 * Robolectric tests for the TeldeVel entry point. They cover building the singleton and config
 * fetching with a fallback provider. They also cover applyConfig's version handling and callback
 * thread, and how privacy consent reaches the AdMob, Meta and Pangle adapters. The remaining tests
 * run the interstitial, rewarded and app-open load, show and reload cycle. Each test starts from a
 * cleared singleton, and build waits until the store holds the given config, so networks and
 * placements are in place before any load. LoadRecorder and ShowRecorder turn callbacks into
 * strings such as "loaded inter admob 5.0" or "failed NOT_READY".
 */
package com.teldevel.core

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.facebook.ads.AdSettings
import com.teldevel.admob.AdMobAdapter
import com.teldevel.core.adapter.PrivacyConsent
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.config.AdConfig
import com.teldevel.core.config.AdConfigProvider
import com.teldevel.core.config.NetworkInitConfig
import com.teldevel.core.config.PlacementConfig
import com.teldevel.core.config.StaticConfigProvider
import com.teldevel.core.config.WaterfallEntry
import com.teldevel.core.internal.TeldeVelLog
import com.teldevel.meta.MetaAudienceAdapter
import com.teldevel.pangle.PangleAdapter
import com.teldevel.testing.LoadRecorder
import com.teldevel.testing.ShowRecorder
import com.teldevel.testing.awaitUntil
import com.teldevel.testing.clearTeldeVel
import com.teldevel.testing.initializedAdapters
import com.teldevel.testing.newActivity
import com.teldevel.testing.onMainThread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TeldeVelTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Only admob is enabled; meta is listed as disabled to show that disabled networks are not
     * initialized. Each placement has one admob entry, whose ecpm appears in the load event.
     */
    private val config = AdConfig(
        version = 1,
        networks = listOf(NetworkInitConfig("admob"), NetworkInitConfig("meta", enabled = false)),
        placements = listOf(
            PlacementConfig("inter", "interstitial", listOf(WaterfallEntry("admob", "unit-i", 5.0))),
            PlacementConfig("reward", "rewarded", listOf(WaterfallEntry("admob", "unit-r", 6.0))),
            PlacementConfig("open", "app_open", listOf(WaterfallEntry("admob", "unit-o", 7.0))),
        ),
    )

    /** Builds the SDK and waits for its first fetch to apply [cfg]. */
    private fun build(autoReload: Boolean = true, cfg: AdConfig = config) = TeldeVel.Builder(context)
        .staticConfig(cfg)
        .addAdapters(AdMobAdapter(), MetaAudienceAdapter())
        .autoReload(autoReload)
        .logLevel(TeldeVelLog.Level.DEBUG)
        .build()
        .also { sdk -> awaitUntil { sdk.configStore.current == cfg } }

    /**
     * The singleton outlives a single test in the same process, so it is cleared before each one.
     */
    @Before
    fun forgetSdk() = clearTeldeVel()

    @Test
    fun `build makes the singleton and initializes the enabled networks only`() {
        assertFalse(TeldeVel.isInitialized())
        assertNull(TeldeVel.getOrNull())
        val sdk = build()
        assertSame(sdk, TeldeVel.get())
        assertTrue(TeldeVel.isInitialized())
        // Adapter initialization runs asynchronously after build returns.
        awaitUntil { "admob" in initializedAdapters() }
        assertFalse("meta" in initializedAdapters())
    }

    @Test
    fun `get before build and build without a provider fail with their messages`() {
        try { TeldeVel.get(); fail() } catch (e: IllegalStateException) {
            assertTrue(e.message!!.startsWith("TeldeVel is not initialized"))
        }
        // Build checks for a config source and throws IllegalArgumentException with this message
        // when neither provider nor static config was given.
        try { TeldeVel.Builder(context).build(); fail() } catch (e: IllegalArgumentException) {
            assertEquals("TeldeVel requires a configProvider (or staticConfig).", e.message)
        }
    }

    @Test
    fun `a fallback seeds the store before the first fetch, which keeps it when the fetch fails`() {
        // This provider fails every fetch.
        val offline = object : AdConfigProvider {
            override suspend fun fetch(): AdConfig = error("offline")
        }
        val sdk = TeldeVel.Builder(context)
            .configProvider(offline)
            .fallbackConfig(StaticConfigProvider(config))
            .addAdapter(AdMobAdapter())
            .logLevel(TeldeVelLog.Level.DEBUG)
            .build()
        // The fallback is already in the store when build returns. Its admob network then gets
        // initialized, and after the failing fetch the fallback is still current.
        assertEquals(config, sdk.configStore.current)
        awaitUntil { "admob" in initializedAdapters() }
        assertEquals(config, sdk.configStore.current)
    }

    @Test
    fun `applyConfig bumps the version, initializes adapters, then calls back on the main thread`() {
        // The SDK starts at version 7 with no networks, so admob is uninitialized until
        // applyConfig brings it in.
        val sdk = build(cfg = config.copy(version = 7, networks = emptyList()))
        var calledBack = false
        // Version 3 is not above the stored 7, and the store ends at 8: the applied config is
        // given a version one above the current one.
        sdk.applyConfig(config.copy(version = 3)) {
            // The callback runs on the main thread, and only after adapters for the applied
            // networks are initialized.
            assertTrue(onMainThread())
            assertTrue("admob" in initializedAdapters())
            calledBack = true
        }
        awaitUntil { calledBack }
        assertEquals(8L, sdk.configStore.current.version)

        calledBack = false
        sdk.applyConfig(config.copy(version = 10)) { calledBack = true }
        awaitUntil { calledBack }
        // Version 10 is above the current 8 and is kept as given.
        assertEquals(10L, sdk.configStore.current.version)
    }

    @Test
    fun `privacy consent reaches every adapter, and one initialized later gets the last consent`() {
        val sdk = TeldeVel.Builder(context)
            .staticConfig(config.copy(networks = emptyList()))
            .addAdapters(AdMobAdapter(), MetaAudienceAdapter(), PangleAdapter())
            .privacyConsent(PrivacyConsent(gdprConsent = false))
            .logLevel(TeldeVelLog.Level.DEBUG)
            .build()
        // Consent given to the builder reaches Pangle while build runs, before any config arrives;
        // gdprConsent false becomes 0.
        assertEquals(0, PAGConfig.gdprConsentValue)
        awaitUntil { sdk.configStore.current.placements.isNotEmpty() }

        // A new consent reaches every adapter at once. Pangle gets 1 for GDPR and for do-not-sell,
        // Meta gets "LDU" data processing and mixed audience, and AdMob gets the child-directed
        // tag.
        sdk.setPrivacyConsent(PrivacyConsent(gdprConsent = true, ccpaDoNotSell = true, isChildDirected = true))
        assertEquals(1, PAGConfig.gdprConsentValue)
        assertEquals(1, PAGConfig.doNotSellValue)
        assertEquals(listOf("LDU"), AdSettings.dataProcessing)
        assertTrue(AdSettings.mixedAudienceEnabled)
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
            MobileAds.getRequestConfiguration().tagForChildDirectedTreatment)

        // The SDK forgets its settings; AdMob initializing (on its first load) gets them again.
        MobileAds.setRequestConfiguration(RequestConfiguration())
        val loads = LoadRecorder()
        sdk.loadInterstitial("inter", loads)
        // Waiting for the load outcome makes sure AdMob's initialization has run before the
        // configuration is read again.
        awaitUntil { loads.events.isNotEmpty() }
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE,
            MobileAds.getRequestConfiguration().tagForChildDirectedTreatment)
    }

    @Test
    fun `interstitial loads, shows with its events and revenue, then reloads by itself`() {
        val sdk = build()
        val paid = mutableListOf<RevenueInfo>()
        // Revenue is delivered on the main thread.
        sdk.revenueListener = { assertTrue(onMainThread()); paid += it }
        val loads = LoadRecorder()
        sdk.loadInterstitial("inter", loads)
        awaitUntil { loads.events.isNotEmpty() }
        assertEquals(listOf("loaded inter admob 5.0"), loads.events)
        assertTrue(sdk.isInterstitialReady("inter"))

        val show = ShowRecorder()
        sdk.showInterstitial(newActivity(), "inter", show)
        // All show callbacks have arrived by the time showInterstitial returns, in this order, and
        // the paid event reaches the revenue listener once.
        assertEquals(listOf("shown", "revenue", "dismissed"), show.events)
        assertEquals(1, paid.size)
        assertFalse(sdk.isInterstitialReady("inter"))
        // With autoReload on, the shown placement refills without another load call.
        awaitUntil { sdk.isInterstitialReady("inter") }
    }

    @Test
    fun `rewarded passes the reward on and app open shows`() {
        val sdk = build()
        val loads = LoadRecorder()
        sdk.loadRewarded("reward", loads)
        sdk.loadAppOpen("open", loads)
        // Both loads share one recorder, so two events mean both finished.
        awaitUntil { loads.events.size == 2 }
        assertTrue(sdk.isRewardedReady("reward") && sdk.isAppOpenReady("open"))

        val rewarded = ShowRecorder()
        sdk.showRewarded(newActivity(), "reward", rewarded)
        assertEquals(listOf("shown", "revenue", "reward", "dismissed"), rewarded.events)
        assertEquals(1, rewarded.rewards.single().amount)
        val open = ShowRecorder()
        sdk.showAppOpen(newActivity(), "open", open)
        assertEquals(listOf("shown", "revenue", "dismissed"), open.events)
    }

    @Test
    fun `without autoReload a shown placement stays empty`() {
        val sdk = build(autoReload = false)
        val loads = LoadRecorder()
        sdk.loadInterstitial("inter", loads)
        awaitUntil { sdk.isInterstitialReady("inter") }
        sdk.showInterstitial(newActivity(), "inter", ShowRecorder())
        // The pause, then an await on a condition already true, gives a reload time to land if one
        // had been started.
        Thread.sleep(200)
        awaitUntil { true }
        assertFalse(sdk.isInterstitialReady("inter"))
    }

    @Test
    fun `load and show failures`() {
        val sdk = build()
        val loads = LoadRecorder()
        sdk.loadInterstitial("nowhere", loads)
        awaitUntil { loads.events.isNotEmpty() }
        // A placement missing from the config fails as INVALID_CONFIGURATION, with the placement
        // name in the event.
        assertEquals(listOf("failed nowhere INVALID_CONFIGURATION"), loads.events)

        // A second load while the first is in flight starts nothing and gets the first one's answer.
        val first = LoadRecorder()
        val second = LoadRecorder()
        sdk.loadInterstitial("inter", first)
        sdk.loadInterstitial("inter", second)
        awaitUntil { first.events.isNotEmpty() }
        // The second caller receives the same events as the first.
        assertEquals(first.events, second.events)

        // Nothing ready: the show fails and a fresh load fills the placement.
        val show = ShowRecorder()
        sdk.showRewarded(newActivity(), "reward", show)
        assertEquals(listOf("failed NOT_READY"), show.events)
        awaitUntil { sdk.isRewardedReady("reward") }
    }

    @Test
    fun `release destroys the cached ads`() {
        val sdk = build()
        sdk.loadInterstitial("inter")
        awaitUntil { sdk.isInterstitialReady("inter") }
        // After release, the cached interstitial is gone: it is not ready, and a show fails with
        // NOT_READY.
        sdk.release()
        assertFalse(sdk.isInterstitialReady("inter"))
        val show = ShowRecorder()
        sdk.showInterstitial(newActivity(), "inter", show)
        assertEquals(listOf("failed NOT_READY"), show.events)
    }
}
