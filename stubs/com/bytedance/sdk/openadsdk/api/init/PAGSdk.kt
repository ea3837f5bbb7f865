// Stand-in for the Pangle SDK (an ad service, not rebuilt): only the members the Pangle adapter
// calls. A blank app id fails to initialize; consent values are kept as they were set.
package com.bytedance.sdk.openadsdk.api.init

import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

object PAGSdk {
    private var initSuccess = false
    var initCount = 0
        private set

    fun getSDKVersion(): String = "6.2.0-stub"

    fun isInitSuccess(): Boolean = initSuccess

    /**
     * Calls back before returning, unlike Pangle, which initializes in the background and reports
     * later.
     */
    fun init(context: Context, config: PAGConfig, callback: PAGInitCallback) {
        initCount++
        if (config.appId.isBlank()) {
            callback.fail(4000, "App id is blank")
            return
        }
        initSuccess = true
        PAGBannerAd.context = context.applicationContext
        callback.success()
    }

    interface PAGInitCallback {
        fun success()
        fun fail(code: Int, msg: String?)
    }
}

class PAGConfig private constructor(val appId: String, val debugLog: Boolean) {
    class Builder {
        private var appId = ""
        private var debugLog = false
        fun appId(appId: String) = apply { this.appId = appId }
        fun debugLog(enabled: Boolean) = apply { debugLog = enabled }
        fun build() = PAGConfig(appId, debugLog)
    }

    companion object {
        var gdprConsentValue = -1
            private set
        var doNotSellValue = -1
            private set
        var childDirectedValue = -1
            private set

        fun setGDPRConsent(value: Int) {
            gdprConsentValue = value
        }

        fun setDoNotSell(value: Int) {
            doNotSellValue = value
        }

        fun setChildDirected(value: Int) {
            childDirectedValue = value
        }
    }
}
