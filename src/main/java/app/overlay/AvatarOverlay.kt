package app.overlay

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import app.task.TaskRunnable
import java.io.File

/** The radar window: an edge arrow toward the guide's place, with the uploader's avatar inside. */
class AvatarOverlay(@JvmField val context: Context) {
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val view = View(context)
    @JvmField val avatarFile = File(context.filesDir, "radar_avatar.png")
    @JvmField val urlFile = File(context.filesDir, "radar_avatar.url")
    @JvmField var avatar: Bitmap? = null
    @JvmField var loading = false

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

    /** Puts the radar's window back above the others (after the browser came back); the window is the AI issue's. */
    fun reattachView() {
    }

    companion object {
        /** The centred square of a bitmap. */
        @JvmStatic
        fun cropToSquare(src: Bitmap): Bitmap {
            val side = minOf(src.width, src.height)
            return Bitmap.createBitmap(src, (src.width - side) / 2, (src.height - side) / 2, side, side)
        }
    }
}
