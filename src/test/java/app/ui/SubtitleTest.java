/*
 * Drives the overlay service with subtitle lines pushed through the page bridge, as the browser
 * would, and checks their effects on the compass bubble, the log and the video. Each line is
 * followed by idling the main looper because the bridge's work runs there. Fake time is advanced
 * to cross the service's waits, such as the hold before a pose heading overrides a spoken one and
 * the delay before a pending pause fires.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.dorlarel.phone.OverlayService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.nav.Logger;
import app.overlay.CompassView;
import app.overlay.FloatingBrowser;
import app.overlay.LanrenBridge;
import app.pose.Pose;

/** Subtitle lines as the page reports them through the browser's bridge (OverlayCallback 11). */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
    private ServiceController<OverlayService> controller;
    private OverlayService svc;
    private SharedPreferences prefs;
    private LanrenBridge page;

    @Before
    public void start() {
        // Clears state left by earlier tests before a fresh service is created.
        start.AppStart.resetAppState();
        controller = Robolectric.buildService(OverlayService.class).create();
        svc = controller.get();
        prefs = svc.getSharedPreferences("lanren_prefs", 0);
        prefs.edit().putBoolean("ai_enabled", true).apply();
        svc.showBrowser(true);
        // The bridge object is the one registered on the browser's web view, so calls on it take
        // the same path as page script.
        page = (LanrenBridge) shadowOf(svc.browserOverlay.webView).getJavascriptInterface("LanrenBridge");
    }

    @After
    public void stop() {
        // A test may already have stopped the service, so it is destroyed only while still
        // running.
        if (OverlayService.running) controller.destroy();
    }

    private void say(String line) {
        page.onSubtitle(line);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aSpokenDirectionTurnsTheCompassAndHoldsThePoseHeading() {
        // A line without a direction creates no bubble. The next line, which has a direction,
        // creates the bubble at 45 degrees and logs a line with the direction prefix.
        say("大家好");
        assertNull(svc.aiBubble);
        say("我们往东北方向走");
        idle(10);
        CompassView compass = svc.aiBubble.content;
        assertEquals(45f, compass.lastValidDirection, 0f);
        assertTrue(svc.aiBubble.attached);
        assertTrue(Logger.lines.get(Logger.lines.size() - 1).startsWith("字幕方向："));
        say("这里的风景不错");
        assertEquals(45f, compass.lastValidDirection, 0f);

        prefs.edit().putBoolean("ai_direction_enabled", true).apply();
        // From here a pose at 200 degrees is held off for 3 s, so the spoken 45 stays until the
        // clock has moved on.
        OverlayCallback poses = new OverlayCallback(svc, 16);
        poses.invoke(new Pose(200f, 0.9f, null, null, 0f, null, 0f));
        assertEquals("the pose waits 3 s", 45f, compass.lastValidDirection, 0f);
        idle(3000);
        poses.invoke(new Pose(200f, 0.9f, null, null, 0f, null, 0f));
        assertEquals(200f, compass.lastValidDirection, 0f);
    }

    @Test
    public void aClearCommandPausesTheVideoWhenItsSentenceEndsOnce() {
        prefs.edit().putBoolean("subtitle_auto_pause", true).apply();
        FloatingBrowser browser = svc.browserOverlay;
        browser.lastActionTime = SystemClock.elapsedRealtime();
        say("要不要清怪？");
        say("这些怪不用打");
        assertFalse(svc.hideScheduled);
        assertNull(svc.pendingPauseText);

        say("先清怪再领取奖励");
        assertEquals("先清怪再领取奖励", svc.pendingPauseText);
        idle(1200);
        browser.lastActionTime = SystemClock.elapsedRealtime();
        say("这里的风景不错");
        assertNull(svc.pendingPauseText);
        assertTrue(shadowOf(browser.webView).getLastEvaluatedJavascript().contains("v.pause()"));

        // the same sentence again (played back after a seek): no second pause
        idle(16000);
        browser.lastActionTime = SystemClock.elapsedRealtime();
        say("先清怪，再领取奖励！");
        assertNull(svc.pendingPauseText);
        assertFalse(svc.hideScheduled);
    }

    @Test
    public void aPendingCommandPausesAfterTheDelayWithNoNextLine() {
        prefs.edit().putBoolean("subtitle_auto_pause", true).apply();
        FloatingBrowser browser = svc.browserOverlay;
        browser.lastActionTime = SystemClock.elapsedRealtime();
        say("先清怪再领取奖励");
        idle(5000);
        assertNull(svc.pendingPauseText);
        assertTrue(shadowOf(browser.webView).getLastEvaluatedJavascript().contains("v.pause()"));
    }
}
