/*
 * Tests the web offerwall adapter's URL building and the flow of showing an offerwall through
 * TeldeVel. Showing starts OfferwallActivity, which loads the URL in a WebView whose JavaScript
 * bridge can grant rewards and close the screen. The second test captures the intent from the host
 * Activity and builds OfferwallActivity from it. It then drives the WebView client and bridge
 * methods directly and checks what reaches the ShowRecorder.
 */
package com.teldevel.offerwall

import android.app.Application
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import com.teldevel.core.TeldeVel
import com.teldevel.core.adapter.AdRequest
import com.teldevel.core.config.AdConfig
import com.teldevel.core.config.NetworkInitConfig
import com.teldevel.core.config.PlacementConfig
import com.teldevel.core.config.WaterfallEntry
import com.teldevel.core.model.AdError
import com.teldevel.core.model.AdFormat
import com.teldevel.core.model.AdReward
import com.teldevel.testing.ShowRecorder
import com.teldevel.testing.awaitResult
import com.teldevel.testing.awaitUntil
import com.teldevel.testing.errorCode
import com.teldevel.testing.init
import com.teldevel.testing.load
import com.teldevel.testing.newActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfferwallTest {
    private val adapter = WebOfferwallAdapter()

    /** The URL that showing [request]'s ad hands to OfferwallActivity. */
    private fun urlFor(request: AdRequest): String {
        // The loaded ad's show only starts an Activity, so the URL is read from the next started
        // intent.
        val ad = awaitResult { adapter.loadAd(RuntimeEnvironment.getApplication(), request) }.getOrThrow()
        val activity = newActivity()
        ad.show(activity, ShowRecorder())
        return shadowOf(activity).nextStartedActivity.getStringExtra(OfferwallActivity.EXTRA_URL)!!
    }

    @Test
    fun `the adapter joins base_url and relative ids, keeps absolute ones and appends the user id`() {
        // Before init there is no base_url to resolve the relative id "wall" against, so loading
        // fails as INVALID_CONFIGURATION.
        assertEquals(AdError.Code.INVALID_CONFIGURATION, adapter.load(AdFormat.OFFERWALL, "wall").errorCode)
        adapter.init(mapOf("base_url" to "https://offers.example/base/", "user_id" to "u1")).getOrThrow()
        // "/wall" joined with a base ending in "/" gives a single slash, and the user_id comes
        // from the init params.
        assertEquals("https://offers.example/base/wall?user_id=u1", urlFor(AdRequest(AdFormat.OFFERWALL, "/wall", 1.0)))
        // An absolute id is kept as is, and since it already has a query, the user id is appended
        // with "&". The request's extras user_id u2 replaces the init's u1.
        assertEquals("https://other.example/w?a=1&user_id=u2",
            urlFor(AdRequest(AdFormat.OFFERWALL, "https://other.example/w?a=1", 1.0, extras = mapOf("user_id" to "u2"))))
        // Any format other than OFFERWALL fails as INVALID_REQUEST.
        assertEquals(AdError.Code.INVALID_REQUEST, adapter.load(AdFormat.REWARDED, "wall").errorCode)
    }

    @Test
    fun `showOfferwall opens the page, which rewards only from its own origin and closes the screen`() {
        val url = "https://offers.example/wall"
        val config = AdConfig(1, listOf(NetworkInitConfig("offerwall")),
            listOf(PlacementConfig("ow", "offerwall", listOf(WaterfallEntry("offerwall", url, 8.0)))))
        val sdk = TeldeVel.Builder(RuntimeEnvironment.getApplication()).staticConfig(config).addAdapter(adapter).build()
        // Waits until the static config has been applied before loading the placement.
        awaitUntil { sdk.configStore.current == config }

        fun open(show: ShowRecorder): org.robolectric.android.controller.ActivityController<OfferwallActivity> {
            sdk.loadOfferwall("ow")
            awaitUntil { sdk.isOfferwallReady("ow") }
            val host = newActivity()
            sdk.showOfferwall(host, "ow", show)
            val intent: Intent = shadowOf(host).nextStartedActivity
            // setup drives the Activity through create, start and resume, so its WebView exists
            // and has loaded the URL.
            return Robolectric.buildActivity(OfferwallActivity::class.java, intent).setup()
        }

        val show = ShowRecorder()
        val wall = open(show)
        // The WebView is the first child of the first view under android.R.id.content.
        val root = wall.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val webView = root.getChildAt(0) as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("TeldeVelOfferwall")
        // The bridge is looked up by its JavaScript name, and its methods are called by name
        // through reflection, as a page script would call them.
        fun call(name: String, vararg args: Any?) = bridge.javaClass.declaredMethods.first { it.name == name }
            .apply { isAccessible = true }.invoke(bridge, *args)

        // Once a page on the wall's own origin has started, its reward of 100 is passed on.
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        call("onReward", 100, "points", "tx-1")
        // After navigating to another origin, the 500 reward is dropped, so exactly one reward is
        // recorded.
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://elsewhere.example/", null)
        call("onReward", 500, "points", "tx-2")
        assertEquals(listOf(AdReward(100, "points", com.teldevel.core.model.AdNetwork("offerwall"), "tx-1")), show.rewards)

        call("close")
        // Idling the main looper lets close take effect before isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(wall.get().isFinishing)
        wall.pause().stop().destroy()
        // Revenue is reported before shown, and dismissed only comes after the activity is
        // destroyed.
        assertEquals(listOf("revenue", "shown", "reward", "dismissed"), show.events)

        val second = open(ShowRecorder())
        // Pressing back on a fresh offerwall also finishes the screen.
        second.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(second.get().isFinishing)
    }
}
