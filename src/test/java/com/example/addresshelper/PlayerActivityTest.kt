/*
 * Tests the round trip between the web screen and the native player. openPlayer launches the page,
 * calls the bridge as a page script would, and takes the intent meant for the player. Each test
 * builds GSYVideoPlayerActivity from that intent and fires the video's completion listener by
 * hand. The first test hands the player's result back to the page and checks that the next episode
 * loads. The second checks that a player without a next episode stays open until back is pressed.
 */
package com.example.addresshelper

import android.app.Activity
import android.content.Intent
import com.example.addresshelper.player.GSYVideoPlayerActivity
import com.example.addresshelper.utils.WebViewActivity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    // The player as the page's bridge opens it.
    private fun openPlayer(nextUrl: String): Pair<WebViewActivity, Intent> {
        val page = launch(mapOf("web_url" to PAGE)).get() as WebViewActivity
        page.bridge().playEx(VIDEO, "第1集", "", nextUrl)
        // The page starts the player from posted work, so 200 ms of looper time pass before the
        // request is read.
        idleFor(200)
        return page to page.startedPlayer()
    }

    @Test
    fun playsVideoAndOnCompletionReturnsTheNextEpisode() {
        val (page, request) = openPlayer("2.html")
        val player = Robolectric.buildActivity(GSYVideoPlayerActivity::class.java, request).setup().get()
        val view = player.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer)
        assertEquals("第1集", view.titleTextView.text.toString())
        val video = shadowOf(view.videoView)
        // The shadow VideoView exposes the URL handed to the player and shows that playback was
        // started.
        assertEquals(VIDEO, video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)

        video.onCompletionListener.onCompletion(null)
        assertTrue(player.isFinishing)
        val result = shadowOf(player)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertTrue(result.resultIntent.getBooleanExtra("play_next", false))
        assertEquals("2.html", result.resultIntent.getStringExtra("next_url"))

        shadowOf(page).receiveResult(request, result.resultCode, result.resultIntent)
        idleFor(300)
        // The relative 2.html resolves against PAGE's directory /vod/ to give this URL.
        assertEquals("https://m.example.org/vod/2.html", shadowOf(page.binding.webview).lastLoadedUrl)
    }

    @Test
    fun withoutNextEpisodeCompletionStaysAndBackReturnsToPage() {
        val (_, request) = openPlayer("")
        val player = Robolectric.buildActivity(GSYVideoPlayerActivity::class.java, request).setup().get()
        val view = player.findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer)
        shadowOf(view.videoView).onCompletionListener.onCompletion(null)
        assertFalse(player.isFinishing)

        player.onBackPressedDispatcher.onBackPressed()
        assertTrue(player.isFinishing)
        // The player sets no result on this path, so the default RESULT_CANCELED is what the page
        // receives.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).resultCode)
    }
}
