/*
 * Robolectric tests of the main web screen, WebViewActivity. Each test launches the app with
 * chosen extras and then drives the WebView's client, chrome client, download listener and
 * JavaScript bridge by hand through the shadow WebView. Results are read back from loaded URLs,
 * evaluated scripts, started intents, toasts and view states. The constants give the start page, a
 * content page and a video URL shared by all test classes. Private fields are read by reflection
 * where the activity has no getter.
 */
package com.example.addresshelper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.example.addresshelper.utils.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/**
 * The page loaded when no web_url extra is given, and the base of the no-ad page in the menu test.
 */
const val HOME = "https://www.video-home.example"
/**
 * A content page; relative next-episode links resolve against its directory /vod/.
 */
const val PAGE = "https://m.example.org/vod/1.html"
/**
 * Ends in .m3u8, so it counts as a direct video link.
 */
const val VIDEO = "https://cdn.example.org/v/1.m3u8"

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private lateinit var controller: ActivityController<Activity>
    private lateinit var activity: WebViewActivity
    private lateinit var webView: WebView
    private lateinit var web: ShadowWebView

    /**
     * Each call launches a new activity, so one test can start several times with different
     * extras.
     */
    private fun start(vararg extras: Pair<String, Any>) {
        controller = launch(mapOf(*extras))
        activity = controller.get() as WebViewActivity
        webView = activity.binding.webview
        web = shadowOf(webView)
    }

    private fun field(name: String) =
        WebViewActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity)

    @Test
    fun startLoadsWebUrlOrHomeAndNoUpdateDialogWithoutNewerVersionAndApk() {
        start()
        assertEquals(HOME, web.lastLoadedUrl)
        assertNull(ShadowDialog.getLatestDialog())

        // A newer ver alone shows no update dialog; an apk link is needed too.
        start("web_url" to PAGE, "ver" to 200)
        assertEquals(PAGE, web.lastLoadedUrl)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun startWithNewerVersionOffersTheApkOutside() {
        start("ver" to 200, "apk" to "https://m.example.org/app.apk")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the posted work so the view intent is recorded.
        idleFor(0)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://m.example.org/app.apk", opened.dataString)
    }

    @Test
    fun startWithVideoUrlGoesStraightToPlayer() {
        start("web_url" to VIDEO)
        // A video as web_url loads no page. The app evaluates its extraction script at once and
        // opens the player from the answer.
        assertNull(web.lastLoadedUrl)
        web.lastEvaluatedJavascriptCallback.onReceiveValue(pageResult("第1集", "/vod/2.html"))
        val player = activity.startedPlayer()
        assertEquals(VIDEO, player.getStringExtra("video_url"))
        assertEquals("第1集", player.getStringExtra("title"))
        assertEquals("/vod/2.html", player.getStringExtra("next_url"))
    }

    @Test
    fun addressBarShowsHostWithLockOrInfoAndDimsBackWithoutHistory() {
        start()
        // An https page shows its host with the lock icon, and with no history the back button is
        // disabled and dimmed to alpha 0.3.
        web.webViewClient.onPageStarted(webView, PAGE, null)
        assertEquals("m.example.org", activity.binding.urlText.text.toString())
        assertEquals(R.drawable.ic_lock, shadowOf(activity.binding.lockIcon.drawable).createdFromResId)
        assertFalse(activity.binding.btnBack.isEnabled)
        assertEquals(0.3f, activity.binding.btnBack.alpha)

        web.setCanGoBack(true)
        // An http page shows the info icon; with history, back is enabled at full alpha.
        web.webViewClient.onPageFinished(webView, "http://plain.example.org/vod/2.html")
        assertEquals("plain.example.org", activity.binding.urlText.text.toString())
        assertEquals(R.drawable.ic_info, shadowOf(activity.binding.lockIcon.drawable).createdFromResId)
        assertTrue(activity.binding.btnBack.isEnabled)
        assertEquals(1.0f, activity.binding.btnBack.alpha)
    }

    @Test
    fun bottomBarGoesBackReloadsAndGoesHome() {
        start("web_url" to PAGE)
        web.setCanGoBack(true)
        activity.binding.btnBack.performClick()
        assertEquals(1, web.goBackInvocations)
        activity.binding.btnRefresh.performClick()
        assertEquals(1, web.reloadInvocations)
        activity.binding.btnHome.performClick()
        // Home clears history and loads the start URL, here PAGE from web_url, not HOME.
        assertTrue(web.wasClearHistoryCalled())
        assertEquals(PAGE, web.lastLoadedUrl)
        assertEquals("跳转回首页中...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun linksStayInPageOrOpenOutside() {
        start()
        val client = web.webViewClient
        // A web link stays in the WebView (false); other schemes are handed to an outside activity
        // (true).
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://m.example.org/vod/2.html")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:10086")))
        assertEquals("tel:10086", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("weixin://dl/chat")))
        assertEquals("weixin://dl/chat", shadowOf(activity).nextStartedActivity.dataString)

        // From here on, no activity is found for any intent: mailto still counts as handled, while
        // weixin is left to the WebView.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:a@example.org")))
        assertFalse(client.shouldOverrideUrlLoading(webView, request("weixin://dl/chat")))
    }

    @Test
    fun directVideoLinkStopsPageAndOpensPlayerWithDefaultTitle() {
        start("web_url" to PAGE)
        // The query does not stop the link from counting as a direct video.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView, request("$VIDEO?token=1")))
        assertTrue(activity.shouldStopWebViewLoading)
        // A null answer from the extraction script leaves the default title and no next_url.
        web.lastEvaluatedJavascriptCallback.onReceiveValue(null)
        val player = activity.startedPlayer()
        assertEquals("$VIDEO?token=1", player.getStringExtra("video_url"))
        assertEquals("视频播放", player.getStringExtra("title"))
        assertFalse(player.hasExtra("next_url"))
    }

    @Test
    fun finishedPageGivesItsTitleAndNextEpisode() {
        start("web_url" to PAGE)
        web.webViewClient.onPageFinished(webView, PAGE)
        web.lastEvaluatedJavascriptCallback.onReceiveValue(pageResult("第1集", "/vod/2.html"))
        assertEquals("第1集", field("currentPageTitle"))
        assertEquals("/vod/2.html", field("nextEpisodeUrl"))

        // An empty nextUrl sets the stored next episode to null instead of keeping the old one.
        web.lastEvaluatedJavascriptCallback.onReceiveValue(pageResult("第2集", ""))
        assertEquals("第2集", field("currentPageTitle"))
        assertNull(field("nextEpisodeUrl"))
    }

    @Test
    fun pageBridgeHidesPageStopsItsPlayerAndOpensNativePlayer() {
        start("web_url" to PAGE)
        // playEx hides and pauses the WebView and tells the page to stop its own player before the
        // native one starts.
        activity.bridge().playEx(VIDEO, "第1集", "https://img.example.org/p.jpg", "/vod/2.html")
        assertEquals(View.GONE, webView.visibility)
        assertTrue(web.wasOnPauseCalled())
        assertTrue(web.lastEvaluatedJavascript.contains("stopH5PlayerIfAny()"))
        idleFor(200)
        val player = activity.startedPlayer()
        assertEquals(VIDEO, player.getStringExtra("video_url"))
        assertEquals("第1集", player.getStringExtra("title"))
        assertEquals("https://img.example.org/p.jpg", player.getStringExtra("cover_url"))
        assertEquals("/vod/2.html", player.getStringExtra("next_url"))

        // The three-argument play with an empty title falls back to the default title and sends no
        // next_url.
        activity.bridge().play(VIDEO, "", "")
        idleFor(200)
        val plain = activity.startedPlayer()
        assertEquals("视频播放", plain.getStringExtra("title"))
        assertFalse(plain.hasExtra("next_url"))
    }

    @Test
    fun returnFromPlayerShowsPageAndLoadsNextEpisodeMadeAbsolute() {
        start("web_url" to PAGE)
        // Each pair is a next_url and the URL it must load from PAGE: relative to the page's
        // directory, relative to the host, or unchanged when absolute.
        for ((next, loaded) in listOf(
            "2.html" to "https://m.example.org/vod/2.html",
            "/play/3.html" to "https://m.example.org/play/3.html",
            "https://other.example.org/4.html" to "https://other.example.org/4.html"
        )) {
            activity.bridge().play(VIDEO, "", "")
            idleFor(200)
            val result = Intent().putExtra("play_next", true).putExtra("next_url", next)
            shadowOf(activity).receiveResult(activity.startedPlayer(), Activity.RESULT_OK, result)
            // Before loading, the app removes its playing marker from the page's sessionStorage.
            assertTrue(web.lastEvaluatedJavascript.contains("sessionStorage.removeItem('__AWYY_NATIVE_PLAYING__')"))
            // Showing the page and loading the next URL happen in delayed work, so 300 ms run
            // first.
            idleFor(300)
            assertEquals(View.VISIBLE, webView.visibility)
            assertEquals(View.VISIBLE, activity.binding.bottomNavigation.visibility)
            assertEquals(loaded, web.lastLoadedUrl)
        }
    }

    @Test
    fun backFromPlayerResumesPageWithoutLoading() {
        start("web_url" to PAGE)
        activity.bridge().play(VIDEO, "", "")
        idleFor(200)
        // A cancelled return with no data only shows the page again: nothing new loads and the
        // stop flag is cleared.
        shadowOf(activity).receiveResult(activity.startedPlayer(), Activity.RESULT_CANCELED, null)
        idleFor(300)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(PAGE, web.lastLoadedUrl)
        assertFalse(activity.shouldStopWebViewLoading)
    }

    @Test
    fun downloadOpensOutsideOrToastsWhenNothingCan() {
        start()
        web.downloadListener.onDownloadStart("https://m.example.org/f.zip", "", "", "application/zip", 10)
        assertEquals("https://m.example.org/f.zip", shadowOf(activity).nextStartedActivity.dataString)
        // With no activity able to take the download, the app shows a toast instead.
        shadowOf(activity.application).checkActivities(true)
        web.downloadListener.onDownloadStart("https://m.example.org/f.zip", "", "", "application/zip", 10)
        assertEquals("无法下载文件", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fullscreenVideoCoversWindowUntilBack() {
        start()
        val chrome = web.webChromeClient
        val video = View(activity)
        var hidden = 0
        // The custom view is added to the window's decor view; the page and bottom bar hide and
        // the screen turns landscape.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden++ })
        assertEquals(activity.window.decorView, video.parent)
        assertEquals(View.GONE, webView.visibility)
        assertEquals(View.GONE, activity.binding.bottomNavigation.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        var otherHidden = 0
        // A second custom view arriving while one is shown is refused at once through its own
        // callback.
        chrome.onShowCustomView(View(activity), WebChromeClient.CustomViewCallback { otherHidden++ })
        assertEquals(1, otherHidden)

        // Back first leaves fullscreen: the view is removed, its callback runs once, orientation
        // returns to unspecified, and the activity stays open.
        activity.onBackPressedDispatcher.onBackPressed()
        assertNull(video.parent)
        assertEquals(1, hidden)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.VISIBLE, activity.binding.bottomNavigation.visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backKeyGoesBackInPageThenCloses() {
        start()
        web.setCanGoBack(true)
        // Back goes back in the WebView while it has history, and closes the activity only when it
        // has none.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        web.setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun progressBarFollowsPageAndHidesAtFull() {
        start()
        web.webChromeClient.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, activity.binding.progressBar.visibility)
        assertEquals(40, activity.binding.progressBar.progress)
        web.webChromeClient.onProgressChanged(webView, 100)
        // Hiding at 100 is delayed, so 300 ms of looper time run before the check.
        idleFor(300)
        assertEquals(View.GONE, activity.binding.progressBar.visibility)
    }

    @Test
    fun sslErrorsCancelPermissionsAreDeniedAndLifecycleReachesWebView() {
        start()
        var cancelled = false
        // An SSL error is cancelled.
        web.webViewClient.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, null)
        assertTrue(cancelled)
        var denied = false
        // A page's request for the camera is denied.
        web.webChromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = android.net.Uri.parse(PAGE)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>?) {}
            override fun deny() { denied = true }
        })
        assertTrue(denied)

        // The WebView is resumed with the activity, paused when it pauses and destroyed when it is
        // destroyed.
        assertTrue(web.wasOnResumeCalled())
        assertFalse(web.wasOnPauseCalled())
        controller.pause()
        assertTrue(web.wasOnPauseCalled())
        controller.stop().destroy()
        assertTrue(web.wasDestroyCalled())
    }
}
