/*
 * Starts the host app as the manifest declares it and checks that DemoApp's start-up initializes
 * TeldeVel, reaches config version 1 with the demo placements, and logs its adapters. Config and
 * adapter initialization finish asynchronously, so the checks poll the main looper with
 * awaitUntil.
 */
package com.teldevel.demo

import com.teldevel.core.TeldeVel
import com.teldevel.testing.awaitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DemoAppStartTest {

    @Test
    fun `the host starts DemoApp, which initializes TeldeVel and applies the demo config`() {
        // There is no @Config application override here, so Robolectric creates DemoApp itself.
        assertTrue(RuntimeEnvironment.getApplication() is DemoApp)
        assertTrue(TeldeVel.isInitialized())

        val store = TeldeVel.get().configStore
        awaitUntil { store.current.version == 1L }
        val names = store.current.placements.map { it.name }
        assertTrue(names.toString(), names.containsAll(listOf("test_admob_interstitial", "main_interstitial", "ow_rewards")))

        val logs = ShadowLog.getLogsForTag("TeldeVel").map { it.msg }
        // Seven adapters are registered, but only four networks get initialized, so the wait below
        // is for a count of exactly four log lines.
        assertTrue(logs.any { it.startsWith("TeldeVel initialized with 7 adapters") })
        awaitUntil { ShadowLog.getLogsForTag("TeldeVel").count { it.msg.startsWith("Initialized adapter") } == 4 }
        val initialized = ShadowLog.getLogsForTag("TeldeVel").map { it.msg }.filter { it.startsWith("Initialized adapter") }
        // The key is the text between the first pair of single quotes in each "Initialized
        // adapter" message.
        assertEquals(setOf("admob", "pangle", "ironsource", "offerwall"),
            initialized.map { it.substringAfter("'").substringBefore("'") }.toSet())
    }
}
