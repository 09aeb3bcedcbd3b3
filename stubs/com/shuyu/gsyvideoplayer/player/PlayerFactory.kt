// Stand-in for GSYVideoPlayer's PlayerFactory (the library is not served by the registry): records
// the chosen player kernel; the stand-in player always plays through android.widget.VideoView.
package com.shuyu.gsyvideoplayer.player

object PlayerFactory {
    private var playManager: Class<*>? = null

    @JvmStatic
    fun setPlayManager(manager: Class<*>) {
        playManager = manager
    }
}
