/*
 * Robolectric tests build MainActivity through create, start and resume and check what it shows
 * and stores. They cover the texts on first start, a permission status that follows the overlay
 * grant only while the activity is resumed, the immersive checkbox round-tripping through
 * lanren_prefs, and the single preset written on first start. AppStart.resetAppState runs before
 * each test, so every test begins from that reset state.
 */
package com.dorlarel.phone;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import start.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its status refresher, the immersive toggle and the default preset. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void resetState() {
        AppStart.resetAppState();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenShowsRowsStatusButtonsAndTheCheckLayer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StringBuilder texts = new StringBuilder();
        // The texts that AppStart.collectTexts appends from the whole decor view are searched by
        // substring, so their order and any extra texts do not affect the result.
        AppStart.collectTexts(activity.getWindow().getDecorView(), texts);
        String shown = texts.toString();
        // The status line expects 4 missing items and a stopped service, as in a fresh run with
        // nothing granted; one of the expected texts is the update check still in progress.
        for (String expected : new String[]{"懒人妈宝", "AI攻略浏览器 · 1.0", "悬浮窗权限", "通知权限(保活)", "屏幕录制(AI导航)",
                "无障碍服务(连点+雷达追踪)", "✘ 未授权", "权限：还差 4 项    浮窗服务：未启动", "启动浮窗", "停止浮窗", "自动进入沉浸模式",
                "未登录（请回到登录页验证卡密；卡密留空可直接免费进入）", "回到登录页", "购卡", "检查更新", "最新公告", "正在检查更新…"}) {
            // Passing the expected text as the message makes a failure name the text that was not
            // found.
            assertTrue(expected, shown.contains(expected));
        }
        assertTrue(activity.dialogLayout != null);
    }

    @Test
    public void statusFollowsGrantsOnlyWhileInFront() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowSettings.setCanDrawOverlays(true);
        // Advancing the main looper 1100 ms gives the status refresher time to run, after which
        // the overlay row reads granted and the missing count drops from 4 to 3.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("✔ 已授权", activity.overlayPermStatus.getText().toString());
        assertEquals("权限：还差 3 项    浮窗服务：未启动", activity.statusView.getText().toString());
        // While paused, revoking the grant and idling 3000 ms must leave the old text, so the
        // refresher must not run in the background; resume alone, without idling, must refresh at
        // once.
        controller.pause();
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("✔ 已授权", activity.overlayPermStatus.getText().toString());
        controller.resume();
        assertEquals("✘ 未授权", activity.overlayPermStatus.getText().toString());
    }

    @Test
    public void immersiveToggleIsStoredAndShownAgain() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setChecked alone, with no click, is expected to write auto_immersive to lanren_prefs.
        findToggle(first).setChecked(true);
        assertTrue(context.getSharedPreferences("lanren_prefs", 0).getBoolean("auto_immersive", false));
        // A second activity built afterwards must read the stored flag back into its own checkbox.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(findToggle(second).isChecked());
    }

    @Test
    public void firstStartStoresTheDefaultPreset() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The presets are stored as one JSON object under "presets", one key per preset; exactly
        // one key must exist after the first setup.
        JSONObject presets = new JSONObject(context.getSharedPreferences("lanren_presets", 0).getString("presets", "{}"));
        assertEquals(1, presets.length());
        assertTrue(presets.has("默认"));
    }

    private static CheckBox findToggle(MainActivity activity) {
        // The toggle is found by position, as the third child of the layout that holds
        // startButton; if that layout changes, this cast fails or returns a different view.
        return (CheckBox) ((ViewGroup) activity.startButton.getParent()).getChildAt(2);
    }
}
