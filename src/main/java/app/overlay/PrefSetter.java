/*
 * Routes values coming from settings controls into SharedPreferences writes and owner callbacks,
 * with one instance per control and its kind choosing the behaviour. invoke casts the value by
 * kind and sends booleans to applyToggle, numbers to applyAlpha, strings to applyName and a Switch
 * to the owner's toggle field. Any kind it does not list saves an integer under
 * immersive_semi_alpha. Each write uses apply(), which updates the in-memory preferences at once,
 * so a callback fired right after it already reads the new value.
 */
package app.overlay;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import util.DisplayUtils;

public final class PrefSetter extends Lambda implements Function1 {
    /**
     * Panel whose service supplies the Context for every preferences write and whose callbacks are
     * fired after each write; kind 4 also stores a Switch on it.
     */
    public final SettingsPanel owner;
    /**
     * Read by invoke and again by the apply helpers, so one number must mean the same setting in
     * all of them; for example 12 routes to applyAlpha and there also picks the browser_alpha key.
     */
    public final int kind;

    public PrefSetter(SettingsPanel settingsPanel, int kind) {
        // The 1 passed to Lambda is the arity, matching the single argument that Function1 callers
        // hand to invoke.
        super(1);
        this.kind = kind;
        this.owner = settingsPanel;
    }

    @Override
    public final Object invoke(Object value) {
        // Every path returns Unit, which is what Kotlin callers of a Function1 returning Unit
        // expect.
        Unit unit = Unit.INSTANCE;
        int kind = this.kind;
        SettingsPanel settingsPanel = this.owner;
        // The cast in each case must match what the control passes: kind 12 receiving a Boolean
        // would throw ClassCastException, while the Number casts accept an Integer or a Float
        // alike.
        switch (kind) {
            case 0: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 1: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 2: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 3: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 4: {
                // Kind 4 writes nothing to preferences and fires no callback; it only stores the
                // Switch on the panel.
                Switch toggleSwitch = (Switch)value;
                settingsPanel.toggle = toggleSwitch;
                return unit;
            }
            case 5: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 6: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 7: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 8: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 9: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 10: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 11: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 12: {
                // Kinds 12 and 15 share applyAlpha, which picks the key by kind; value 0.8f with
                // kind 12 ends as browser_alpha = 0.8.
                this.applyAlpha(((Number)value).floatValue());
                return unit;
            }
            case 13: {
                // Kinds 13 and 14 both call applyName, which tells them apart by kind.
                this.applyName((String)value);
                return unit;
            }
            case 14: {
                this.applyName((String)value);
                return unit;
            }
            case 15: {
                this.applyAlpha(((Number)value).floatValue());
                return unit;
            }
            case 16: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 17: {
                this.applyToggle((Boolean)value);
                return unit;
            }
            case 18: {
                this.applyToggle((Boolean)value);
                return unit;
            }
        }
        // Reached by any kind without a case above; intValue truncates, so 120.7 becomes 120,
        // which is then bounded by DisplayUtils.clamp with 0 and 230 before it is stored.
        int alpha = ((Number)value).intValue();
        Context context = settingsPanel.service;
        // Mode 0 is Context.MODE_PRIVATE; the value is applied before onOpacityChange runs, so the
        // listener sees it.
        SharedPreferences.Editor editor = context.getSharedPreferences("lanren_prefs", 0).edit();
        editor.putInt("immersive_semi_alpha", DisplayUtils.clamp(alpha, 0, 230)).apply();
        settingsPanel.onOpacityChange.invoke();
        return unit;
    }

    /**
     * Only kind 12 writes browser_alpha; kind 15, and any other kind, falls into the default case
     * and writes bar_alpha. Both paths end by calling onOpacityChange.
     */
    public final void applyAlpha(float alpha) {
        int kind = this.kind;
        SettingsPanel settingsPanel = this.owner;
        switch (kind) {
            default: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putFloat("bar_alpha", alpha).apply();
                settingsPanel.onOpacityChange.invoke();
                return;
            }
            // Case 12 has no body, so control leaves the switch and reaches the browser_alpha
            // write below.
            case 12: 
        }
        Context context = settingsPanel.service;
        context.getSharedPreferences("lanren_prefs", 0).edit().putFloat("browser_alpha", alpha).apply();
        settingsPanel.onOpacityChange.invoke();
    }

    /**
     * The name is passed to the callback unchanged, an empty string included; refreshPresets runs
     * after the callback so the rebuilt list includes the save or creation.
     */
    public final void applyName(String name) {
        int kind = this.kind;
        SettingsPanel settingsPanel = this.owner;
        // Kind 13 goes to onPresetSave and every other kind, only 14 from invoke, to
        // onPresetCreate; both then rebuild the preset list.
        switch (kind) {
            default: {
                settingsPanel.onPresetCreate.invoke(name);
                settingsPanel.refreshPresets();
                return;
            }
            case 13: 
        }
        settingsPanel.onPresetSave.invoke(name);
        settingsPanel.refreshPresets();
    }

    public final void applyToggle(boolean enabled) {
        // Most kinds save a boolean to lanren_prefs and then fire onSettingsChange, which re-applies the
        // settings; the exceptions are noted at their cases.
        int kind = this.kind;
        SettingsPanel settingsPanel = this.owner;
        switch (kind) {
            // Kind 1 goes through DisplayUtils.prefs instead of getSharedPreferences. When
            // enabled, it reads playback_rate, which defaults to 1.0 when absent, and writes that
            // same value back, so the key is stored from then on. No owner callback fires.
            case 1: {
                Service context = settingsPanel.service;
                DisplayUtils.prefs(context).edit().putBoolean("rate_memory", enabled).apply();
                if (enabled) {
                    Service context2 = settingsPanel.service;
                    float rate = DisplayUtils.prefs(context2).getFloat("playback_rate", 1.0f);
                    DisplayUtils.prefs(context2).edit().putFloat("playback_rate", rate).apply();
                    return;
                }
                return;
            }
            // Covers every kind without its own case, which from invoke means only 18; it saves
            // hotkey_pause_hide and fires no callback.
            default: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("hotkey_pause_hide", enabled).apply();
                return;
            }
            case 0: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("bilibili_adblock", enabled).apply();
                settingsPanel.onSettingsChange.invoke();
                return;
            }
            case 2: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("show_direction_text", enabled).apply();
                settingsPanel.onSettingsChange.invoke();
                return;
            }
            case 3: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("ai_direction_enabled", enabled).apply();
                settingsPanel.onSettingsChange.invoke();
                return;
            }
            case 5: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("ai_view_cone_enabled", enabled).apply();
                settingsPanel.onSettingsChange.invoke();
                return;
            }
            case 6: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("ai_location_enabled", enabled).apply();
                settingsPanel.onSettingsChange.invoke();
                return;
            }
            case 7: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("ai_location_enhance", enabled).apply();
                settingsPanel.onSettingsChange.invoke();
                return;
            }
            // Kind 8 refreshes features rather than firing onSettingsChange.
            case 8: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("ai_debug_visualize", enabled).apply();
                settingsPanel.onAiDebugChange.invoke();
                return;
            }
            case 9: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("subtitle_auto_pause", enabled).apply();
                settingsPanel.onSettingsChange.invoke();
                return;
            }
            // Like the default case, kind 10 only saves its value and fires no callback.
            case 10: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("immersive_auto_fullscreen", enabled).apply();
                return;
            }
            // Kind 11 passes the new state to onLogWindowToggle instead of onSettingsChange.
            case 11: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("log_overlay", enabled).apply();
                // The callback receives the same boolean that was just saved.
                settingsPanel.onLogWindowToggle.invoke(enabled);
                return;
            }
            case 16: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("bar_auto_dim", enabled).apply();
                settingsPanel.onSettingsChange.invoke();
                return;
            }
            case 17: {
                Context context = settingsPanel.service;
                context.getSharedPreferences("lanren_prefs", 0).edit().putBoolean("immersive_dialog_transparent", enabled).apply();
                settingsPanel.onSettingsChange.invoke();
                return;
            }
        }
    }
}
