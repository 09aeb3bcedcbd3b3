/*
 * Checks a URL off the main thread and, when it is a real video, halts the WebView and passes the
 * URL to playback.
 */
package com.example.addresshelper.utils

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun WebViewActivity.handleVideoRequest(url: String) {
    // Only checkIfRealVideo runs on the IO dispatcher; the rest resumes in the caller's context.
    val isVideo = withContext(Dispatchers.IO) {
        checkIfRealVideo(url)
    }

    if (isVideo) {
        shouldStopWebViewLoading = true
        binding.webview.stopLoading()
        delay(500)
        extractPageInfoAndPlay(url)
    } else {
        Log.d("WebViewActivity", "❌ 非视频资源: $url")
    }
}
