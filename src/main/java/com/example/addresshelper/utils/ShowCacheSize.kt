/*
 * Computes the cache size on the IO dispatcher, then writes the formatted size into the given
 * TextView in the caller's context.
 */
package com.example.addresshelper.utils

import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun WebViewActivity.showCacheSize(tvCacheSize: TextView) {
    val cacheSize = withContext(Dispatchers.IO) {
        calculateCacheSize()
    }
    tvCacheSize.text = formatFileSize(cacheSize)
}
