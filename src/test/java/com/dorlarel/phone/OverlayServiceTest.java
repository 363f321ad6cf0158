/*
 * Robolectric tests create an OverlayService before each test and work its floating bar, browser
 * overlay, speed panel and tap recorder through clicks and synthetic touch events. Results are
 * read from the window list that AppStart.windows returns, from lanren_prefs, and from the last
 * JavaScript the shadow WebView recorded. Timed behaviour, such as dimming, held seek keys and the
 * tap loop, is driven by advancing the paused main looper with idle. After each test the service
 * is destroyed only if it is still running, because some tests stop or destroy it themselves, and
 * then app state is reset.
 */
package com.dorlarel.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.overlay.FloatingBar;
import app.overlay.FloatingBrowser;
import overlay.OverlayState;

import static start.AppStart.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The overlay service, its bar and what the bar's buttons do. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<OverlayService> controller;
    private OverlayService svc;
    private FloatingBar bar;

    @Before
    public void startService() {
        // Only create is run, not onStartCommand, so the bar and browser overlay must already
        // exist once create returns.
        controller = Robolectric.buildService(OverlayService.class).create();
        svc = controller.get();
        bar = svc.controlBar;
    }

    @After
    public void stopService() {
        // Tests that destroyed or stopped the service leave running false, so it is not destroyed
        // a second time.
        if (OverlayService.running) controller.destroy();
        start.AppStart.resetAppState();
    }

    /**
     * Runs every task due on the main looper within ms while advancing its clock, which fires
     * posted and delayed runnables.
     */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * A single event with down time and event time both set to now is sent straight to the view,
     * skipping window hit testing, so x and y are view-local; obtain takes the event from a pool,
     * so it is recycled afterwards.
     */
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Buttons are addressed by row and position in bar.getRows(); for example (0, 3) is the button
     * whose click detaches the browser.
     */
    private View button(int row, int index) {
        return bar.getRows().get(row).get(index);
    }

    @Test
    public void startShowsTheBarAndStopTakesEveryWindowAway() {
        OverlayService.Companion.start(context);
        // Only the class of the recorded start intent is checked; running and the foreground
        // notification are checked on the instance created in setup.
        assertEquals(OverlayService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(OverlayService.running);
        assertNotNull(shadowOf(svc).getLastForegroundNotification());
        assertTrue(bar.attached && windows(svc).contains(bar.bar));
        svc.showBrowser(true);
        svc.toggleSpeedPanel();
        // The bar, the browser and the speed panel make three windows.
        assertEquals(3, windows(svc).size());
        button(0, 3).performClick();
        assertFalse(svc.browserOverlay.attached);

        // The shadow records the stop request but does not destroy the service, so destroy is
        // called by hand, and only after that must running be false and the window list empty.
        OverlayState.stopService(svc);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
        controller.destroy();
        assertFalse(OverlayService.running);
        assertTrue(windows(svc).isEmpty());
    }

    @Test
    public void dragSavesThePlaceAndTheNextBarRescalesIt() {
        // Moving the handle by (10, 40) must move the bar by the same amount; on release, x, y and
        // the current screen width are stored as bar_x, bar_y and bar_ref_w.
        int x0 = bar.layoutParams.x, y0 = bar.layoutParams.y;
        View handle = bar.getDragHandle();
        touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
        touch(handle, MotionEvent.ACTION_MOVE, 110, 140);
        touch(handle, MotionEvent.ACTION_UP, 110, 140);
        SharedPreferences prefs = svc.getSharedPreferences("lanren_prefs", 0);
        assertEquals(x0 + 10, prefs.getInt("bar_x", -1));
        assertEquals(y0 + 40, prefs.getInt("bar_y", -1));
        int w = context.getResources().getDisplayMetrics().widthPixels;
        assertEquals(w, prefs.getInt("bar_ref_w", 0));

        // Saved on a screen half as wide: the next bar stands twice as far from the left.
        prefs.edit().putInt("bar_ref_w", w / 2).apply();
        assertEquals(2 * (x0 + 10), new FloatingBar(svc, svc).layoutParams.x);
    }

    @Test
    public void arrowAndSwipeFlipPagesRoundTheEnds() {
        // Wrapping can only be seen with at least two pages.
        int pages = bar.getPageCount();
        assertTrue("pages " + pages, pages > 1);
        // Going back from page 0 wraps to the last page.
        bar.getPrevButton().performClick();
        assertEquals(pages - 1, bar.getPageIndex());
        View host = bar.getPageHost();
        // A leftward swipe of 160 px, from 200 to 40, moves forward one page, which from the last
        // page wraps to page 0; idling 300 ms lets the page change finish before page 0's
        // visibility is checked.
        touch(host, MotionEvent.ACTION_DOWN, 200, 10);
        touch(host, MotionEvent.ACTION_MOVE, 120, 10);
        touch(host, MotionEvent.ACTION_UP, 40, 10);
        assertEquals(0, bar.getPageIndex());
        idle(300);
        assertEquals(View.VISIBLE, bar.pages.getChildAt(0).getVisibility());
    }

    @Test
    public void logoTapRestoresTheBarWhichDimsAfterSixSecondsAndSolidModeHidesItAgain() {
        bar.setMinimized(true);
        assertEquals(View.VISIBLE, bar.getLogoView().getVisibility());
        assertEquals(View.GONE, bar.getPageHost().getVisibility());
        // A down and up at the same point counts as a tap: the bar comes back at alpha 0.92 and,
        // with no further touch for 6100 ms, dims to 0.62.
        touch(bar.getLogoView(), MotionEvent.ACTION_DOWN, 5, 5);
        touch(bar.getLogoView(), MotionEvent.ACTION_UP, 5, 5);
        assertFalse(bar.getMinimized());
        assertEquals(0.92f, bar.bar.getAlpha(), 0.001f);
        idle(6100);
        assertEquals(0.62f, bar.bar.getAlpha(), 0.001f);

        bar.setMinimized(true);
        touch(bar.getLogoView(), MotionEvent.ACTION_DOWN, 5, 5);
        // A move of (40, 60) makes this a drag rather than a tap, so the bar stays minimized and
        // the logo's y is stored as sprite_y.
        touch(bar.getLogoView(), MotionEvent.ACTION_MOVE, 45, 65);
        touch(bar.getLogoView(), MotionEvent.ACTION_UP, 45, 65);
        assertTrue(bar.getMinimized());
        assertEquals(bar.layoutParams.y, svc.getSharedPreferences("lanren_prefs", 0).getInt("sprite_y", -1));

        // In solid mode the bar is minimized at once, and after a restore it minimizes again after
        // 6100 ms instead of only dimming.
        bar.applySolidMode(true);
        assertTrue(bar.getMinimized());
        bar.getLogoView().performClick();
        assertFalse(bar.getMinimized());
        idle(6100);
        assertTrue(bar.getMinimized());
    }

    @Test
    public void autoImmersiveStartsTheBarSolidAndMinimized() {
        // The service is destroyed first so that the flag is read by the create of a fresh
        // service.
        controller.destroy();
        context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("auto_immersive", true).apply();
        controller = Robolectric.buildService(OverlayService.class).create();
        FloatingBar solid = controller.get().controlBar;
        assertTrue(controller.get().immersive && solid.solidMode && solid.getMinimized());
    }

    @Test
    public void zoomFillsTheScreenWithTheBrowserAndRestoreGivesBackItsBounds() {
        controller.destroy();
        SharedPreferences prefs = context.getSharedPreferences("lanren_prefs", 0);
        // The browser bounds are stored before create, so the new service's browser starts with x
        // 20, y 30, w 200, h 150.
        prefs.edit().putInt("browser_x", 20).putInt("browser_y", 30).putInt("browser_w", 200).putInt("browser_h", 150).apply();
        controller = Robolectric.buildService(OverlayService.class).create();
        svc = controller.get();
        bar = svc.controlBar;
        svc.showBrowser(true);
        WindowManager.LayoutParams lp = svc.browserOverlay.layoutParams;
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Zooming sets the layout params to the full display size, relabels the button and
        // minimizes the bar; the logo click below brings the bar back before the second zoom
        // click.
        bar.zoomButton.performClick();
        assertEquals(java.util.Arrays.asList(0, 0, dm.widthPixels, dm.heightPixels), java.util.Arrays.asList(lp.x, lp.y, lp.width, lp.height));
        assertEquals("还原", bar.zoomButton.getText().toString());
        assertTrue(bar.getMinimized());
        bar.getLogoView().performClick();
        bar.zoomButton.performClick();
        assertEquals(java.util.Arrays.asList(20, 30, 200, 150), java.util.Arrays.asList(lp.x, lp.y, lp.width, lp.height));
        assertEquals("放大", bar.zoomButton.getText().toString());
        assertFalse(bar.getMinimized());
        // Restoring must not store the full-screen size: browser_w keeps its value of 200.
        assertEquals(200, prefs.getInt("browser_w", 0));
    }

    @Test
    public void leavingImmersiveSaysSo() {
        TextView immersive = bar.getImmersiveButton();
        // The first click enters immersive mode and minimizes the bar; the second must clear
        // immersive mode on the browser and solid mode on the bar, then show the toast.
        immersive.performClick();
        assertTrue(svc.immersive && bar.getMinimized());
        immersive.performClick();
        assertFalse(svc.browserOverlay.immersive || bar.solidMode);
        assertEquals("已退出沉浸", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationPlacesTheBarAgainByItsScreenFractions() {
        // With the bar anchored at fractions (0.5, 0.25), the landscape change places x at min(0.5
        // × width, width − bar width), with that limit floored at 0; for a width of 800 and a bar
        // of 300 that is min(400, 500) = 400. idle(10) runs the posted repositioning.
        bar.anchored = true;
        bar.getRelativePos()[0] = 0.5f;
        bar.getRelativePos()[1] = 0.25f;
        android.content.res.Configuration land = new android.content.res.Configuration(context.getResources().getConfiguration());
        land.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        svc.onConfigurationChanged(land);
        idle(10);
        assertTrue(svc.landscapeMode);
        android.graphics.Point size = bar.getScreenSize();
        int maxX = Math.max(0, size.x - bar.bar.getMeasuredWidth());
        assertEquals(Math.min((int) (0.5f * size.x), maxX), bar.layoutParams.x);
    }

    @Test
    public void barButtonsReachThePage() {
        svc.showBrowser(true);
        FloatingBrowser browser = svc.browserOverlay;
        // Button (1, 2) must send a script containing v.play() to the page.
        button(1, 2).performClick();
        assertTrue(shadowOf(browser.webView).getLastEvaluatedJavascript().contains("v.play()"));

        // Button (1, 5) opens the speed panel; chip 5 sets the rate to 2, which is both stored as
        // playback_rate and sent to the page as playbackRate=2.0.
        button(1, 5).performClick();
        // The labelled block only limits the scope of the panel variable.
        SpeedPanelChip:
        {
            app.overlay.SpeedPanel panel = svc.floatingTools;
            assertTrue(panel.attached && windows(svc).contains(panel.root));
            panel.chips[5].performClick();
            assertEquals(2f, svc.getSharedPreferences("lanren_prefs", 0).getFloat("playback_rate", 0f), 0f);
            assertTrue(shadowOf(browser.webView).getLastEvaluatedJavascript().contains("playbackRate=2.0"));
        }

        // While the browser is hidden the hide button shows the other label; showing it again must
        // put the bar back as the last window, above the browser.
        TextView hide = bar.getHideButton();
        hide.performClick();
        assertFalse(browser.attached);
        assertEquals("显示", hide.getText().toString());
        hide.performClick();
        assertTrue(browser.attached);
        assertEquals(bar.bar, windows(svc).get(windows(svc).size() - 1));

        ((TextView) button(2, 4)).performClick();
        assertEquals("完成", ((TextView) button(2, 4)).getText().toString());
        assertTrue(browser.editMode);
        button(2, 3).performClick();
        assertTrue(browser.immersive && bar.solidMode);

        // The AI button stores ai_enabled and draws itself filled.
        bar.getAiButton().performClick();
        assertTrue(svc.getSharedPreferences("lanren_prefs", 0).getBoolean("ai_enabled", false));
        assertTrue(bar.getAiButton().filled);
    }

    @Test
    public void speedWindowIsDraggedByItsFrameAndKeptOnScreen() {
        button(1, 5).performClick();
        app.overlay.SpeedPanel panel = svc.floatingTools;
        int x0 = panel.layoutParams.x, y0 = panel.layoutParams.y;
        // Dragging by the panel's root moves it by the same delta, here (30, 40); dragging far off
        // to the left clamps x to 0.
        touch(panel.root, MotionEvent.ACTION_DOWN, 1, 1);
        touch(panel.root, MotionEvent.ACTION_MOVE, 31, 41);
        assertEquals(x0 + 30, panel.layoutParams.x);
        assertEquals(y0 + 40, panel.layoutParams.y);
        touch(panel.root, MotionEvent.ACTION_MOVE, -5000, 1);
        touch(panel.root, MotionEvent.ACTION_UP, -5000, 1);
        assertEquals(0, panel.layoutParams.x);
    }

    @Test
    public void seekKeyStepsOnceOnATapAndRepeatsWhileHeld() {
        svc.showBrowser(true);
        // idle(10) runs the tasks the browser posts when it is shown.
        idle(10);
        android.webkit.WebView web = svc.browserOverlay.webView;
        View forward = button(1, 3);
        // A quick tap, with down and then up, must send one step forward with +(5) by 250 ms.
        touch(forward, MotionEvent.ACTION_DOWN, 5, 5);
        touch(forward, MotionEvent.ACTION_UP, 5, 5);
        idle(250);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("+(5)"));

        View back = button(1, 1);
        // While back is held, a -5 step is sent within 250 ms; the "mark" script is then
        // overwritten by another -5 within 350 ms, which shows the key repeats while held.
        touch(back, MotionEvent.ACTION_DOWN, 5, 5);
        idle(250);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("+(-5)"));
        web.evaluateJavascript("mark", null);
        idle(350);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("+(-5)"));
        touch(back, MotionEvent.ACTION_UP, 5, 5);
        // After release, "mark" is still the last script 1000 ms later, so repeating has stopped.
        web.evaluateJavascript("mark", null);
        idle(1000);
        assertEquals("mark", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void longPressOnHideClosesEverything() {
        // A long press on hide closes every overlay and makes the service stop itself.
        bar.getHideButton().performLongClick();
        assertEquals("已关闭所有浮窗", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void recordedTapsAreReplayedWithTheirGapsUntilStopped() throws Exception {
        View rapid = bar.getRapidButton();
        // A long press on rapid starts recording and adds the recorder window.
        rapid.performLongClick();
        assertTrue(svc.recording);
        View recorder = svc.recorder;
        assertTrue(windows(svc).contains(recorder));
        long t = SystemClock.uptimeMillis();
        // Two ACTION_UP events with event times t+300 and t+600 at x 100 and 150 become two
        // points; the second point's gap is 300 ms, the difference between their event times. The
        // first gap depends on when recording began, so it is read back below.
        for (int i = 0; i < 2; i++) {
            MotionEvent up = MotionEvent.obtain(t, t + 300 * (i + 1), MotionEvent.ACTION_UP, 100 + i * 50, 200, 0);
            recorder.dispatchTouchEvent(up);
        }
        rapid.performClick();
        assertFalse(svc.recording);
        assertFalse(windows(svc).contains(recorder));
        assertEquals(2, svc.clickPoints.size());
        assertEquals(300, svc.clickPoints.get(1).gapMs);

        // The loop needs a connected AutoClickService to send gestures.
        AutoClickService acs = Robolectric.setupService(AutoClickService.class);
        acs.onServiceConnected();
        rapid.performClick();
        assertTrue(svc.clickLoopOn);
        // First tap after the first gap, then each after the next point's gap, round again.
        long gap0 = svc.clickPoints.get(0).gapMs;
        // The first tap fires at gap0, the second at gap0+300, and the loop then wraps to the
        // first point again at 2·gap0+300; the extra 10 ms makes exactly 3 taps due. Tap index 1
        // is the point at x 150.
        idle(gap0 + 300 + gap0 + 10);
        List<org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch> taps = shadowOf(acs).getGesturesDispatched();
        assertEquals(3, taps.size());
        android.graphics.RectF at = new android.graphics.RectF();
        taps.get(1).description().getStroke(0).getPath().computeBounds(at, true);
        assertEquals(150f, at.left, 0f);
        // After the loop stops, idling 2000 ms must add no gesture.
        rapid.performClick();
        idle(2000);
        assertEquals(3, taps.size());
        // The accessibility service set up by this test is unbound before the test ends.
        acs.onUnbind(null);
    }

    @Test
    public void tapLoopNeedsTapsAndTheAccessibilityService() {
        // With no recorded points the loop does not start and asks for a recording by toast; with
        // one point but no connected accessibility service it is still off after 200 ms and asks
        // for that service to be turned on.
        svc.startClickLoop();
        assertFalse(svc.clickLoopOn);
        assertEquals("长按「连点」录制点击", ShadowToast.getTextOfLatestToast());
        svc.clickPoints.add(new app.core.ClickPoint(10, 10, 100));
        svc.startClickLoop();
        idle(200);
        assertFalse(svc.clickLoopOn);
        assertEquals("请先开启无障碍服务", ShadowToast.getTextOfLatestToast());
    }
}
