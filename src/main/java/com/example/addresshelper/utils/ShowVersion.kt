/*
 * Shows serverVersion with a "v" prefix in the given TextView, coloured orange.
 */
package com.example.addresshelper.utils

import android.graphics.Color
import android.widget.TextView

private fun WebViewActivity.showVersion(tvVersion: TextView) {
    tvVersion.text = "v$serverVersion"
    tvVersion.setTextColor(Color.parseColor("#FF6600"))
}
