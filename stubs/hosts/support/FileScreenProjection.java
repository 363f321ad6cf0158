/*
 * Test stand-in for the screen-capture device (MediaProjection and the display it mirrors): the
 * consent gives a projection whose "screen" shows image files; the ImageReader receives each file
 * shown as one RGBA_8888 frame (rows padded, as a device's are), so the app's frame conversion and
 * cropping run on it. Register the three shadows, then show(file).
 */

package support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

public final class FileScreenProjection {
    private static Bitmap pending;
    /** Every reader made under this stand-in, kept for the whole run: finalised after its test, its
     *  close would reach the host's own ImageReader natives, which this stand-in never set up. */
    private static final java.util.List<ImageReader> readers = new java.util.ArrayList<>();

    private FileScreenProjection() {
    }

    /** Puts the image file on the "screen": the reader gets it as its next frame. */
    public static void show(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            pending = BitmapFactory.decodeStream(in);
        }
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
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }
    }

    @Implements(ImageReader.class)
    public static class ShadowReader {
        @RealObject
        private ImageReader real;

        @Implementation
        protected static void nativeClassInit() {
        }

        @Implementation
        protected void nativeInit(Object weakSelf, int w, int h, int maxImgs, long consumerUsage, int hardwareBufferFormat, int dataSpace) {
            readers.add(real);
        }

        @Implementation
        protected void nativeClose() {
        }

        /** The stand-in display draws no surface. */
        @Implementation
        protected Surface getSurface() {
            return null;
        }

        /** The frame shown since the last call, or null when the screen has not changed. */
        @Implementation
        protected Image acquireLatestImage() {
            Bitmap frame = pending;
            pending = null;
            return frame == null ? null : new FileImage(frame);
        }
    }

    private static final class FileImage extends Image {
        private final int width;
        private final int height;
        private final int rowStride;
        private final ByteBuffer pixels;

        FileImage(Bitmap frame) {
            width = frame.getWidth();
            height = frame.getHeight();
            rowStride = (width + 16) * 4;
            pixels = ByteBuffer.allocate(rowStride * height);
            // the bytes in the order this host's bitmaps keep (RGBA on a device)
            ByteBuffer tight = ByteBuffer.allocate(width * height * 4);
            frame.copyPixelsToBuffer(tight);
            for (int y = 0; y < height; y++) {
                pixels.position(y * rowStride);
                pixels.put(tight.array(), y * width * 4, width * 4);
            }
            pixels.rewind();
        }

        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return 0L; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public void close() { }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }
}
