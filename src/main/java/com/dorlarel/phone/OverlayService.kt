package com.dorlarel.phone

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import app.overlay.Dialogs
import app.core.ClickPoint
import app.core.PresetStore
import app.overlay.AiRegionView
import app.core.ListUtils
import app.overlay.AvatarOverlay
import app.overlay.DebugBubble
import app.overlay.CompassBubble
import app.overlay.BarActions
import app.overlay.FloatingBar
import app.overlay.FloatingBrowser
import app.overlay.FloatingPanel
import app.overlay.LogOverlay
import app.overlay.NumberValueCallback
import app.overlay.OverlayTask
import app.overlay.SettingsPanel
import app.overlay.SelectionLambda
import app.overlay.SpeedPanel
import app.overlay.ThemePresets
import app.overlay.WebActionRunnable
import app.pose.FrameTask
import app.pose.PoseEstimator
import app.refs.AppHelper
import app.task.TaskRunnable
import app.ui.OverlayCallback
import app.ui.OverlayToggle
import app.ui.ServiceTimeoutTask
import util.DisplayUtils

/** The foreground service that holds the floating windows and runs the card heartbeat. */
class OverlayService : Service(), BarActions {
    @JvmField val watchdogHandler = Handler(Looper.getMainLooper())
    @JvmField var wakeScheduled = false
    @JvmField var watchdogMisses = 0
    @JvmField var watchdogTicks = 0

    /** One heartbeat: the request runs on a worker, its result comes back as TaskRunnable kind 4. */
    @JvmField val watchdogTask = Runnable {
        if (running && !wakeScheduled) {
            wakeScheduled = true
            Thread(TaskRunnable(this, 3, AppHelper.loadAuthState(this))).start()
        }
    }

    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    @JvmField var controlBar: FloatingBar? = null
    @JvmField var browserOverlay: FloatingBrowser? = null
    @JvmField var radarOverlay: AvatarOverlay? = null
    @JvmField var logOverlay: LogOverlay? = null
    @JvmField var floatingTools: SpeedPanel? = null
    /** The browser was open before a panel dialog hid it (OverlayToggle). */
    @JvmField var autoSwitchBrowser = false
    /** The layout-edit (布局) state. */
    @JvmField var sessionPaused = false
    @JvmField var landscapeMode = false
    @JvmField var immersive = false
    @JvmField var zoomed = false

    /** The subtitle auto-pause state (OverlayCallback 11 and ServiceTimeoutTask). */
    @JvmField var hideScheduled = false
    @JvmField var hideTask: ServiceTimeoutTask? = null
    @JvmField var autoHideTask: ServiceTimeoutTask? = null
    @JvmField var pendingPauseText: String? = null
    @JvmField var pendingPauseTime = 0L

    /** Taps recorded on the full-screen recorder window, replayed in a loop by AutoClickService. */
    @JvmField val clickPoints = ArrayList<ClickPoint>()
    @JvmField var recording = false
    @JvmField var recorder: View? = null
    @JvmField var clickLoopOn = false
    private var clickIndex = 0
    private var lastTapAt = 0L
    private val clickTask = object : Runnable {
        override fun run() {
            if (!clickLoopOn || clickPoints.isEmpty()) return
            val service = AutoClickService.instance
            if (service == null) {
                DisplayUtils.showToast(this@OverlayService, "请先开启无障碍服务")
                stopClickLoop()
                return
            }
            val p = clickPoints[clickIndex]
            service.tap(p.x.toFloat(), p.y.toFloat())
            clickIndex = (clickIndex + 1) % clickPoints.size
            mainHandler.postDelayed(this, clickPoints[clickIndex].gapMs.coerceAtLeast(MIN_GAP))
        }
    }

    private var seekDir = 0
    private val seekTask = object : Runnable {
        override fun run() {
            seekStep(seekDir)
            mainHandler.postDelayed(this, SEEK_REPEAT)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = true
        instance = this
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "浮窗服务", NotificationManager.IMPORTANCE_LOW))
        startForeground(1, Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_menu_view)
            .setContentTitle("懒人妈宝")
            .setContentText("浮窗运行中")
            .build())
        // The heartbeat's version, as the main screen sets it, when the service starts without it (restarted by Android).
        if (DisplayUtils.versionName.isBlank()) DisplayUtils.versionName =
            runCatching { packageManager.getPackageInfo(packageName, 0).versionName }.getOrNull() ?: getString(R.string.app_version)
        watchdogHandler.post(watchdogTask)
        landscapeMode = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        browserOverlay = FloatingBrowser(this)
        val bar = FloatingBar(this, this)
        controlBar = bar
        bar.handler.post(OverlayTask(bar, 5))
        bar.updateHideButton(browserOverlay?.attached == true)
        bar.updateAiIcon(DisplayUtils.prefs(this).getBoolean("ai_enabled", false))
        if (DisplayUtils.prefs(this).getBoolean("ai_enabled", false)) updateAiOverlays()
        bar.updateRapidStyle(false)
        bar.scheduleDim()
        applySpriteColor()
        // The 设置 tab's 显示日志窗口 switch.
        if (DisplayUtils.prefs(this).getBoolean("log_overlay", false)) OverlayCallback(this, 1).invoke(true)
        // The main screen's 自动进入沉浸模式 switch.
        if (DisplayUtils.prefs(this).getBoolean("auto_immersive", false)) onBarAction(12)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        landscapeMode = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        controlBar?.let { it.bar.post(OverlayTask(it, 1)) }
    }

    override fun onDestroy() {
        running = false
        if (instance === this) instance = null
        watchdogHandler.removeCallbacksAndMessages(null)
        stopClickLoop()
        stopRecording()
        stopAi()
        mainHandler.removeCallbacksAndMessages(null)
        runCatching { floatingTools?.dismiss() }
        runCatching { logOverlay?.hide() }
        runCatching { browserOverlay?.hide() }
        runCatching { settingsPanel?.hide() }
        Dialogs.closeAll(getSystemService(WindowManager::class.java)!!)
        controlBar?.let { bar ->
            bar.handler.removeCallbacksAndMessages(null)
            if (bar.attached) runCatching { bar.getWindowManager().removeView(bar.bar) }
            bar.attached = false
        }
        super.onDestroy()
    }

    override fun onBarAction(index: Int) {
        val browser = browserOverlay
        val bar = controlBar
        when (index) {
            1 -> browser?.webView?.let { if (it.canGoBack()) it.goBack() }
            2 -> browser?.webView?.let { if (it.canGoForward()) it.goForward() }
            3 -> browser?.webView?.reload()
            4 -> openSettings(0)
            5 -> browser?.clickSelectors(".bpx-player-ctrl-prev", ".bilibili-player-video-btn-prev", ".squirtle-video-prev")
            6 -> browser?.clickSelectors(".bpx-player-ctrl-next", ".bilibili-player-video-btn-next", ".squirtle-video-next")
            7 -> toggleSpeedPanel()
            8 -> {
                val on = !DisplayUtils.prefs(this).getBoolean("ai_enabled", false)
                DisplayUtils.prefs(this).edit().putBoolean("ai_enabled", on).apply()
                bar?.updateAiIcon(on)
                updateAiOverlays()
            }
            9 -> when {
                recording -> stopRecording()
                clickLoopOn -> stopClickLoop()
                else -> startClickLoop()
            }
            10 -> toggleBookmark()
            11 -> showBrowser(browser?.attached != true)
            12 -> {
                immersive = !immersive
                browser?.immersive = immersive
                bar?.applySolidMode(immersive)
                browser?.let {
                    it.layoutParams.alpha = browserAlpha()
                    it.updateLayout()
                    if (immersive && DisplayUtils.prefs(this).getBoolean("immersive_auto_fullscreen", false)) WebActionRunnable(it, 3).run()
                }
                OverlayCallback(this, 14).invoke(immersive)
            }
            13 -> {
                sessionPaused = !sessionPaused
                browser?.setEditMode(sessionPaused)
                bar?.updateLayoutButton(sessionPaused)
                updateAiOverlays()
            }
            14 -> {
                zoomed = !zoomed
                browser?.setZoomed(zoomed)
                OverlayCallback(this, 13).invoke(zoomed)
            }
            15 -> browser?.webView?.evaluateJavascript(
                "(function(){var v=document.querySelector('video');if(!v)return;if(v.paused)v.play();else v.pause();})();", null)
        }
        browser?.lastActionTime = SystemClock.elapsedRealtime()
    }

    /** Shows the web window (made on first use) above the others, with the bar kept on top; or hides it. */
    fun showBrowser(show: Boolean) {
        if (show) {
            val browser = browserOverlay ?: FloatingBrowser(this).also { browserOverlay = it; it.immersive = immersive }
            browser.textListener = OverlayCallback(this, 11)
            browser.valueListener = OverlayCallback(this, 12)
            browser.fullscreenListener = OverlayCallback(this, 7)
            browser.playStateListener = OverlayCallback(this, 10)
            browser.show()
            controlBar?.reattachBar()
        } else {
            browserOverlay?.hide()
        }
        controlBar?.updateHideButton(browserOverlay?.attached == true)
    }

    /** The panel of favourites, history and settings, made on first use, at a tab. */
    fun openSettings(tab: Int) {
        val panel = settingsPanel ?: FloatingPanel(this, OverlayToggle(this)) { settingsContent() }.also { settingsPanel = it }
        panel.showTab(tab)
    }

    /** The bookmark of the current page (☆): added at the video's playing place, or removed. */
    fun toggleBookmark() {
        val browser = browserOverlay ?: return
        val url = browser.currentUrl
        if (url.isBlank() || url.startsWith("about:")) return
        if (ListUtils.isBookmarked(this, url)) {
            ListUtils.removeBookmark(this, url)
            OverlayCallback(this, 6).invoke(false)
        } else {
            browser.webView.evaluateJavascript("(function(){var v=document.querySelector('video');return (v&&isFinite(v.currentTime))?Math.floor(v.currentTime):-1;})()",
                NumberValueCallback(SelectionLambda(browser, url, OverlayCallback(this, 6), 0), browser))
        }
    }

    /**
     * Shows or hides the AI windows from the ai_* settings and runs the frame loop: the video's AI
     * region (shown and editable in layout mode) and the compass bubble over the game's minimap are
     * the two capture regions; poses go to the radar and the compass, debug frames to DebugBubble.
     */
    fun updateAiOverlays() {
        val prefs = DisplayUtils.prefs(this)
        val region = aiRegion ?: AiRegionView(this).also { aiRegion = it }
        val container = browserOverlay?.container
        if (!prefs.getBoolean("ai_enabled", false)) {
            stopAi()
            (region.parent as? ViewGroup)?.removeView(region)
            return
        }
        if (container != null && region.parent !== container) {
            (region.parent as? ViewGroup)?.removeView(region)
            container.addView(region, FrameLayout.LayoutParams(-1, -1))
        }
        region.visibility = if (sessionPaused) View.VISIBLE else View.INVISIBLE
        region.setEditMode(sessionPaused)
        val bubble = aiBubble ?: CompassBubble(this).also { aiBubble = it }
        bubble.setEditMode(sessionPaused)
        bubble.show()
        val radar = radarOverlay ?: AvatarOverlay(this).also { radarOverlay = it }
        radar.touchHelper = app.ui.OverlayTask(bubble.container, 1)
        radar.show()
        radarTarget?.let { radar.loadAvatar(it) }
        val debug = prefs.getBoolean("ai_debug_visualize", false)
        if (debug) (debugOverlay ?: DebugBubble(this).also { debugOverlay = it }).show() else debugOverlay?.hide()
        val locator = aiLocator ?: PoseEstimator(this, app.ui.OverlayTask(bubble.container, 1), app.ui.OverlayTask(region, 0)).also {
            it.bufferA = OverlayCallback(this, 16)
            it.bufferB = OverlayCallback(this, 17)
            it.sink = {
                Dialogs.showChoice(this, "AI 定位较慢", listOf("切换为 SIFT 定位", "继续使用 AI 定位"), null, OverlayCallback(this, 0))
            }
            aiLocator = it
        }
        locator.angleEnabled = prefs.getBoolean("ai_direction_enabled", false)
        locator.viewModelEnabled = prefs.getBoolean("ai_view_cone_enabled", false)
        locator.locateEnabled = prefs.getBoolean("ai_location_enabled", false)
        // the player's facing on the minimap feeds the radar, which follows locating
        locator.playerViewEnabled = locator.locateEnabled
        locator.matchMethod = prefs.getString("ai_location_mode", "ai") ?: "ai"
        locator.usePrecise = prefs.getBoolean("ai_location_enhance", false)
        locator.debugMode = debug
        if (!locator.running) {
            locator.running = true
            locator.workerHandler.post(locator.resetTask)
        }
    }

    /** Pauses the page's video when a subtitle command's sentence has ended. */
    fun autoPauseOnSubtitle(text: String) {
        pausedSentences.add(SystemClock.elapsedRealtime() to stripPunctuation(text))
        browserOverlay?.webView?.evaluateJavascript("(function(){var v=document.querySelector('video');if(v)v.pause();})();", null)
    }

    fun refreshAiButton() {
        controlBar?.updateAiIcon(DisplayUtils.prefs(this).getBoolean("ai_enabled", false))
    }

    fun toggleSpeedPanel() {
        val panel = floatingTools
        if (panel != null && panel.attached) {
            panel.dismiss()
            return
        }
        val rate = browserOverlay?.playbackRate ?: 1f
        floatingTools = (panel ?: SpeedPanel(this, rate)).also { it.show() }
    }

    /** The 倍速 panel's choice reaches the page. */
    fun onSpeedChanged(rate: Float) {
        OverlayCallback(this, 15).invoke(rate)
    }

    /** One seek step now, then one every SEEK_REPEAT ms until stopSeek. */
    fun startSeek(dir: Int) {
        mainHandler.removeCallbacks(seekTask)
        seekDir = dir
        seekStep(dir)
        mainHandler.postDelayed(seekTask, SEEK_REPEAT)
    }

    fun stopSeek() {
        mainHandler.removeCallbacks(seekTask)
        seekDir = 0
    }

    private fun seekStep(dir: Int) {
        if (dir == 0) return
        val browser = browserOverlay ?: return
        browser.lastActionTime = SystemClock.elapsedRealtime()
        browser.webView.evaluateJavascript("(function(){try{var v=document.querySelector('video');" +
            "if(!v||!isFinite(v.duration))return;" +
            "v.currentTime=Math.max(0,Math.min(v.duration,(v.currentTime||0)+(" + dir * SEEK_STEP + ")));}catch(e){}})();", null)
    }

    /** Adds a full-screen window that records each tap as a ClickPoint, with the bar kept above it. */
    fun startRecording() {
        if (recording) return
        clickPoints.clear()
        lastTapAt = SystemClock.uptimeMillis()
        val view = View(this)
        view.setBackgroundColor(0x33000000)
        view.setOnTouchListener { _, e ->
            if (e.actionMasked == MotionEvent.ACTION_UP) {
                clickPoints.add(ClickPoint(e.rawX.toInt(), e.rawY.toInt(), e.eventTime - lastTapAt))
                lastTapAt = e.eventTime
            }
            true
        }
        val lp = WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT)
        getSystemService(WindowManager::class.java)!!.addView(view, lp)
        recorder = view
        recording = true
        controlBar?.reattachBar()
        controlBar?.updateRapidStyle(true)
        DisplayUtils.showToast(this, "开始录制：点击要连点的位置，再点「连点」结束")
    }

    fun stopRecording() {
        if (!recording) return
        recording = false
        recorder?.let { runCatching { getSystemService(WindowManager::class.java)!!.removeView(it) } }
        recorder = null
        controlBar?.updateRapidStyle(false)
        DisplayUtils.showToast(this, "已录制 ${clickPoints.size} 个点击")
    }

    /** Replays the recorded taps, each after its gap, round and round until stopClickLoop. */
    fun startClickLoop() {
        if (clickPoints.isEmpty()) {
            DisplayUtils.showToast(this, "长按「连点」录制点击")
            return
        }
        clickLoopOn = true
        clickIndex = 0
        controlBar?.updateRapidStyle(true)
        mainHandler.postDelayed(clickTask, clickPoints[0].gapMs.coerceAtLeast(MIN_GAP))
    }

    fun stopClickLoop() {
        mainHandler.removeCallbacks(clickTask)
        if (!clickLoopOn) return
        clickLoopOn = false
        controlBar?.updateRapidStyle(false)
    }

    /** AutoClickService connected or left: the bar's window type follows it. */
    fun refreshWindowType() {
        controlBar?.refreshWindowType()
    }

    @JvmField var aiLocator: PoseEstimator? = null
    @JvmField var aiBubble: CompassBubble? = null
    @JvmField var debugOverlay: DebugBubble? = null
    @JvmField var aiRegion: AiRegionView? = null
    /** When a subtitle last set the compass; the pose heading waits 3 s after it. */
    @JvmField var lastOverlayTime = 0L
    /** The page's avatar address for the radar. */
    @JvmField var radarTarget: String? = null

    /** Ends the frame loop (the models closed, the windows cleared by an empty pose) and removes the AI windows. */
    private fun stopAi() {
        aiLocator?.let {
            it.stop()
            it.workerHandler.post(FrameTask(it, 1))
            it.workerThread.quitSafely()
        }
        aiLocator = null
        aiBubble?.hide()
        radarOverlay?.hide()
        debugOverlay?.hide()
    }

    /** The subtitle lines of the last 2 s (time, text), the context of CommandHints. */
    @JvmField val subtitleCache = ArrayDeque<Pair<Long, String>>()
    /** The command hits of the last 15 s (time, text without punctuation). */
    @JvmField val pendingSegments = ArrayList<Pair<Long, String>>()
    private val pausedSentences = ArrayList<Pair<Long, String>>()

    /** The pending command's sentence pauses the video unless another line ends it first. */
    fun scheduleAutoHide(text: String) {
        hideTask?.let { mainHandler.removeCallbacks(it) }
        hideTask = ServiceTimeoutTask(this, 1).also { mainHandler.postDelayed(it, AUTO_PAUSE_DELAY) }
    }

    fun cancelAutoHide() {
        hideTask?.let { mainHandler.removeCallbacks(it) }
        autoHideTask?.let { mainHandler.removeCallbacks(it) }
        hideTask = null
        autoHideTask = null
        hideScheduled = false
        pendingPauseText = null
        pendingPauseTime = 0L
    }

    /** The sentence already paused the video in the last minute (a replay after seeking back). */
    fun isDuplicateSentence(text: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        pausedSentences.removeAll { now - it.first > DUPLICATE_WINDOW }
        val plain = stripPunctuation(text)
        return plain.isNotEmpty() && pausedSentences.any { it.second.contains(plain) || plain.contains(it.second) }
    }

    @JvmField var settingsPanel: FloatingPanel? = null

    /** The panel's 设置 tab: the settings panel's view, made anew from the stored settings. */
    fun settingsContent(): View {
        val sp = panelHost ?: SettingsPanel(this, { relayoutOverlays() }, { relayoutOverlays() }, { updateAiOverlays() },
            OverlayCallback(this, 1), OverlayCallback(this, 2), OverlayCallback(this, 3), OverlayCallback(this, 4),
            OverlayCallback(this, 5), { src: String, dest: String -> PresetStore.copyTo(this, src, dest) },
            { old: String, name: String -> PresetStore.rename(this, old, name) }).also { panelHost = it }
        return sp.createView()
    }

    /** The 设置 tab's content and the owner of its listeners. */
    @JvmField var panelHost: SettingsPanel? = null

    /** After the settings change: the bar and the browser take their opacity again, the browser its masks, the logo its colour, the AI windows their switches. */
    fun relayoutOverlays() {
        controlBar?.let { if (it.attached) it.refresh(); it.scheduleDim() }
        browserOverlay?.let {
            it.layoutParams.alpha = browserAlpha()
            it.updateLayout()
            it.shortcutBar.reload()
            it.updateMask()
        }
        applySpriteColor()
        // A new AI location mode starts the estimator over, as OverlayCallback 0 does.
        val mode = DisplayUtils.prefs(this).getString("ai_location_mode", "ai")
        aiLocator?.let { if (it.matchMethod != mode) { it.reset(); aiBubble?.clearHighlight() } }
        updateAiOverlays()
    }

    /** The browser's opacity setting, lowered by immersive_semi_alpha (0-230 of 255) while immersive. */
    private fun browserAlpha(): Float = DisplayUtils.prefs(this).getFloat("browser_alpha", 1f) *
        (if (immersive) (255 - DisplayUtils.prefs(this).getInt("immersive_semi_alpha", 0)) / 255f else 1f)

    /** The minimized bar's logo (the sprite) in the style and colour chosen on the 设置 tab; the default colour is the logo's own. */
    fun applySpriteColor() {
        // The sprite of the chosen 精灵样式 (ThemePresets.seasonPresets: 0 默认, 1 至冬).
        controlBar?.logoView?.setImageResource(if (DisplayUtils.prefs(this).getInt("sprite_style", 0) == 1) R.drawable.logo_sprite_frost else R.drawable.logo_sprite)
        controlBar?.logoView?.setColorFilter(DisplayUtils.prefs(this).getInt("sprite_color", (ThemePresets.colorPresets[0] as Pair<*, *>).second as Int))
    }

    companion object {
        private const val CHANNEL = "overlay"
        private const val SEEK_STEP = 5
        private const val SEEK_REPEAT = 300L
        private const val MIN_GAP = 50L
        private const val AUTO_PAUSE_DELAY = 3000L
        private const val DUPLICATE_WINDOW = 60_000L

        @JvmField @Volatile var running = false
        /** The running service, for AutoClickService's window-type change. */
        @JvmField var instance: OverlayService? = null

        fun start(context: Context) {
            context.startForegroundService(Intent(context, OverlayService::class.java))
        }

        /** The text with punctuation and spaces left out, for comparing subtitle lines. */
        @JvmStatic
        fun stripPunctuation(text: String): String = text.filter { it.isLetterOrDigit() }
    }
}
