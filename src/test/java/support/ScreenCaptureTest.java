/*
 * Checks ScreenCapture against the FileScreenProjection shadows: no crop before consent or before
 * a frame is shown, then crops of the last shown frame, each rect being left, top, right, bottom.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FileScreenProjection.ShadowManager.class, FileScreenProjection.ShadowProjection.class,
        FileScreenProjection.ShadowReader.class})
public class ScreenCaptureTest {
    @Test
    public void captureCutsTheRectsOutOfTheScreenFrame() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertNull(ScreenCapture.INSTANCE.capture(ctx, Arrays.asList(new int[]{0, 0, 10, 10})));

        ScreenCapture.setConsent(Activity.RESULT_OK, new Intent());
        // One red pixel at 50, 60 on a blue 320 by 470 screen marks where crops land.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLUE);
        screen.setPixel(50, 60, Color.RED);
        File png = File.createTempFile("screen", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Consent alone yields nothing: no frame is shown yet.
        assertNull(ScreenCapture.INSTANCE.capture(ctx, Arrays.asList(new int[]{0, 0, 1, 1})));
        FileScreenProjection.show(png.getPath());
        // Takes the shown frame; the shadow reader then has none pending.
        ScreenCapture.INSTANCE.capture(ctx, Arrays.asList(new int[]{0, 0, 1, 1}));

        // no new frame since: the last one is cut again
        ArrayList<Bitmap> crops = ScreenCapture.INSTANCE.capture(ctx,
                Arrays.asList(new int[]{40, 50, 60, 80}, new int[]{300, 460, 400, 500}, new int[]{5, 5, 5, 9}));
        // Rect 40..60 by 50..80 gives 20 by 30, and red lands at 50-40, 60-50 = 10, 10.
        assertEquals(20, crops.get(0).getWidth());
        assertEquals(30, crops.get(0).getHeight());
        assertEquals(Color.RED, crops.get(0).getPixel(10, 10));
        assertEquals(Color.BLUE, crops.get(0).getPixel(0, 0));
        // Rect 300..400 is cut at the 320-pixel edge: 320-300 = 20.
        assertEquals(20, crops.get(1).getWidth());
        // Zero width, 5..5, gives null in its slot.
        assertNull(crops.get(2));
    }
}
