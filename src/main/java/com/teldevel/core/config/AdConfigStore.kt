package com.teldevel.core.config

import android.content.Context
import android.content.SharedPreferences
import com.teldevel.core.internal.TeldeVelLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holder for the current [AdConfig]. Persists the last good config to
 * SharedPreferences and restores it on construction.
 */
public class AdConfigStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * This must stay below prefs, because loadCached reads prefs while the object is being
     * constructed.
     */
    private val _state = MutableStateFlow(loadCached())

    /** Current config. Emits on every [update]. */
    public val config: StateFlow<AdConfig> = _state.asStateFlow()

    /** Current config snapshot (may be [AdConfig.EMPTY]). */
    public val current: AdConfig
        get() = _state.value

    /**
     * Applies [config] if its version is newer than (or equal to) the current one.
     * Persists the accepted config.
     */
    public fun update(config: AdConfig): Boolean {
        val current = _state.value
        // Equal versions are accepted, so re-fetching the same version still replaces and persists
        // it.
        if (config.version < current.version) {
            TeldeVelLog.d("Ignoring config v${config.version} (current v${current.version})")
            return false
        }
        // State is set before persisting, so the new config stays live even if the write fails; a
        // failed write is only logged.
        _state.value = config
        persist(config)
        TeldeVelLog.i("Config updated to v${config.version} (${config.placements.size} placements)")
        return true
    }

    /**
     * Applies [config] only if its version is strictly newer than the current one.
     */
    public fun seed(config: AdConfig) {
        // Strictly newer only, so seeding a config with the same version never overwrites the
        // cached one.
        if (config.version > current.version) update(config)
    }

    private fun loadCached(): AdConfig {
        val raw = prefs.getString(KEY_CONFIG, null) ?: return AdConfig.EMPTY
        // A corrupt cached value falls back to EMPTY rather than failing construction.
        return runCatching { configJson.decodeFromString(AdConfig.serializer(), raw) }
            .onFailure { TeldeVelLog.w("Failed to parse cached config", it) }
            .getOrDefault(AdConfig.EMPTY)
    }

    private fun persist(config: AdConfig) {
        runCatching {
            val encoded = configJson.encodeToString(AdConfig.serializer(), config)
            prefs.edit().putString(KEY_CONFIG, encoded).apply()
        }.onFailure { TeldeVelLog.w("Failed to persist config", it) }
    }

    private companion object {
        const val PREFS = "teldevel_config"
        const val KEY_CONFIG = "ad_config"
    }
}
