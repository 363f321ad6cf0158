package support

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper

/**
 * The screen capture: keeps the MediaProjection consent that CapturePermissionActivity gets,
 * and takes frames from it: a virtual display
 * mirrors the screen into an RGBA ImageReader, and capture() cuts the asked rects out of the
 * latest frame.
 */
object ScreenCapture {
    @JvmField var resultCode = 0
    @JvmField var resultData: Intent? = null

    /** The reader the virtual display draws into, while a capture runs. */
    @JvmField var imageReader: ImageReader? = null
    private var projection: MediaProjection? = null
    private var display: VirtualDisplay? = null
    // The screen sends frames only when it changes, so the last one is kept for still screens.
    private var lastFrame: Bitmap? = null

    @JvmStatic fun setConsent(code: Int, data: Intent?) {
        resultCode = code
        resultData = data
    }

    @JvmStatic fun isGranted(): Boolean = resultData != null

    fun isCapturing(context: Context): Boolean = imageReader != null

    /** Starts the projection with the kept consent; false without consent or a projection. */
    @Synchronized
    private fun start(context: Context): Boolean {
        if (imageReader != null) return true
        val data = resultData ?: return false
        val manager = context.getSystemService(MediaProjectionManager::class.java) ?: return false
        val mp = manager.getMediaProjection(resultCode, data) ?: return false
        val dm = context.resources.displayMetrics
        val reader = ImageReader.newInstance(dm.widthPixels, dm.heightPixels, PixelFormat.RGBA_8888, 2)
        mp.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() = release()
        }, Handler(Looper.getMainLooper()))
        display = mp.createVirtualDisplay("lanren-capture", dm.widthPixels, dm.heightPixels, dm.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, null)
        projection = mp
        imageReader = reader
        return true
    }

    @Synchronized
    private fun release() {
        display?.release()
        imageReader?.close()
        display = null
        imageReader = null
        projection = null
        lastFrame = null
    }

    /**
     * The latest screen frame cut to each rect (left, top, right, bottom in screen pixels, clamped
     * to the screen), in order; a rect with nothing inside gives null. Null when there is no
     * capture or no frame yet.
     */
    fun capture(context: Context, rects: List<IntArray>): ArrayList<Bitmap?>? {
        if (!start(context)) return null
        val reader = imageReader ?: return null
        val image = reader.acquireLatestImage()
        if (image != null) {
            try {
                lastFrame = toBitmap(image)
            } finally {
                image.close()
            }
        }
        val frame = lastFrame ?: return null
        val out = ArrayList<Bitmap?>(rects.size)
        for (r in rects) {
            val l = r[0].coerceIn(0, frame.width)
            val t = r[1].coerceIn(0, frame.height)
            val w = r[2].coerceIn(0, frame.width) - l
            val h = r[3].coerceIn(0, frame.height) - t
            out.add(if (w > 0 && h > 0) Bitmap.createBitmap(frame, l, t, w, h) else null)
        }
        return out
    }

    /** An RGBA_8888 image as a bitmap of its size (the row padding dropped). */
    @JvmStatic
    fun toBitmap(image: Image): Bitmap {
        val plane = image.planes[0]
        val padded = plane.rowStride / plane.pixelStride
        val full = Bitmap.createBitmap(padded, image.height, Bitmap.Config.ARGB_8888)
        full.copyPixelsFromBuffer(plane.buffer)
        if (padded == image.width) return full
        val bmp = Bitmap.createBitmap(full, 0, 0, image.width, image.height)
        full.recycle()
        return bmp
    }
}
