/*
 * Tests how the web screen tells real videos apart from other page requests. A local HttpServer on
 * a free port stands in for the video host: its handler records each method, answers 200 under
 * /ok/ and 404 elsewhere, and holds /slow/ requests on a latch. The first test feeds requests to
 * the WebView client. It checks that one confirmed video stops the page, runs the extraction
 * script once, opens one player and empties later requests. The other tests call checkIfRealVideo
 * and VideoUrlPatterns directly.
 */
package com.example.addresshelper

import com.example.addresshelper.utils.VideoUrlPatterns
import com.example.addresshelper.utils.WebViewActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class VideoSniffingTest {
    /**
     * Thread-safe because the server's pool threads add to it while the test thread reads it.
     */
    private val methods = CopyOnWriteArrayList<String>()
    private val slowAnswer = CountDownLatch(1)

    // A video server on this machine: paths under /ok/ exist, all others answer 404; /slow/ waits for slowAnswer.
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            methods.add(exchange.requestMethod)
            if ("/slow/" in exchange.requestURI.path) slowAnswer.await()
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(if ("/ok/" in exchange.requestURI.path) 200 else 404, -1)
            exchange.close()
        }
        start()
    }

    private fun local(path: String) = "http://127.0.0.1:${server.address.port}$path"

    @After
    fun stopServer() {
        // Releases any handler still waiting on the latch before the server stops.
        slowAnswer.countDown()
        server.stop(0)
    }

    @Test
    fun realVideoRequestStopsPageOpensPlayerAndEmptiesLaterRequests() {
        val activity = launch().get() as WebViewActivity
        val webView = activity.binding.webview
        val web = shadowOf(webView)
        val video = local("/hehezy.com/ok/index.m3u8")
        val slowVideo = local("/hehezy.com/ok/slow/index.m3u8")

        // Both calls return null, so the page's requests go on while the checks run in the
        // background.
        assertNull(web.webViewClient.shouldInterceptRequest(webView, request(slowVideo)))
        assertNull(web.webViewClient.shouldInterceptRequest(webView, request(video)))
        // A confirmed video makes the activity run its extraction script, so the callback
        // appearing shows the fast check has finished.
        idleUntil { web.lastEvaluatedJavascriptCallback != null }
        assertTrue(activity.shouldStopWebViewLoading)
        // The slow video's check ends after the page has stopped: it opens no second player.
        val extraction = web.lastEvaluatedJavascriptCallback
        slowAnswer.countDown()
        val scope = WebViewActivity::class.java.getDeclaredField("scope").apply { isAccessible = true }
        // Waits until the activity's private coroutine scope has no child jobs left, that is,
        // until the slow check has ended.
        idleUntil { (scope.get(activity) as CoroutineScope).coroutineContext[Job]!!.children.none() }
        assertSame(extraction, web.lastEvaluatedJavascriptCallback)
        web.lastEvaluatedJavascriptCallback.onReceiveValue(pageResult("第1集", "/vod/2.html"))
        val player = activity.startedPlayer()
        assertEquals(video, player.getStringExtra("video_url"))
        assertEquals("第1集", player.getStringExtra("title"))
        assertEquals("/vod/2.html", player.getStringExtra("next_url"))

        // Once the page is stopped, later requests get an empty response instead of loading.
        val blocked = web.webViewClient.shouldInterceptRequest(webView, request("https://m.example.org/ad.js"))
        assertEquals(0, blocked!!.data.available())
        assertNull(web.webViewClient.shouldInterceptRequest(webView, request("https://art.v.example.org/p.js")))
    }

    @Test
    fun realVideoCheckWeighsKeywordsAndAsksHehezyServers() {
        val activity = launch().get() as WebViewActivity
        assertTrue(activity.checkIfRealVideo("https://cdn.example.org/v/1.MP4"))
        assertTrue(activity.checkIfRealVideo("https://liblibai.example.org/v/stream"))
        // The same file with a query after it counts as not real here.
        assertFalse(activity.checkIfRealVideo("https://cdn.example.org/v/1.mp4?id=3"))
        assertFalse(activity.checkIfRealVideo("https://cdn.example.org/v/seg1.ts"))
        assertFalse(activity.checkIfRealVideo("https://cdn.example.org/v/page.html"))
        assertFalse(activity.checkIfRealVideo(""))

        assertTrue(activity.checkIfRealVideo(local("/hehezy.com/ok/a.m3u8")))
        // Exactly one request was made, a HEAD, so the check reads the status without fetching a
        // body.
        assertEquals(listOf("HEAD"), methods)
        assertFalse(activity.checkIfRealVideo(local("/hehezy.com/gone/a.m3u8")))
        assertFalse(activity.checkIfRealVideo(local("/163.com.hehezy.com/ok/a.m3u8")))
        // With the server stopped the request fails, and a failed request counts as not a video.
        server.stop(0)
        assertFalse(activity.checkIfRealVideo(local("/hehezy.com/ok/a.m3u8")))
    }

    @Test
    fun videoUrlPatternsTellPotentialAndDirectVideos() {
        val patterns = VideoUrlPatterns()
        assertTrue(patterns.isPotentialVideoUrl("https://cdn.example.org/v/1.MP4?t=1"))
        assertTrue(patterns.isPotentialVideoUrl("https://dangbei.example.org/play"))
        assertFalse(patterns.isPotentialVideoUrl("https://cdn.example.org/app.js"))

        assertTrue(patterns.isDirectVideoUrl("https://cdn.example.org/v/1.M3U8?token=x#t"))
        assertTrue(patterns.isDirectVideoUrl("https://cdn.example.org/v/1.flv"))
        assertFalse(patterns.isDirectVideoUrl("https://m.example.org/play?url=1.mp4"))
        assertFalse(patterns.isDirectVideoUrl("https://m.example.org/vod/1.html"))
    }
}
