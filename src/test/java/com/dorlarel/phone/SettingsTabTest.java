/*
 * Tests the 设置 tab of the overlay panel by creating OverlayService directly, opening its settings
 * and using the tab's views, which are found by their text. Most tests check up to three places:
 * the value written to the preferences from DisplayUtils.prefs, the view that shows it, and the
 * live effect on the control bar, browser overlay, AI locator or bubble. Dialogs and menus open as
 * window-manager windows, so the helpers answer or choose in the topmost one. Statics are reset
 * before each test, and the service is destroyed afterwards only while it is still marked running.
 */
package com.dorlarel.phone;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.core.PresetStore;
import app.overlay.MaskStore;
import start.AppStart;

import static start.AppStart.find;
import static start.AppStart.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panel's 设置 tab, with the service started directly. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    /**
     * Kept so stopService can destroy the same service that svc refers to.
     */
    private ServiceController<OverlayService> controller;
    private OverlayService svc;
    private SharedPreferences prefs;

    @Before
    public void openSettingsTab() {
        AppStart.resetAppState();
        controller = Robolectric.buildService(OverlayService.class).create();
        svc = controller.get();
        // The same preferences the service reads, so tests can seed values and check what the tab
        // wrote.
        prefs = util.DisplayUtils.prefs(svc);
        // Every helper reads the tab from this panel's content frame, so the settings must be open
        // before any test runs.
        svc.openSettings(2);
    }

    @After
    public void stopService() {
        // resetAppState clears running before each test, so this destroys only a service that is
        // still flagged as running.
        if (OverlayService.running) controller.destroy();
    }

    private View tab() {
        // Looked up on every call, so helpers see the tab as it stands after a click has changed
        // or rebuilt it.
        return svc.settingsPanel.getContentFrame().getChildAt(0);
    }


    private void click(String text) {
        // find returns null when no TextView has exactly this text, so a wrong label fails here
        // with a NullPointerException.
        find(tab(), TextView.class, text).performClick();
    }

    /** The last row's view after the one whose text is text (a preset's ⋯, a mask's 删除). */
    private void clickNextTo(String text) {
        // Assumes the label sits directly inside its row.
        ViewGroup row = (ViewGroup) find(tab(), TextView.class, text).getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
    }

    private void answer(String typed) {
        List<View> views = windows(svc);
        // The dialog is the topmost window, which is the last entry in the bottom-to-top list.
        View dialog = views.get(views.size() - 1);
        // With null, the prefilled text is kept; for example, answering 保存当前为预设 this way saves
        // under 预设1. 确定 is clicked in either case.
        if (typed != null) find(dialog, EditText.class, null).setText(typed);
        find(dialog, TextView.class, "确定").performClick();
    }

    private void choose(String item) {
        List<View> views = windows(svc);
        // Menus are windows too, so the item is picked from the topmost one.
        find(views.get(views.size() - 1), TextView.class, item).performClick();
    }

    @Test
    public void switchesShowTheirValueWriteTheirKeyAndTakeEffect() {
        Switch dim = find(tab(), Switch.class, "控制栏自动变淡");
        // With nothing stored, the switch shows checked, matching the default of true used when
        // bar_auto_dim is read back.
        assertTrue(dim.isChecked());
        dim.performClick();
        assertFalse(prefs.getBoolean("bar_auto_dim", true));
        find(tab(), Switch.class, "显示日志窗口").performClick();
        assertTrue(prefs.getBoolean("log_overlay", false));
        // Turning on 显示日志窗口 shows the log overlay at once.
        assertTrue(svc.logOverlay.visible);
    }

    @Test
    public void slidersStoreTheOpacityWithAFloorAndApplyIt() {
        TextView label = find(tab(), TextView.class, "控制栏不透明度");
        ViewGroup group = (ViewGroup) label.getParent();
        // The SeekBar is the view directly after its label in the same group.
        SeekBar bar = (SeekBar) group.getChildAt(group.indexOfChild(label) + 1);
        assertEquals(92, bar.getProgress());
        // Calls the listener as a user drag would, with fromUser true; progress 10 stores and
        // applies 0.30 as the floor.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true);
        assertEquals(0.30f, prefs.getFloat("bar_alpha", 0f), 1e-6);
        assertEquals(0.30f, svc.controlBar.bar.getAlpha(), 1e-6);
    }

    @Test
    public void locationModeChipsSwitchTheModeRestyleAndStartTheEstimatorOver() {
        // With AI enabled and the overlays updated, aiLocator exists before the mode is changed.
        prefs.edit().putBoolean("ai_enabled", true).apply();
        svc.updateAiOverlays();
        // Plants a previous estimate, which switching mode must clear, so lastX is expected to be
        // null afterwards.
        svc.aiLocator.lastX = 0.5f;
        click("SIFT");
        assertEquals("sift", prefs.getString("ai_location_mode", "ai"));
        assertEquals("sift", svc.aiLocator.matchMethod);
        assertNull(svc.aiLocator.lastX);
        // The chosen chip gets white text (-1), and the chip that was not chosen gets a different
        // colour.
        assertEquals(-1, find(tab(), TextView.class, "SIFT").getCurrentTextColor());
        assertEquals(-1275068417, find(tab(), TextView.class, "AI 模型").getCurrentTextColor());
    }

    @Test
    public void spriteStyleAndColourAreStoredMarkedAndShapeAndColourTheLogo() {
        android.widget.ImageView logo = svc.controlBar.getLogoView();
        // The default style draws the logo as a GradientDrawable; 至冬 · 寒气 swaps it for an
        // InsetDrawable, and 默认 · 光泽 brings the gradient back.
        assertTrue(logo.getDrawable() instanceof android.graphics.drawable.GradientDrawable);
        click("至冬 · 寒气");
        assertEquals(1, prefs.getInt("sprite_style", 0));
        assertEquals(-1, find(tab(), TextView.class, "至冬 · 寒气").getCurrentTextColor());
        assertTrue(logo.getDrawable() instanceof android.graphics.drawable.InsetDrawable);
        // Colour swatches are tagged with their ARGB int, so this one is found by its tag.
        View red = tab().findViewWithTag(-1354411);
        red.performClick();
        assertEquals(-1354411, prefs.getInt("sprite_color", 0));
        // The chosen colour is applied to the logo as an SRC_ATOP filter.
        assertEquals(new PorterDuffColorFilter(-1354411, PorterDuff.Mode.SRC_ATOP), logo.getColorFilter());
        click("默认 · 光泽");
        assertTrue(logo.getDrawable() instanceof android.graphics.drawable.GradientDrawable);
    }

    /** The text the view draws, in Robolectric's recording canvas. */
    private static String drawnText(View view) {
        // Gives the view a 200 by 200 size, so it has bounds to draw into.
        view.layout(0, 0, 200, 200);
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        org.robolectric.shadows.ShadowLegacyCanvas shadow = org.robolectric.shadow.api.Shadow.extract(canvas);
        // Returns only the first recorded drawText, and null when nothing was drawn.
        return shadow.getTextHistoryCount() == 0 ? null : shadow.getDrawnTextEvent(0).text;
    }

    @Test
    public void directionTextNamesTheCompassDirectionFromASubtitleOrThePose() {
        prefs.edit().putBoolean("ai_enabled", true).putBoolean("ai_direction_enabled", true).apply();
        svc.showBrowser(true);
        // Feeds the browser's text listener a subtitle that names a direction; with 显示方向文字 still
        // off, the bubble draws nothing.
        svc.browserOverlay.textListener.invoke("我们往东北方向走");
        assertNull(drawnText(svc.aiBubble.content));
        find(tab(), Switch.class, "显示方向文字").performClick();
        // Once the switch is on, the bubble draws 东北, taken from the earlier subtitle.
        assertEquals("东北", drawnText(svc.aiBubble.content));
        // Lets three seconds of main-looper time pass, after which the pose sent next is expected
        // to decide the text.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        new app.ui.OverlayCallback(svc, 16).invoke(new app.pose.Pose(200f, 0.9f, null, null, 0f, null, 0f));
        assertEquals("南", drawnText(svc.aiBubble.content));
    }

    @Test
    public void immersiveSemiAlphaLowersTheBrowserOnlyWhileImmersive() {
        TextView label = find(tab(), TextView.class, "沉浸半透明度");
        ViewGroup group = (ViewGroup) label.getParent();
        SeekBar semi = (SeekBar) group.getChildAt(group.indexOfChild(label) + 1);
        // Sets progress 51 before immersive mode; the browser alpha stays 1 until immersive is on,
        // is 0.8 while it is on, and returns to 1 when it is toggled off.
        shadowOf(semi).getOnSeekBarChangeListener().onProgressChanged(semi, 51, true);
        assertEquals(1f, svc.browserOverlay.layoutParams.alpha, 1e-6);
        svc.controlBar.getImmersiveButton().performClick();
        assertEquals(0.8f, svc.browserOverlay.layoutParams.alpha, 1e-6);
        svc.controlBar.getImmersiveButton().performClick();
        assertEquals(1f, svc.browserOverlay.layoutParams.alpha, 1e-6);
    }

    @Test
    public void immersiveAutoFullscreenClicksThePagesWebFullscreen() {
        svc.controlBar.getImmersiveButton().performClick();
        // Without the switch, entering immersive evaluates no JavaScript; with it on, the script
        // targets bpx-player-ctrl-web.
        assertNull(shadowOf(svc.browserOverlay.webView).getLastEvaluatedJavascript());
        // Leaves immersive, so the next press enters it again with the switch on.
        svc.controlBar.getImmersiveButton().performClick();
        find(tab(), Switch.class, "沉浸时自动网页全屏").performClick();
        svc.controlBar.getImmersiveButton().performClick();
        assertTrue(shadowOf(svc.browserOverlay.webView).getLastEvaluatedJavascript().contains("bpx-player-ctrl-web"));
    }

    @Test
    public void immersiveDialogTransparentSeesThroughTheDialogCardWhileImmersive() {
        find(tab(), Switch.class, "沉浸时对话框透明").performClick();
        svc.controlBar.getImmersiveButton().performClick();
        // Opens a dialog window; its first child is the card checked for a see-through background
        // and white title text.
        click("保存当前为预设");
        ViewGroup card = (ViewGroup) ((ViewGroup) windows(svc).get(windows(svc).size() - 1)).getChildAt(0);
        assertTrue(card.getBackground().getAlpha() < 128);
        assertEquals(0xFFFFFFFF, ((TextView) card.getChildAt(0)).getCurrentTextColor());
        // Confirms with the prefilled name, closing the dialog before immersive is left.
        answer(null);
        svc.controlBar.getImmersiveButton().performClick();
        click("保存当前为预设");
        card = (ViewGroup) ((ViewGroup) windows(svc).get(windows(svc).size() - 1)).getChildAt(0);
        // Outside immersive, the card background is fully opaque.
        assertEquals(255, card.getBackground().getAlpha());
    }

    @Test
    public void masksAreAddedAndRemovedAndReachTheBrowser() {
        click("＋ 圆形");
        click("＋ 矩形");
        // MaskStore holds both masks. The shortcut bar's list is read once, and later shows a
        // single item, so it is updated in place.
        List masks = MaskStore.load(svc);
        assertEquals(2, masks.size());
        List<app.overlay.CutoutBounds> cut = svc.browserOverlay.shortcutBar.masks;
        assertEquals(2, cut.size());
        // Labels pair the shape with a number, here 圆形 1 and 矩形 2.
        assertNotNull(find(tab(), TextView.class, "矩形 2"));
        // Deletes the circle through its row's last view; afterwards the remaining rectangle no
        // longer shows as 矩形 2.
        clickNextTo("圆形 1");
        masks = MaskStore.load(svc);
        assertEquals(1, masks.size());
        assertFalse(((app.overlay.CutoutBounds) masks.get(0)).circle);
        assertNull(find(tab(), TextView.class, "矩形 2"));
        assertEquals(1, cut.size());
        assertFalse(cut.get(0).circle);
    }

    @Test
    public void presetsSaveApplyAndRefuseATakenBlankName() throws Exception {
        // Seeds bar_alpha at 0.5 so that the saved preset carries it.
        prefs.edit().putFloat("bar_alpha", 0.5f).commit();
        click("保存当前为预设");
        // Without typing, the prefilled 预设1 is saved and becomes the current preset.
        answer(null);
        assertEquals("预设1", PresetStore.getCurrentPresetName(svc));
        click("新建空白预设");
        // A blank preset with a taken name is refused, so bar_alpha stays at 0.5.
        answer("预设1");
        assertEquals(0.5f, prefs.getFloat("bar_alpha", 0f), 1e-6);
        click("新建空白预设");
        // A new blank preset clears the stored settings, so bar_alpha is absent afterwards.
        answer("空");
        assertFalse(prefs.contains("bar_alpha"));
        prefs.edit().putFloat("bar_alpha", 0.8f).commit();
        // Tapping the saved preset's row applies 0.5 to the preferences and to the live control
        // bar, and marks that preset as current.
        click("预设1");
        assertEquals(0.5f, prefs.getFloat("bar_alpha", 0f), 1e-6);
        assertEquals(0.5f, svc.controlBar.bar.getAlpha(), 1e-6);
        assertNotNull(find(tab(), TextView.class, "● 预设1（当前）"));
        // Switching away stored 0.8 into 空; each key is kept as an object holding its value under
        // v.
        assertEquals(0.8f, (float) PresetStore.loadPresets(svc).getJSONObject("空").getJSONObject("bar_alpha").getDouble("v"), 1e-6);
    }

    @Test
    public void presetMenuCopiesRenamesRefusesABlankOrTakenNameSayingWhyAndKeepsTheCurrentOne() {
        // The later save becomes current, so 甲 is listed as ● 甲（当前）.
        PresetStore.savePreset(svc, "乙");
        PresetStore.savePreset(svc, "甲");
        // Rebuilds the tab so that it lists presets saved outside it.
        svc.settingsPanel.refreshContent();
        clickNextTo("● 甲（当前）");
        choose("复制预设");
        // Accepts the prefilled copy name, which the later rename step shows to be 甲 副本.
        answer(null);
        clickNextTo("● 甲（当前）");
        choose("复制预设");
        // Typed names are trimmed, so " 乙 " matches the existing 乙 and is refused with a toast
        // naming it.
        answer(" 乙 ");
        assertEquals("预设已存在：乙", ShadowToast.getTextOfLatestToast());
        clickNextTo("● 甲（当前）");
        choose("重命名");
        answer("甲 副本");
        assertEquals("预设已存在：甲 副本", ShadowToast.getTextOfLatestToast());
        clickNextTo("● 甲（当前）");
        choose("重命名");
        // A name made only of spaces counts as empty and is refused.
        answer("  ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Three presets exist: 甲, 乙 and the copy; the refused attempts added none.
        assertEquals(3, PresetStore.loadPresets(svc).length());
        clickNextTo("乙");
        choose("重命名");
        // Renaming a preset that is not current leaves 甲 current, and the name is stored trimmed
        // as 丙.
        answer(" 丙 ");
        assertEquals("甲", PresetStore.getCurrentPresetName(svc));
        clickNextTo("● 甲（当前）");
        choose("重命名");
        // Renaming the current preset moves the current marker to the new name 丁.
        answer("丁");
        JSONObject presets = PresetStore.loadPresets(svc);
        assertTrue(presets.has("甲 副本") && presets.has("丙") && presets.has("丁") && presets.length() == 3);
        assertEquals("丁", PresetStore.getCurrentPresetName(svc));
        clickNextTo("● 丁（当前）");
        // Deleting the current preset is refused, whereas deleting another preset removes it.
        choose("删除预设");
        assertTrue(PresetStore.loadPresets(svc).has("丁"));
        clickNextTo("甲 副本");
        choose("删除预设");
        assertFalse(PresetStore.loadPresets(svc).has("甲 副本"));
    }
}
