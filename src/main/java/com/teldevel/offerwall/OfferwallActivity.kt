/*
 * Shows the offerwall URL from the launching intent in a full-screen WebView and passes its events
 * to the callback held in OfferwallSession. onCreate records the origin of the launch URL. It also
 * stores each page-start URL into pageUrl and exposes JsBridge to page scripts. The bridge
 * forwards rewards only while the current page has that same origin. The callback gets onShown
 * before the first load and onDismissed on destroy, after which the session slot is cleared.
 * OfferwallSession.begin must therefore run before this activity is created.
 */
package com.teldevel.offerwall

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.teldevel.core.model.AdNetwork
import com.teldevel.core.model.AdReward

/**
 * Full-screen offerwall hosted in a WebView.
 *
 * The page can report rewards and close the screen through [JsBridge].
 */
class OfferwallActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    /**
     * Written once on the main thread in onCreate and read from the bridge's thread, hence
     * volatile.
     */
    @Volatile
    private var offerwallOrigin: String? = null

    /**
     * Last URL the WebView started loading, null until the first page starts, and read by the
     * bridge when a reward arrives.
     */
    @Volatile
    private var pageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        offerwallOrigin = originOf(url)

        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    pageUrl = url
                    super.onPageStarted(view, url, favicon)
                }
            }
            addJavascriptInterface(JsBridge(), "TeldeVelOfferwall")
        }

        val root = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            addView(webView)
        }
        setContentView(root)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back walks the WebView history first and only leaves the screen when there
                    // is nothing to go back to.
                    if (webView.canGoBack()) webView.goBack() else finish()
                }
            },
        )

        OfferwallSession.callback()?.onShown()
        // With an empty or missing extra nothing loads, though onShown has already been reported.
        if (url.isNotEmpty()) webView.loadUrl(url)
    }

    override fun onDestroy() {
        OfferwallSession.callback()?.onDismissed()
        // Cleared after onDismissed so the callback is still reachable for that call.
        OfferwallSession.end()
        webView.destroy()
        super.onDestroy()
    }

    private fun originOf(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase() ?: return null
        val host = uri.host?.lowercase() ?: return null
        return "$scheme://$host:${uri.port}"
    }

    private fun isOfferwallPage(): Boolean {
        val expected = offerwallOrigin ?: return false
        return originOf(pageUrl) == expected
    }

    /**
     * Bridge exposed to pages running inside the offerwall WebView:
     *   `window.TeldeVelOfferwall.onReward(100, "points", "tx-abc")`
     *   `window.TeldeVelOfferwall.close()`
     * Rewards are only accepted while a page from the offerwall's own origin is shown.
     */
    private inner class JsBridge {
        @JavascriptInterface
        fun onReward(amount: Int, currency: String?, transactionId: String?) {
            // Bridge methods run on a WebView background thread, and a call from a page of another
            // origin is silently ignored.
            if (!isOfferwallPage()) return
            OfferwallSession.callback()?.onReward(
                AdReward(
                    amount = amount,
                    type = currency ?: "",
                    network = AdNetwork("offerwall"),
                    transactionId = transactionId,
                ),
            )
        }

        @JavascriptInterface
        fun close() {
            // finish is posted to the main thread because this method is called on the bridge's
            // thread.
            runOnUiThread { finish() }
        }
    }

    companion object {
        const val EXTRA_URL = "com.teldevel.offerwall.URL"
    }
}
