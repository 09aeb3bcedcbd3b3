/*
 * Native player screen. onCreate reads the extras sent by the web page, sets up the GSY player
 * with the video URL and title, and starts playback. On completion it returns play_next and
 * next_url as RESULT_OK and closes, but only when a next URL was given. Otherwise it stays open,
 * and a back press ends it with RESULT_CANCELED.
 */
package com.example.addresshelper.player

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.example.addresshelper.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

// 原生播放页：播放 video_url，播完且有下一集时带 next_url 返回网页
class GSYVideoPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gsy_video_player)

        val videoPlayer = findViewById<StandardGSYVideoPlayer>(R.id.videoPlayer)
        val nextUrl = intent.getStringExtra("next_url")

        videoPlayer.setUp(intent.getStringExtra("video_url") ?: "", intent.getStringExtra("title") ?: "视频播放")
        videoPlayer.onAutoComplete = {
            if (!nextUrl.isNullOrEmpty()) {
                setResult(RESULT_OK, Intent().putExtra("play_next", true).putExtra("next_url", nextUrl))
                finish()
            }
        }
        videoPlayer.startPlayVideo()
    }

    override fun onDestroy() {
        // Releases every video held by the static GSYVideoManager before the activity is torn
        // down.
        GSYVideoManager.releaseAllVideos()
        super.onDestroy()
    }
}
