// Stand-in for GSYVideoPlayer's GSYVideoManager (the library is not served by the registry): keeps
// the player that is playing, so that it can be released. Its player never opens a window of its
// own, so there is no full window to go back from.
package com.shuyu.gsyvideoplayer

import android.content.Context
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

object GSYVideoManager {
    internal var current: StandardGSYVideoPlayer? = null

    @JvmStatic
    fun backFromWindowFull(context: Context): Boolean = false

    @JvmStatic
    fun releaseAllVideos() {
        current?.release()
        current = null
    }
}
