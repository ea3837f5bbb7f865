package com.teldevel.core.internal

import android.content.Context
import com.teldevel.core.adapter.AdNetworkAdapter
import com.teldevel.core.adapter.AdapterConfig
import com.teldevel.core.adapter.PrivacyConsent
import com.teldevel.core.config.AdConfig
import com.teldevel.core.config.NetworkInitConfig
import com.teldevel.core.model.AdNetwork
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Tracks registered [AdNetworkAdapter]s and their lifecycle:
 * - [initializeAll] initializes every adapter the config actually uses,
 *   in parallel and off the main thread. A failure in one network is isolated
 *   (logged, not propagated) so the rest keep working.
 * - [applyPrivacy] fans consent/regulation flags out to each SDK and re-applies
 *   to adapters that initialize later.
 */
class AdapterRegistry(adapters: List<AdNetworkAdapter>) {

    /**
     * If two adapters share a network key, the later one in the list wins.
     */
    private val adapters: Map<String, AdNetworkAdapter> =
        adapters.associateBy { it.network.key }
    /**
     * Concurrent set because several initOne calls run on IO threads at the same time.
     */
    private val initialized = ConcurrentHashMap.newKeySet<String>()

    @Volatile
    private var privacy: PrivacyConsent = PrivacyConsent()

    /** The adapter registered under [network], if any. */
    fun adapter(network: AdNetwork): AdNetworkAdapter? = adapters[network.key]

    /** The adapter registered under [networkKey], if any. */
    fun adapter(networkKey: String): AdNetworkAdapter? = adapters[networkKey]

    /** Whether [networkKey]'s SDK finished initializing. */
    fun isInitialized(networkKey: String): Boolean = networkKey in initialized

    /**
     * Initializes every registered adapter that the [config] enables, using each
     * network's [NetworkInitConfig] (params / test mode / test device IDs) as its
     * [AdapterConfig]. Returns per-network success flags.
     */
    suspend fun initializeAll(
        context: Context,
        config: AdConfig,
    ): List<Boolean> = coroutineScope {
        // Enabled entries with no registered adapter are skipped silently, so the result has one
        // flag per matched entry, in config order.
        val targets = config.networks
            .filter { it.enabled }
            .mapNotNull { cfg -> adapters[cfg.network]?.let { it to cfg } }
        // initOne catches its own errors, so one failing network returns false without cancelling
        // the others.
        targets.map { (adapter, cfg) ->
            async(Dispatchers.IO) { initOne(context, adapter, cfg.toAdapterConfig()) }
        }.awaitAll()
    }

    /**
     * Initializes a single network on demand, even if that network isn't enabled
     * in the config. Idempotent.
     */
    suspend fun ensureInitialized(
        context: Context,
        networkKey: String,
        config: AdConfig,
    ): Boolean {
        if (networkKey in initialized) return true
        val adapter = adapters[networkKey] ?: return false
        // A network absent from the config still initializes, with a default AdapterConfig.
        val cfg = config.networks.firstOrNull { it.network == networkKey }
        return withContext(Dispatchers.IO) {
            initOne(context, adapter, cfg?.toAdapterConfig() ?: AdapterConfig())
        }
    }

    private fun NetworkInitConfig.toAdapterConfig(): AdapterConfig =
        AdapterConfig(params, testMode, testDeviceIds)

    private suspend fun initOne(
        context: Context,
        adapter: AdNetworkAdapter,
        adapterConfig: AdapterConfig,
    ): Boolean {
        val key = adapter.network.key
        if (key in initialized) return true
        return try {
            adapter.initialize(context, adapterConfig)
            // Applying the stored consent right after initialize gives late adapters whatever
            // applyPrivacy last set.
            adapter.applyPrivacy(privacy)
            // Marked only after both calls succeed; a failure leaves the key unmarked so a later
            // call retries.
            initialized += key
            TeldeVelLog.i("Initialized adapter '$key' (SDK ${adapter.sdkVersion})")
            true
        } catch (t: Throwable) {
            TeldeVelLog.e("Failed to initialize adapter '$key'", t)
            false
        }
    }

    /** Applies consent flags everywhere and to adapters initialized later. */
    fun applyPrivacy(consent: PrivacyConsent) {
        privacy = consent
        // Reaches every registered adapter, initialized or not; one adapter throwing doesn't stop
        // the rest.
        adapters.values.forEach { runCatching { it.applyPrivacy(consent) } }
    }

    /** Networks that have a registered adapter. */
    fun registeredKeys(): Set<String> = adapters.keys
}
