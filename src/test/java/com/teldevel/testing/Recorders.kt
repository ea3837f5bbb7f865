package com.teldevel.testing

import android.app.Activity
import android.os.Looper
import com.teldevel.core.AdLoadCallback
import com.teldevel.core.TeldeVel
import com.teldevel.core.adapter.AdShowCallback
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdReward
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLog

/** Records load results as text, e.g. "loaded p admob 5.0" or "failed p NO_FILL". */
class LoadRecorder : AdLoadCallback {
    val events = mutableListOf<String>()
    override fun onAdLoaded(placement: String, network: AdNetwork, ecpm: Double) {
        events += "loaded $placement ${network.key} $ecpm"
    }
    override fun onAdFailedToLoad(placement: String, error: AdError) {
        events += "failed $placement ${error.code}"
    }
}

/** Records show events as text, plus the rewards and revenue they carried. */
class ShowRecorder : AdShowCallback {
    val events = mutableListOf<String>()
    val rewards = mutableListOf<AdReward>()
    val revenue = mutableListOf<RevenueInfo>()
    override fun onShown() { events += "shown" }
    override fun onClicked() { events += "clicked" }
    override fun onDismissed() { events += "dismissed" }
    override fun onShowFailed(error: AdError) { events += "failed ${error.code}" }
    override fun onReward(reward: AdReward) { events += "reward"; rewards += reward }
    override fun onRevenuePaid(info: RevenueInfo) { events += "revenue"; revenue += info }
}

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** Forgets the SDK singleton, as in a process that has not built it yet. */
fun clearTeldeVel() {
    TeldeVel::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Keys of the adapters that TeldeVel's log reports as initialized. */
fun initializedAdapters(): Set<String> = ShadowLog.getLogsForTag("TeldeVel").map { it.msg }
    .filter { it.startsWith("Initialized adapter") }
    .map { it.substringAfter("'").substringBefore("'") }.toSet()

fun onMainThread() = Looper.myLooper() == Looper.getMainLooper()
