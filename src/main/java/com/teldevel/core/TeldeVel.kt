package com.teldevel.core

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.teldevel.core.adapter.AdNetworkAdapter
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.PrivacyConsent
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.config.AdConfig
import com.teldevel.core.config.AdConfigProvider
import com.teldevel.core.config.AdConfigStore
import com.teldevel.core.config.StaticConfigProvider
import com.teldevel.core.internal.TeldeVelLog
import com.teldevel.core.internal.AdapterRegistry
import com.teldevel.core.internal.FullScreenAdCache
import com.teldevel.core.model.AdFormat
import com.teldevel.core.waterfall.WaterfallEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * TeldeVel — the publisher-facing SDK facade.
 *
 * One entry point. The host app supplies an [AdConfigProvider] and the
 * ad-network adapters it wants compiled into its binary; TeldeVel fetches the
 * config, resolves waterfalls, and routes load/show calls through the network SDKs —
 * all from [scope], so callers never deal with coroutines, threading, or context.
 *
 * Initialize once via [Builder], then use the
 * `loadX` / `isXReady` / `showX` methods from anywhere.
 */
class TeldeVel private constructor(
    private val appContext: Context,
    private val configProvider: AdConfigProvider,
    val configStore: AdConfigStore,
    private val registry: AdapterRegistry,
    autoReload: Boolean,
) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope and every later load or
     * refresh.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val mainHandler = Handler(Looper.getMainLooper())

    internal fun onMain(block: () -> Unit) {
        // Runs inline when already on the main thread; otherwise it is queued, so the block runs
        // later and never on the caller's stack.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /**
     * The config is read through the lambda on each use, so the engine sees later updates without
     * being rebuilt.
     */
    internal val engine: WaterfallEngine = WaterfallEngine(registry) { configStore.current }

    /** Optional global revenue observer (paid-event hook). */
    @Volatile var revenueListener: ((RevenueInfo) -> Unit)? = null

    /**
     * The revenue listener is read when the event fires and invoked on the main thread; events are
     * dropped while it is null.
     */
    private val fullScreen: FullScreenAdCache = FullScreenAdCache(
        appContext = appContext,
        configStore = configStore,
        engine = engine,
        scope = scope,
        mainExecutor = ::onMain,
        onRevenue = { info -> revenueListener?.let { l -> onMain { l(info) } } },
        autoReload = autoReload,
    )

    private fun start() {
        // Bring up every adapter's SDK and pull fresh config in the background.
        scope.launch {
            // Adapters start with whatever the store holds, possibly the seeded fallback. The
            // refresh then re-initializes them only if the fetched config differs.
            registry.initializeAll(appContext, configStore.current)
            refreshConfigInternal()
        }
    }

    // ── Configuration ──────────────────────────────────────────────────────────

    /** Re-fetch config from the [AdConfigProvider]; re-initializes adapters if it changed. */
    fun refreshConfig() {
        scope.launch { refreshConfigInternal() }
    }

    private suspend fun refreshConfigInternal() {
        // On any failure the cached config stays in place and adapters are not touched.
        runCatching { configProvider.fetch() }
            .onSuccess { fresh ->
                if (configStore.update(fresh)) registry.initializeAll(appContext, fresh)
            }
            .onFailure { TeldeVelLog.w("Config refresh failed; keeping cached config", it) }
    }

    /**
     * Apply a new [AdConfig] directly. Version is
     * bumped if the caller forgot, guaranteeing subscribers refresh.
     */
    fun applyConfig(config: AdConfig, callback: (() -> Unit)? = null) {
        // The version only ever rises. Current 7 with incoming 3 gives 8, while incoming 10 stays
        // 10, so the store treats the result as newer.
        val bumped = config.copy(version = maxOf(config.version, configStore.current.version + 1L))
        scope.launch {
            // Unlike a refresh, the update result is ignored here, so adapters always
            // re-initialize.
            configStore.update(bumped)
            registry.initializeAll(appContext, bumped)
            // Fires on the main thread only after adapters have been re-initialized with the new
            // config.
            callback?.let { onMain(it) }
        }
    }

    /** Propagate the user's privacy/consent signals to every loaded network SDK. */
    fun setPrivacyConsent(consent: PrivacyConsent) = registry.applyPrivacy(consent)

    // ── Interstitial ──
    fun loadInterstitial(placement: String, callback: AdLoadCallback? = null) =
        fullScreen.load(placement, AdFormat.INTERSTITIAL, callback)
    /**
     * Readiness is looked up by placement alone; the format is not passed.
     */
    fun isInterstitialReady(placement: String) = fullScreen.isReady(placement)
    fun showInterstitial(activity: Activity, placement: String, callback: AdShowCallback? = null) =
        fullScreen.show(activity, placement, AdFormat.INTERSTITIAL, callback)

    // ── Rewarded ──
    fun loadRewarded(placement: String, callback: AdLoadCallback? = null) =
        fullScreen.load(placement, AdFormat.REWARDED, callback)
    fun isRewardedReady(placement: String) = fullScreen.isReady(placement)
    fun showRewarded(activity: Activity, placement: String, callback: AdShowCallback? = null) =
        fullScreen.show(activity, placement, AdFormat.REWARDED, callback)

    // ── App Open ──
    fun loadAppOpen(placement: String, callback: AdLoadCallback? = null) =
        fullScreen.load(placement, AdFormat.APP_OPEN, callback)
    fun isAppOpenReady(placement: String) = fullScreen.isReady(placement)
    fun showAppOpen(activity: Activity, placement: String, callback: AdShowCallback? = null) =
        fullScreen.show(activity, placement, AdFormat.APP_OPEN, callback)

    // ── Offerwall ──
    fun loadOfferwall(placement: String, callback: AdLoadCallback? = null) =
        fullScreen.load(placement, AdFormat.OFFERWALL, callback)
    fun isOfferwallReady(placement: String) = fullScreen.isReady(placement)
    fun showOfferwall(activity: Activity, placement: String, callback: AdShowCallback? = null) =
        fullScreen.show(activity, placement, AdFormat.OFFERWALL, callback)

    /** Releases cached full-screen ads. */
    fun release() = fullScreen.destroyAll()

    // ── Builder & singleton ────────────────────────────────────────────────────

    companion object {
        @Volatile private var instance: TeldeVel? = null

        /** The initialized SDK; throws if [Builder.build] hasn't run. */
        @JvmStatic
        fun get(): TeldeVel = instance
            ?: error("TeldeVel is not initialized. Call TeldeVel.Builder(context).build() first.")

        @JvmStatic
        fun getOrNull(): TeldeVel? = instance

        /** True once [Builder.build] has completed. */
        @JvmStatic
        fun isInitialized(): Boolean = instance != null
    }

    class Builder(context: Context) {
        /**
         * The application context is kept so the singleton never holds an Activity.
         */
        private val appContext = context.applicationContext
        private var configProvider: AdConfigProvider? = null
        private var fallback: AdConfigProvider? = null
        private val adapters = mutableListOf<AdNetworkAdapter>()
        private var privacy = PrivacyConsent()
        private var autoReload = true
        private var logLevel = TeldeVelLog.Level.NONE

        /** The live config source. */
        fun configProvider(provider: AdConfigProvider) = apply { this.configProvider = provider }

        /** Optional offline fallback used to seed the cache before first network fetch. */
        fun fallbackConfig(provider: AdConfigProvider) = apply { this.fallback = provider }

        /** Convenience: a static config as the live source. */
        fun staticConfig(config: AdConfig) = apply { this.configProvider = StaticConfigProvider(config) }

        /** Register an ad-network adapter compiled into this build. */
        fun addAdapter(adapter: AdNetworkAdapter) = apply { this.adapters += adapter }
        fun addAdapters(vararg adapter: AdNetworkAdapter) = apply { this.adapters.addAll(adapter) }

        fun privacyConsent(consent: PrivacyConsent) = apply { this.privacy = consent }
        fun autoReload(enabled: Boolean) = apply { this.autoReload = enabled }
        fun logLevel(level: TeldeVelLog.Level) = apply { this.logLevel = level }

        /** Initialize the SDK singleton, replacing any previous instance. */
        fun build(): TeldeVel {
            TeldeVelLog.level = logLevel
            require(configProvider != null || fallback != null) {
                "TeldeVel requires a configProvider (or staticConfig)."
            }

            // Seeding uses runBlocking, so build() blocks the calling thread until the fallback
            // fetch finishes or fails.
            val store = AdConfigStore(appContext)
            // Seed from the offline fallback first so placements are never unknown pre-fetch.
            fallback?.let { fb ->
                runCatching { runBlocking { store.seed(fb.fetch()) } }
                    .onFailure { TeldeVelLog.w("Fallback config seed failed", it) }
            }

            val reg = AdapterRegistry(adapters)
            // Consent is pushed before start() initializes any network SDK.
            reg.applyPrivacy(privacy)

            // The require above ensures at least one provider is set, so `!!` cannot throw. With
            // only a fallback, it also serves as the live source.
            val provider = configProvider ?: fallback!!
            val sdk = TeldeVel(appContext, provider, store, reg, autoReload)
            // A later build() replaces this reference; calls through get() then reach the new
            // instance.
            instance = sdk
            TeldeVelLog.i("TeldeVel initialized with ${adapters.size} adapters: ${reg.registeredKeys()}")

            // Adapter startup and the first fetch run in the background, so build() returns before
            // either completes.
            sdk.start()
            return sdk
        }
    }
}
