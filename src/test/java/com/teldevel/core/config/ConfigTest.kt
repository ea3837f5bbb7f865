/*
 * Robolectric tests for config fetching and storage. HttpRemoteConfigProvider runs against a local
 * HttpServer, and refreshConfig runs through TeldeVel. AdConfigStore is checked for persistence,
 * its update and seed version rules, and corrupt stored data; a malformed static JSON is checked
 * too. Tests change the server's volatile status and body between requests and read back the last
 * X-Api-Key header. The requests counter lets a test wait until a refresh has reached the server.
 */
package com.teldevel.core.config

import android.app.Application
import android.content.Context
import com.sun.net.httpserver.HttpServer
import com.teldevel.admob.AdMobAdapter
import com.teldevel.core.TeldeVel
import com.teldevel.core.internal.TeldeVelLog
import com.teldevel.testing.awaitUntil
import com.teldevel.testing.initializedAdapters
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * The JSON carries an unknownKey field that parsing must tolerate. withAdmob adds admob to
     * networks, so an adapter init reveals whether a config was accepted.
     */
    private fun json(version: Int, withAdmob: Boolean = false) = """{"version":$version,
        "networks":[${if (withAdmob) """{"network":"admob"}""" else ""}],
        "placements":[{"name":"inter","format":"interstitial","entries":[{"network":"admob","adUnitId":"u1","ecpm":4.5}]}],
        "unknownKey":true}"""

    // A config server on this machine: it answers with [status] and [body] and remembers headers.
    @Volatile private var status = 200
    @Volatile private var body = json(1)
    @Volatile private var apiKey: String? = null
    /**
     * The count goes up only after the response body is written, so a higher count means the
     * answer was already sent.
     */
    private val requests = AtomicInteger()
    /**
     * Port 0 lets the system choose a free port, which the url then reads back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/config") { exchange ->
            apiKey = exchange.requestHeaders.getFirst("X-Api-Key")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            requests.incrementAndGet()
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/config"

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun `the remote JSON becomes the AdConfig, sent with the given headers`() {
        // The headers map is sent with the request; the server records X-Api-Key for the check
        // below.
        val config = runBlocking { HttpRemoteConfigProvider(url, mapOf("X-Api-Key" to "k1")).fetch() }
        assertEquals(1L, config.version)
        assertEquals(WaterfallEntry("admob", "u1", 4.5), config.placement("inter")!!.entries.single())
        // The JSON gives no loadTimeoutMs, so the placement gets 10_000.
        assertEquals(10_000L, config.placement("inter")!!.loadTimeoutMs)
        assertEquals("k1", apiKey)

        status = 503
        // A non-success status makes fetch throw IllegalStateException whose message includes the
        // status, here "HTTP 503".
        try { runBlocking { HttpRemoteConfigProvider(url).fetch() }; fail() } catch (e: IllegalStateException) {
            assertTrue(e.message!!.contains("HTTP 503"))
        }
    }

    @Test
    fun `refreshConfig keeps the cached config on failure and initializes adapters only for an accepted one`() {
        body = json(2)
        val sdk = TeldeVel.Builder(context)
            .configProvider(HttpRemoteConfigProvider(url))
            .addAdapter(AdMobAdapter())
            .logLevel(TeldeVelLog.Level.DEBUG)
            .build()
        awaitUntil { sdk.configStore.current.version == 2L }

        // Waits until the server has answered, then pauses so the fetched config can be applied or
        // rejected before the asserts.
        fun refreshAndWait() {
            val before = requests.get()
            sdk.refreshConfig()
            awaitUntil { requests.get() > before }
            Thread.sleep(100)
            awaitUntil { true }
        }
        // Version 1 is below the stored 2, so it is rejected and its admob network is not
        // initialized.
        body = json(1, withAdmob = true)
        refreshAndWait()
        assertEquals(2L, sdk.configStore.current.version)
        assertFalse("admob" in initializedAdapters())

        // A failing fetch leaves version 2 in place.
        status = 500
        body = json(3, withAdmob = true)
        refreshAndWait()
        assertEquals(2L, sdk.configStore.current.version)

        status = 200
        // The body still holds version 3; with status 200 it is accepted, and its admob network is
        // initialized.
        sdk.refreshConfig()
        awaitUntil { "admob" in initializedAdapters() }
        assertEquals(3L, sdk.configStore.current.version)
    }

    @Test
    fun `the store persists what it accepts, by its version rules`() {
        val v2 = StaticConfigProvider.fromJson(json(2)).let { runBlocking { it.fetch() } }
        val store = AdConfigStore(context)
        assertEquals(AdConfig.EMPTY, store.current)
        // update returns true when it accepts a config and persists it: a new store on the same
        // context reads v2 back.
        assertTrue(store.update(v2))
        assertEquals(v2, AdConfigStore(context).current)

        // An equal version is accepted and replaces the placements; a lower one is rejected, and
        // the stored copy stays at version 2 with empty placements.
        assertTrue(store.update(v2.copy(placements = emptyList())))
        assertFalse(store.update(v2.copy(version = 1)))
        assertEquals(2L, AdConfigStore(context).current.version)
        assertTrue(AdConfigStore(context).current.placements.isEmpty())

        // seed with the same version leaves the current config alone, so placements stay empty;
        // seeding version 3 replaces it.
        store.seed(v2)
        assertTrue(store.current.placements.isEmpty())
        store.seed(v2.copy(version = 3))
        assertEquals(3L, store.current.version)
    }

    @Test
    fun `a corrupt stored config and malformed static JSON`() {
        // Unparseable text under the store's preferences file and key makes a new store fall back
        // to AdConfig.EMPTY.
        context.getSharedPreferences("teldevel_config", Context.MODE_PRIVATE).edit()
            .putString("ad_config", "{not json").commit()
        assertEquals(AdConfig.EMPTY, AdConfigStore(context).current)
        // fromJson parses at once and throws IllegalArgumentException for malformed JSON, before
        // any fetch.
        try { StaticConfigProvider.fromJson("{\"version\": "); fail() } catch (e: IllegalArgumentException) {
        }
    }
}
