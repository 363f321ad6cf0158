/*
 * Runs OverlayService under Robolectric with its AI windows, while FileScreenProjection's shadows
 * replace the projection manager, projection and image reader, so frames come from PNG files
 * written by showScreen. Each test starts from reset app state and a freshly created service; stop
 * destroys a service still running and releases ScreenCapture. Tests switch the AI with bar
 * actions, wait for frames with runFramesUntil, and read the windows and saved preferences.
 */
package app.pose;

import static start.AppStart.findText;
import static start.AppStart.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorlarel.phone.OverlayService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.overlay.AvatarOverlay;
import app.overlay.CompassBubble;
import app.ui.OverlayCallback;
import support.FileScreenProjection;
import support.ScreenCapture;

/** The AI windows run from the service, fed screen frames from image files. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {FileScreenProjection.ShadowManager.class, FileScreenProjection.ShadowProjection.class,
        FileScreenProjection.ShadowReader.class})
public class AiServiceTest {
    private ServiceController<OverlayService> controller;
    private OverlayService svc;
    private SharedPreferences prefs;

    @Before
    public void start() {
        start.AppStart.resetAppState();
        controller = Robolectric.buildService(OverlayService.class).create();
        svc = controller.get();
        prefs = svc.getSharedPreferences("lanren_prefs", 0);
    }

    @After
    public void stop() throws Exception {
        // Skipped when the service is no longer running, so it is not destroyed twice.
        if (OverlayService.running) controller.destroy();
        // the capture outlives the test in the sandbox: end it (as the projection's stop does)
        java.lang.reflect.Method release = ScreenCapture.class.getDeclaredMethod("release");
        release.setAccessible(true);
        release.invoke(ScreenCapture.INSTANCE);
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the worker run frames and their results reach the main thread until done says so. */
    private void runFramesUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds: the sleep gives the worker thread real time for a frame, the idle
        // delivers what it posted to the main thread; on timeout it returns quietly and the
        // assertions after it fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    @Test
    public void framesLocateTheGuideForTheCompassAndDebugAndAiOffStopsIt() throws Exception {
        // A 240 by 240 bubble window at (400, 0); the asserts below expect both the minimap and
        // the video rect to come out 240 wide.
        prefs.edit().putBoolean("ai_location_enabled", true)
                .putBoolean("ai_debug_visualize", true).putFloat("ai_region_frac_size", 1f)
                .putInt("direction_x", 400).putInt("direction_y", 0).putInt("direction_w", 240).putInt("direction_h", 240).apply();
        svc.showBrowser(true);
        // Bar action 8 switches the AI on here and, at the end of this test, off again.
        svc.onBarAction(8);
        idle(100);
        PoseEstimator locator = svc.aiLocator;
        assertTrue(locator.running && locator.locateEnabled && "ai".equals(locator.matchMethod));
        // sourceB and sourceA are functions giving a rect as left, top, right, bottom, so index 2
        // minus index 0 is its width.
        int[] video = (int[]) locator.sourceB.invoke();
        int[] minimap = (int[]) locator.sourceA.invoke();
        assertEquals(240, video[2] - video[0]);
        assertEquals(240, minimap[2] - minimap[0]);

        // the screen: the player's minimap under the bubble, the guide's (50 px right, 30 up) in the video
        Mat map = Minimaps.map();
        // The trigger file asks for a one-shot dump of a frame; the test later expects it gone and
        // the dump files written.
        File trigger = new File(svc.getExternalFilesDir(null), "dump_once.trigger");
        trigger.createNewFile();
        // Needed before any frame, since ScreenCapture.start gives false while no result data is
        // kept; an empty Intent is enough for that check.
        ScreenCapture.setConsent(Activity.RESULT_OK, new Intent());
        showScreen(map, video, minimap, 380, 300);

        CompassBubble bubble = svc.aiBubble;
        // Waits for both, since the bubble's point and the debug result are checked together.
        runFramesUntil(() -> bubble.content.focusPoint != null && svc.debugOverlay.content.result != null);
        // Each window is 240 px with the player at its centre 120: x = (120 + 50) / 240 = 0.708, y
        // = (120 - 30) / 240 = 0.375; the 0.0125 tolerance is 3 px of 240.
        assertEquals(0.708f, bubble.content.focusPoint[0], 0.0125f);
        assertEquals(0.375f, bubble.content.focusPoint[1], 0.0125f);
        assertTrue(bubble.attached && svc.radarOverlay.attached && svc.debugOverlay.attached);
        DetectionResult shown = svc.debugOverlay.content.result;
        assertEquals("full", shown.mode);
        assertEquals(0.708f, shown.score2, 0.0125f);
        assertTrue(opaqueIn(render(svc.debugOverlay.content, 600), 0, 600) > 0);
        assertTrue(opaqueIn(render(bubble.content, 240), 0, 240) > 0);
        // the one-shot dump of that frame
        assertFalse(trigger.exists());
        File dir = svc.getExternalFilesDir(null);
        assertTrue(new File(dir, "dump_img1.png").exists() && new File(dir, "dump_img2.png").exists());
        assertTrue(Files.readString(new File(dir, "dump_info.txt").toPath()).contains("img1=240x240"));

        // the guide moves on, 40 px left of and 45 px below the player: tracked there within 3 px
        showScreen(map, video, minimap, 290, 375);
        // Waits on the summed error falling below 0.02 so the points from the first screen don't
        // end the loop; expected x = (120 - 40) / 240 = 0.333, y = (120 + 45) / 240 = 0.6875.
        runFramesUntil(() -> Math.abs(bubble.content.focusPoint[0] - 0.333f) + Math.abs(bubble.content.focusPoint[1] - 0.6875f) < 0.02f);
        assertEquals(0.333f, bubble.content.focusPoint[0], 0.0125f);
        assertEquals(0.6875f, bubble.content.focusPoint[1], 0.0125f);

        svc.onBarAction(8);
        idle(100);
        locator.workerThread.join(2000);
        assertFalse(locator.running || locator.workerThread.isAlive());
        assertNull(svc.aiLocator);
        assertFalse(bubble.attached || svc.radarOverlay.attached || svc.debugOverlay.attached);
    }

    /** Shows a screen of the player's minimap (the map at 330, 330) and the guide's (at gx, gy). */
    private static void showScreen(Mat map, int[] video, int[] minimap, int gx, int gy) throws Exception {
        // A black 3-channel screen 10 px larger than the far right and bottom edges of the two
        // rects, so both fit.
        Mat screen = Mat.zeros(Math.max(video[3], minimap[3]) + 10, Math.max(video[2], minimap[2]) + 10, CvType.CV_8UC3);
        // submat takes rows (y) before columns (x); rows and columns 210 to 450 are the 240 px
        // square centred on (330, 330).
        map.submat(210, 450, 210, 450).copyTo(screen.submat(new Rect(minimap[0], minimap[1], 240, 240)));
        // The guide's square is centred on (gx, gy), hence gy first; gx and gy must lie at least
        // 120 px inside the map.
        map.submat(gy - 120, gy + 120, gx - 120, gx + 120).copyTo(screen.submat(new Rect(video[0], video[1], 240, 240)));
        File png = File.createTempFile("screen", ".png");
        Imgcodecs.imwrite(png.getPath(), screen);
        FileScreenProjection.show(png.getPath());
    }

    @Test
    public void aStartWithAiOnRunsTheFrameLoopAndShowsItsWindows() {
        prefs.edit().putBoolean("ai_enabled", true).apply();
        // The service is rebuilt so that its onCreate reads ai_enabled; here no bar action is
        // needed for the locator to start.
        controller.destroy();
        controller = Robolectric.buildService(OverlayService.class).create();
        svc = controller.get();
        assertTrue(svc.aiLocator.running && svc.aiLocator.workerThread.isAlive());
        assertTrue(svc.aiBubble.attached && svc.radarOverlay.attached);
    }

    @Test
    public void slowLocatingOffersSiftAndTheChoiceLocatesWithSift() throws Exception {
        prefs.edit().putBoolean("ai_enabled", true).putBoolean("ai_location_enabled", true).putFloat("ai_region_frac_size", 1f)
                .putInt("direction_x", 400).putInt("direction_y", 0).putInt("direction_w", 240).putInt("direction_h", 240).apply();
        svc.showBrowser(true);
        svc.updateAiOverlays();
        PoseEstimator locator = svc.aiLocator;
        // A FrameTask posted straight onto the main handler, with no screen frame shown; after it
        // the test expects a window offering the switch to SIFT.
        locator.mainHandler.post(new FrameTask(locator, 3));
        idle(100);
        View choice = null;
        // Keeps the first match across all of the service's windows; if none has the text, choice
        // stays null and performClick fails the test.
        for (View w : windows(svc)) if (choice == null) choice = findText(w, "切换为 SIFT 定位");
        choice.performClick();
        idle(100);
        assertEquals("sift", prefs.getString("ai_location_mode", "ai"));
        assertEquals("sift", locator.matchMethod);
        ScreenCapture.setConsent(Activity.RESULT_OK, new Intent());
        showScreen(Minimaps.map(), (int[]) locator.sourceB.invoke(), (int[]) locator.sourceA.invoke(), 380, 300);
        CompassBubble bubble = svc.aiBubble;
        runFramesUntil(() -> bubble.content.focusPoint != null);
        assertEquals(0.708f, bubble.content.focusPoint[0], 0.0125f);
        assertEquals(0.375f, bubble.content.focusPoint[1], 0.0125f);
    }

    @Test
    public void poseDrivesTheRadarArrowAndTheArriveArcs() {
        prefs.edit().putBoolean("ai_enabled", true).putBoolean("ai_location_enabled", true).apply();
        svc.updateAiOverlays();
        AvatarOverlay radar = svc.radarOverlay;
        OverlayCallback poses = new OverlayCallback(svc, 16);
        // the guide right of the player (facing up), heading down: the arrow points right
        poses.invoke(new Pose(180f, 0.9f, 0.7f, 0.5f, 0.8f, 0f, 0.9f));
        assertEquals(90f, radar.target.angle, 0.1f);
        assertEquals(1f, radar.target.progress, 0f);
        // 30 steps of 16 ms, about half a second, must carry the arrow's offset past 0.9.
        for (int i = 0; i < 30; i++) radar.step(0.016f);
        assertTrue(radar.offsetX > 0.9f);
        Bitmap frame = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        radar.view.layout(0, 0, 1000, 600);
        radar.view.draw(new Canvas(frame));
        // Sampling the right and left 300 px of a 1000 px frame tells which side the arrow is
        // drawn on.
        assertTrue("arrow at the right edge", opaqueIn(frame, 700, 1000) > 0);
        assertEquals(0, opaqueIn(frame, 0, 300));

        // close to the guide: the arrive arcs run once for 3.4 s, with the turn to make
        poses.invoke(new Pose(180f, 0.9f, 0.55f, 0.5f, 0.8f, 0f, 0.9f));
        assertEquals(-180f, radar.anchor, 0.1f);
        // 3.5 s is past the 3.4 s run, so the arcs end: anchor goes back to null and the angle has
        // turned negative.
        radar.step(3.5f);
        assertTrue(radar.angle < 0 && radar.anchor == null);
        poses.invoke(new Pose(180f, 0.9f, 0.55f, 0.5f, 0.8f, 0f, 0.9f));
        assertNull("not again until it was far", radar.anchor);
    }

    @Test
    public void layoutModeMovesTheCompassBubbleAndTheAiRegion() {
        prefs.edit().putBoolean("ai_enabled", true).apply();
        svc.showBrowser(true);
        svc.updateAiOverlays();
        idle(100);
        assertEquals(View.INVISIBLE, svc.aiRegion.getVisibility());
        // Bar action 13 enters layout mode for both the bubble and the AI region.
        svc.onBarAction(13);
        idle(100);
        CompassBubble bubble = svc.aiBubble;
        assertTrue(bubble.editMode && svc.aiRegion.editMode);
        assertEquals(View.VISIBLE, svc.aiRegion.getVisibility());
        assertEquals(0, bubble.layoutParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        int x = bubble.layoutParams.x;
        // A drag 40 px right and 20 px down; only x is checked, through the saved direction_x.
        drag(bubble.container, 5, 5, 45, 25);
        assertEquals(x + 40, prefs.getInt("direction_x", 0));
        // the AI circle in the video: dragged from its centre, its place is saved as fractions
        float fx = prefs.getFloat("ai_region_frac_x", 0.6f);
        float cx = svc.aiRegion.offsetX + svc.aiRegion.circleSize / 2;
        float cy = svc.aiRegion.offsetY + svc.aiRegion.circleSize / 2;
        // A 30 px drag left from the circle's centre must lower the saved x fraction.
        drag(svc.aiRegion, cx, cy, cx - 30, cy);
        assertTrue(prefs.getFloat("ai_region_frac_x", 0.6f) < fx);
    }

    @Test
    public void thePageAvatarIsDownloadedCroppedAndCached() throws Exception {
        Bitmap face = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes a free port; only /face.png answers 200 with the PNG, anything else 404
        // with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean ok = ex.getRequestURI().getPath().equals("/face.png");
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? png.size() : -1);
            if (ok) ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        try {
            prefs.edit().putBoolean("ai_enabled", true).apply();
            svc.showBrowser(true);
            svc.updateAiOverlays();
            // The URL carries @96w_96h.webp after the file name; as the server answers only
            // /face.png, the avatar can only load once that part is dropped.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/face.png@96w_96h.webp";
            ((app.overlay.LanrenBridge) shadowOf(svc.browserOverlay.webView).getJavascriptInterface("LanrenBridge")).onAvatar(url);
            idle(0);
            AvatarOverlay radar = svc.radarOverlay;
            // Up to 100 rounds of a 30 ms sleep and a 10 ms idle, until the avatar is set.
            for (int i = 0; i < 100 && radar.avatar == null; i++) {
                Thread.sleep(30);
                idle(10);
            }
            assertEquals(url, svc.radarTarget);
            // The 40 by 30 image comes back 30 by 30, cropped to its shorter side.
            assertEquals(30, radar.avatar.getWidth());
            assertEquals(30, radar.avatar.getHeight());
            assertEquals(url, Files.readString(radar.urlFile.toPath()));
        } finally {
            server.stop(0);
        }
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        float[][] points = {{x0, y0}, {x1, y1}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], points[i][0], points[i][1], 0);
            e.setLocation(points[i][0], points[i][1]);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The view laid out at the given width and drawn into a bitmap. */
    private static Bitmap render(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        Bitmap frame = Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    private static int opaqueIn(Bitmap b, int x0, int x1) {
        int n = 0;
        // Every 4th pixel in x and y is sampled, so a count is about a sixteenth of the pixels
        // with any alpha above 0.
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = x0; x < x1; x += 4) if ((b.getPixel(x, y) >>> 24) > 0) n++;
        }
        return n;
    }

}
