/*
 * Exercises the floating web window inside a freshly created overlay service. It covers how typed
 * text becomes an address, what runs when a page starts and finishes, how settings gate injected
 * scripts, and how bridge calls from other threads reach the main thread. It also covers how
 * touches become player scripts and how the window and its masks are sized, drawn and saved.
 * Several tests destroy the service and build another to prove a value was kept in preferences.
 */
package com.dorlarel.phone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.core.LinkEntry;
import app.core.ListUtils;
import app.overlay.CutoutBounds;
import app.overlay.FloatingBar;
import app.overlay.FloatingBrowser;
import app.overlay.LanrenBridge;
import app.overlay.MaskStore;
import app.overlay.PaintOrScriptAction;
import start.AppStart;

import static com.dorlarel.phone.OverlayServiceTest.idle;
import static start.AppStart.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web window, its page pipeline, bridge, gestures and masks. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private ServiceController<OverlayService> controller;
    private OverlayService svc;
    private FloatingBrowser browser;
    private ShadowWebView web;

    @Before
    public void startService() {
        // Resets shared state so nothing from an earlier test leaks in.
        AppStart.resetAppState();
        controller = Robolectric.buildService(OverlayService.class).create();
        svc = controller.get();
        browser = svc.browserOverlay;
        web = shadowOf(browser.webView);
    }

    @After
    public void stopService() {
        // Tests that rebuild the service leave the newest controller here; it is destroyed only if
        // the service is still running.
        if (OverlayService.running) controller.destroy();
    }

    private SharedPreferences prefs() {
        return svc.getSharedPreferences("lanren_prefs", 0);
    }

    /**
     * Each event uses its own time as both down time and event time and goes through
     * dispatchTouchEvent so the view's listeners see it. It is then recycled back to the event
     * pool.
     */
    private static void touch(View v, int action, float x, float y, long time) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void addressOrSearchLoadsAndTheLastPageComesBackOnTheNextStart() {
        browser.loadUrl(" www.bilibili.com/video/BV1 ", 0L);
        assertEquals("https://www.bilibili.com/video/BV1", web.getLastLoadedUrl());
        browser.loadUrl("原神 攻略", 0L);
        assertEquals("https://search.bilibili.com/all?keyword=%E5%8E%9F%E7%A5%9E+%E6%94%BB%E7%95%A5", web.getLastLoadedUrl());
        // Only the page start is reported, yet the next service created loads that address, so the
        // started page is what survives a restart.
        web.getWebViewClient().onPageStarted(browser.webView, "https://www.bilibili.com/video/BV2", null);
        controller.destroy();
        controller = Robolectric.buildService(OverlayService.class).create();
        OverlayService next = controller.get();
        assertEquals("https://www.bilibili.com/video/BV2", shadowOf(next.browserOverlay.webView).getLastLoadedUrl());
    }

    @Test
    public void finishedPageIsSeekedRecordedOnceAndOtherSchemesGoToOtherApps() {
        WebViewClient client = web.getWebViewClient();
        // A start position of 95 is kept until the first finished page, which gets a seek script
        // with target 95 even though the finished URL carries a query. The position then drops to
        // 0, so the second finish sends no seek.
        browser.loadUrl("https://www.bilibili.com/video/BV1", 95L);
        client.onPageFinished(browser.webView, "https://www.bilibili.com/video/BV1?spm_id_from=333");
        assertTrue(web.getLastEvaluatedJavascript().contains("var target=95;"));
        assertEquals(0L, browser.startPosition);
        client.onPageFinished(browser.webView, "https://www.bilibili.com/video/BV1");
        // Both finishes leave a single history entry, stored without the query string; a later
        // blank title does not replace the held one.
        List<LinkEntry> history = ListUtils.parseLinkEntries(prefs().getString("history", null));
        assertEquals(1, history.size());
        assertEquals("https://www.bilibili.com/video/BV1", history.get(0).url);
        assertFalse(web.getLastEvaluatedJavascript().contains("var target="));

        web.getWebChromeClient().onReceivedTitle(browser.webView, "第二集");
        web.getWebChromeClient().onReceivedTitle(browser.webView, " ");
        assertEquals("第二集", browser.pendingUrl);
        client.doUpdateVisitedHistory(browser.webView, "https://www.bilibili.com/video/BV2", false);
        assertEquals("https://www.bilibili.com/video/BV2", browser.getCurrentUrl());
        // After 1.6 s the history's first entry is the address from the visited-history update.
        idle(1600);
        assertEquals("https://www.bilibili.com/video/BV2", ListUtils.parseLinkEntries(prefs().getString("history", null)).get(0).url);

        WebResourceRequest request = new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("bilibili://video/2"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // A non-web scheme is taken over and handed on as an activity intent carrying that
        // address.
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, request));
        Intent intent = shadowOf(svc).getNextStartedActivity();
        assertEquals("bilibili://video/2", intent.getDataString());
    }

    @Test
    public void scriptsFollowTheirSettings() {
        prefs().edit().putBoolean("bilibili_adblock", false).apply();
        // With the setting off nothing is evaluated at all, so the last script is still null.
        browser.injectAdblock();
        assertNull(web.getLastEvaluatedJavascript());
        prefs().edit().putBoolean("bilibili_adblock", true).apply();
        browser.injectAdblock();
        assertTrue(web.getLastEvaluatedJavascript().contains("__mb_ad_css"));

        // The speed is saved on change, read back by the next service's browser, and written into
        // the script that runs when a page finishes.
        svc.onSpeedChanged(1.5f);
        assertEquals(1.5f, prefs().getFloat("playback_rate", 1f), 0f);
        controller.destroy();
        controller = Robolectric.buildService(OverlayService.class).create();
        FloatingBrowser next = controller.get().browserOverlay;
        assertEquals(1.5f, next.playbackRate, 0f);
        shadowOf(next.webView).getWebViewClient().onPageFinished(next.webView, "https://www.bilibili.com/video/BV1");
        assertTrue(shadowOf(next.webView).getLastEvaluatedJavascript().contains("playbackRate=1.5"));
    }

    @Test
    public void bridgeHandsPageEventsToTheMainThread() throws Exception {
        svc.showBrowser(true);
        FloatingBar bar = svc.controlBar;
        bar.setPageIndex(bar.getPageCount() - 1);
        LanrenBridge bridge = (LanrenBridge) web.getJavascriptInterface("LanrenBridge");
        // The calls come from a plain thread. Right after it ends, the avatar is not yet applied,
        // which shows the bridge posts its work rather than running it on the caller's thread.
        Thread page = new Thread(() -> {
            bridge.onFullscreen(true);
            bridge.onPlayState(1);
            bridge.onAvatar("https://i0.example/face.jpg");
            bridge.onUrl("https://www.bilibili.com/video/BV9");
        });
        page.start();
        page.join();
        assertNull(svc.radarTarget);
        idle(10);
        // Once the looper runs, fullscreen has put the centre button into the bar's current page.
        // Play state 1 shows as playing, and the later 0 shows as paused.
        assertTrue(((ViewGroup) bar.pages.getChildAt(bar.getPageIndex())).indexOfChild(bar.centerButton) >= 0);
        assertTrue(bar.centerButton.playing && !browser.paused);
        assertEquals("https://i0.example/face.jpg", svc.radarTarget);
        assertEquals("https://www.bilibili.com/video/BV9", browser.getCurrentUrl());
        assertEquals("https://www.bilibili.com/video/BV9", prefs().getString("last_url", ""));
        bridge.onPlayState(0);
        idle(10);
        assertTrue(browser.paused && !bar.centerButton.playing);
    }

    @Test
    public void doubleTapSwipesAndNativeFullscreenDriveThePlayer() {
        browser.webView.setRight(800);
        browser.webView.setBottom(600);
        long t = SystemClock.uptimeMillis();
        touch(browser.webView, MotionEvent.ACTION_DOWN, 400, 300, t);
        touch(browser.webView, MotionEvent.ACTION_UP, 400, 300, t + 50);
        touch(browser.webView, MotionEvent.ACTION_DOWN, 400, 300, t + 150);
        touch(browser.webView, MotionEvent.ACTION_UP, 400, 300, t + 200);
        assertTrue(web.getLastEvaluatedJavascript().contains("elementFromPoint"));
        // Two taps 150 ms apart at (400, 300) on an 800 by 600 view become a script that picks the
        // element under the touch, passed as the fractions 400/800 and 300/600.
        assertTrue(web.getLastEvaluatedJavascript().contains("})(0.5,0.5);"));

        browser.paused = true;
        // The swipe starts a second after now, with the player marked paused. Moving 100 dp
        // rightward in 200 ms from near the left edge seeks forward 10 s and shows a toast.
        t = SystemClock.uptimeMillis() + 1000;
        touch(browser.webView, MotionEvent.ACTION_DOWN, 10, 300, t);
        touch(browser.webView, MotionEvent.ACTION_UP, 10 + browser.dp(100f), 300, t + 200);
        assertTrue(web.getLastEvaluatedJavascript().contains("(v.currentTime||0)+(10)"));
        assertEquals("快进 10 秒", ShadowToast.getTextOfLatestToast());

        svc.showBrowser(true);
        boolean[] hidden = {false};
        // The native fullscreen view is dismissed at once through its callback and a toast tells
        // the user. After 200 ms a script aimed at the player's web-fullscreen control runs.
        web.getWebChromeClient().onShowCustomView(new View(svc), () -> hidden[0] = true);
        assertTrue(hidden[0]);
        assertEquals("已切换为网页全屏", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertTrue(web.getLastEvaluatedJavascript().contains("bpx-player-ctrl-web"));
    }

    @Test
    public void windowShowsHidesAndIsResizedFromItsCornerInLayoutMode() {
        svc.showBrowser(true);
        assertTrue(windows(svc).contains(browser.container));
        View handle = browser.container.getChildAt(1);
        int w = browser.layoutParams.width, h = browser.layoutParams.height;
        handle.layout(0, 0, w, h);
        long t = SystemClock.uptimeMillis();
        touch(handle, MotionEvent.ACTION_DOWN, w - 5, h - 5, t);
        assertEquals(w, browser.layoutParams.width);

        svc.onBarAction(13);
        touch(handle, MotionEvent.ACTION_DOWN, w - 5, h - 5, t);
        // Before bar action 13 a press on the corner leaves the width alone. After it, dragging
        // the corner to the origin shrinks the window only down to 200 by 130 dp, and lifting the
        // finger saves the width.
        touch(handle, MotionEvent.ACTION_MOVE, 0, 0, t + 50);
        assertEquals(browser.dp(200f), browser.layoutParams.width);
        assertEquals(browser.dp(130f), browser.layoutParams.height);
        touch(handle, MotionEvent.ACTION_UP, 0, 0, t + 60);
        assertEquals(browser.dp(200f), prefs().getInt("browser_w", 0));
        svc.showBrowser(false);
        assertFalse(windows(svc).contains(browser.container));

        prefs().edit().putFloat("browser_alpha", 0.6f).apply();
        assertEquals(0.6f, new FloatingBrowser(svc).layoutParams.alpha, 0f);
    }

    @Test
    public void masksAreKeptEditedAndCutOutOfTheWindow() {
        // Masks are stored as fractions of the window; the leading flag picks an oval when true
        // and a rectangle when false.
        MaskStore.save(svc, Arrays.asList(new CutoutBounds(true, 0.25f, 0.25f, 0.75f, 1f), new CutoutBounds(false, 0.5f, 0f, 1f, 0.5f)));
        FloatingBrowser next = new FloatingBrowser(svc);
        next.container.layout(0, 0, 400, 200);
        next.shortcutBar.layout(0, 0, 400, 200);
        List<String> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override public void drawOval(RectF r, Paint p) { drawn.add("oval " + r.toShortString()); }
            @Override public void drawRect(RectF r, Paint p) { drawn.add("rect " + r.toShortString()); }
        };
        new PaintOrScriptAction(next, 0).invoke(canvas, new Paint());
        // On the 400 by 200 layout the rectangle maps to 0.5·400=200, 0·200=0, 1·400=400 and
        // 0.5·200=100. The oval is drawn 150 by 150 from (100, 50).
        assertEquals(Arrays.asList("oval [100.0,50.0][250.0,200.0]", "rect [200.0,0.0][400.0,100.0]"), drawn);

        next.setEditMode(true);
        long t = SystemClock.uptimeMillis();
        // In edit mode a press at (300, 50) lands inside the rectangle. Moving to (260, 150)
        // shifts it by −40/400 and +100/200, giving (0.4, 0.5, 0.9, 1.0), and the store then holds
        // the moved mask.
        touch(next.shortcutBar, MotionEvent.ACTION_DOWN, 300, 50, t);
        touch(next.shortcutBar, MotionEvent.ACTION_MOVE, 260, 150, t + 20);
        touch(next.shortcutBar, MotionEvent.ACTION_UP, 260, 150, t + 30);
        assertEquals(new CutoutBounds(false, 0.4f, 0.5f, 0.9f, 1f), MaskStore.load(svc).get(1));
    }
}
