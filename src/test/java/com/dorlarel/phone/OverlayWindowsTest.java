/*
 * Robolectric tests for the overlay windows OverlayService stacks: the Dialogs input, choice and
 * confirm prompts, the address prompt, the log window, and a browser hidden while an OverlayToggle
 * runs. top() takes the last view in AppStart.windows(svc) as the frontmost window, so most
 * assertions find the window just opened through it. Callbacks append to got, which lets a test
 * check which outcomes ran and in what order.
 */
package com.dorlarel.phone;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.overlay.Dialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.nav.Logger;
import app.overlay.FloatingBrowser;
import app.overlay.LogOverlay;
import app.ui.OverlayToggle;
import kotlin.Unit;

import static start.AppStart.find;
import static start.AppStart.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The overlay dialogs, the address prompt, the log window and the browser hidden under a dialog. */
@RunWith(RobolectricTestRunner.class)
public class OverlayWindowsTest {
    private ServiceController<OverlayService> controller;
    private OverlayService svc;
    /**
     * Collects callback values, strings or picked indices, in call order within one test.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void startService() {
        controller = Robolectric.buildService(OverlayService.class).create();
        svc = controller.get();
    }

    @After
    public void stopService() {
        if (OverlayService.running) controller.destroy();
        start.AppStart.resetAppState();
    }

    private View top() {
        List<View> views = windows(svc);
        return views.get(views.size() - 1);
    }


    @Test
    public void addressPromptLoadsThePageAndBringsTheBrowserBack() {
        svc.showBrowser(true);
        FloatingBrowser browser = svc.browserOverlay;
        // Button (0, 3) detaches the browser and opens the address prompt; pressing the go button
        // must load the typed URL, put the browser back, remove the prompt and leave the bar as
        // the last window.
        svc.controlBar.getRows().get(0).get(3).performClick();
        assertFalse(browser.attached);
        View dialog = top();
        find(dialog, EditText.class, null).setText("https://example.com/guide");
        find(dialog, TextView.class, "前往").performClick();
        assertEquals("https://example.com/guide", shadowOf(browser.webView).getLastLoadedUrl());
        assertTrue(browser.attached);
        assertFalse(windows(svc).contains(dialog));
        assertEquals(svc.controlBar.bar, top());
    }

    @Test
    public void inputRefusesBlankTextClosesOnceAndRunsItsFollowUp() {
        // The initial text is only spaces, so the done action is refused with a toast and the
        // dialog stays. " 攻略 " is then delivered trimmed, followed by the follow-up; the later
        // click on the create button after the dialog has closed must add nothing, which leaves
        // got with exactly two entries.
        Dialogs.showInput(svc, "新建分组", "  ", "分组名称", "创建", s -> { got.add(s); return Unit.INSTANCE; }, false, () -> { got.add("after"); return Unit.INSTANCE; });
        View dialog = top();
        EditText edit = find(dialog, EditText.class, null);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(windows(svc).contains(dialog));
        edit.setText(" 攻略 ");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        find(dialog, TextView.class, "创建").performClick();
        assertEquals(Arrays.asList("攻略", "after"), got);
        assertFalse(windows(svc).contains(dialog));

        // With this overload, releasing the back key closes the dialog and runs the dismiss
        // callback.
        Dialogs.showInput(svc, "搜索", "", "", "前往", s -> { got.add(s); return Unit.INSTANCE; }, () -> { got.add("closed"); return Unit.INSTANCE; });
        View second = top();
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(windows(svc).contains(second));
        assertEquals("closed", got.get(got.size() - 1));
    }

    @Test
    public void choiceHandsOnThePickedIndexAndConfirmRunsOnlyOnOk() {
        // Picking the second item passes index 1 and does not run the dismiss callback, so got
        // holds just 1.
        Dialogs.showChoice(svc, "分组", Arrays.asList("默认", "攻略"), () -> { got.add("dismissed"); return Unit.INSTANCE; }, i -> { got.add(i); return Unit.INSTANCE; });
        find(top(), TextView.class, "攻略").performClick();
        assertEquals(Arrays.asList((Object) 1), got);
        // A null dismiss callback is accepted; cancel still closes the window.
        Dialogs.showChoice(svc, "分组", Arrays.asList("默认"), null, i -> Unit.INSTANCE);
        View choice = top();
        find(choice, TextView.class, "取消").performClick();
        assertFalse(windows(svc).contains(choice));

        // Cancel on a confirm runs nothing and OK runs the action once; afterwards only the bar's
        // window is left.
        Dialogs.showConfirm(svc, "清空历史", "确定吗？", () -> { got.add("ok"); return Unit.INSTANCE; });
        find(top(), TextView.class, "取消").performClick();
        Dialogs.showConfirm(svc, "清空历史", "确定吗？", () -> { got.add("ok"); return Unit.INSTANCE; });
        find(top(), TextView.class, "确定").performClick();
        assertEquals(Arrays.asList((Object) 1, "ok"), got);
        assertEquals(1, windows(svc).size());
    }

    @Test
    public void dialogButtonsSitAtTheEndOfTheCard() {
        Dialogs.showConfirm(svc, "清空历史", "确定吗？", () -> Unit.INSTANCE);
        // Idling lets layout run, so widths and screen positions are real rather than zero.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View ok = find(top(), TextView.class, "确定");
        // The card is taken as the OK label's grandparent; its right edge less the right padding
        // must equal OK's right edge, so the buttons end at the card's content edge.
        View card = (View) ok.getParent().getParent();
        int[] okAt = new int[2], cardAt = new int[2];
        ok.getLocationOnScreen(okAt);
        card.getLocationOnScreen(cardAt);
        assertTrue(ok.getWidth() > 0);
        assertEquals(cardAt[0] + card.getWidth() - card.getPaddingRight(), okAt[0] + ok.getWidth());
    }

    @Test
    public void logWindowShowsClearsAndCloses() {
        // A line logged before the window opens must appear once it is shown; clearing replaces
        // all lines with a single note.
        Logger.info("心跳已恢复");
        LogOverlay log = new LogOverlay(svc);
        log.show();
        assertTrue(log.visible && windows(svc).contains(log.root));
        assertTrue(log.text.getText().toString().contains("心跳已恢复"));
        find(log.root, TextView.class, "清空").performClick();
        assertEquals(Arrays.asList("日志已清空"), Logger.lines);
        assertEquals("日志已清空", log.text.getText().toString());
        find(log.root, TextView.class, "关闭").performClick();
        assertFalse(log.visible || windows(svc).contains(log.root));
    }

    @Test
    public void logWindowOpensAtStartWhenOnAndShowsLinesLoggedWhileOpen() throws Exception {
        // log_overlay is read during create, so the service is rebuilt after setting it.
        controller.destroy();
        util.DisplayUtils.prefs(svc).edit().putBoolean("log_overlay", true).apply();
        controller = Robolectric.buildService(OverlayService.class).create();
        LogOverlay log = controller.get().logOverlay;
        assertTrue(log.visible && windows(svc).contains(log.root));
        Thread worker = new Thread(() -> Logger.info("心跳已恢复"));
        // While the test holds Logger.instance, the worker's info call must still be blocked after
        // 300 ms, showing that info locks that same object; once it is released, idling applies
        // the update posted to the window.
        synchronized (Logger.instance) {
            worker.start();
            worker.join(300);
            assertTrue("info waits for the clear's lock", worker.isAlive());
        }
        worker.join();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(log.text.getText().toString().endsWith("心跳已恢复"));
    }

    @Test
    public void browserHiddenUnderADialogComesBackBelowTheBar() {
        svc.showBrowser(true);
        // Turning the toggle on detaches a shown browser, and turning it off reattaches it below
        // the bar; a browser hidden with showBrowser(false) beforehand stays detached.
        OverlayToggle toggle = new OverlayToggle(svc);
        toggle.setRunning(true);
        assertFalse(svc.browserOverlay.attached);
        toggle.setRunning(false);
        assertTrue(svc.browserOverlay.attached);
        assertEquals(svc.controlBar.bar, top());
        svc.showBrowser(false);
        toggle.setRunning(true);
        toggle.setRunning(false);
        assertFalse(svc.browserOverlay.attached);
    }
}
