/*
 * Tests DemoConfig, which builds the demo AdConfig from ids saved in the app's preferences or from
 * test defaults, and tests what the started DemoApp serves with that config. Some tests save ids
 * and call DemoConfig.build directly. Others load and show through the TeldeVel singleton, or
 * restart DemoApp by hand to see a saved key picked up at start-up.
 */
package com.teldevel.demo

import android.content.Context
import android.content.ContextWrapper
import com.teldevel.core.TeldeVel
import com.teldevel.testing.LoadRecorder
import com.teldevel.testing.ShowRecorder
import com.teldevel.testing.awaitUntil
import com.teldevel.testing.newActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DemoConfigTest {
    /**
     * A getter, so every use reads the current Robolectric application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun `the started demo app serves main_interstitial from its best network and logs the revenue`() {
        val sdk = TeldeVel.get()
        // Loading before version 1 is applied would run against the empty config.
        awaitUntil { sdk.configStore.current.version == 1L }
        val loads = LoadRecorder()
        sdk.loadInterstitial("main_interstitial", loads)
        awaitUntil { loads.events.isNotEmpty() }
        // ironsource fills at 11.0, the highest eCPM among main_interstitial's entries, so it is
        // the only network reported.
        assertEquals(listOf("loaded main_interstitial ironsource 11.0"), loads.events)

        val show = ShowRecorder()
        sdk.showInterstitial(newActivity(), "main_interstitial", show)
        assertEquals(listOf("shown", "revenue", "dismissed"), show.events)
        // DemoApp's show callback logs revenue under its own tag, separate from the recorder's
        // events.
        assertTrue(ShadowLog.getLogsForTag("DemoApp").any { it.msg.startsWith("revenue:") })
    }

    @Test
    fun `saved ids beat the test defaults, and blank ones fall back to them`() {
        val field = NetworkCatalog.NETWORKS.first { it.key == "admob" }.interstitial!!
        // The saved value is trimmed, so "  my-unit \n" resolves to "my-unit".
        DemoConfig.save(context, field.key, "  my-unit \n")
        assertEquals("my-unit", DemoConfig.resolve(context, field))
        // A value that trims to empty counts as unset, and resolve falls back to the network's
        // test default.
        DemoConfig.save(context, field.key, "   ")
        assertEquals(field.testDefault, DemoConfig.resolve(context, field))
    }

    @Test
    fun `the config holds test_, main_ and ow_ placements for the servable networks only`() {
        // Only the meta banner id is saved, so meta gets a test banner placement but no test
        // interstitial.
        DemoConfig.save(context, "meta_banner", "meta-b")
        DemoConfig.save(context, "ow_custom", "https://wall.example/?uid={user_id}")
        val config = DemoConfig.build(context)

        // unity lacks its game id and applovin its sdk key: no init and no placements.
        assertEquals(listOf("admob", "pangle", "ironsource", "meta", "offerwall"), config.networks.map { it.network })
        // pangle's init params carry only its app id, under the key "app_id".
        assertEquals(mapOf("app_id" to "8025677"), config.networks.first { it.network == "pangle" }.params)
        assertNull(config.placement("test_unity_interstitial"))
        assertNull(config.placement("test_meta_interstitial"))

        val test = config.placement("test_meta_banner")!!
        assertEquals("banner", test.format)
        assertEquals(listOf("meta-b"), test.entries.map { it.adUnitId })
        // A refreshSec of -1 on the test banner entry is asserted as kept.
        assertEquals(-1, test.entries.single().refreshSec)
        assertEquals(listOf("ironsource", "admob", "pangle"), config.placement("main_interstitial")!!.entries.map { it.network })
        // main_banner adds meta after the three main_interstitial networks, because only a meta
        // banner id was saved.
        assertEquals(listOf("ironsource", "admob", "pangle", "meta"), config.placement("main_banner")!!.entries.map { it.network })

        val wall = config.placement("ow_custom")!!
        assertEquals("offerwall", wall.format)
        // The {user_id} token in a saved offerwall URL is replaced with the demo user id;
        // ow_bitlabs has no saved URL and gets no placement.
        assertEquals("https://wall.example/?uid=demo-user-123", wall.entries.single().adUnitId)
        assertNull(config.placement("ow_bitlabs"))
    }

    @Test
    fun `a key saved now takes effect when the demo app next starts`() {
        awaitUntil { TeldeVel.get().configStore.current.version == 1L }
        // Saving a key does not touch the config already applied, as the next line checks.
        DemoConfig.save(context, "unity_gameid", "game-1")
        assertFalse(TeldeVel.get().configStore.current.networks.any { it.network == "unity" })

        val restarted = DemoApp()
        // attachBaseContext is protected, so reflection gives the hand-made DemoApp a base context
        // before onCreate runs start-up again.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(restarted, context)
        restarted.onCreate()
        val store = TeldeVel.get().configStore
        awaitUntil { store.current.placement("test_unity_rewarded") != null }
        assertEquals("game-1", store.current.networks.first { it.network == "unity" }.params["app_id"])
        // After the restart, unity appears with the saved game id as app_id and with test mode on,
        // and its test placements exist.
        assertTrue(store.current.networks.first { it.network == "unity" }.testMode)
    }
}
