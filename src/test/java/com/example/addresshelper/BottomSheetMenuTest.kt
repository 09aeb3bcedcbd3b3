/*
 * Robolectric tests of the bottom-sheet menu opened by the web screen's menu button. Each test
 * launches the app, clicks btn_menu, takes the newest BottomSheetDialog and waits until the
 * version and cache-size texts are filled. Rows are then clicked by id. Their effects are read
 * from the newest dialog, toast, started intent, saved preferences or the WebView's last load. The
 * last test inflates BottomSheetMenuBinding directly to check its lookups and its error for a
 * missing view.
 */
package com.example.addresshelper

import android.content.DialogInterface
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.example.addresshelper.databinding.BottomSheetMenuBinding
import com.example.addresshelper.utils.WebViewActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BottomSheetMenuTest {
    /**
     * Typed as the base Activity because launch resolves the class from the manifest; activity
     * holds the same object, cast.
     */
    private lateinit var controller: ActivityController<android.app.Activity>
    private lateinit var activity: WebViewActivity
    private lateinit var menu: BottomSheetDialog

    private fun start(vararg extras: Pair<String, Any>) {
        controller = launch(mapOf(*extras))
        activity = controller.get() as WebViewActivity
    }

    /**
     * Both texts start empty and are filled later, so the wait runs the main looper until they
     * appear, for at most five seconds.
     */
    private fun openMenu() {
        activity.binding.btnMenu.performClick()
        menu = ShadowDialog.getLatestDialog() as BottomSheetDialog
        idleUntil { text(R.id.tv_cache_size).isNotEmpty() && text(R.id.tvVerstion).isNotEmpty() }
    }

    /**
     * The !! fails the test at once if the dialog has no view with that id.
     */
    private fun text(id: Int) = menu.findViewById<TextView>(id)!!.text.toString()

    private fun click(id: Int) = menu.findViewById<View>(id)!!.performClick()

    @Test
    fun menuShowsVersionAndCacheSizeAndClearsCache() {
        start()
        // 1536 bytes are written before the menu opens, so the cache size shows 1536 / 1024 = 1.50
        // KB.
        File(activity.cacheDir, "page.bin").writeBytes(ByteArray(1536))
        openMenu()
        assertTrue(menu.isShowing)
        assertEquals("1.0", text(R.id.tvVerstion))
        assertEquals("1.50 KB", text(R.id.tv_cache_size))

        click(R.id.menu_clear_cache)
        assertFalse(menu.isShowing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "缓存已清除" }
        assertFalse(File(activity.cacheDir, "page.bin").exists())
        openMenu()
        assertEquals("0 B", text(R.id.tv_cache_size))
        // 5 × 1024 × 1024 bytes give 5.00 MB, so sizes step by 1024 and show two decimals.
        assertEquals("5.00 MB", activity.formatFileSize(5L * 1024 * 1024))
    }

    @Test
    fun versionRowOffersDownloadOnlyForNewerVersionWithApk() {
        start("ver" to 200, "apk" to "https://m.example.org/app.apk")
        openMenu()
        assertEquals("有新版本", text(R.id.tv_ver_name))
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.ivUpdateFlag)!!.visibility)
        click(R.id.verStion)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the posted work now, so the started intent is recorded before it is read.
        idleFor(0)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://m.example.org/app.apk", opened.dataString)

        // A newer ver without an apk offers no download; the row only shows a toast.
        start("ver" to 200)
        openMenu()
        click(R.id.verStion)
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())

        start()
        openMenu()
        assertEquals(View.GONE, menu.findViewById<View>(R.id.ivUpdateFlag)!!.visibility)
        // Cleared so the assertion below sees this click's toast, not one left from an earlier
        // step.
        ShadowToast.reset()
        click(R.id.verStion)
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nightModeSwitchIsSavedAndKeptAcrossRestart() {
        start()
        openMenu()
        val switch = menu.findViewById<SwitchCompat>(R.id.switch_night_mode)!!
        assertFalse(switch.isChecked)
        switch.performClick()
        assertEquals("已开启夜间模式", ShadowToast.getTextOfLatestToast())
        // Mode 0 is MODE_PRIVATE; the switch stores night_mode in webview_settings.
        assertTrue(activity.getSharedPreferences("webview_settings", 0).getBoolean("night_mode", false))

        // The first activity is destroyed, so the restarted one can only learn the setting from
        // the saved preference.
        controller.pause().stop().destroy()
        start()
        openMenu()
        assertTrue(menu.findViewById<SwitchCompat>(R.id.switch_night_mode)!!.isChecked)
    }

    @Test
    fun noAdPageCancelAndExit() {
        start()
        openMenu()
        click(R.id.menu_no_ad)
        assertFalse(menu.isShowing)
        // The no-ad row loads HOME with /app/ appended and closes the sheet.
        assertEquals("$HOME/app/", shadowOf(activity.binding.webview).lastLoadedUrl)

        openMenu()
        click(R.id.btn_cancel)
        assertFalse(menu.isShowing)
        assertFalse(activity.isFinishing)

        openMenu()
        click(R.id.menu_exit)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bindingBindsEveryViewAndNamesTheMissingOne() {
        // The app theme is applied so the menu's themed views can inflate outside an activity.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AddressHelper)
        val binding = BottomSheetMenuBinding.inflate(LayoutInflater.from(context))
        assertEquals(R.id.verStion, binding.verStion.id)
        assertEquals(R.id.switch_night_mode, binding.switchNightMode.id)

        (binding.btnCancel.parent as ViewGroup).removeView(binding.btnCancel)
        val error = assertThrows(NullPointerException::class.java) { BottomSheetMenuBinding.bind(binding.root) }
        assertEquals("Missing required view with ID: com.example.addresshelper:id/btn_cancel", error.message)
    }
}
