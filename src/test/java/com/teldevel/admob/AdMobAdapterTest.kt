/*
 * Robolectric tests for AdMobAdapter, run through the shared init and load test helpers. One test
 * checks that privacy flags and test device ids end up together in the Mobile Ads request
 * configuration. Another checks that a banner load reports its paid event through the TeldeVel
 * revenue listener, and that destroying the ad destroys its AdView. The same test covers an empty
 * unit id and an unsupported format, which fail with distinct codes. The last test checks how
 * LoadAdError codes map onto AdError codes.
 */
package com.teldevel.admob

import android.app.Application
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.teldevel.core.TeldeVel
import com.teldevel.core.adapter.PrivacyConsent
import com.teldevel.core.adapter.RevenueInfo
import com.teldevel.core.config.AdConfig
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdNetwork
import com.teldevel.testing.awaitUntil
import com.teldevel.testing.errorCode
import com.teldevel.testing.init
import com.teldevel.testing.load
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdMobAdapterTest {
    private val adapter = AdMobAdapter()

    @Test
    fun `initialize merges the test devices into the request configuration and keeps the privacy tags`() {
        adapter.applyPrivacy(PrivacyConsent(isChildDirected = true, isUnderAgeOfConsent = false))
        // The test device list merges into the existing request configuration and leaves the
        // privacy tags in place.
        adapter.init(testDevices = listOf("device-1")).getOrThrow()
        // This later consent does not set isChildDirected, yet the child-directed tag from the
        // first call is still TRUE at the end. Both tags hold together.
        adapter.applyPrivacy(PrivacyConsent(isUnderAgeOfConsent = true))

        val config = MobileAds.getRequestConfiguration()
        assertEquals(listOf("device-1"), config.testDeviceIds)
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, config.tagForChildDirectedTreatment)
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, config.tagForUnderAgeOfConsent)
    }

    @Test
    fun `a banner reports its paid event to TeldeVel's revenue listener and is destroyed with its ad`() {
        // An SDK with an empty static config is built only so that a revenueListener exists to
        // receive the adapter's paid event.
        val sdk = TeldeVel.Builder(RuntimeEnvironment.getApplication()).staticConfig(AdConfig.EMPTY).build()
        val paid = mutableListOf<RevenueInfo>()
        sdk.revenueListener = { paid += it }
        // The 728 by 90 size arrives as AdSize.LEADERBOARD on the AdView, as the check after the
        // load shows.
        val ad = adapter.load(AdFormat.BANNER, "unit-b", 728, 90).getOrThrow()
        // The paid event arrives asynchronously, after load returns.
        awaitUntil { paid.isNotEmpty() }
        assertEquals(RevenueInfo(AdNetwork.ADMOB, AdFormat.BANNER, "unit-b", 0.0, "USD"), paid.single())

        val view = ad.view() as AdView
        assertEquals(com.google.android.gms.ads.AdSize.LEADERBOARD, view.getAdSize())
        ad.destroy()
        assertTrue(view.destroyed)
        assertNull(ad.view())
        // An empty unit id fails as INVALID_CONFIGURATION; the offerwall format, which this
        // adapter does not serve, fails as INVALID_REQUEST.
        assertEquals(AdError.Code.INVALID_CONFIGURATION, adapter.load(AdFormat.BANNER, "").errorCode)
        assertEquals(AdError.Code.INVALID_REQUEST, adapter.load(AdFormat.OFFERWALL, "unit").errorCode)
    }

    @Test
    fun `load errors are mapped`() {
        fun map(code: Int) = LoadAdError(code, "e").toAdError().code
        assertEquals(AdError.Code.NO_FILL, map(AdRequest.ERROR_CODE_NO_FILL))
        assertEquals(AdError.Code.NETWORK_ERROR, map(AdRequest.ERROR_CODE_NETWORK_ERROR))
        // AdMob's invalid-request code maps to INVALID_CONFIGURATION, not to INVALID_REQUEST.
        assertEquals(AdError.Code.INVALID_CONFIGURATION, map(AdRequest.ERROR_CODE_INVALID_REQUEST))
        assertEquals(AdError.Code.INTERNAL, map(AdRequest.ERROR_CODE_INTERNAL_ERROR))
    }
}
