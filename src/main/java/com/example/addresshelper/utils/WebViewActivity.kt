/*
 * Hosts a WebView browser that watches the pages it loads for video streams and hands any stream
 * it finds to a native full-screen player activity. Every request passes through the
 * WebViewClient: candidate URLs are probed once per page off the main thread, and the first one
 * accepted sets shouldStopWebViewLoading, stops the page and starts the player. The volatile flag
 * is shared by the request interceptor, the page and progress callbacks and the player-result
 * handler, and it is cleared again when a new page starts or the player returns. Before launch, a
 * page script supplies the title and next-episode link. When the player returns, the page's
 * playback lock is cleared, and a requested next episode may be loaded. A bottom-sheet menu covers
 * night mode, cache clearing and update prompts.
 */
package com.example.addresshelper.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.example.addresshelper.R
import com.example.addresshelper.databinding.ActivityWebviewBinding
import com.example.addresshelper.player.GSYVideoPlayerActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory

import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.pow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

/**
 * Single activity that owns the WebView, its clients, the native-player launcher and the settings
 * menu; all UI state lives in the fields below and is touched on the main thread, except where
 * noted.
 */
class WebViewActivity : AppCompatActivity() {

    companion object {
        /**
         * Log tag shared by every Log call here, including those made from the inner client and
         * bridge classes.
         */
        private const val TAG = "WebViewActivity"
        const val EXTRA_URL = "extra_url"
    }

    /**
     * Volatile because shouldInterceptRequest reads it on a WebView worker thread while the main
     * thread writes it. Once it is true, every request except player requests gets an empty body.
     * Progress, title and page-finished updates are ignored until onPageStarted or the player
     * result resets it.
     */
    @Volatile
    internal var shouldStopWebViewLoading = false  // 停止加载标志

    /**
     * Default start page, replaced in onCreate by the "web_url" extra when present; the Home
     * button and the menu's ad-free entry build on it.
     */
    private var homeUrl = "https://www.video-home.example"
    internal lateinit var binding: ActivityWebviewBinding
    /**
     * Kept so the back handler can leave HTML5 fullscreen through onHideCustomView; null until
     * setupWebView runs.
     */
    private var webChromeClient: CustomWebChromeClient? = null

    // ✅ 全屏相关变量
    private var customView: View? = null
    /**
     * Callback received with the fullscreen view; it is invoked when that view is removed so the
     * page knows fullscreen ended.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Mirrors the "night_mode" preference; loaded in onCreate and changed only by the menu switch.
     */
    private var isNightMode = false

    /**
     * Recomputed from serverVersion against the installed version code each time the update dialog
     * or the menu is shown; checkAppUpdate only reads it.
     */
    private var hasNewVersion = false
    /**
     * Overwritten in onCreate by the "ver" extra, which becomes 100 when the extra is missing.
     */
    var serverVersion: Int? = 0
    /**
     * Overwritten in onCreate by the "apk" extra or an empty string, and an empty value suppresses
     * both update dialogs.
     */
    private var serverApkUrl: String = "https://app.update-server.example/apk/index.php"

    /**
     * Main-thread scope for probes, version text, cache size and cache clearing; SupervisorJob
     * keeps one failed child from cancelling the rest, and onDestroy cancels it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // 已检查的 URL 集合（防止重复检测）
    private val checkedUrls = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

    // 当前页面信息
    private var currentPageTitle = ""
    /**
     * Written by extractPageInfo from the page's next-episode link and reset to null at every page
     * start.
     */
    private var nextEpisodeUrl: String? = null

    // 统一管理视频 URL 识别逻辑
    private val videoUrlPatterns = VideoUrlPatterns()

    /**
     * Order matters here: binding must exist before initViews and setupWebView touch its views,
     * and the WebView must be configured before loadUrl starts the first navigation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置播放器管理器为 ExoPlayer
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)

        // Runs before setContentView so the window already draws edge to edge when the layout is
        // attached.
        setupStatusBar()
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // setupStatusBar lets content draw under the status bar, so the root is padded at the top
        // by the status-bar inset to keep the toolbar and page below it.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.setPadding(0, statusBarHeight, 0, 0)
            insets
        }

        // 优先从 web_url 获取，没有则使用默认首页
        homeUrl = intent.getStringExtra("web_url") ?: homeUrl
        // A missing "apk" extra yields an empty string, which hides both update prompts.
        serverApkUrl = intent.getStringExtra("apk")?:""
        // With no "ver" extra the server version defaults to 100, so an installed version code
        // below 100 is treated as outdated.
        serverVersion = intent.getIntExtra("ver",100)

        initViews()
        setupWebView()
        setupBackPressHandler()
        loadUrl()
        // First use of the lazy prefs, after super.onCreate, so the context can open the
        // preferences file.
        isNightMode = prefs.getBoolean("night_mode", false)
        applyNightMode(isNightMode)
        // Shown last so the dialog sits on top of the already loading page.
        showUpdateDialog()
    }

    /**
     * Builds an 8-character string, each character drawn at random from 26 lowercase letters and
     * 10 digits.
     */
    private fun generateRandomSubdomain(): String {
        val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
        return (1..8).map { chars.random() }.joinToString("")
    }

    /**
     * Resolves a target URL from an intent: VIEW intents use the URI's "url" query parameter or
     * the URI itself depending on scheme and host, and other actions fall back through the "url",
     * "EXTRA_URL" and EXTRA_TEXT extras in that order.
     */
    private fun extractUrlFromIntent(intent: Intent): String? {
        return when (intent.action) {
            Intent.ACTION_VIEW -> {
                val uri = intent.data
                // 处理 playerholp://play?url=xxx&title=xxxx 格式
                if (uri?.scheme == "playerholp") {
                    // 尝试从查询参数获取
                    uri.getQueryParameter("url")
                        ?: intent.getStringExtra("url")
                        ?: intent.getStringExtra("EXTRA_URL")
                } else if (uri?.host == "playerholp.app") {
                    // 处理 playerholp.app://play?url=xxx 格式
                    val urlFromParam = uri.getQueryParameter("url")
                    // For this host, the "url" query parameter wins; without it the whole URI
                    // string is returned.
                    if (urlFromParam != null) {
                        urlFromParam
                    } else {
                        // 如果没有查询参数，直接用完整 URI
                        uri.toString()
                    }
                } else if (uri?.scheme in listOf("http", "https")) {
                    // 普通 HTTP/HTTPS URL
                    uri.toString()
                } else {
                    // VIEW intents with any other scheme yield null, so callers must handle the
                    // absence of a URL.
                    null
                }
            }
            "com.example.playerholp.OPEN_URL" -> {
                // The custom OPEN_URL action and the default branch share the same extra lookup
                // order.
                intent.getStringExtra("url")
                    ?: intent.getStringExtra("EXTRA_URL")
                    ?: intent.getStringExtra(Intent.EXTRA_TEXT)
            }
            else -> {
                intent.getStringExtra("url")
                    ?: intent.getStringExtra("EXTRA_URL")
                    ?: intent.getStringExtra(Intent.EXTRA_TEXT)
            }
        }
    }

    /**
     * Makes the status bar transparent and lets the layout extend beneath it; the insets listener
     * in onCreate restores the top spacing.
     */
    private fun setupStatusBar() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, content may also extend into the display cutout on the short
            // edges.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    /**
     * Wires the toolbar buttons; the back button's enabled state is refreshed here and on every
     * page start and finish.
     */
    private fun initViews() {
        binding.btnBack.setOnClickListener {
            if (binding.webview.canGoBack()) {
                binding.webview.goBack()
            } else {
                finish()
            }
        }

        // Sets the initial enabled state and alpha of the back button before any page has loaded.
        updateBackForwardButtons()

        binding.btnRefresh.setOnClickListener {
            binding.webview.reload()
        }

        // Clears the back stack before navigating, so Back from the home page cannot return to
        // earlier pages in the history.
        binding.btnHome.setOnClickListener {
            binding.webview.clearHistory()
            binding.webview.loadUrl(homeUrl)
            Toast.makeText(this, "跳转回首页中...", Toast.LENGTH_SHORT).show()
        }

        binding.btnMenu.setOnClickListener {
            showBottomMenu()
        }
    }

    /**
     * Configures settings, the JS bridge, the request and navigation client, the chrome client and
     * the download listener; it must run before the first loadUrl.
     */
    private fun setupWebView() {
        binding.webview.apply {
            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                databaseEnabled = true
                cacheMode = WebSettings.LOAD_DEFAULT
                mediaPlaybackRequiresUserGesture = false
                // File URLs may not read other file URLs or any origin, while file and content
                // access for the WebView itself stays on below.
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                // Lets HTTPS pages load HTTP subresources, so stream URLs served over plain HTTP
                // still reach shouldInterceptRequest.
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                useWideViewPort = true
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = false
                loadsImagesAutomatically = true
                blockNetworkImage = false
                allowFileAccess = true
                allowContentAccess = true
                // Fixed mobile Chrome user agent with an app token appended, sent on every WebView
                // request.
                userAgentString =
                    "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.230 Mobile Safari/537.36 AwyyApp/1.1.6"
                setRenderPriority(WebSettings.RenderPriority.HIGH)
                setSupportMultipleWindows(false)
                setGeolocationEnabled(false)

                // Starts with force-dark off; onCreate then applies the saved night-mode choice
                // through applyNightMode.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(
                        this,
                        WebSettingsCompat.FORCE_DARK_OFF
                    )
                }

                // Turns off Safe Browsing checks for navigations where the WebView supports the
                // switch.
                if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_ENABLE)) {
                    WebSettingsCompat.setSafeBrowsingEnabled(this, false)
                }
            }

            // Exposes PlayerBridge to page scripts as window.NativePlayer, so a page can call
            // NativePlayer.play or playEx to open the native player directly.
            addJavascriptInterface(
                PlayerBridge(applicationContext),
                "NativePlayer"
            )

            webViewClient = object : WebViewClient() {
                // Called on a WebView worker thread for every resource, so it only reads the
                // volatile flag and queues work on the main-thread scope instead of touching
                // views.
                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    // A request without a URL is passed through untouched by returning null.
                    val url = request?.url?.toString() ?: return null

                    //【优先级1】我们自己的播放器 URL 必须放行
                    if (isOurPlayerRequest(url)) {
                        // Player requests are checked before the stop flag so the page's own
                        // player keeps loading even after a stream has been handed off.
                        return super.shouldInterceptRequest(view, request)
                    }

                    //【优先级2】已停止加载 → 拦截所有其他请求
                    if (shouldStopWebViewLoading) {
                        Log.d(TAG, "🚫 已停止加载，拦截请求: $url")
                        // After a hand-off, every other request is answered with an empty body
                        // instead of reaching the network.
                        return createEmptyResponse()
                    }

                    // 检查潜在视频 URL（防止重复）
                    if (videoUrlPatterns.isPotentialVideoUrl(url) && checkedUrls.add(url)) {
                        // The probe may perform a blocking HEAD request, so it runs on the IO
                        // dispatcher and resumes on Main to touch the WebView.
                        scope.launch {
                            val isRealVideo = withContext(Dispatchers.IO) {
                                checkIfRealVideo(url)
                            }
                            // The flag is tested again after the probe because another probe or a
                            // direct link may already have started playback; the first accepted
                            // stream wins.
                            if (isRealVideo && !shouldStopWebViewLoading) {
                                shouldStopWebViewLoading = true
                                binding.webview.stopLoading()
                                extractPageInfoAndPlay(url)
                            }
                        }
                    }

                    // Non-video requests and those still being probed load normally.
                    return super.shouldInterceptRequest(view, request)
                }

                // Decides per navigation: direct video links go to the player, web links stay in
                // the WebView, and other schemes go to external apps.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url?.toString() ?: return false
                    // 检测直接视频链接
                    if (videoUrlPatterns.isDirectVideoUrl(url)) {
                        Log.d(TAG, "🎬 直接视频链接: $url")

                        shouldStopWebViewLoading = true
                        binding.webview.stopLoading()

                        extractPageInfoAndPlay(url)


                        // True tells the WebView it must not navigate to the video URL.
                        return true
                    }

                    // HTTP/HTTPS 继续在 WebView 中加载
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        // False lets the WebView load ordinary web pages itself.
                        return false
                    }

                    // 处理特殊协议
                    if (url.startsWith("tel:") ||
                        url.startsWith("mailto:") ||
                        url.startsWith("sms:")
                    ) {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
                        } catch (e: Exception) {
                            Log.e(TAG, "无法打开: $url", e)
                        }
                        return true
                    }

                    // 其他协议尝试打开外部应用
                    return try {
                        startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
                        true
                    } catch (e: Exception) {
                        Log.e(TAG, "无法处理URL: $url", e)
                        false
                    }
                }

                // A new page resets the hand-off state; otherwise a stop from the previous page
                // would block all of its requests.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)

                    // 重置各种状态
                    shouldStopWebViewLoading = false
                    // Emptying the set lets the same stream URL be probed again on the new page.
                    checkedUrls.clear()
                    nextEpisodeUrl = null

                    showProgress()
                    updateBackForwardButtons()
                    updateUrlBar(url)

                    Log.d(TAG, "📄 开始加载页面: $url")
                }

                // Skips UI updates and page-info extraction once a stream has taken over, since
                // the page was stopped mid-load.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    // 如果已停止加载，不做任何操作
                    if (shouldStopWebViewLoading) {
                        Log.d(TAG, "⏹️ 页面加载已被视频播放中断")
                        return
                    }

                    hideProgress()
                    updateBackForwardButtons()
                    updateUrlBar(url)

                    // 提取页面信息（标题和下一集链接）
                    extractPageInfo()

                    Log.d(TAG, "✅ 页面加载完成: $url")
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // Only main-frame failures are logged; subresource errors and failures caused
                    // by the intentional stop are ignored.
                    if (request?.isForMainFrame == true && !shouldStopWebViewLoading) {
                        Log.e(TAG, "❌ 主页面加载错误: ${error?.description}")
                    }
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    if (request?.isForMainFrame == true && !shouldStopWebViewLoading) {
                        Log.w(TAG, "⚠️ HTTP错误: ${errorResponse?.statusCode}")
                    }
                }

                // Every certificate error cancels the affected load; the log line is skipped while
                // a hand-off is in progress.
                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    if (!shouldStopWebViewLoading) {
                        Log.w(TAG, "🔓 SSL错误，已取消加载: ${error?.url}")
                    }
                    handler?.cancel()
                }
            }

            // The chrome client is stored on the activity so the back handler can reach
            // onHideCustomView.
            this@WebViewActivity.webChromeClient = CustomWebChromeClient()
            webChromeClient = this@WebViewActivity.webChromeClient
            binding.webview.webChromeClient = this@WebViewActivity.webChromeClient
            // Downloads are not saved by the WebView; the URL is handed to handleDownload.
            setDownloadListener { url, _, contentDisposition, mimetype, _ ->
                Log.d(TAG, "📥 下载请求: $url")
                handleDownload(url, contentDisposition, mimetype)
            }
        }
    }

    // 提取页面信息
    private fun extractPageInfo() {
        // Runs a page script that returns a JSON string with the title and next-episode link. The
        // title comes from the last link in h1.title, otherwise document.title. The next link
        // comes from player_aaaa.link_next, otherwise from a "link_next" match in an inline script
        // with escaped slashes restored. The callback receives that string JSON-encoded a second
        // time.
        binding.webview.evaluateJavascript(
            """
        (function() {
            try {
                var result = {
                    title: '',
                    nextUrl: ''
                };
                
                // 方法1：提取 h1.title 中最后一个 a 标签的文本
                var h1 = document.querySelector('h1.title');
                if (h1) {
                    var links = h1.querySelectorAll('a');
                    if (links.length > 0) {
                        // 获取最后一个链接的文本内容
                        var lastLink = links[links.length - 1];
                        result.title = lastLink.textContent.trim();
                    }
                }
                
                // 如果没有找到，使用 document.title
                if (!result.title) {
                    result.title = document.title;
                }
                
                // 方法2：从 player_aaaa 变量中提取下一集链接
                if (typeof player_aaaa !== 'undefined') {
                    if (player_aaaa.link_next) {
                        result.nextUrl = player_aaaa.link_next;
                    }
                }
                
                // 方法3：如果 player_aaaa 不存在，尝试从页面中查找
                if (!result.nextUrl) {
                    var scripts = document.querySelectorAll('script');
                    for (var i = 0; i < scripts.length; i++) {
                        var scriptContent = scripts[i].textContent;
                        if (scriptContent.indexOf('player_aaaa') !== -1) {
                            // 使用正则提取 link_next
                            var match = scriptContent.match(/"link_next"\s*:\s*"([^"]+)"/);
                            if (match && match[1]) {
                                result.nextUrl = match[1].replace(/\\\//g, '/');
                                break;
                            }
                        }
                    }
                }
                
                return JSON.stringify(result);
            } catch(e) {
                return JSON.stringify({title: document.title, nextUrl: '', error: e.message});
            }
        })();
    """
        ) { result ->
            try {
                // evaluateJavascript reports a script that returns nothing as the literal text
                // null, so both a null argument and that text are skipped.
                if (result != null && result != "null") {
                    // Strips the outer quotes and unescapes \" and \\, for example
                    // "{\"title\":\"Ep 1\",\"nextUrl\":\"\"}" becomes {"title":"Ep
                    // 1","nextUrl":""}.
                    val cleanResult = result.trim()
                        .removePrefix("\"")
                        .removeSuffix("\"")
                        .replace("\\\"", "\"")
                        .replace("\\\\", "\\")

                    Log.d(TAG, "📝 JavaScript 返回: $cleanResult")

                    // Regex matching stands in for JSON parsing; each capture runs from the
                    // opening quote of the value up to the next double quote.
                    val titleMatch = Regex("""\"title\"\s*:\s*\"([^\"]*)\"""").find(cleanResult)
                    val nextMatch = Regex("""\"nextUrl\"\s*:\s*\"([^\"]*)\"""").find(cleanResult)

                    // A missing title becomes an empty string; onReceivedTitle may overwrite this
                    // value later.
                    currentPageTitle = titleMatch?.groupValues?.getOrNull(1)?.trim() ?: ""
                    // An empty nextUrl, as in the example above, becomes null.
                    nextEpisodeUrl = nextMatch?.groupValues?.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() }

                    Log.d(TAG, "========== 提取页面信息 ==========")
                    Log.d(TAG, "标题: $currentPageTitle")
                    Log.d(TAG, "下一集: $nextEpisodeUrl")
                    Log.d(TAG, "==================================")
                } else {
                    Log.w(TAG, "JavaScript 返回 null")
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ 解析页面信息失败", e)
            }
        }
    }

    // 从页面提取信息后再播放
    internal fun extractPageInfoAndPlay(videoUrl: String) {
        // Same extraction as extractPageInfo, but the results go straight to playWithGSY instead
        // of into fields. Here the fallback title is a fixed default and a missing next link means
        // no next episode.
        Log.d(TAG, "🎬 准备播放视频，先提取页面信息...")

        binding.webview.evaluateJavascript(
            """
        (function() {
            try {
                var result = {
                    title: '',
                    nextUrl: ''
                };
                
                // 提取标题
                var h1 = document.querySelector('h1.title');
                if (h1) {
                    var links = h1.querySelectorAll('a');
                    if (links.length > 0) {
                        result.title = links[links.length - 1].textContent.trim();
                    }
                }
                
                if (!result.title) {
                    result.title = document.title;
                }
                
                // 提取下一集链接
                if (typeof player_aaaa !== 'undefined' && player_aaaa.link_next) {
                    result.nextUrl = player_aaaa.link_next;
                } else {
                    // 从脚本内容中提取
                    var scripts = document.querySelectorAll('script');
                    for (var i = 0; i < scripts.length; i++) {
                        var scriptContent = scripts[i].textContent;
                        if (scriptContent.indexOf('player_aaaa') !== -1) {
                            var match = scriptContent.match(/"link_next"\s*:\s*"([^"]+)"/);
                            if (match && match[1]) {
                                result.nextUrl = match[1].replace(/\\\//g, '/');
                                break;
                            }
                        }
                    }
                }
                
                return JSON.stringify(result);
            } catch(e) {
                return JSON.stringify({title: '视频播放', nextUrl: '', error: e.message});
            }
        })();
    """
        ) { result ->
            try {
                // A null callback value becomes "{}", which matches neither regex and so yields
                // the default title and no next link.
                val cleanResult = result?.trim()
                    ?.removePrefix("\"")
                    ?.removeSuffix("\"")
                    ?.replace("\\\"", "\"")
                    ?.replace("\\\\", "\\") ?: "{}"

                Log.d(TAG, "📝 提取结果: $cleanResult")

                val titleMatch =
                    Regex("""\"title\"\s*:\s*\"([^\"]*)\"""").find(cleanResult)
                val nextMatch =
                    Regex("""\"nextUrl\"\s*:\s*\"([^\"]*)\"""").find(cleanResult)

                // An empty or missing title falls back to the default player title.
                val extractedTitle = titleMatch?.groupValues?.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() }
                    ?: "视频播放"
                val extractedNextUrl = nextMatch?.groupValues?.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() }

                Log.d(TAG, "========== 播放信息 ==========")
                Log.d(TAG, "视频URL: $videoUrl")
                Log.d(TAG, "标题: $extractedTitle")
                Log.d(TAG, "下一集: $extractedNextUrl")
                Log.d(TAG, "==============================")

                // 所有参数一次性传递
                playWithGSY(
                    videoUrl,
                    extractedTitle,
                    extractedNextUrl
                )

            } catch (e: Exception) {
                Log.e(TAG, "❌ 提取信息失败，使用默认值", e)
                // Any parsing failure still starts playback, using the default title and no next
                // episode.
                playWithGSY(videoUrl, "视频播放", null)
            }
        }
    }

    /**
     * Zero-byte text/plain response; the page receives an empty resource instead of a network
     * fetch.
     */
    private fun createEmptyResponse(): WebResourceResponse {
        return WebResourceResponse(
            "text/plain", "UTF-8",
            ByteArrayInputStream(ByteArray(0))
        )
    }

    // 检测是否为真视频
    internal fun checkIfRealVideo(url: String): Boolean {
        // Runs on the IO dispatcher because one branch makes a network request. URLs that match
        // the special stream branch are decided by a HEAD status check. Otherwise any exclude
        // keyword rejects the URL before include keywords are tested. For example, a.mp4 returns
        // true, while a.mp4?url=x and seg.ts both return false.
        return try {
            // Substring markers for query-style URLs, images, text, fonts, segments and one
            // specific source; these are matched case-sensitively.
            val excludeKeywords = arrayOf(
                "?id", "?url",  // 随机ID/动态URL参数
                ".gif", ".webp", ".svg", ".ico", // 图片
                ".css", ".js", ".json", ".xml", ".html", ".htm", // 文本资源
                ".woff", ".woff2", ".ttf", // 字体文件
                ".ts",  // TS片段
                "163.com.hehezy"  // 排除 163.com广告的m3u8
            )

            // Stream extensions plus source-name markers; these are matched ignoring case, so .MP4
            // also counts.
            val includeKeywords = arrayOf(
                ".m3u8", ".mp4",  // 真实视频格式
                "liblibai", "dangbei"  // 特定来源的视频
            )

            // Playlists from this host are accepted only if a quick HEAD request succeeds; the
            // keyword lists are consulted only after that.
            if (url.contains(".m3u8") && url.contains("hehezy.com")) {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "HEAD"
                connection.connectTimeout = 3000
                connection.readTimeout = 3000
                connection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36"
                )
                // Redirects are not followed, so a 3xx answer counts as not a video.
                connection.instanceFollowRedirects = false

                // The connection is disconnected even when connect or the status read throws; the
                // exception still reaches the outer catch.
                val responseCode = try {
                    connection.connect()
                    connection.responseCode
                } finally {
                    connection.disconnect()
                }

                // Only 200 or 206 pass; a passing URL is still rejected if it contains an exclude
                // keyword.
                if (responseCode == 200 || responseCode == 206) {
                    // 排除非视频资源
                    for (keyword in excludeKeywords) {
                        if (url.contains(keyword)) {
                            return false
                        }
                    }
                    return true
                } else {
                    return false
                }
            }

            // A blank URL skips both lists and returns false.
            if (url.isNotBlank()) {
                // URL 包含随机ID或动态参数, 排除非视频
                for (keyword in excludeKeywords) {
                    if (url.contains(keyword)) {
                        return false
                    }
                }

                // URL 包含真实视频格式, 包含真实视频地址
                for (keyword in includeKeywords) {
                    // The first include marker found accepts the URL; reaching the end of the list
                    // means rejection.
                    if (url.contains(keyword, ignoreCase = true)) {
                        return true
                    }
                }

                return false
            }
            false
        } catch (e: Exception) {
            Log.e(TAG, "❌ 检测视频失败: ${e.message}")
            // Timeouts, malformed URLs and any other exception all count as not a video.
            false
        }
    }

    /**
     * Pauses the WebView and starts the player activity through videoPlayerLauncher, so the result
     * callback below runs when the player closes.
     */
    private fun playWithGSY(
        url: String,
        title: String = "视频播放",
        nextUrl: String? = null
    ) {

        Log.d(TAG, "🎬 启动播放器:")
        Log.d(TAG, "   视频: $url")
        Log.d(TAG, "   标题: $title")
        Log.d(TAG, "   下一集: $nextUrl")

        // Pausing first keeps page audio and scripts from running behind the player; the result
        // callback resumes them.
        binding.webview.onPause()
        binding.webview.pauseTimers()

        val intent = Intent(this, GSYVideoPlayerActivity::class.java).apply {
            putExtra("video_url", url)
            putExtra("title", title)
            putExtra("is_encrypted", false)
            // A fixed cover image is used on this path, whereas the JS bridge passes the page's
            // poster.
            putExtra("cover_url", "https://img13.360buyimg.com/ddimg/jfs/t1/266301/14/15344/54525/67938587F7f2a8c18/07f43af8c8996b33.jpg")

            // next_url is added only for a non-empty link, so the player sees no extra rather than
            // an empty string.
            if (!nextUrl.isNullOrEmpty()) {
                putExtra("next_url", nextUrl)
            }
        }

        // Must use the registered launcher so the result callback can restore the WebView and
        // handle play_next.
        videoPlayerLauncher.launch(intent)
    }

    // 转换相对路径为完整URL
    private fun convertToFullUrl(relativeUrl: String): String {
        // Absolute http and https URLs are returned unchanged.
        if (relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")) {
            return relativeUrl
        }

        // Without a current page there is no base to resolve against, so the input comes back as
        // is.
        val currentUrl = binding.webview.url ?: return relativeUrl
        return try {
            val uri = currentUrl.toUri()
            // Falls back to https when the current URL has no scheme.
            val scheme = uri.scheme ?: "https"
            val host = uri.host

            if (host != null) {
                if (relativeUrl.startsWith("/")) {
                    "$scheme://$host$relativeUrl"
                } else {
                    val basePath = (uri.path ?: "/").substringBeforeLast("/")
                    "$scheme://$host$basePath/$relativeUrl"
                }
            } else {
                // An unparsable host leaves the value unchanged.
                relativeUrl
            }
        } catch (e: Exception) {
            Log.e(TAG, "转换URL失败", e)
            relativeUrl
        }
    }

    /**
     * Registered as a property initializer so registration happens during construction, before the
     * activity is started, as the result API requires. The callback runs on the main thread when
     * the player activity finishes.
     */
    private val videoPlayerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.d(TAG, "========== 播放器返回 ==========")
        Log.d(TAG, "结果码: ${result.resultCode}")
        Log.d(TAG, "================================")
        // Tells the page that native playback ended: the session playback-lock keys and the window
        // flag are cleared, and the page's close and stop hooks are called if it defines them.
        binding.webview.evaluateJavascript("""
            (function() {
                try {
                    console.log('📱 收到原生播放器关闭通知');
                    
                    // 清除播放锁
                    sessionStorage.removeItem('__AWYY_NATIVE_PLAYING__');
                    sessionStorage.removeItem('__AWYY_NATIVE_URL__');
                    window.__NATIVE_PLAYER_ACTIVE__ = false;
                    
                    // 调用回调函数
                    if (typeof window.onNativePlayerClosed === 'function') {
                        window.onNativePlayerClosed();
                    }
                    
                    // ✅ 关键：确保 H5 播放器已停止
                    if (typeof stopH5PlayerIfAny === 'function') {
                        stopH5PlayerIfAny();
                    }
                    
                    console.log('✅ 播放锁已清除');
                } catch(e) {
                    console.error('通知H5失败:', e);
                }
            })();
        """.trimIndent()) { result ->
            Log.d(TAG, "H5 清除播放锁结果: $result")
        }
        // Restoration is deferred by 300 ms after the page script is queued. The flag reset and
        // the restored visibility happen before any next-episode navigation.
        binding.webview.postDelayed({
            // Re-enables normal request handling; without this, all non-player requests would keep
            // getting empty responses.
            shouldStopWebViewLoading = false
            binding.webview.visibility = android.view.View.VISIBLE
            binding.bottomNavigation.visibility = android.view.View.VISIBLE

            // Only an OK result can request the next episode, and it needs both play_next and a
            // non-empty next_url.
            if (result.resultCode == Activity.RESULT_OK) {
                val playNext = result.data?.getBooleanExtra("play_next", false) ?: false
                val nextUrl = result.data?.getStringExtra("next_url")

                if (playNext && !nextUrl.isNullOrEmpty()) {
                    Log.d(TAG, "自动播放下一集: $nextUrl")
                    // The player may return a site-relative link, so it is resolved against the
                    // current page before loading.
                    val fullUrl = convertToFullUrl(nextUrl)
                    binding.webview.loadUrl(fullUrl)
                    // Leaves the block right after starting the next page; the resume calls below
                    // are reached only on the other paths.
                    return@postDelayed
                }
            }

            // Resumes the page paused by playWithGSY or the bridge.
            binding.webview.onResume()
            binding.webview.resumeTimers()
        }, 300)
    }

    /**
     * Private preferences file holding the night-mode switch; created on first access.
     */
    private val prefs: SharedPreferences by lazy {
        getSharedPreferences("webview_settings", MODE_PRIVATE)
    }

    /**
     * Back is handled in order: the player library's window fullscreen, then WebView HTML
     * fullscreen, then page history. Only when all of these decline does the default back action
     * run.
     */
    private fun setupBackPressHandler() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // backFromWindowFull returns true when the player library consumed Back for its
                // own fullscreen, and then nothing else happens.
                if (!GSYVideoManager.backFromWindowFull(this@WebViewActivity)) {
                    // 优先处理WebView全屏
                    if (customView != null) {
                        webChromeClient?.onHideCustomView()
                    } else if (binding.webview.canGoBack()) {
                        binding.webview.goBack()
                    } else {
                        // The callback disables itself before re-dispatching; otherwise
                        // onBackPressed would call it again instead of reaching the default
                        // handler that finishes the activity.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        })
    }

    /**
     * Reads the same "web_url" extra as onCreate. A direct stream URL skips the page entirely and
     * opens the player, with the title and next link taken from whatever document the WebView
     * holds.
     */
    private fun loadUrl() {
        val url = intent.getStringExtra("web_url") ?: homeUrl
        Log.d(TAG, "🌐 加载URL: $url")

        if (videoUrlPatterns.isDirectVideoUrl(url)) {
            // Set before playback so that any requests made meanwhile are answered empty until the
            // player returns.
            shouldStopWebViewLoading = true
            extractPageInfoAndPlay(url)
            return
        }

        binding.webview.loadUrl(url)
    }

    /**
     * Substring match anywhere in the URL, so any request containing either marker bypasses the
     * stop flag.
     */
    private fun isOurPlayerRequest(url: String): Boolean {
        return url.contains("art.v") || url.contains("sxys9")
    }

    /**
     * Shows only the host in the address bar; the lock icon is for https and the info icon for
     * everything else.
     */
    @SuppressLint("SetTextI18n")
    private fun updateUrlBar(url: String?) {
        if (url != null) {
            try {
                // A URL without a host, such as about:blank, shows the full string instead.
                val domain = Uri.parse(url).host ?: url
                binding.urlText.text = domain

                if (url.startsWith("https://")) {
                    binding.lockIcon.visibility = android.view.View.VISIBLE
                    binding.lockIcon.setImageResource(R.drawable.ic_lock)
                } else {
                    binding.lockIcon.visibility = android.view.View.VISIBLE
                    binding.lockIcon.setImageResource(R.drawable.ic_info)
                }
            } catch (e: Exception) {
                // Any parse failure shows the raw URL.
                binding.urlText.text = url
            }
        }
    }

    /**
     * The back button is disabled and dimmed to 30% opacity whenever the WebView has no history to
     * return to.
     */
    private fun updateBackForwardButtons() {
        binding.btnBack.apply {
            isEnabled = binding.webview.canGoBack()
            alpha = if (isEnabled) 1.0f else 0.3f
        }
    }

    /**
     * Downloads are delegated to any app that can view the URL; only the URL is used.
     */
    private fun handleDownload(url: String, contentDisposition: String, mimeType: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            startActivity(intent)
        } catch (e: Exception) {
            // No app can handle the link, so a short toast is the only feedback.
            Toast.makeText(this, "无法下载文件", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showProgress() {
        binding.progressBar.visibility = android.view.View.VISIBLE
    }

    private fun hideProgress() {
        binding.progressBar.visibility = android.view.View.GONE
    }

    /**
     * pauseTimers affects JavaScript timers of every WebView in the process, so it is paired with
     * resumeTimers in onResume.
     */
    override fun onPause() {
        super.onPause()
        binding.webview.onPause()
        binding.webview.pauseTimers()
    }

    /**
     * Also undoes the pause done before launching the player when the activity comes back to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        binding.webview.onResume()
        binding.webview.resumeTimers()
    }

    /**
     * The scope is cancelled first so no pending probe or menu coroutine touches the WebView after
     * it is destroyed.
     */
    override fun onDestroy() {
        scope.cancel()
        GSYVideoManager.releaseAllVideos()

        // ✅ 安全销毁 WebView
        binding.webview.apply {
            // Loads an empty document before teardown so the current page stops its media and
            // scripts.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            clearHistory()
            (parent as? ViewGroup)?.removeView(this)
            // destroy is called only after the view is detached from its parent.
            destroy()
        }
        // super.onDestroy runs last, after the WebView is torn down.
        super.onDestroy()
    }

    /**
     * Builds the bottom-sheet settings menu on each call. The version and cache-size labels fill
     * in asynchronously, and the update flag is recomputed before the menu is shown.
     */
    @SuppressLint("SetTextI18n")
    private fun showBottomMenu() {
        val dialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_menu, null)
        dialog.setContentView(view)

        val switchNightMode = view.findViewById<SwitchCompat>(R.id.switch_night_mode)
        val tvCacheSize = view.findViewById<TextView>(R.id.tv_cache_size)
        val tvVerName = view.findViewById<TextView>(R.id.tv_ver_name)
        val menuClearCache = view.findViewById<View>(R.id.menu_clear_cache)
        val menuNoAd = view.findViewById<View>(R.id.menu_no_ad)
        val menuExit = view.findViewById<View>(R.id.menu_exit)
        val btnCancel = view.findViewById<View>(R.id.btn_cancel)
        val verStion = view.findViewById<View>(R.id.verStion)
        val tvVerstion = view.findViewById<TextView>(R.id.tvVerstion)
        val ivUpdateIcon = view.findViewById<View>(R.id.ivUpdateFlag)

        // 加载版本文本
        scope.launch {
            // Package lookup runs on IO; a failure leaves the version label empty.
            val versionName = withContext(Dispatchers.IO) {
                try {
                    packageManager.getPackageInfo(packageName, 0).versionName
                } catch (e: Exception) {
                    ""
                }
            }
            tvVerstion.text = versionName
        }

        // 检查版本更新
        val currentVersionCode = getAppVersionCode()
        // Same comparison as showUpdateDialog, so the menu badge always reflects the current
        // serverVersion.
        serverVersion?.let { hasNewVersion = it > currentVersionCode }

        if (hasNewVersion) {
            tvVerName.text = "有新版本"
            // Highlights the version row in orange when a newer version is reported.
            tvVerName.setTextColor(Color.parseColor("#FF6600"))
            ivUpdateIcon.visibility = View.VISIBLE
        } else {
            ivUpdateIcon.visibility = View.GONE
        }

        // Tapping the version row either offers the download or reports that the app is up to
        // date.
        verStion.setOnClickListener {
            checkAppUpdate()
        }

        // 设置夜间模式开关
        switchNightMode.isChecked = isNightMode

        // 加载缓存大小
        scope.launch {
            val size = withContext(Dispatchers.IO) {
                calculateCacheSize()
            }
            tvCacheSize.text = formatFileSize(size)
        }

        // The listener is attached after the initial isChecked is set, so opening the menu does
        // not save the preference or show a toast.
        switchNightMode.setOnCheckedChangeListener { _, isChecked ->
            isNightMode = isChecked
            // apply writes asynchronously; the in-memory field and the WebView are updated right
            // away.
            prefs.edit().putBoolean("night_mode", isChecked).apply()
            applyNightMode(isChecked)
            Toast.makeText(
                this,
                if (isChecked) "已开启夜间模式" else "已关闭夜间模式",
                Toast.LENGTH_SHORT
            ).show()
        }

        // The sheet closes before the confirmation dialog opens; nothing is deleted unless the
        // user confirms.
        menuClearCache.setOnClickListener {
            dialog.dismiss()
            AlertDialog.Builder(this)
                .setTitle("清除缓存")
                .setMessage("确定要清除所有缓存数据吗？")
                .setPositiveButton("确定") { _, _ ->
                    clearCache()
                }
                .setNegativeButton("取消", null)
                .show()
        }

        // Like Home, clears history and loads a fixed path under homeUrl.
        menuNoAd.setOnClickListener {
            dialog.dismiss()
            binding.webview.clearHistory()
            binding.webview.loadUrl(homeUrl + "/app/")
            Toast.makeText(this, "跳转无广APP下载...", Toast.LENGTH_SHORT).show()
        }

        // Finishes the activity directly, bypassing the back handler.
        menuExit.setOnClickListener {
            finish()
        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Offers the download only when a newer version is known and an APK URL exists; both other
     * cases show the same up-to-date toast.
     */
    private fun checkAppUpdate() {
        if (hasNewVersion) {
            if (serverApkUrl.isNotEmpty()) {
                AlertDialog.Builder(this)
                    .setTitle("发现新版本")
                    .setMessage("检测到新版本 v$serverVersion，是否前往下载？")
                    .setPositiveButton("立即下载") { _, _ ->
                        val intent = Intent(Intent.ACTION_VIEW, serverApkUrl.toUri())
                        startActivity(intent)
                    }
                    .setNegativeButton("取消", null)
                    .show()
            } else {
                Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On P and above, longVersionCode is truncated to Int, which keeps the low 32 bits; any lookup
     * failure yields 1.
     */
    private fun getAppVersionCode(): Int {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (e: Exception) {
            1
        }
    }

    /**
     * Prompts at startup when serverVersion exceeds the installed code and an APK URL was
     * supplied. For example, a missing "ver" extra gives 100, so installed code 5 shows the dialog
     * when "apk" is set.
     */
    private fun showUpdateDialog() {
        val currentVersionCode = getAppVersionCode()
        // serverVersion comes from getIntExtra and so is never null here; the comparison always
        // runs.
        serverVersion?.let { hasNewVersion = it > currentVersionCode }

        if (hasNewVersion && serverApkUrl.isNotEmpty()) {
            AlertDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage("检测到新版本 v$serverVersion，是否立即下载更新？")
                .setPositiveButton("立即下载") { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW, serverApkUrl.toUri())
                    startActivity(intent)
                }
                .setNegativeButton("稍后再说", null)
                .show()
        }
    }

    /**
     * No-op on WebView builds without force-dark support, leaving the page's own colours.
     */
    private fun applyNightMode(enable: Boolean) {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(
                binding.webview.settings,
                if (enable) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF
            )
        }
    }

    /**
     * Deletion runs on IO, and the toast is shown back on Main once deletion has returned.
     */
    private fun clearCache() {
        scope.launch {
            withContext(Dispatchers.IO) {
                deleteDir(cacheDir)
            }
            Toast.makeText(this@WebViewActivity, "缓存已清除", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Recursively deletes every file under dir; directories, including dir itself, are left in
     * place, and the result is true in every case.
     */
    internal fun deleteDir(dir: File): Boolean {
        if (dir.exists() && dir.isDirectory) {
            val children = dir.listFiles()
            if (children != null) {
                for (child in children) {
                    if (child.isDirectory) {
                        deleteDir(child)
                    } else {
                        child.delete()
                    }
                }
            }
        }
        return true
    }

    /**
     * Adds the size of the encrypted_videos folder under cacheDir to the total for cacheDir
     * itself.
     */
    internal fun calculateCacheSize(): Long {
        var size = getDirSize(cacheDir)

        val videoDir = File(cacheDir, "encrypted_videos")
        size += getDirSize(videoDir)

        return size
    }

    /**
     * Recursively sums file lengths; a missing path, a non-directory or an unreadable listing
     * contributes 0.
     */
    private fun getDirSize(dir: File): Long {
        if (!dir.exists() || !dir.isDirectory) return 0

        var size = 0L
        val files = dir.listFiles()
        if (files != null) {
            for (file in files) {
                size += if (file.isDirectory) {
                    getDirSize(file)
                } else {
                    file.length()
                }
            }
        }
        return size
    }

    /**
     * Chooses the unit from floor(log base 1024 of size). For example, 1536 bytes gives
     * log10(1536)/log10(1024) ≈ 1.058, so unit index 1 and "1.50 KB".
     */
    internal fun formatFileSize(size: Long): String {
        // Zero and negative sizes are reported as "0 B" so that log10 is never applied to them.
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB")
        val digitGroups = (kotlin.math.log10(size.toDouble()) / kotlin.math.log10(1024.0)).toInt()
        return String.format(
            "%.2f %s",
            size / 1024.0.pow(digitGroups.toDouble()),
            units[digitGroups]
        )
    }

    /**
     * Chrome callbacks for progress, console errors, titles, HTML5 fullscreen and permission
     * prompts; as an inner class it shares the activity's flag and views.
     */
    private inner class CustomWebChromeClient : WebChromeClient() {

        /**
         * Drives the progress bar; updates are ignored after a hand-off so the bar does not
         * reappear behind the player.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            // 停止加载时不更新进度
            if (shouldStopWebViewLoading) return

            binding.progressBar.apply {
                progress = newProgress
                if (newProgress == 100) {
                    // At 100% the bar stays visible for 300 ms before hiding.
                    postDelayed({ visibility = android.view.View.GONE }, 300)
                } else {
                    visibility = android.view.View.VISIBLE
                }
            }
        }

        /**
         * Only error-level console messages are logged; returning true marks every message as
         * handled.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // 只记录错误级别的日志
            consoleMessage?.let {
                if (it.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Log.e(
                        TAG,
                        "[JS ERROR] ${it.message()} -- ${it.sourceId()}:${it.lineNumber()}"
                    )
                }
            }
            return true
        }

        /**
         * Page titles update currentPageTitle except while a hand-off is active.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            if (!shouldStopWebViewLoading && title != null) {
                currentPageTitle = title
                Log.d(TAG, "📄 页面标题: $title")
            }
        }

        // ✅ 当WebView需要显示全屏视频时调用
        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            // A second fullscreen request while one is showing is refused by completing its
            // callback right away.
            if (customView != null) {
                callback?.onCustomViewHidden()
                return
            }
            Log.d(TAG, "🖥️ WebView进入全屏")
            // The view and callback are stored so onHideCustomView and the back handler can undo
            // fullscreen later.
            customView = view
            customViewCallback = callback
            // The page and bottom bar are hidden while the video view covers the window.
            binding.webview.visibility = android.view.View.GONE
            binding.bottomNavigation?.visibility = android.view.View.GONE
            (window.decorView as android.widget.FrameLayout).addView(
                customView,
                android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            // Fullscreen video forces landscape; onHideCustomView returns the orientation to
            // unspecified.
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            window.apply {
                addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
                addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Hides the status and navigation bars, and the sticky immersive flag keeps them
                // hidden after a swipe reveals them.
                decorView.systemUiVisibility = (
                        android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                                or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }

        // ✅ 退出全屏时调用
        override fun onHideCustomView() {
            // Ignored when not in fullscreen, so the back handler and WebView may both call it.
            if (customView == null) return
            Log.d(TAG, "↩️ WebView退出全屏")
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            window.apply {
                clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
                clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Restores the same edge-to-edge flags that setupStatusBar sets at startup.
                decorView.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            (window.decorView as android.widget.FrameLayout).removeView(customView)
            // Cleared before the callback fires so a re-entrant show request is accepted.
            customView = null
            customViewCallback?.onCustomViewHidden()
            binding.webview.visibility = android.view.View.VISIBLE
            binding.bottomNavigation?.visibility = android.view.View.VISIBLE
        }



        // 拒绝网页的权限请求（如摄像头、麦克风等）
        override fun onPermissionRequest(request: PermissionRequest?) {
            // Every camera, microphone or other permission request from a page is refused.
            request?.deny()
        }
    }

    /**
     * Target of the window.NativePlayer script interface. Its methods are called on the WebView's
     * JavaScript bridge thread, not the UI thread, so all view work is posted with runOnUiThread.
     */
    inner class PlayerBridge(private val context: Context) {

        @JavascriptInterface
        @Keep
        fun play(videoUrl: String, title: String, poster: String) {
            // An empty next link means the player gets no next episode.
            playEx(videoUrl, title, poster, "") // 无下一集时传空字符串
        }

        @JavascriptInterface
        @Keep
        fun playEx(
            videoUrl: String,
            title: String,
            poster: String,
            nextUrl: String
        ) {
            Log.d(TAG, "========== JSBridge 收到播放请求 ==========")
            Log.d(TAG, "视频URL: $videoUrl")
            Log.d(TAG, "标题: $title")
            Log.d(TAG, "下一集: $nextUrl")
            Log.d(TAG, "==========================================")

            // WebView and Activity calls must run on the UI thread, so all of the work is posted
            // there.
            runOnUiThread {

                // ✅ 暂停 WebView
                binding.webview.onPause()
                binding.webview.pauseTimers()
                // The WebView stays hidden until the result callback makes it visible again.
                binding.webview.visibility = android.view.View.GONE

                // ✅ 关键：停止 H5 播放器
                binding.webview.evaluateJavascript("""
                    (function() {
                        try {
                            if (typeof stopH5PlayerIfAny === 'function') {
                                stopH5PlayerIfAny();
                            }
                        } catch(e) {
                            console.error('停止H5播放器失败:', e);
                        }
                    })();
                """.trimIndent(), null)

                // The player starts 200 ms after the page is asked to stop its own player; the
                // launch uses the same launcher, so returning runs the same cleanup as the other
                // path.
                binding.webview.postDelayed({
                    val intent = Intent(context, GSYVideoPlayerActivity::class.java).apply {
                        putExtra("video_url", videoUrl)
                        // An empty title from the page falls back to the default player title.
                        putExtra("title", title.ifEmpty { "视频播放" })
                        putExtra("is_encrypted", false)
                        putExtra("cover_url", poster)
                        // auto_play_next and next_url are sent only with a non-empty link;
                        // otherwise the player gets neither extra.
                        if (nextUrl.isNotEmpty()) {
                            putExtra("auto_play_next", true)
                            putExtra("next_url", nextUrl)
                        }
                    }
                    videoPlayerLauncher.launch(intent)
                }, 200)
            }
        }
    }
}
