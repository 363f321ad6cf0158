package support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Test stand-in for the screen-capture device (MediaProjection): the projection that the kept
 * consent gives draws image files, not the screen, into the virtual display's surface, so the
 * app's ImageReader, frame conversion and cropping run on them. Use both shadows, then show(file).
 */
public final class FileScreenProjection {
    private static Surface surface;

    private FileScreenProjection() {
    }

    /** Puts the image file on the "screen": the next frame the capture reads. */
    public static void show(String path) {
        Bitmap image = BitmapFactory.decodeFile(path);
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawBitmap(image, 0f, 0f, null);
        surface.unlockCanvasAndPost(canvas);
    }

    @Implements(MediaProjectionManager.class)
    public static class ShadowManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            return resultCode == Activity.RESULT_OK && resultData != null ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface target, VirtualDisplay.Callback callback, Handler handler) {
            surface = target;
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }
    }
}
