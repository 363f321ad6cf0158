/*
 * Builds and runs a draggable overlay window that is either a paged bar of buttons or, when
 * minimized, a single logo. The three init blocks run in order: first the window params with a
 * restored and rescaled position, then the logo and its listeners, then the bar, whose buttons
 * buildControls creates once and rebuildPages splits into ViewFlipper pages. The position is kept
 * both in layoutParams and as screen fractions in relativePos, so refresh can place the bar again
 * on the current screen before clampPosition and updateLayout push it to the WindowManager.
 * setMinimized and scheduleDim share one main-thread handler that queues the auto-hide and fade
 * tasks 6 seconds ahead. The window calls do nothing while attached is false.
 */
package app.overlay

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import app.touch.BarTouchListener
import util.DisplayUtils
import com.dorlarel.phone.R
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

/**
 * 悬浮控制栏：展开态是可左右翻页的按钮栏，收起态只显示一个可拖动的 logo。
 */
class FloatingBar(ctx: Context, actions: BarActions) {
    /**
     * Guards buildControls so the button views are made only once and are reused on every
     * rebuildPages.
     */
    var built = false
    /**
     * Only setMinimized writes this; it picks between the logo-only look and the full bar.
     */
    var minimized = false
        private set
    var onMinimizedChanged: ((Boolean) -> Unit)? = null
    var onAttached: (() -> Unit)? = null
    /**
     * In this mode the expanded bar uses solidBg and queues autoHideRunnable 6 s after expanding,
     * instead of the fade.
     */
    @JvmField var solidMode = false
    var onAutoHide: (() -> Unit)? = null
    /** The logo tap asks this first; true means the tap was handled and the bar stays minimized. */
    @JvmField var onDismiss: (() -> Boolean)? = null
    /**
     * Index of the shown ViewFlipper page. rebuildPages clamps it to 0..pageCount-1, and flipPage
     * wraps it around.
     */
    var pageIndex = 0
    /**
     * Set by attach and cleared by the service when it removes the window; refreshWindowType, updateLayout and reattachBar return at once
     * while it is false.
     */
    @JvmField var attached = false

    var hideButton: TextView? = null
    var starButton: TextView? = null
    var layoutButton: TextView? = null
    @JvmField var zoomButton: TextView? = null
    var immersiveButton: TextView? = null
    var aiButton: AiIconView? = null
    var rapidButton: TextView? = null
    @JvmField var centerButton: BarIconView? = null
    var playButton: BarIconView? = null

    @JvmField val context: Context = ctx
    @JvmField val actions: BarActions = actions
    @JvmField val bar: LinearLayout = LinearLayout(ctx)
    @JvmField val pages: ViewFlipper = ViewFlipper(ctx)
    @JvmField val layoutParams: WindowManager.LayoutParams

    init {
        val cs = DisplayUtils.screenInfo(ctx)
        val dm = ctx.resources.displayMetrics
        // Ratio of the current display width to the width stored in cs[2]. It falls back to 1 when
        // nothing is stored, so the division never hits zero.
        val scaleX = if (cs[2] > 0) dm.widthPixels.toFloat() / cs[2] else 1f
        val scaleY = if (cs[3] > 0) dm.heightPixels.toFloat() / cs[3] else 1f
        // The accessibility overlay type is used only when overlayEnabled is set and appContext
        // exists; getWindowManager picks its context on the same appContext test.
        val tp = if (DisplayUtils.overlayEnabled && DisplayUtils.appContext != null)
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

        // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the bar reach it; both sizes wrap the content.
        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            tp,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT
        )
        // With START|TOP, x and y are plain pixel offsets from the top-left corner, which
        // clampPosition and the relative-position math rely on.
        layoutParams.gravity = Gravity.START or Gravity.TOP
        // From API 30 up, the window may also lie over the display cutout area.
        if (Build.VERSION.SDK_INT >= 30) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        }

        // 保存的位置按当前屏幕尺寸缩放；没有保存过则用默认边距
        val savedX = cs[0]; val savedY = cs[1]
        // A negative stored value means no saved position. Example: x 300 saved at width 1080, now
        // shown at 1440, gives scaleX 1.333 and x 400.
        layoutParams.x = if (savedX >= 0) (savedX * scaleX).toInt() else dpToPx(16f)
        layoutParams.y = if (savedY >= 0) (savedY * scaleY).toInt() else dpToPx(8f)
    }

    /**
     * Declared before the third init block, so it already exists when rebuildPages runs during
     * construction.
     */
    val handler = Handler(Looper.getMainLooper())
    val fadeRunnable = OverlayTask(this, 2)
    var pageCount = 1
    var hideState = true
    /**
     * True when a saved x exists. Then the bar is placed from relativePos; otherwise refresh and
     * rebuildPages center it.
     */
    @JvmField var anchored = DisplayUtils.screenInfo(ctx)[0] >= 0
    /**
     * Window x and y as fractions of the screen width and height, filled by saveRelativePosition
     * and read by applyRelativePosition.
     */
    val relativePos = floatArrayOf(0f, 0f)
    /**
     * One list of buttons per group. rebuildPages tries to keep each group on one page.
     */
    val rows = ArrayList<List<View>>()
    val logoView: CircleImageView = CircleImageView(this, ctx)

    init {
        // ── 收起态：只显示 logo ──
        logoView.setImageResource(R.drawable.logo_sprite)
        logoView.scaleType = ImageView.ScaleType.FIT_CENTER
        logoView.background = GradientDrawable().apply {
            setShape(GradientDrawable.OVAL)
            setColor(0xFFFFFFFF.toInt()); setStroke(dpToPx(2f), 0xFF3D7BFF.toInt())
        }
        logoView.elevation = dpToPxFloat(8f)
        logoView.isClickable = true
        logoView.visibility = View.GONE
        // 收起态 logo 可拖动
        run {
            val downX = Ref.FloatRef(); val downY = Ref.FloatRef()
            val startX = Ref.IntRef(); val startY = Ref.IntRef()
            val moved = Ref.BooleanRef()
            logoView.setOnTouchListener(DragTouchListener(downX, downY, startX, this, startY, moved, 1))
        }
        logoView.setOnClickListener(SearchClickListener(this, 0))
    }

    val autoHideRunnable = OverlayTask(this, 3)
    // 收起时记下的窗口位置
    val savedPosition = intArrayOf(0, 0)
    // 展开态背景：半透明 / 常驻模式的实心底
    lateinit var glassBg: GradientDrawable
    lateinit var solidBg: GradientDrawable
    /**
     * This and the next two are assigned in the third init block before any use; Kotlin runs
     * property initializers and init blocks in textual order.
     */
    val prevButton: TextView
    val dragHandle: TextView
    val pageHost: SwipeLayout

    init {
        // ── 完整功能栏 ──
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setPadding(dpToPx(4f), dpToPx(4f), dpToPx(4f), dpToPx(4f))
        glassBg = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x4DFFFFFF, 0x1FFFFFFF)).also { it.cornerRadius = dpToPxFloat(20f); it.setStroke(dpToPx(1f), 0x59FFFFFF) }
        bar.background = glassBg
        solidBg = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0xF2141A26.toInt(), 0xF210141C.toInt())).also { it.cornerRadius = dpToPxFloat(20f); it.setStroke(dpToPx(1f), 0x66FFFFFF) }
        // The saved opacity defaults to 0.92; setMinimized and scheduleDim read the same key again
        // whenever the bar expands.
        bar.alpha = DisplayUtils.prefs(ctx).getFloat("bar_alpha", 0.92f)
        bar.setOnTouchListener(BarTouchListener(2, this))

        val prevAction = OverlayAction(this, 0)
        prevButton = TextView(ctx)
        prevButton.apply {
            text = "‹"; textSize = 15f; setTextColor(0xFFFFFFFF.toInt()); setShadowLayer(dpToPx(2.5f).toFloat(), 0f, dpToPx(1f).toFloat(), 0xCC000000.toInt()); gravity = Gravity.CENTER; setPadding(dpToPx(4f), 0, dpToPx(4f), 0); isClickable = true; setOnClickListener(ActionClickListener(this@FloatingBar, prevAction, 0))
        }

        dragHandle = TextView(ctx)
        dragHandle.apply {
            text = "⣿"; textSize = 12f; setTextColor(0xCCFFFFFF.toInt()); setShadowLayer(dpToPx(2.5f).toFloat(), 0f, dpToPx(1f).toFloat(), 0xCC000000.toInt()); gravity = Gravity.CENTER; setPadding(dpToPx(5f), dpToPx(3f), dpToPx(6f), dpToPx(3f))
            // The drag handle gets its own set of boxes, so dragging it and dragging the logo
            // never share gesture state.
            val downX = Ref.FloatRef(); val downY = Ref.FloatRef()
            val startX = Ref.IntRef(); val startY = Ref.IntRef()
            val moved = Ref.BooleanRef()
            setOnTouchListener(DragTouchListener(this@FloatingBar, downX, downY, startX, startY, moved))
        }

        pageHost = SwipeLayout(this)
        pageHost.addView(pages, FrameLayout.LayoutParams(-2, -2))

        bar.addView(dragHandle, LinearLayout.LayoutParams(-2, -2))
        bar.addView(prevButton)
        // Order in the bar: handle, prev arrow, page host; rebuildPages measures the first two to
        // size the pages.
        bar.addView(pageHost)
        rebuildPages()
        // The logo lives in the same window as the bar and is added GONE, so minimizing only swaps
        // visibility and never swaps windows.
        bar.addView(logoView, LinearLayout.LayoutParams(dpToPx(46f), dpToPx(46f)))
        updateArrowVisibility()

        // Turns the restored pixel position into fractions now, so a later refresh can keep it on
        // a different screen size.
        if (anchored) saveRelativePosition()
    }

    val pageFlipRunnable = OverlayTask(this, 4)

    companion object {

        // The translation is horizontal only. Alpha rests at 0.25 on the side that is away from
        // x=0, and the same 210 ms and decelerate curve drive both parts.
        fun buildSlideAnimation(startX: Float, endX: Float): AnimationSet {
            val set = AnimationSet(false)
            val move = TranslateAnimation(startX, endX, 0f, 0f)
            move.duration = 210
            set.addAnimation(move)
            // Traced through flipPage: the incoming set (dx→0) fades in from 0.25 to 1, and the
            // outgoing set (0→-dx) fades out from 1 to 0.25.
            val fade = AlphaAnimation(if (startX == 0f) 1f else 0.25f, if (endX == 0f) 1f else 0.25f)
            fade.duration = 210
            set.addAnimation(fade)
            set.duration = 210
            set.interpolator = DecelerateInterpolator(1.6f)
            return set
        }

        // Shows the next page for a positive dir and the previous one for a negative dir; it does
        // nothing for 0 or a single page.
        @JvmStatic
        fun flipPage(bar: FloatingBar, dir: Int) {
            if (dir == 0) return
            if (bar.pageCount <= 1) return
            // Clears leftover animations and visibility so the flipper starts from the current
            // page only.
            bar.resetPages()
            val flipper = bar.pages
            // Before the first layout the flipper width is 0, so 160 dp is used. A width of 300 px
            // slides pages by 114 px.
            val width = if (flipper.width > 0) flipper.width else bar.dpToPx(160f)
            val s = width * 0.38f
            val dx = if (dir > 0) s else -s
            flipper.inAnimation = buildSlideAnimation(dx, 0f)
            flipper.outAnimation = buildSlideAnimation(0f, -dx)
            if (dir > 0) flipper.showNext() else flipper.showPrevious()
            // Wraps in both directions. Example: pageIndex 0, dir -1 and 3 pages give ((−1 % 3) +
            // 3) % 3 = 2.
            bar.pageIndex = ((bar.pageIndex + dir) % bar.pageCount + bar.pageCount) % bar.pageCount
            // Any pending task is removed first, so only the last flip's task runs, 240 ms later,
            // just after the 210 ms animation.
            bar.handler.removeCallbacks(bar.pageFlipRunnable)
            bar.handler.postDelayed(bar.pageFlipRunnable, 240)
            bar.updateArrowVisibility()
        }

        @JvmStatic
        fun resetPageOffset(bar: FloatingBar) {
            bar.pages.animate().translationX(0f).setDuration(110).start()
        }

        // Natural width under UNSPECIFIED specs plus horizontal LinearLayout margins. A divider
        // gives 1 dp + 3 dp + 3 dp = 7 dp.
        fun measureWidth(v: View): Int {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val lp = v.layoutParams as? LinearLayout.LayoutParams
            val margins = if (lp != null) lp.marginStart + lp.marginEnd else 0
            return v.measuredWidth + margins
        }
    }

    fun dpToPx(dp: Float): Int = DisplayUtils.dp(context, dp)
    fun dpToPxFloat(dp: Float): Float = DisplayUtils.dpFloat(context, dp)

    /** 根据开关状态切换 AI 按钮图标实心/空心及颜色。 */
    fun updateAiIcon(on: Boolean) {
        // Safe-call: nothing happens before buildControls has created the button.
        aiButton?.filled = on
        aiButton?.iconColor = if (on) 0xFFFFFFFF.toInt() else 0xFF808080.toInt()
    }

    /** 根据是否在连点切换按钮样式。 */
    fun updateRapidStyle(on: Boolean) {
        rapidButton?.background = createBackground(on)
    }

    /** 切换显示/隐藏按钮的状态、文字与样式。 */
    fun updateHideButton(hidden: Boolean) {
        // hideState also sets the hide button's label and colour when buildControls first creates
        // it.
        hideState = hidden
        hideButton?.text = if (hidden) "隐藏" else "显示"
        hideButton?.background = createBackground(!hidden)
    }

    /** 常驻模式：记下状态并随之收起/展开。 */
    fun applySolidMode(on: Boolean) {
        solidMode = on
        // Turning the mode on minimizes at once; turning it off expands.
        setMinimized(on)
    }

    fun updateImmersiveStyle(on: Boolean) {
        immersiveButton?.background = createBackground(on)
    }

    fun updateLayoutButton(editing: Boolean) {
        layoutButton?.text = if (editing) "完成" else "布局"
        layoutButton?.background = createBackground(editing)
    }

    /** 不带动画地切到包含该按钮的那一页。 */
    fun showPageOf(view: View?) {
        if (view != null && pageCount > 1) {
            val vf = pages
            vf.inAnimation = null; vf.outAnimation = null
            for (i in 0 until vf.childCount) {
                val child = vf.getChildAt(i)
                if (child is ViewGroup && child.indexOfChild(view) >= 0) {
                    pageIndex = i
                    vf.displayedChild = i
                    break
                }
            }
            resetPages()
            updateArrowVisibility()
        }
    }

    // Android 11+ 竖屏时的状态栏高度；其他情况或出错返回 0
    fun getStatusBarHeight(): Int {
        // Returns 0 below API 30 and in landscape (height <= width), and also when the insets
        // lookup throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return 0
        val sz = getScreenSize()
        if (sz.y <= sz.x) return 0
        return try {
            getWindowManager().getCurrentWindowMetrics().getWindowInsets()
                .getInsets(android.view.WindowInsets.Type.statusBars()).top
        } catch (_: Throwable) { 0 }
    }

    /**
     * Writes the window type chosen by the same test as the constructor, then removes and re-adds
     * the window through reattachBar.
     */
    fun refreshWindowType() {
        if (!attached) return
        layoutParams.type = if (DisplayUtils.overlayEnabled && DisplayUtils.appContext != null)
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        reattachBar()
    }

    fun updateLayout() {
        if (!attached) return
        try {
            // Errors from the WindowManager are swallowed, so a failed update leaves the window
            // where it was.
            getWindowManager().updateViewLayout(bar, layoutParams)
        } catch (_: Throwable) {
        }
    }

    fun updateArrowVisibility() {
        // Only the prev arrow is managed here; it is hidden whenever the bar is minimized.
        prevButton.alpha = 0.85f
        prevButton.visibility = if (minimized) View.GONE else View.VISIBLE
    }

    /**
     * Reverses saveRelativePosition: fraction 0.5 on a screen 2400 px wide gives x 1200. The
     * result can spill off screen, so refresh clamps it afterwards.
     */
    fun applyRelativePosition() {
        val size = getScreenSize()
        val lp = layoutParams
        lp.x = (relativePos[0] * size.x).toInt()
        lp.y = (relativePos[1] * size.y).toInt()
    }

    /** 收起（只留 logo）或展开功能栏。 */
    fun setMinimized(on: Boolean) {
        // Cancels any pending auto-hide first, so a task queued under the old state never fires.
        handler.removeCallbacks(autoHideRunnable)
        val changed = minimized != on
        minimized = on
        val vis = if (on) View.GONE else View.VISIBLE
        dragHandle.visibility = vis
        prevButton.visibility = vis
        pageHost.visibility = vis
        logoView.visibility = if (minimized) View.VISIBLE else View.GONE
        // 收起态无背景，展开态按常驻模式选背景
        bar.background = if (minimized) null else (if (solidMode) solidBg else glassBg)
        val mpadH = if (minimized) 0 else dpToPx(4f)
        bar.setPadding(mpadH, mpadH, mpadH, mpadH)

        // The minimized logo always shows fully opaque; the expanded bar goes back to the saved
        // opacity.
        bar.alpha = if (minimized) 1.0f else context.getSharedPreferences("lanren_prefs", Context.MODE_PRIVATE).getFloat("bar_alpha", 0.92f)
        if (!minimized) updateArrowVisibility()
        if (changed) onMinimizedChanged?.invoke(on)
        // 收起前记下当前位置
        if (changed && on) { savedPosition[0] = layoutParams.x; savedPosition[1] = layoutParams.y }
        bar.post(MinimizeTask(this, on, 2))
        if (!on) {
            handler.removeCallbacks(autoHideRunnable)
            // scheduleDim below removes and reposts this same task, so only one auto-hide stays
            // pending.
            if (solidMode && !minimized) handler.postDelayed(autoHideRunnable, 6000L)
        }
        scheduleDim()
    }

    // 移除后重新添加悬浮窗，并通知上层
    fun reattachBar() {
        // onAttached is called even if removing or adding the view throws.
        if (!attached) return
        try {
            val wm = getWindowManager()
            wm.removeView(bar)
            getWindowManager().addView(bar, layoutParams)
        } catch (_: Throwable) {}
        onAttached?.invoke()
    }

    /** Adds the bar's window (posted as OverlayTask 5); nothing happens when it is already attached. */
    fun attach() {
        if (attached) return
        getWindowManager().addView(bar, layoutParams)
        attached = true
        onAttached?.invoke()
    }

    fun saveRelativePosition() {
        val size = getScreenSize()
        // A zero size would give infinite or NaN fractions, so the old fractions are kept.
        if (size.x <= 0 || size.y <= 0) return

        val lp = layoutParams
        // 以屏幕比例记录位置
        relativePos[0] = lp.x.toFloat() / size.x
        relativePos[1] = lp.y.toFloat() / size.y
    }

    /**
     * Centers horizontally, using measuredWidth when it exists and the laid-out width otherwise,
     * with x never below 0, and puts the bar 8 dp under the status bar.
     */
    fun centerBar() {
        val size = getScreenSize()
        val w = if (bar.measuredWidth > 0) bar.measuredWidth else bar.width
        val x = ((size.x - w) / 2).coerceAtLeast(0)
        layoutParams.x = x
        layoutParams.y = getStatusBarHeight() + dpToPx(8f)
    }

    /**
     * Text buttons are 24 dp high and single-line, and their taps go through attachTapListener
     * rather than a plain click listener.
     */
    fun createTextButton(text: String, action: OverlayAction): TextView = TextView(context).apply {
        this.text = text
        textSize = 11f
        maxLines = 1
        setSingleLine(true)
        setTextColor(0xFFFFFFFF.toInt())
        typeface = Typeface.DEFAULT_BOLD
        setShadowLayer(dpToPx(2.5f).toFloat(), 0f, dpToPx(1f).toFloat(), 0xCC000000.toInt()); gravity = Gravity.CENTER; setPadding(dpToPx(3f), 0, dpToPx(3f), 0)
        layoutParams = LinearLayout.LayoutParams(-2, dpToPx(24f))
        background = createBackground(false)
        isClickable = true
        attachTapListener(this, ActionRunner(this@FloatingBar, action, 0))
    }

    /**
     * Keeps the whole window on screen. Example: screen 1080 wide, bar 500 wide and x 800 gives x
     * 580. Measuring under UNSPECIFIED here gives the bar's full natural size.
     */
    fun clampPosition() {
        val size = getScreenSize()
        // 收起态按 logo 尺寸，展开态按实测栏尺寸
        var bw = dpToPx(46f); var bh = dpToPx(46f)
        if (!minimized) {
            val bv = bar
            bv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            bw = bv.measuredWidth; bh = bv.measuredHeight
        }
        layoutParams.x = DisplayUtils.clamp(layoutParams.x, 0, (size.x - bw).coerceAtLeast(0))
        layoutParams.y = DisplayUtils.clamp(layoutParams.y, 0, (size.y - bh).coerceAtLeast(0))
        // 放得下时不进入状态栏区域
        val sb = getStatusBarHeight()
        // The status bar band is skipped only when the bar fits below it. Example: status bar 80,
        // bar 100 high and y 20 gives y 80.
        if (sb > 0 && size.y - bh > sb) {
            if (layoutParams.y < sb) layoutParams.y = sb
        }
    }

    fun createDivider(): View {
        val v = View(context)
        v.setBackgroundColor(0x33FFFFFF)
        val lp = LinearLayout.LayoutParams(dpToPx(1f), dpToPx(14f))
        lp.marginStart = dpToPx(3f)
        lp.marginEnd = dpToPx(3f)
        v.layoutParams = lp
        return v
    }

    /**
     * Fills rows with three groups of six views each; rebuildPages lays these same instances out
     * again every time.
     */
    fun buildControls() {
        if (built) return
        built = true
        val row1 = mutableListOf<View>()
        val starBtn = createTextButton("☆", OverlayAction(this, 10))
        starBtn.textSize = 20f  // 大星
        starBtn.includeFontPadding = false
        starBtn.setOnLongClickListener(OverlayLongClickListener(this, 0))
        starButton = starBtn
        row1.add(createIconButton(6, OverlayAction(this, 1)))
        row1.add(createIconButton(7, OverlayAction(this, 2)))
        row1.add(createIconButton(8, OverlayAction(this, 3)))
        row1.add(TextView(context).apply {
            text = "🔍 网址"
            textSize = 10f
            maxLines = 1
            setSingleLine(true)
            setTextColor(0xFFFFFFFF.toInt())
            typeface = Typeface.DEFAULT_BOLD
            setShadowLayer(dpToPx(2.5f).toFloat(), 0f, dpToPx(1f).toFloat(), 0xCC000000.toInt()); gravity = Gravity.CENTER; setPadding(dpToPx(5f), 0, dpToPx(5f), 0)
            background = createBackground(false)
            isClickable = true
            layoutParams = LinearLayout.LayoutParams(-2, dpToPx(24f))
            setOnClickListener(SearchClickListener(this@FloatingBar, 1))
        })
        row1.add(starBtn)
        row1.add(createIconButton(5, OverlayAction(this, 4)))
        rows.add(row1)

        val row2 = mutableListOf<View>()
        val centerBtn = createIconButton(2, OverlayAction(this, 15))
        centerButton = centerBtn
        // One view serves as both centerButton and playButton.
        playButton = centerBtn
        row2.add(createIconButton(0, OverlayAction(this, 5)))
        row2.add(createPageButton(1, -1))
        row2.add(centerBtn)
        row2.add(createPageButton(3, 1))
        row2.add(createIconButton(4, OverlayAction(this, 6)))
        row2.add(createTextButton("倍速", OverlayAction(this, 7)))
        rows.add(row2)

        val zoomBtn = createTextButton("放大", OverlayAction(this, 14))
        zoomButton = zoomBtn
        val immBtn = createTextButton("沉浸", OverlayAction(this, 12))
        immersiveButton = immBtn
        val layoutBtn = createTextButton("布局", OverlayAction(this, 13))
        layoutButton = layoutBtn
        val hideBtn = createTextButton(
            if (hideState) "隐藏" else "显示",
            OverlayAction(this, 11)
        )
        hideBtn.setOnLongClickListener(OverlayLongClickListener(this, 1))
        // A plain drawable with no pressed state, coloured like createBackground(!hideState);
        // updateHideButton later replaces it with a state list.
        hideBtn.background = GradientDrawable().apply {
            setColor(if (!hideState) (0xD93D7BFF.toInt()) else (0x59000000)); cornerRadius = dpToPxFloat(12f)
        }
        hideButton = hideBtn
        // AI 开关（按保存的开关状态显示实心/空心图标）
        val aiAction = OverlayAction(this, 8)
        val aiIcon = AiIconView(context)
        // The initial filled state comes from the saved ai_enabled flag, default off, and matches
        // what updateAiIcon would set.
        aiIcon.filled = context.getSharedPreferences("lanren_prefs", Context.MODE_PRIVATE)
            .getBoolean("ai_enabled", false)
        aiIcon.iconColor = if (aiIcon.filled) 0xFFFFFFFF.toInt() else 0xFF808080.toInt()
        aiIcon.layoutParams = LinearLayout.LayoutParams(dpToPx(28f), dpToPx(24f))
        aiIcon.background = createBackground(false)
        aiIcon.isClickable = true
        aiIcon.contentDescription = "AI"
        aiIcon.setOnClickListener(ActionClickListener(this, aiAction, 1))
        aiButton = aiIcon
        val rapidBtn = createTextButton("连点", OverlayAction(this, 9))
        rapidBtn.setOnLongClickListener(OverlayLongClickListener(this, 2))
        rapidButton = rapidBtn
        rows.add(mutableListOf<View>(aiIcon, rapidBtn, zoomBtn, immBtn, layoutBtn, hideBtn))
    }

    fun createIconButton(iconType: Int, action: OverlayAction): BarIconView =
        BarIconView(context, iconType).apply {
            isClickable = true
            attachTapListener(this, ActionRunner(this@FloatingBar, action, 1))
        }

    /** 翻页方向按钮：触摸由 TouchSeekListener 处理，按住时交给 SeekDecideRunnable。 */
    fun createPageButton(iconType: Int, direction: Int): BarIconView =
        BarIconView(context, iconType).apply {
            isClickable = true
            val downX = Ref.FloatRef(); val downY = Ref.FloatRef()
            val moved = Ref.BooleanRef(); val swiped = Ref.BooleanRef(); val held = Ref.BooleanRef(); val repeated = Ref.BooleanRef()
            val holdTask = SeekDecideRunnable(held, moved, swiped, this@FloatingBar, direction, repeated)
            setOnTouchListener(TouchSeekListener(this@FloatingBar, downX, downY, moved, swiped, held, repeated, this, holdTask))
        }

    /**
     * The BooleanRef pt is handed to both the touch listener and the click listener, so the state
     * one records during a touch is seen by the other.
     */
    fun attachTapListener(view: View, action: ActionRunner) {
        val px = Ref.FloatRef()
        val py = Ref.FloatRef()
        val pt = Ref.BooleanRef()
        view.setOnTouchListener(GestureTouchListener(px, py, pt, this))
        view.setOnClickListener(ActionClickListener(pt, action, 2))
    }

    /**
     * Minimized: only the logo look is reapplied. Expanded: pages are rebuilt, the bar is placed
     * by fraction or centered, and the window is updated.
     */
    fun refresh() {
        // 收起态只刷新收起态视觉，不展开
        if (minimized) { setMinimized(true); return }
        rebuildPages()
        if (anchored) {
            applyRelativePosition()
            clampPosition()
        } else {
            centerBar()
        }
        updateLayout()
    }

    fun createRow(): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // A transparent 4 dp divider spaces the buttons inside a row; createDivider adds the
        // visible lines between groups.
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        dividerDrawable = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setSize(dpToPx(4f), dpToPx(1f))
        }
    }

    fun createBackground(active: Boolean): StateListDrawable {
        val normal = GradientDrawable().apply {
            setColor(if (active) 0xD93D7BFF.toInt() else 0x59000000)
            cornerRadius = dpToPxFloat(12f)
        }
        val pressed = GradientDrawable().apply {
            setColor(if (active) 0xFF5A97FF.toInt() else 0x8CFFFFFF.toInt())
            cornerRadius = dpToPxFloat(12f)
        }
        // The pressed state must come first, because StateListDrawable takes the first match and
        // the empty state set matches everything.
        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressed)
            addState(IntArray(0), normal)
        }
    }

    fun rebuildPages() {
        buildControls()
        val vf = pages
        // Rows are emptied before they are dropped, so the reused buttons lose their old parent
        // and can be added again without addView throwing.
        for (i in 0 until vf.childCount) (vf.getChildAt(i) as? ViewGroup)?.removeAllViews()
        vf.removeAllViews()
        vf.translationX = 0f
        val size = getScreenSize()
        val arrowW = measureWidth(dragHandle)
        val pageW = measureWidth(prevButton)
        // The width left after the 8 dp and 14 dp margins, the handle and the arrow. maxRowW then
        // keeps it between 120 dp and 400 dp.
        val available = size.x - dpToPx(8f) - arrowW - pageW - dpToPx(14f)
        val maxRowW = max(min(available, dpToPx(400f)), dpToPx(120f))
        val dW = measureWidth(createDivider())
        var curRow = createRow()
        var curRowW = 0
        val maxItems = 7
        var curCount = 0
        // 按可用宽度把各组按钮分页，每页最多 maxItems 个
        rows.forEach { btns ->
            val groupW = btns.sumOf { measureWidth(it) } + if (curRow.childCount > 0) dW else 0
            if (curRow.childCount > 0 && (curRowW + groupW > maxRowW || curCount + btns.size > maxItems)) {
                vf.addView(curRow); curRow = createRow(); curRowW = 0; curCount = 0
            }
            if (curRow.childCount > 0) { curRow.addView(createDivider()); curRowW += dW }
            btns.forEach { btn ->
                val bW = measureWidth(btn)
                // Inside a group only width forces a break, so a group too wide for one row
                // continues on the next page.
                if (curRow.childCount > 0 && curRowW + bW > maxRowW) {
                    vf.addView(curRow); curRow = createRow(); curRowW = 0; curCount = 0
                }
                curRow.addView(btn); curRowW += bW; curCount++
            }
        }
        if (curRow.childCount > 0) vf.addView(curRow)
        // An empty placeholder row keeps pageCount at least 1, so the clamp and the
        // displayed-child index stay valid.
        if (vf.childCount == 0) vf.addView(createRow())
        pageCount = vf.childCount
        pageIndex = DisplayUtils.clamp(pageIndex, 0, max(0, pageCount - 1))
        vf.setInAnimation(null); vf.setOutAnimation(null)
        if (pageCount > 0) vf.setDisplayedChild(pageIndex)
        resetPages()
        updateArrowVisibility()
        // 各页统一取最大宽高并居中，翻页时栏宽不变
        var maxPW = 0; var maxPH = 0
        val vfW = vf
        for (i in 0 until vfW.childCount) {
            val v = vfW.getChildAt(i)
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            if (v.measuredWidth > maxPW) maxPW = v.measuredWidth
            if (v.measuredHeight > maxPH) maxPH = v.measuredHeight
        }
        val bvPage = bar
        if (maxPW > 0) {
            // Every page gets the largest width and height and is centered, and the flipper is
            // fixed to that width, so the bar keeps its size on each flip.
            for (i in 0 until vfW.childCount) (vfW.getChildAt(i) as? LinearLayout)?.apply { minimumWidth = maxPW; minimumHeight = maxPH; gravity = Gravity.CENTER }
            (vfW.layoutParams ?: LinearLayout.LayoutParams(-2, -2)).also { lp -> lp.width = maxPW; vfW.layoutParams = lp }
            bvPage.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            if (!anchored) centerBar()
        }
        bvPage.requestLayout()
        // Posted to the bar's queue, so it runs after this method returns, once the layout request
        // has been issued.
        bvPage.post(OverlayTask(this, 0))
    }

    fun resetPages() {
        handler.removeCallbacks(pageFlipRunnable)
        val vf = pages
        vf.translationX = 0f
        // 取消翻页动画，只显示当前页
        vf.inAnimation = null; vf.outAnimation = null
        for (idx in 0 until vf.childCount) {
            val v = vf.getChildAt(idx)
            v.clearAnimation()
            // Hides every page but pageIndex, so no page from an interrupted flip stays visible.
            v.visibility = if (idx == pageIndex) View.VISIBLE else View.GONE
        }
    }

    // Android 11+ 用 WindowMetrics 的 bounds 取屏幕尺寸
    fun getScreenSize(): Point {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The bounds are those of the current window metrics from getWindowManager; older
            // versions use the resources' display metrics.
            val bounds = getWindowManager().getCurrentWindowMetrics().bounds
            return Point(bounds.width(), bounds.height())
        }
        val pt = Point()
        val dm = context.resources.displayMetrics
        pt.set(dm.widthPixels, dm.heightPixels)
        return pt
    }

    fun updateStarButton(bookmarked: Boolean) {
        starButton?.text = if (bookmarked) "★" else "☆"
        starButton?.setTextColor(if (bookmarked) 0xFFFFC53D.toInt() else 0xFFFFFFFF.toInt())
    }

    // 常驻模式下 6 秒后执行自动隐藏；否则在开启 bar_auto_dim 时 6 秒后执行 fadeRunnable
    fun scheduleDim() {
        handler.removeCallbacks(fadeRunnable)
        if (minimized) {
            bar.alpha = 1.0f
            return
        }
        // Every call cancels the pending fade and restores the saved opacity, so repeated calls
        // restart the 6 s count.
        val defAlpha = context.getSharedPreferences("lanren_prefs", Context.MODE_PRIVATE).getFloat("bar_alpha", 0.92f)
        bar.alpha = defAlpha
        if (solidMode) {
            handler.removeCallbacks(autoHideRunnable)
            if (solidMode && !minimized) handler.postDelayed(autoHideRunnable, 6000L)
            return
        }
        val prefs = context.getSharedPreferences("lanren_prefs", Context.MODE_PRIVATE)
        // The auto-dim option defaults to on; when it is off, nothing is scheduled and the bar
        // stays at the saved opacity.
        if (!prefs.getBoolean("bar_auto_dim", true)) return
        handler.postDelayed(fadeRunnable, 6000L)
    }

    fun getWindowManager(): WindowManager {
        // DisplayUtils.appContext is preferred when present, the same condition that selects the
        // accessibility overlay type.
        val ctx = DisplayUtils.appContext ?: context
        return ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

}
