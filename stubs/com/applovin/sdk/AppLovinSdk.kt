// Stand-in for the AppLovin MAX SDK (an ad service, not rebuilt): only the members the AppLovin
// adapter calls. Initialization always reports back through its listener.
package com.applovin.sdk

import android.content.Context

class AppLovinSdk private constructor() {
    var initConfiguration: AppLovinSdkInitializationConfiguration? = null
        private set

    /**
     * Calls the listener before returning and checks no SDK key, unlike the AppLovin SDK, which
     * initializes in the background.
     */
    fun initialize(configuration: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener) {
        initConfiguration = configuration
        listener.onSdkInitialized()
    }

    fun interface SdkInitializationListener {
        fun onSdkInitialized()
    }

    companion object {
        const val VERSION = "13.0.0-stub"
        private val instance = AppLovinSdk()

        fun getInstance(context: Context): AppLovinSdk = instance
    }
}

class AppLovinSdkInitializationConfiguration private constructor(
    val sdkKey: String,
    val mediationProvider: String?,
    val testDeviceAdvertisingIds: List<String>,
) {
    class Builder internal constructor(private val sdkKey: String) {
        private var provider: String? = null
        private var testIds: List<String> = emptyList()
        fun setMediationProvider(provider: String) = apply { this.provider = provider }
        fun setTestDeviceAdvertisingIds(ids: List<String>) = apply { testIds = ids.toList() }
        fun build() = AppLovinSdkInitializationConfiguration(sdkKey, provider, testIds)
    }

    companion object {
        fun builder(sdkKey: String, context: Context) = Builder(sdkKey)
    }
}
