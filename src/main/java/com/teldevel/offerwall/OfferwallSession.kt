package com.teldevel.offerwall

import com.teldevel.core.adapter.AdShowCallback
import java.util.concurrent.atomic.AtomicReference

/**
 * Process-wide slot holding the callback of the offerwall being shown, handed
 * from [WebOfferwallLoadedAd.show] to [OfferwallActivity].
 */
internal object OfferwallSession {
    private val active = AtomicReference<AdShowCallback?>(null)

    fun begin(callback: AdShowCallback) {
        active.set(callback)
    }

    fun callback(): AdShowCallback? = active.get()

    fun end() {
        active.set(null)
    }
}
