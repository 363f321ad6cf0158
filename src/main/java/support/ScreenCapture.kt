package support

import android.content.Intent

/**
 * The screen capture: keeps the MediaProjection consent that CapturePermissionActivity gets,
 * and (app.nav.CameraCapture's name points here too) takes frames from it.
 */
object ScreenCapture {
    @JvmField var resultCode = 0
    @JvmField var resultData: Intent? = null

    @JvmStatic fun setConsent(code: Int, data: Intent?) {
        resultCode = code
        resultData = data
    }

    @JvmStatic fun isGranted(): Boolean = resultData != null
}
