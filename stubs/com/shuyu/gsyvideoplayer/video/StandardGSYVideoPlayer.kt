// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer view (the library is not served by the
// registry): shows the title over Android's own android.widget.VideoView, which plays the URL, and
// reports the end of playback through onAutoComplete.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.VideoView
import com.shuyu.gsyvideoplayer.GSYVideoManager

class StandardGSYVideoPlayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val videoView = VideoView(context)
    val titleTextView = TextView(context)
    var onAutoComplete: (() -> Unit)? = null
    private var url = ""

    init {
        setBackgroundColor(Color.BLACK)
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        titleTextView.setTextColor(Color.WHITE)
        addView(titleTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    /**
     * Only stores the URL and title, unlike the library's setUp, which also takes a cache flag.
     */
    fun setUp(url: String, title: String) {
        this.url = url
        titleTextView.text = title
    }

    fun startPlayVideo() {
        GSYVideoManager.current = this
        // Only completion is reported; the library's other playback callbacks, such as errors, are
        // never raised here.
        videoView.setOnCompletionListener { onAutoComplete?.invoke() }
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
    }

    fun release() {
        videoView.stopPlayback()
    }
}
