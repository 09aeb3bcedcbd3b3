/*
 * Classifies request URLs with plain string tests: a case-insensitive substring check for
 * potential videos and a suffix check on the path for direct ones.
 */
package com.example.addresshelper.utils

// 视频 URL 识别规则
class VideoUrlPatterns {

    // 可能是视频的请求标记（与 checkIfRealVideo 的包含关键字一致）
    private val videoMarkers = arrayOf(".m3u8", ".mp4", "liblibai", "dangbei")

    // 路径以这些格式结尾的链接即为直接视频链接
    private val videoFormats = arrayOf(".m3u8", ".mp4", ".flv", ".mkv", ".webm", ".mov")

    // 请求带有视频标记，需交给 checkIfRealVideo 进一步确认
    fun isPotentialVideoUrl(url: String): Boolean =
        videoMarkers.any { url.contains(it, ignoreCase = true) }

    // 链接路径（去掉查询和锚点）以视频格式结尾
    fun isDirectVideoUrl(url: String): Boolean {
        val path = url.substringBefore('#').substringBefore('?').lowercase()
        return videoFormats.any { path.endsWith(it) }
    }
}
