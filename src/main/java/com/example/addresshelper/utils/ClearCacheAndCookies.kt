/*
 * Clears the WebView's cache, history and cookies, then deletes the app cache directory, returning
 * a single deletion result.
 */
package com.example.addresshelper.utils

import android.webkit.CookieManager
import java.io.File

/**
 * The Boolean comes only from deleting encrypted_videos; the result of deleteDir(cacheDir) is
 * discarded.
 */
private fun WebViewActivity.clearCacheAndCookies(): Boolean {
    // 清除WebView缓存
    binding.webview.clearCache(true)
    binding.webview.clearHistory()

    // 清除Cookie
    CookieManager.getInstance().removeAllCookies(null)

    // 清除缓存目录
    deleteDir(cacheDir)

    // 清除视频解密缓存
    val videoCacheDir = File(cacheDir, "encrypted_videos")

    // 返回视频缓存目录的清理结果
    return deleteDir(videoCacheDir)
}
