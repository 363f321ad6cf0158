/*
 * Robolectric tests for the FloatingPanel that svc.openSettings(tab) opens, with tab 0 for
 * favourites, 1 for history and 2 for settings. Helpers find views by their visible text in the
 * frontmost window, tap them, fill the EditTexts of the top dialog and press its button, and parse
 * stored lists from lanren_prefs through ListUtils.parseLinkEntries. Assertions compare both the
 * view tree and the stored entries. App state is reset before each service is created rather than
 * after it is destroyed.
 */
package com.dorlarel.phone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.LinkEntry;
import app.core.ListUtils;
import app.overlay.FloatingPanel;
import start.AppStart;

import static start.AppStart.findText;
import static start.AppStart.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel of favourites and history. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    /**
     * Milliseconds per day, used to date a history entry to the day before.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private ServiceController<OverlayService> controller;
    private OverlayService svc;
    private ShadowWebView web;

    @Before
    public void startService() {
        AppStart.resetAppState();
        controller = Robolectric.buildService(OverlayService.class).create();
        svc = controller.get();
        web = shadowOf(svc.browserOverlay.webView);
    }

    @After
    public void stopService() {
        if (OverlayService.running) controller.destroy();
    }

    private SharedPreferences prefs() {
        return svc.getSharedPreferences("lanren_prefs", 0);
    }

    /**
     * Depth-first search that collects every TextView, EditText included because it is a subclass.
     */
    private static void texts(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private View top() {
        List<View> views = windows(svc);
        return views.get(views.size() - 1);
    }

    /** Taps a chip or row of the panel, or an item of the dialog on top. */
    private void tap(String label) {
        findText(top(), label).performClick();
    }

    /**
     * Every EditText in the top window gets the same value before the labelled button is pressed.
     */
    private void type(String value, String ok) {
        View dialog = top();
        List<TextView> all = new ArrayList<>();
        texts(dialog, all);
        for (TextView t : all) if (t instanceof EditText) t.setText(value);
        findText(dialog, ok).performClick();
    }

    /** The card or row that shows the title. */
    private View row(String title) {
        // Goes two parents up from the label, so it depends on the title sitting in one wrapper
        // inside its row.
        return (View) findText(top(), title).getParent().getParent();
    }

    private List<LinkEntry> stored(String key) {
        return ListUtils.parseLinkEntries(prefs().getString(key, null));
    }

    @Test
    public void panelOpensAtATabSwitchesTabsIsDraggedAndCloses() {
        svc.openSettings(1);
        FloatingPanel panel = svc.settingsPanel;
        assertTrue(panel.isShowing && windows(svc).contains(panel.getRootLayout()));
        assertTrue(findText(panel.getRootLayout(), "暂无历史记录") != null);
        tap("收藏夹");
        assertEquals(0, panel.tabIndex);
        assertTrue(findText(panel.getRootLayout(), "推荐网址") != null);
        tap("设置");
        assertEquals(2, panel.tabIndex);

        View strip = findText(panel.getRootLayout(), "⠿  按住拖动");
        // Dragging the strip 40 px to the right must move the panel's x by 40.
        int x = panel.getLayoutParams().x;
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 140}, {MotionEvent.ACTION_UP, 140}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], step[1], 10, 0);
            strip.dispatchTouchEvent(e);
            e.recycle();
        }
        assertEquals(x + 40, panel.getLayoutParams().x);
        tap("✕");
        assertFalse(panel.isShowing || windows(svc).contains(panel.getRootLayout()));
    }

    @Test
    public void addFavouriteTakesThePagesPlaceAndNeedsANameAndAddress() {
        // The first field is prefilled from pendingUrl; the add button asks the page for its
        // position, and the callback value "95" seconds appears as 01:35.
        svc.browserOverlay.currentUrl = "https://www.bilibili.com/video/BV1";
        svc.browserOverlay.pendingUrl = "攻略一";
        svc.openSettings(0);
        tap("＋ 收藏");
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("95");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<TextView> all = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), all);
        List<EditText> fields = new ArrayList<>();
        for (TextView t : all) if (t instanceof EditText) fields.add((EditText) t);
        assertEquals("攻略一", fields.get(0).getText().toString());
        assertEquals("01:35", fields.get(2).getText().toString());
        // A blank name is refused with a toast and the dialog stays open.
        fields.get(0).setText(" ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("名称和网址不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        fields.get(0).setText("第一集");
        // The time typed with full-width colons is read as 1·3600 + 2·60 + 3 = 3723 s and listed
        // in hour form as 1:02:03; the entry's time stamp is taken from storage because it is set
        // at save.
        fields.get(2).setText("1：02：03");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(new LinkEntry("https://www.bilibili.com/video/BV1", "第一集", stored("bookmarks").get(0).time, "默认", 3723L)), stored("bookmarks"));
        assertTrue(findText(top(), "▶ 1:02:03") != null);
    }

    @Test
    public void starAddsTheCurrentPageAtItsPlaceOrRemovesIt() {
        svc.browserOverlay.currentUrl = "https://www.bilibili.com/video/BV1";
        svc.browserOverlay.pendingUrl = "第一集";
        // Bar action 10 adds the current page as a favourite at the reported position, truncating
        // "42.7" to 42 s; running it again removes the favourite.
        svc.onBarAction(10);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("42.7");
        assertEquals("已加入收藏夹", ShadowToast.getTextOfLatestToast());
        assertEquals(42L, stored("bookmarks").get(0).progress);
        assertEquals("第一集", stored("bookmarks").get(0).title);
        svc.onBarAction(10);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(stored("bookmarks").isEmpty());
    }

    @Test
    public void groupsFilterMoveDeleteAndClearFavourites() {
        ListUtils.addBookmark(svc, "https://www.bilibili.com/video/BV1", "第一集", "默认", 0L);
        ListUtils.addBookmark(svc, "https://www.bilibili.com/video/BV2", "第二集", "默认", 0L);
        svc.openSettings(0);
        tap("＋ 新建分组");
        // The new group name is trimmed; creating the same name a second time is refused with a
        // toast.
        type(" 攻略 ", "创建");
        assertEquals(Arrays.asList("默认", "攻略"), ListUtils.loadGroups(svc));
        tap("＋ 新建分组");
        type("攻略", "创建");
        assertEquals("分组已存在", ShadowToast.getTextOfLatestToast());
        tap("全部");

        // The moved entry is the second episode's, and it reads back at index 0 of the stored
        // list; selecting the new group then hides the first episode.
        row("第二集").performLongClick();
        tap("移动到其他分组");
        tap("攻略");
        assertEquals("攻略", stored("bookmarks").get(0).category);
        tap("攻略");
        assertNull(findText(top(), "第一集"));
        assertTrue(findText(top(), "第二集") != null);

        row("第二集").performLongClick();
        tap("删除收藏");
        // Deleting leaves one favourite; clearing removes the bookmarks key entirely but keeps the
        // groups.
        assertEquals(1, stored("bookmarks").size());
        tap("清空收藏");
        tap("确定");
        assertNull(prefs().getString("bookmarks", null));
        assertEquals(Arrays.asList("默认", "攻略"), ListUtils.loadGroups(svc));
    }

    @Test
    public void searchedFavouriteOpensAtItsSavedPlace() {
        ListUtils.addBookmark(svc, "https://www.bilibili.com/video/BV1", "第一集", "默认", 0L);
        ListUtils.addBookmark(svc, "https://www.bilibili.com/video/BV2", "第二集", "默认", 125L);
        svc.openSettings(0);
        tap("🔍 搜索收藏");
        // The lowercase query "bv2" still finds the entry whose URL ends in BV2, and its 125 s is
        // listed as 02:05.
        type("bv2", "搜索");
        assertNull(findText(top(), "第一集"));
        assertTrue(findText(top(), "▶ 02:05") != null);
        // Opening a favourite loads its URL with startPosition 125, shows the browser and closes
        // the panel.
        row("第二集").performClick();
        assertEquals("https://www.bilibili.com/video/BV2", web.getLastLoadedUrl());
        assertEquals(125L, svc.browserOverlay.startPosition);
        assertTrue(svc.browserOverlay.attached);
        assertFalse(svc.settingsPanel.isShowing);
    }

    @Test
    public void historyIsGroupedByDayOpenedDeletedAndCleared() {
        // The three entries are dated now, one day earlier and at epoch 0; the header lines for
        // today and earlier show one each and the total shows 3, while the header for the day
        // before is not checked.
        long now = System.currentTimeMillis();
        prefs().edit().putString("history", ListUtils.serialize(Arrays.asList(
                new LinkEntry("https://a.example/", "今天的页", now, "默认", 0L),
                new LinkEntry("https://b.example/", "昨天的页", now - DAY, "默认", 0L),
                new LinkEntry("https://c.example/", "旧页", 0L, "默认", 0L)))).apply();
        svc.openSettings(1);
        assertTrue(findText(top(), "今日 · 1条") != null && findText(top(), "更早 · 1条") != null && findText(top(), "共 3 条") != null);

        row("昨天的页").performLongClick();
        tap("删除这条历史");
        assertEquals(2, stored("history").size());
        // The old entry opens with startPosition 0; opening it closes the panel, so the panel is
        // opened again below.
        row("旧页").performClick();
        assertEquals("https://c.example/", web.getLastLoadedUrl());
        assertEquals(0L, svc.browserOverlay.startPosition);

        svc.openSettings(1);
        tap("清空历史");
        tap("确定");
        // Clearing history removes the key; clearing the cache must call clearCache, reload once
        // and show a toast.
        assertNull(prefs().getString("history", null));
        tap("清理缓存");
        tap("确定");
        assertTrue(web.wasClearCacheCalled());
        assertEquals(1, web.getReloadInvocations());
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
    }
}
