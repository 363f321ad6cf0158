package app.overlay

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import app.render.ArrowStyle
import app.task.TaskRunnable
import overlay.OverlayState
import util.DisplayUtils
import java.io.File
import java.util.function.Supplier

/**
 * The radar window: an edge arrow toward the guide's place, with the uploader's avatar inside, and
 * the 'arrive' arcs. OverlayCallback 16 sets the state from each pose; a frame loop here eases the
 * arrow toward it and runs the clock ProgressRingView draws from.
 */
class AvatarOverlay(@JvmField val context: Context) {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val view = ProgressRingView(context)
    @JvmField val root: View = view
    @JvmField val avatarFile = File(context.filesDir, "radar_avatar.png")
    @JvmField val urlFile = File(context.filesDir, "radar_avatar.url")
    @JvmField var avatar: Bitmap? = null
    @JvmField var loading = false
    @JvmField var attached = false

    /** The screen rect (l, t, r, b) the arrow must not cover, read on each pose into screenSize. */
    @JvmField var touchHelper: Function0<IntArray>? = null
    @JvmField var screenSize: IntArray? = null
    @JvmField var moving = false
    @JvmField var startTime = 0L
    @JvmField var lastTime = 0L
    @JvmField var tilted = false
    @JvmField var tiltValue: Float? = null
    @JvmField var pendingValue: Float? = null
    @JvmField var eventPending = false
    @JvmField var ready = false
    @JvmField var shown = false
    /** The arrive gesture is armed (OverlayCallback's hysteresis). */
    @JvmField var idle = true
    /** Seconds since the running gesture started; below 0 when none runs. */
    @JvmField var angle = -1f
    @JvmField var queued: Float? = null
    @JvmField var anchor: Float? = null
    @JvmField val touchHandler = AnimState(this)
    @JvmField var target: ArrowStyle? = null
    /** The drawn arrow angle and closeness, eased toward target. */
    @JvmField var lastValue: Float? = null
    @JvmField var scale = 0f
    /** The arrow's fade (0..1) and the animation clock in seconds, read by ProgressRingView. */
    @JvmField var offsetX = 0f
    @JvmField var offsetY = 0f
    private val paints by lazy { IconPaints(this) }
    @JvmField val lifecycleHelper = Supplier<Any> { paints }
    private var lastFrame = 0L
    private val layoutParams = WindowManager.LayoutParams(-1, -1, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT)

    private val frame = object : Runnable {
        override fun run() {
            val now = SystemClock.uptimeMillis()
            step(((now - lastFrame).coerceIn(0L, 100L)) / 1000f)
            lastFrame = now
            if (attached) handler.postDelayed(this, FRAME_MS)
        }
    }

    init {
        view.state = HostedBinding(this)
    }

    /** One animation step of dt seconds. */
    fun step(dt: Float) {
        offsetY += dt
        offsetX = (offsetX + (if (moving && target != null) dt else -dt) / FADE_S).coerceIn(0f, 1f)
        target?.let {
            val k = (dt * EASE).coerceAtMost(1f)
            val last = lastValue ?: it.angle
            lastValue = normalizeAngle(last + normalizeAngle(it.angle - last) * k)
            scale += (it.progress - scale) * k
        }
        if (angle >= 0f) {
            angle += dt
            if (angle > GESTURE_S) resetGesture()
        }
        view.invalidate()
    }

    fun show() {
        if (attached) return
        getWindowManager().addView(root, layoutParams)
        attached = true
        lastFrame = SystemClock.uptimeMillis()
        handler.post(frame)
    }

    fun hide() {
        handler.removeCallbacks(frame)
        if (!attached) return
        attached = false
        runCatching { getWindowManager().removeView(root) }
    }

    /** Puts the radar's window back above the others (after the browser came back). */
    fun reattachView() {
        if (!attached) return
        hide()
        show()
    }

    fun getWindowManager(): WindowManager =
        (DisplayUtils.appContext ?: context).getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /** Starts the arcs (3.4 s) centred on the given turn. */
    fun startGesture(name: String, value: Float?) {
        angle = 0f
        anchor = value
        queued = null
    }

    fun resetGesture() {
        angle = -1f
        anchor = null
        queued = null
    }

    /** A flagged event (a subtitle direction) shows the pending turn as arcs. */
    fun commitPending() {
        val value = pendingValue ?: return
        eventPending = false
        startGesture("turn", value)
    }

    fun onTiltChanged(value: Float?) {
        tilted = value != null
        tiltValue = value
    }

    /** Downloads the avatar on a worker (TaskRunnable kinds 7 and 8), or takes the cached file of the same address. */
    fun loadAvatar(url: String) {
        if (loading || url.isBlank()) return
        if (avatarFile.exists() && urlFile.exists() && urlFile.readText() == url) {
            avatar = android.graphics.BitmapFactory.decodeFile(avatarFile.path)
            if (avatar != null) return
        }
        loading = true
        Thread(TaskRunnable(this, 7, url)).start()
    }

    companion object {
        private const val FRAME_MS = 16L
        private const val FADE_S = 0.25f
        private const val EASE = 8f
        private const val GESTURE_S = 3.4f

        /** An angle in degrees wrapped into [-180, 180). */
        @JvmStatic
        fun normalizeAngle(degrees: Float): Float = OverlayState.wrapDegrees(degrees)

        /** The colour with its alpha scaled by factor (0..1). */
        @JvmStatic
        fun scaleColorAlpha(overlay: AvatarOverlay, color: Int, factor: Float): Int =
            ((color ushr 24) * factor.coerceIn(0f, 1f)).toInt() shl 24 or (color and 0xFFFFFF)

        /** The centred square of a bitmap. */
        @JvmStatic
        fun cropToSquare(src: Bitmap): Bitmap {
            val side = minOf(src.width, src.height)
            return Bitmap.createBitmap(src, (src.width - side) / 2, (src.height - side) / 2, side, side)
        }
    }
}
