package com.teldevel.testing

import android.content.Context
import com.teldevel.core.adapter.AdNetworkAdapter
import com.teldevel.core.adapter.AdapterConfig
import com.teldevel.core.adapter.LoadedAd
import com.teldevel.core.config.WaterfallEntry
import com.teldevel.core.internal.toRequest
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdException
import com.teldevel.core.model.AdFormat
import org.robolectric.RuntimeEnvironment

/** Initializes the adapter as AdapterRegistry does: with the AdapterConfig of a network's init config. */
fun AdNetworkAdapter.init(params: Map<String, String> = emptyMap(), testMode: Boolean = false,
                          testDevices: List<String> = emptyList()): Result<Unit> =
    awaitResult { initialize(RuntimeEnvironment.getApplication(), AdapterConfig(params, testMode, testDevices)) }

/** Loads as the waterfall does: with the AdRequest of a waterfall entry (eCPM 2.0). */
fun AdNetworkAdapter.load(format: AdFormat, unit: String, width: Int = 0, height: Int = 0,
                          context: Context = RuntimeEnvironment.getApplication()): Result<LoadedAd> =
    awaitResult {
        loadAd(context, WaterfallEntry(network.key, unit, 2.0, bannerWidth = width, bannerHeight = height).toRequest(format))
    }

val Result<*>.errorCode: AdError.Code get() = (exceptionOrNull() as AdException).error.code

/** Shows the ad in a new Activity and returns what its callback heard. */
fun LoadedAd.showRecorded(): ShowRecorder = ShowRecorder().also { show(newActivity(), it) }
