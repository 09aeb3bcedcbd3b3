/*
 * Helpers shared by the Robolectric tests. launch starts the manifest's launcher activity with
 * typed extras. bridge and startedPlayer reach the page's JavaScript interface and the intent it
 * sent to the player. pageResult and request fake what the WebView would hand the app. idleFor and
 * idleUntil advance the main looper; idleUntil does so while background threads keep running.
 */
package com.example.addresshelper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import com.example.addresshelper.player.GSYVideoPlayerActivity
import com.example.addresshelper.utils.WebViewActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts the app as Android does: the manifest's MAIN/LAUNCHER activity, with the given extras,
 * through create, start, resume and the first layout.
 */
fun launch(extras: Map<String, Any> = emptyMap()): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    // Fails with a NullPointerException if the manifest declares no launcher activity.
    val name = app.packageManager.resolveActivity(main, 0)!!.activityInfo.name
    val intent = Intent(main).setClassName(app, name)
    for ((key, value) in extras) {
        // Int values stay Int so the app can read them as integers, as it does ver; any other
        // value is passed as its string.
        if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value.toString())
    }
    // setup drives create, start, postCreate, resume and visible, so the first layout has run when
    // this returns.
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
}

/** The page's JavaScript interface, as the activity installs it. */
fun WebViewActivity.bridge() =
    shadowOf(binding.webview).getJavascriptInterface("NativePlayer") as WebViewActivity.PlayerBridge

/** The request that opened the player screen. */
fun WebViewActivity.startedPlayer(): Intent {
    // Reads and removes the recorded start, so each call sees the next request; it fails if that
    // request was not for the player.
    val intent = shadowOf(this).nextStartedActivityForResult.intent
    assertEquals(GSYVideoPlayerActivity::class.java.name, intent.component!!.className)
    return intent
}

/** What a page's extraction script hands back through evaluateJavascript: a JSON string, quoted. */
fun pageResult(title: String, nextUrl: String) =
    "\"{\\\"title\\\":\\\"$title\\\",\\\"nextUrl\\\":\\\"$nextUrl\\\"}\""

/** A request of the page, as the WebView hands it to its client. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = false
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** Runs the main looper's work due within the given time. */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until the condition holds, while work on other threads goes on. */
fun idleUntil(condition: () -> Boolean) {
    // Gives up after five seconds with an IllegalStateException reading "timed out".
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // Sleeping between idles gives other threads time to post the work the condition waits
        // for.
        Thread.sleep(10)
    }
}
