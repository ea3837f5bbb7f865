// Stand-in for the Pangle SDK's load listener (an ad service, not rebuilt). A blank slot id
// fails with code 40000 (request error); any other one loads.
package com.bytedance.sdk.openadsdk.api

interface PAGLoadListener<T> {
    fun onError(code: Int, msg: String?)
    fun onAdLoaded(ad: T)
}

internal fun <T> PAGLoadListener<T>.deliver(slotId: String, ad: () -> T) =
    if (slotId.isBlank()) onError(40000, "Slot id is blank") else onAdLoaded(ad())
