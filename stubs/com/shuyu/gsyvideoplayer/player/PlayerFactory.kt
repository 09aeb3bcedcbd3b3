// Stand-in for GSYVideoPlayer's PlayerFactory (the library is not served by the registry): takes the
// chosen player kernel and keeps none, since the stand-in player always plays through
// android.widget.VideoView.
package com.shuyu.gsyvideoplayer.player

object PlayerFactory {
    @JvmStatic
    fun setPlayManager(manager: Class<*>) {}
}
