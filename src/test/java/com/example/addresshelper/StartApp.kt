/*
 * Prints what the app shows on start instead of asserting anything. It builds extras from system
 * properties and launches the app. It then feeds the WebView client's page callbacks and the
 * extraction callback the answers an empty page would give. Next it walks the visible view tree of
 * the activity and of any showing dialog, printing texts, image names and the WebView's URL. Last,
 * it prints any activity the app started.
 */
package com.example.addresshelper

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper

/**
 * The README's start command (not part of the test run): starts the app from its manifest with the
 * extras web_url, apk and ver given as -D properties, plays the WebView's part for the page it was
 * asked to load, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val extras = mutableMapOf<String, Any>()
        System.getProperty("web_url")?.let { extras["web_url"] = it }
        System.getProperty("apk")?.let { extras["apk"] = it }
        // ver is parsed to Int so launch passes it as an integer extra; a non-numeric value throws
        // NumberFormatException.
        System.getProperty("ver")?.let { extras["ver"] = it.toInt() }
        val activity = launch(extras).get()

        val webView = activity.findViewById<WebView>(R.id.webview)
        val web = shadowOf(webView)
        // Null when the app loaded nothing, as when web_url is a video. The shadow WebView only
        // records loads, so the page-started and page-finished callbacks are called here.
        web.lastLoadedUrl?.let {
            web.webViewClient.onPageStarted(webView, it, null)
            web.webViewClient.onPageFinished(webView, it)
        }
        // An empty page answers the app's script with an empty title and no next episode.
        web.lastEvaluatedJavascriptCallback?.onReceiveValue(pageResult("", ""))
        idleMainLooper()

        println("== screen of ${activity.javaClass.name}")
        show(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            show(it.window!!.decorView)
        }
        shadowOf(activity).nextStartedActivity?.let { println("== started ${it.component?.className ?: it.data} ${it.extras ?: ""}") }
    }

    private fun show(view: View) {
        // A hidden view hides its subtree too, so nothing below it is printed.
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is WebView -> println("WebView loading ${shadowOf(view).lastLoadedUrl ?: "nothing"}")
            is TextView -> if (view.text.isNotEmpty()) println("${view.javaClass.simpleName} \"${view.text}\"" + if (view.isEnabled) "" else " (disabled)")
            is ImageView -> view.drawable?.let { println("ImageView " + view.resources.getResourceEntryName(shadowOf(it).createdFromResId)) }
        }
        // The WebView's own children are not walked.
        if (view is ViewGroup && view !is WebView) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
