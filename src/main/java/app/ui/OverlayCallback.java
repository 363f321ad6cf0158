/*
 * A single-argument callback that routes one kind of event to the overlay service, chosen by the
 * branch index fixed at construction. invoke casts the incoming value by branch: numbers switch
 * the location mode or the playback rate, Booleans go to handleToggle, Strings go to handleText, a
 * Pose drives the radar arrow and compass, and any other branch treats the value as a
 * DetectionResult for the debug preview. Every handler reads and writes fields of the shared
 * OverlayService and its overlays, and persists settings and presets through SharedPreferences.
 * The subtitle branch (11) also keeps static DirectionTable state and a subtitle history between
 * calls, so each call builds on earlier ones. It also works with the pose branch (16) through the
 * radar's eventPending and pendingValue fields and the service's lastOverlayTime.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.dorlarel.phone.OverlayService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONObject;

import app.core.PresetStore;
import app.nav.CommandHints;
import app.nav.Direction;
import app.nav.DirectionTable;
import app.nav.Logger;
import app.nav.Match;
import app.overlay.AnimState;
import app.overlay.AvatarOverlay;
import app.overlay.ComparePreviewView;
import app.overlay.CompassView;
import app.overlay.DebugBubble;
import app.overlay.FloatingBar;
import app.overlay.FloatingBrowser;
import app.overlay.FloatingPanel;
import app.overlay.CompassBubble;
import app.overlay.LogOverlay;
import app.overlay.BarIconView;
import app.overlay.SettingsPanel;
import app.overlay.SpeedPanel;
import app.pose.DetectionResult;
import app.pose.Pose;
import app.pose.PoseEstimator;
import app.render.ArrowStyle;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;
import util.DisplayUtils;

/**
 * Extends the Kotlin Lambda base with arity one, so an instance can be passed wherever a Function1
 * is expected. Each instance serves one event source for its whole life, because the branch never
 * changes.
 */
public final class OverlayCallback extends Lambda implements Function1 {

    /**
     * Picks the case that runs in invoke and, through it, in handleText or handleToggle. The same
     * number is tested in both switches, so a branch that invoke forwards must have a matching
     * case (or the default) in the helper.
     */
    public final int branch;
    /**
     * The service whose overlays, handlers and preference files every branch reads and mutates; no
     * branch creates its own service state apart from lazily built overlays.
     */
    public final OverlayService service;

    public OverlayCallback(OverlayService service, int branch) {
        // Lambda(1) records the arity as one argument.
        super(1);
        this.branch = branch;
        this.service = service;
    }

    /**
     * Casts value to the type its branch expects, so a value of the wrong type fails with
     * ClassCastException and a null Boolean fails on unboxing. Every path returns Unit.INSTANCE.
     */
    @Override
    public final Object invoke(Object value) {
        Unit result = Unit.INSTANCE;
        int position = branch;
        OverlayService self = service;
        // Branches 1, 6–10, 13 and 14 forward to handleToggle; 2–5, 11 and 12 forward to
        // handleText; 0, 15 and 16 are handled inline; any other number falls to the default
        // DetectionResult case.
        switch (position) {
            case 0: {
                Number idx = (Number) value;
                // Only index 0 acts; any other index, for example 1, returns without touching the
                // stored mode or the locator.
                if (idx.intValue() == 0) {
                    SharedPreferences.Editor editor = self.getSharedPreferences("lanren_prefs", Context.MODE_PRIVATE).edit();
                    // apply() queues the disk write and updates the in-memory preference map at
                    // once, so later reads of ai_location_mode in this process already see the new
                    // value.
                    editor.putString("ai_location_mode", "sift").apply();
                    // The locator and the bubble may not exist yet; each is reset only when
                    // present, so their old results do not carry over into the new mode.
                    PoseEstimator poseEstimator = self.aiLocator;
                    if (poseEstimator != null) {
                        poseEstimator.reset();
                    }
                    CompassBubble aiOverlay = self.aiBubble;
                    if (aiOverlay != null) {
                        aiOverlay.clearHighlight();
                    }
                    // Called after the mode is stored and the old state is cleared, so the
                    // overlays are rebuilt against the new setting.
                    self.updateAiOverlays();
                    DisplayUtils.showToast(self, "\u5df2\u5207\u6362\u4e3a SIFT \u5b9a\u4f4d\u7b97\u6cd5");
                }
                return result;
            }
            case 1:
                handleToggle((Boolean) value);
                return result;
            case 2:
                handleText((String) value);
                return result;
            case 3:
                handleText((String) value);
                return result;
            case 4:
                handleText((String) value);
                return result;
            case 5:
                handleText((String) value);
                return result;
            case 6:
                handleToggle((Boolean) value);
                return result;
            case 7:
                handleToggle((Boolean) value);
                return result;
            case 8:
                handleToggle((Boolean) value);
                return result;
            case 9:
                handleToggle((Boolean) value);
                return result;
            case 10:
                handleToggle((Boolean) value);
                return result;
            case 11:
                handleText((String) value);
                return result;
            case 12:
                handleText((String) value);
                return result;
            case 13:
                handleToggle((Boolean) value);
                return result;
            case 14:
                handleToggle((Boolean) value);
                return result;
            case 15: {
                // Accepts any Number; for example an Integer 2 becomes 2.0f.
                float rate = ((Number) value).floatValue();
                FloatingBrowser browser = self.browserOverlay;
                if (browser != null) {
                    // The rate is always applied to the browser. It is written to preferences only
                    // when rate_memory is on, and that flag defaults to true when it has never
                    // been set.
                    browser.playbackRate = rate;
                    Context ctx = browser.appContext;
                    if (ctx.getSharedPreferences("lanren_prefs", 0).getBoolean("rate_memory", true)) {
                        ctx.getSharedPreferences("lanren_prefs", 0).edit()
                           .putFloat("playback_rate", rate).apply();
                    }
                    // Runs after playbackRate is assigned, so the injected script works from the
                    // new rate.
                    browser.injectRateScript();
                    Logger.instance.info("\u500d\u901f\u5207\u6362\u4e3a " + rate + "\u00d7");
                }
                return result;
            }
            case 16: {
                Pose pose = (Pose) value;
                AvatarOverlay radar = self.radarOverlay;
                Float x = pose.x;
                Float y = pose.y;
                Float heading = pose.heading;
                if (radar != null) {
                    // A point exists only when both coordinates are present. A lone x or y counts
                    // as no position.
                    Pair pt = (x != null && y != null) ? new Pair(x, y) : null;
                    // Read again on every pose, so toggling ai_location_enabled takes effect on
                    // the next frame without any other signal.
                    boolean showEnabled = self.getSharedPreferences("lanren_prefs", 0).getBoolean("ai_location_enabled", false);
                    // elapsedRealtime is monotonic and keeps counting in deep sleep, so the 2000
                    // ms and 3000 ms windows below are not affected by wall-clock changes.
                    long now = SystemClock.elapsedRealtime();
                    Object dimensions;
                    // Any Throwable from the lookup is passed to ResultKt.createFailure. A Result.Failure result leaves
                    // screenSize null; otherwise the int[] is used.
                    try {
                        Function0 th = radar.touchHelper;
                        dimensions = th != null ? (int[]) th.invoke() : null;
                    } catch (Throwable t) {
                        dimensions = ResultKt.createFailure(t);
                    }
                    // screenSize is refreshed on every pose, whether or not the pose carries any
                    // data.
                    radar.screenSize = dimensions instanceof Result.Failure ? null : (int[]) dimensions;

                    Float facing = pose.facing;
                    // A pose with no facing, no point and no heading counts as lost tracking.
                    // Movement, gesture, tilt and pending-event state are all reset, but lastTime
                    // is still stamped with the current time.
                    if (facing == null && pt == null && heading == null) {
                        radar.moving = false;
                        radar.startTime = 0L;
                        radar.resetGesture();
                        radar.tilted = false;
                        radar.tiltValue = null;
                        radar.pendingValue = null;
                        radar.eventPending = false;
                        radar.lastTime = now;
                    } else {
                        radar.lastTime = now;
                        // ready mirrors the preference, and the subtitle branch reads it to decide
                        // whether to set eventPending.
                        radar.ready = showEnabled;
                        float confidence = pose.confidence;
                        float presence = pose.presence;
                        // shown needs the feature enabled, a point, confidence ≥ 0.5, presence ≥
                        // 0.35, and the point within 0.05 of the centre (0.5, 0.5). For example,
                        // (0.53, 0.54) gives hypot(0.03, 0.04) = 0.05, which is shown; (0.56,
                        // 0.50) gives 0.06, which is not.
                        radar.shown = showEnabled && pt != null && confidence >= 0.5f && presence >= 0.35f
                                && (float) Math.hypot(((Number) pt.getFirst()).floatValue() - 0.5f, ((Number) pt.getSecond()).floatValue() - 0.5f) <= 0.05f;
                        Float inc = null;
                        // inc is only computed when both heading and facing exist; otherwise it
                        // stays null and no tilt or pending value is updated.
                        if (heading != null && facing != null) {
                            inc = AvatarOverlay.normalizeAngle(heading - facing);
                        }
                        if (inc != null) {
                            // pendingValue and eventPending form a handshake with the subtitle
                            // branch. Whichever side arrives second sees the other's flag and
                            // calls commitPending, so the order of pose and subtitle does not
                            // matter.
                            radar.pendingValue = inc;
                            if (radar.eventPending) radar.commitPending();
                            if (radar.angle >= 0.0f) {
                                radar.queued = inc;
                                Float anchor = radar.anchor;
                                // The anchor is replaced only when inc drifts more than 20° from
                                // it. For example, anchor 10 and inc 35 gives 25, so it is
                                // replaced; inc 25 gives 15, so it is kept. A null anchor is never
                                // set here.
                                if (anchor != null && Math.abs(AvatarOverlay.normalizeAngle(inc.floatValue() - anchor.floatValue())) > 20.0f) {
                                    radar.anchor = inc;
                                }
                            }
                        }
                        // With the feature disabled, the tilt still follows inc, but the arrow is
                        // never computed, and the smoothing state in touchHandler is left as it
                        // was.
                        if (!showEnabled) {
                            radar.onTiltChanged(inc);
                            radar.moving = false;
                            radar.startTime = 0L;
                        } else {
                            // touchHandler holds the arrow smoothing state across frames:
                            // angleOverride is the smoothed angle, strengthOverride is a candidate
                            // large jump, and count is how many frames in a row have confirmed
                            // that jump.
                            AnimState ts = radar.touchHandler;
                            Pair ar;
                            // The labelled block lets the jump-rejection path leave early with ar
                            // = null, skipping the smoothed-output step.
                            label:
                            {
                                // Without a facing or a point the smoothing history is discarded,
                                // so the next valid frame starts fresh rather than blending with
                                // an old angle.
                                if (facing != null && pt != null) {
                                    // Uses the same confidence and presence thresholds as shown. A
                                    // low-quality frame yields no arrow but keeps the smoothing
                                    // history.
                                    if (!(confidence < 0.5f) && !(presence < 0.35f)) {
                                        double dx = ((Number) pt.getFirst()).floatValue() - 0.5f;
                                        double dy = ((Number) pt.getSecond()).floatValue() - 0.5f;
                                        float distance = (float) Math.hypot(dx, dy);
                                        // Inside the 0.035 dead zone around the centre no arrow is
                                        // produced, yet the history is kept for when the point
                                        // moves out again.
                                        if (!(distance < 0.035f)) {
                                            // atan2(dx, -dy) gives 0° for a point straight above
                                            // the centre (smaller y) and 90° for one to the right.
                                            // The % 360 and the +360 for negatives map it into [0,
                                            // 360): dx = -0.1, dy = 0 gives -90, which becomes
                                            // 270. Facing is then subtracted to make the angle
                                            // relative.
                                            float atan = (float) Math.toDegrees(Math.atan2(dx, -dy)) % 360.0f;
                                            float angleDiff = AvatarOverlay.normalizeAngle((atan < 0.0f ? atan + 360.0f : atan) - facing);
                                            Float mapVal = ts.angleOverride;
                                            // The first sample after a reset is taken as is, with
                                            // no smoothing.
                                            if (mapVal == null) {
                                                ts.angleOverride = angleDiff;
                                                ts.strengthOverride = null;
                                                ts.count = 0;
                                                ar = new Pair(Float.valueOf(angleDiff), Float.valueOf(distance));
                                            } else {
                                                float diffVal = AvatarOverlay.normalizeAngle(angleDiff - mapVal);
                                                // A change of more than 120° is treated as a
                                                // candidate jump. It must repeat on a second frame
                                                // within 40° of the candidate before it is accepted.
                                                // For example, with mapVal 0, 150 sets the candidate
                                                // with count 1 and no arrow; a following 160 is
                                                // within 40° of 150, so count becomes 2 and 160
                                                // replaces the angle.
                                                if (Math.abs(diffVal) > 120.0f) {
                                                    Float prev = ts.strengthOverride;
                                                    if (prev != null && Math.abs(AvatarOverlay.normalizeAngle(angleDiff - prev.floatValue())) <= 40.0f) {
                                                        ts.count++;
                                                    } else {
                                                        ts.strengthOverride = angleDiff;
                                                        ts.count = 1;
                                                    }
                                                    // A large jump must repeat before it replaces the smoothed angle
                                                    if (ts.count < 2) {
                                                        ar = null;
                                                        break label;
                                                    }
                                                    ts.angleOverride = angleDiff;
                                                    ts.strengthOverride = null;
                                                    ts.count = 0;
                                                } else {
                                                    ts.strengthOverride = null;
                                                    ts.count = 0;
                                                    // Smaller changes are smoothed by moving 45% of the
                                                    // way toward the new angle: mapVal 10 and angleDiff
                                                    // 30 give diff 20 and a new value of 10 + 9 = 19.
                                                    // Any pending jump candidate is dropped.
                                                    ts.angleOverride = AvatarOverlay.normalizeAngle(diffVal * 0.45f + mapVal);
                                                }
                                                Float smoothed = ts.angleOverride;
                                                if (smoothed != null) {
                                                    ar = new Pair(Float.valueOf(smoothed.floatValue()), Float.valueOf(distance));
                                                } else {
                                                    ar = null;
                                                }
                                            }
                                        } else {
                                            ar = null;
                                        }
                                    } else {
                                        ar = null;
                                    }
                                } else {
                                    ts.angleOverride = null;
                                    ts.strengthOverride = null;
                                    ts.count = 0;
                                    ar = null;
                                }
                            }
                            // ar pairs the smoothed relative angle with the point's distance from
                            // the centre.
                            if (ar != null) {
                                float arAngle = ((Number) ar.getFirst()).floatValue();
                                float intensity = ((Number) ar.getSecond()).floatValue();
                                float absHeading = Math.abs(arAngle);
                                int color;
                                // The absolute angle selects one of four packed color ints, with
                                // bands at ≤ 30°, ≤ 70°, ≤ 125° and beyond.
                                if (absHeading <= 30.0f) color = -13438836;
                                else if (absHeading <= 70.0f) color = -14167361;
                                else if (absHeading <= 125.0f) color = -1070569;
                                else color = -1554886;

                                // The two style values step down at 70° and up at 125°
                                // respectively, so sharper turns get different arrow parameters
                                // from near-straight ones.
                                float cursor = Math.abs(arAngle) >= 70.0f ? 1.6F : 2.4f;
                                float sp = Math.abs(arAngle) >= 125.0f ? 0.9f : 0.55f;
                                // Maps distance 0.035–0.1 onto 0–1 and then clamps it. For
                                // example, 0.0675 gives 0.5; 0.12 gives 1.3, which is clamped to
                                // 1; 0.03 is clamped to 0.
                                float nearAlongPathProgress = (intensity - 0.035f) / Math.max(0.000001f, 0.065f);
                                float lv = (nearAlongPathProgress < 0.0f) ? 0.0f : ((nearAlongPathProgress > 1.0f) ? 1.0f : nearAlongPathProgress);
                                radar.target = new ArrowStyle(arAngle, inc, color, cursor, sp, lv);
                                if (inc != null) {
                                    // The arrive gesture uses hysteresis. It starts once when lv ≤
                                    // 0.4 while idle, and idle is set again only when lv ≥ 0.75.
                                    // So the sequence 0.3, 0.5, 0.3 fires once, while 0.3, 0.8,
                                    // 0.3 fires twice.
                                    if (radar.angle >= 0.0f && lv >= 0.6f) radar.resetGesture();
                                    if (lv <= 0.4f && radar.idle) {
                                        radar.startGesture("arrive", inc);
                                        radar.idle = false;
                                    } else if (lv >= 0.75f) {
                                        radar.idle = true;
                                    }
                                    if (radar.shown) radar.onTiltChanged(inc);
                                    else {
                                        radar.tilted = false;
                                        radar.tiltValue = null;
                                    }
                                }
                                // lastValue and scale are seeded only on the first arrow, and only
                                // when lastValue is still null.
                                if (radar.lastValue == null) {
                                    radar.lastValue = Float.valueOf(arAngle);
                                    radar.scale = lv;
                                }
                                // startTime marks the last frame that produced an arrow, which
                                // starts the 2000 ms grace period used when frames stop producing
                                // one.
                                radar.moving = true;
                                radar.startTime = now;
                            } else {
                                if (radar.shown && inc != null) radar.onTiltChanged(inc);
                                else {
                                    radar.tilted = false;
                                    radar.tiltValue = null;
                                }
                                // When a frame yields no arrow, moving stays true for up to 2000
                                // ms after the last arrow. With the last arrow at 10000, a frame
                                // at 11500 keeps it, while one at 12100 clears it.
                                if (!(radar.moving && now - radar.startTime <= 2000L)) {
                                    radar.moving = false;
                                    radar.startTime = 0L;
                                }
                            }
                        }
                    }
                }
                // The compass update runs whether or not the radar exists, but it uses the same
                // pose fields.
                CompassBubble bubble = self.aiBubble;
                if (bubble != null) {
                    boolean aiOn = DisplayUtils.isNavigationCaptureEnabled(self);
                    CompassView content = bubble.content;
                    // A pose heading is applied only when navigation capture is on and at least
                    // 3000 ms have passed since the subtitle branch last set the direction through
                    // lastOverlayTime. A subtitle direction therefore holds for 3 s before pose
                    // headings take over again.
                    if (aiOn && heading != null && SystemClock.elapsedRealtime() - self.lastOverlayTime >= 3000L) {
                        float direction = heading;
                        content.direction = direction;
                        // Only non-negative directions replace lastValidDirection; a negative
                        // value or NaN (for which >= is false) keeps the previous one.
                        content.lastValidDirection = !(direction >= 0.0f) ? content.lastValidDirection : direction;
                        content.invalidate();
                    }
                    // Without tracking capture or a full point the highlight is cleared, so an old
                    // focus point is never left on screen.
                    if (DisplayUtils.isTrackingCaptureEnabled(self) && x != null && y != null) {
                        content.setAiEnabled(true);
                        content.focusPoint = new float[]{x, y};
                        if (heading != null) {
                            content.focusHeading = heading;
                        }
                        content.invalidate();
                    } else {
                        bubble.clearHighlight();
                    }
                }
                return result;
            }
            default: {
                // Reached by every branch number without its own case, and the value is cast to
                // DetectionResult without a check.
                DetectionResult frame = (DetectionResult) value;
                DebugBubble debug = self.debugOverlay;
                if (debug != null) {
                    ComparePreviewView preview = debug.content;
                    preview.result = frame;
                    // The layout is always requested, but redraw is requested only while the
                    // bubble is attached to a window.
                    preview.requestLayout();
                    if (debug.attached) preview.invalidate();
                }
                return result;
            }
        }
    }

    /**
     * Handles the preset branches (2–5), subtitle text (11) and the avatar target (default). The
     * whole body runs inside a try, so any Throwable, including checked JSON exceptions, is
     * rethrown unchanged through sneakyThrow.
     */
    public final void handleText(String text) {
        try {
            int position = branch;
            switch (position) {
                case 2: {
                    OverlayService svc = service;
                    String current = PresetStore.getCurrentPresetName(svc);
                    // Runs before loadPreset loads the target's data, so it acts on the settings
                    // still in place. It is skipped when Intrinsics.areEqual holds for the two names.
                    if (!Intrinsics.areEqual(current, text)) PresetStore.savePreset(svc, current);
                    JSONObject presets = PresetStore.loadPresets(svc);
                    // optJSONObject returns null both for a missing name and for a value that is
                    // not an object, so both end in the not-found toast without changing the
                    // current preset.
                    JSONObject data = presets.optJSONObject(text);
                    boolean ok;
                    if (data == null) {
                        ok = false;
                    } else {
                        // The preset's data is applied before the current name is recorded. Both
                        // writes happen only when the data exists.
                        PresetStore.loadPreset(svc, data);
                        svc.getSharedPreferences("lanren_presets", Context.MODE_PRIVATE).edit()
                           .putString("current", text).apply();
                        ok = true;
                    }
                    if (!ok) {
                        DisplayUtils.showToast(svc, "\u9884\u8bbe\u4e0d\u5b58\u5728\uff1a" + text);
                    } else {
                        // After a successful switch the overlays are re-laid out, and the settings
                        // panel is refreshed only if it is on screen.
                        svc.relayoutOverlays();
                        FloatingPanel sp = svc.settingsPanel;
                        if (sp != null && sp.isShowing) sp.refreshContent();
                        Logger.instance.info("\u5207\u6362\u9884\u8bbe\uff1a" + text);
                        DisplayUtils.showToast(svc, "\u5df2\u5207\u6362\u9884\u8bbe\uff1a" + text);
                    }
                    return;
                }
                case 3: {
                    OverlayService svc = service;
                    // savePreset's boolean result decides the toast: false shows a fixed message,
                    // true shows one that names the preset.
                    boolean saved = PresetStore.savePreset(svc, text);
                    if (!saved) {
                        DisplayUtils.showToast(svc, "\u9884\u8bbe\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
                    } else {
                        DisplayUtils.showToast(svc, "\u5df2\u4fdd\u5b58\u9884\u8bbe\uff1a" + text);
                    }
                    return;
                }
                case 4: {
                    OverlayService svc = service;
                    // Saves the current preset first, so its live settings are not lost when the
                    // blank preset replaces them.
                    PresetStore.savePreset(svc, PresetStore.getCurrentPresetName(svc));
                    // The name is trimmed before it is checked, so " A " and "A" count as the same
                    // preset. The failure toast shows the untrimmed text, and both a blank name
                    // and an existing name share that toast.
                    String trimmed = StringsKt.trim((CharSequence) text).toString();
                    boolean ok;
                    if (StringsKt.isBlank(trimmed)) {
                        ok = false;
                    } else {
                        JSONObject presets = PresetStore.loadPresets(svc);
                        if (presets.has(trimmed)) {
                            ok = false;
                        } else {
                            // The new empty entry, the full preset map and the new current name
                            // are written in one apply. loadPreset then receives an empty
                            // JSONObject, which is the same empty object that was stored for the
                            // preset.
                            presets.put(trimmed, new JSONObject());
                            svc.getSharedPreferences("lanren_presets", Context.MODE_PRIVATE).edit()
                               .putString("presets", presets.toString())
                               .putString("current", trimmed).apply();
                            PresetStore.loadPreset(svc, new JSONObject());
                            ok = true;
                        }
                    }
                    if (!ok) {
                        DisplayUtils.showToast(svc, "\u9884\u8bbe\u5df2\u5b58\u5728\uff1a" + text);
                    } else {
                        svc.relayoutOverlays();
                        FloatingPanel sp = svc.settingsPanel;
                        if (sp != null && sp.isShowing) sp.refreshContent();
                        DisplayUtils.showToast(svc, "\u5df2\u65b0\u5efa\u7a7a\u767d\u9884\u8bbe\uff1a" + text);
                    }
                    return;
                }
                case 5: {
                    OverlayService svc = service;
                    JSONObject presets = PresetStore.loadPresets(svc);
                    boolean changed;
                    // Deletion is refused for a name that is absent, for the current preset, or
                    // when one preset or fewer remain. For example, with presets {A, B} and
                    // current A, deleting B succeeds and deleting A is refused.
                    if (!presets.has(text) || Intrinsics.areEqual(text, PresetStore.getCurrentPresetName(svc)) || presets.length() <= 1) {
                        changed = false;
                    } else {
                        presets.remove(text);
                        // Only the preset map is rewritten. The current name needs no change
                        // because the current preset can never be the one removed.
                        svc.getSharedPreferences("lanren_presets", Context.MODE_PRIVATE).edit()
                           .putString("presets", presets.toString()).apply();
                        changed = true;
                    }
                    DisplayUtils.showToast(svc, changed ? ("\u5df2\u5220\u9664\u9884\u8bbe\uff1a" + text) : "\u5f53\u524d\u9884\u8bbe\u6216\u6700\u540e\u4e00\u4e2a\u9884\u8bbe\u4e0d\u80fd\u5220\u9664");
                    return;
                }
                case 11: {
                    OverlayService svc = service;
                    // With ai_enabled off the whole branch returns here, so the auto-pause
                    // handling further down is skipped as well.
                    if (!svc.getSharedPreferences("lanren_prefs", Context.MODE_PRIVATE).getBoolean("ai_enabled", false)) {
                        return;
                    }
                    Direction dir = null;
                    if (!StringsKt.isBlank(text)) {
                        StringBuilder sb = new StringBuilder();
                        // Keeps only characters that appear in the fixed character set passed to
                        // StringsKt.contains. Any other character is dropped, so filtered may end
                        // up empty.
                        for (int i2 = 0; i2 < text.length(); i2++) {
                            char ch = text.charAt(i2);
                            if (StringsKt.contains("\u4e1c\u897f\u5357\u5317\u504f\u4e0a\u4e0b\u5de6\u53f3\u56fe\u8fb9\u524d\u9762\u65b9", ch, false)) sb.append(ch);
                        }
                        String filtered = sb.toString();
                        if (filtered.length() == 0) {
                            // Text with no kept characters clears the stored bias fragment and
                            // shows no direction.
                            DirectionTable.bias = "";
                        } else {
                            String axis;
                            // A stored bias fragment is combined with the new text via Intrinsics.stringPlus
                            // and then cleared, so it is used at most once.
                            if (DirectionTable.bias.length() > 0) {
                                axis = Intrinsics.stringPlus(DirectionTable.bias, filtered);
                                DirectionTable.bias = "";
                            } else {
                                axis = filtered;
                            }
                            // Scans axis from the left. At each position the first key in
                            // biasPattern order that passes the checks consumes its length. match
                            // keeps the longest accepted key's direction, and on equal lengths the
                            // earlier one wins.
                            String match = null;
                            int pos = 0;
                            int bestLen = 0;
                            while (pos < axis.length()) {
                                List pairs = (List) DirectionTable.biasPattern.getValue();
                                boolean advanced = false;
                                Iterator it = pairs.iterator();
                                while (it.hasNext()) {
                                    Pair ar = (Pair) it.next();
                                    String key = (String) ar.getFirst();
                                    String dir2 = (String) ar.getSecond();
                                    // Each pass moves pos forward by the consumed key's length or,
                                    // when no key is consumed, by one character.
                                    if (!axis.startsWith(key, pos)) continue;
                                    // axisTerms keys are consumed without producing a match, so
                                    // the characters they cover cannot start another key.
                                    if (DirectionTable.axisTerms.contains(key)) {
                                        pos += key.length();
                                        advanced = true;
                                        break;
                                    }
                                    int end = pos + key.length();
                                    boolean ok;
                                    // A mapWords key counts only at the end of the text or when
                                    // the next character is in directionWords; any other key
                                    // passes this check.
                                    if (!DirectionTable.mapWords.contains(key) || end >= axis.length()) {
                                        ok = true;
                                    } else {
                                        char nextCh = axis.charAt(end);
                                        ok = StringsKt.contains(DirectionTable.directionWords, nextCh, false);
                                    }
                                    if (!ok) continue;
                                    // A direction word only counts with a movement verb within 5 characters
                                    int winStart = (pos - 5 >= 0) ? pos - 5 : 0;
                                    int winEnd = (end + 5 <= axis.length()) ? end + 5 : axis.length();
                                    boolean movementHit = false;
                                    if (winStart < winEnd) {
                                        String window = axis.substring(winStart, winEnd);
                                        Iterator<String> mvIt = DirectionTable.moveVerbs.iterator();
                                        while (mvIt.hasNext()) {
                                            if (StringsKt.contains(window, mvIt.next(), false)) {
                                                movementHit = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (movementHit) {
                                        if (key.length() > bestLen) {
                                            bestLen = key.length();
                                            match = dir2;
                                        }
                                        pos += key.length();
                                        advanced = true;
                                        break;
                                    }
                                }
                                if (!advanced) pos++;
                            }
                            // With no direct match, an earlier cardinal direction in pending can
                            // combine with a bias word found anywhere in axis through the
                            // diagonals table, which covers directions spread across two
                            // subtitles.
                            if (match == null) {
                                String axis2 = DirectionTable.pending;
                                if (axis2 != null) {
                                    Object found = null;
                                    Iterator it = DirectionTable.biasWords.iterator();
                                    while (it.hasNext()) {
                                        String w = (String) it.next();
                                        if (StringsKt.contains(axis, w, false)) {
                                            found = w;
                                            break;
                                        }
                                    }
                                    String wordDir = found != null ? DirectionTable.biasToDirection.get(found) : null;
                                    String diag = wordDir != null ? DirectionTable.diagonals.get(new Pair(axis2, wordDir)) : null;
                                    if (diag != null) {
                                        // setBias is called on every path that has kept text,
                                        // storing this text so the next call can prefix it.
                                        DirectionTable.setBias(filtered);
                                        dir = DirectionTable.directionOf(diag);
                                    } else {
                                        DirectionTable.setBias(filtered);
                                    }
                                } else {
                                    DirectionTable.setBias(filtered);
                                }
                            } else {
                                // Only cardinal matches are remembered in pending for later
                                // diagonal combination; other matches leave pending as it was.
                                if (DirectionTable.cardinals.contains(match)) {
                                    DirectionTable.pending = match;
                                }
                                DirectionTable.setBias(filtered);
                                dir = DirectionTable.directionOf(match);
                            }
                        }
                    } else {
                        DirectionTable.bias = "";
                    }
                    if (dir != null) {
                        CompassBubble bubble = svc.aiBubble;
                        if (bubble == null) {
                            // The bubble is created on first use and kept on the service.
                            bubble = new CompassBubble(svc);
                            svc.aiBubble = bubble;
                        }
                        float angle = dir.angle;
                        CompassView compass = bubble.content;
                        compass.direction = angle;
                        compass.lastValidDirection = !(angle >= 0.0f) ? compass.lastValidDirection : angle;
                        compass.invalidate();
                        // Stamps the time checked by the pose branch, so this direction is not
                        // overwritten by a pose heading for 3000 ms.
                        svc.lastOverlayTime = SystemClock.elapsedRealtime();
                        boolean aiEnabled = svc.getSharedPreferences("lanren_prefs", 0).getBoolean("ai_enabled", false);
                        bubble.content.setAiEnabled(aiEnabled);
                        FloatingBrowser br = svc.browserOverlay;
                        // The bubble is shown only over an attached browser that is neither in
                        // landscape mode nor immersive; otherwise its content is updated but it
                        // stays detached.
                        boolean brVisible = br != null && br.attached && !svc.landscapeMode && !(br != null && br.immersive);
                        if (!bubble.attached && brVisible) {
                            bubble.setEditMode(svc.sessionPaused);
                            bubble.show();
                        }
                        Logger.instance.info("\u5b57\u5e55\u65b9\u5411\uff1a" + dir.name + "\uff08" + dir.angle + "\u00b0\uff09");
                        AvatarOverlay radar = svc.radarOverlay;
                        // This is the subtitle side of the handshake with the pose branch. It
                        // marks an event when the radar is not ready or is shown, and commits at
                        // once if a pose has already left a pendingValue.
                        if (radar != null && (!radar.ready || radar.shown)) {
                            radar.eventPending = true;
                            if (radar.pendingValue != null) radar.commitPending();
                        }
                    }
                    // auto pause logic
                    boolean autoPause = svc.getSharedPreferences("lanren_prefs", 0).getBoolean("subtitle_auto_pause", false);
                    // Requires the subtitle_auto_pause preference and text that StringsKt.isBlank does not
                    // reject.
                    if (!autoPause || StringsKt.isBlank(text)) return;
                    FloatingBrowser br = svc.browserOverlay;
                    // The auto-pause logic runs only within 3000 ms of the browser's last action;
                    // a lastActionTime of 0 counts as no action and skips it.
                    if (br != null && br.lastActionTime > 0L && SystemClock.elapsedRealtime() - br.lastActionTime < 3000L) {
                        long now = SystemClock.elapsedRealtime();
                        // Keep only subtitles from the last 2 seconds
                        while (!svc.subtitleCache.isEmpty()) {
                            ArrayDeque q = svc.subtitleCache;
                            if (q.isEmpty()) throw new NoSuchElementException("ArrayDeque is empty.");
                            long oldTs = ((Number) ((Pair) q.first()).getFirst()).longValue();
                            if (now - oldTs <= 2000L) break;
                            svc.subtitleCache.removeFirst();
                        }
                        Collection collection = svc.subtitleCache;
                        // The previous texts are collected before the current subtitle is
                        // appended, so parseCommand sees only the earlier subtitles from the
                        // 2-second window.
                        ArrayList<String> previousTexts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(collection, 10));
                        for (Pair pair : (Iterable<Pair>) collection) {
                            previousTexts.add((String) pair.getSecond());
                        }
                        ArrayDeque q2 = svc.subtitleCache;
                        q2.addLast(new Pair(now, text));
                        // While a pause is pending, text that equals the pending text or extends
                        // it in either direction counts as the same sentence, and only a longer
                        // version replaces it and reschedules. Unrelated text within 1 s also
                        // replaces it. After 1 s or more the earlier sentence is treated as
                        // finished, and the pause fires for it.
                        String prevText = svc.pendingPauseText;
                        if (prevText != null) {
                            long pgPendingTime = svc.pendingPauseTime;
                            // A pending time of 0 yields 999 s, which is far beyond the 1-second
                            // threshold. For example, pending at 5000 and new text at 5600 gives
                            // 0.6, so it is replaced; new text at 6500 gives 1.5, so the pause
                            // fires.
                            double gapSeconds = pgPendingTime > 0L ? (now - pgPendingTime) / 1000.0 : 999.0;
                            boolean isContinuation = (Intrinsics.areEqual(text, prevText)) || (StringsKt.startsWith(text, prevText, false)) || (StringsKt.startsWith(prevText, text, false));
                            if (isContinuation) {
                                if (text.length() > prevText.length()) {
                                    svc.pendingPauseText = text;
                                    svc.scheduleAutoHide(text);
                                }
                            } else if (gapSeconds < 1.0) {
                                svc.pendingPauseText = text;
                            } else {
                                Logger.instance.info("\u6e05\u602a\u65f6\u95f4\uff1a\u4e0a\u4e00\u53e5\u5df2\u5ff5\u5b8c\uff08\u65b0\u5b57\u5e55=\u300c" + StringsKt.take(text, 20) + "\u300d\uff09\uff0c\u6267\u884c\u6682\u505c");
                                svc.pendingPauseText = null;
                                svc.pendingPauseTime = 0L;
                                // The scheduled hide task is removed from the handler before the
                                // pause runs, so it cannot fire for the sentence that was just
                                // handled.
                                ServiceTimeoutTask task = svc.hideTask;
                                if (task != null) svc.mainHandler.removeCallbacks(task);
                                svc.hideTask = null;
                                svc.autoPauseOnSubtitle(prevText);
                            }
                        }
                        // When no hit is awaiting its follow-up, this subtitle is checked for a
                        // new command; otherwise it is treated as the follow-up.
                        if (!svc.hideScheduled) {
                            List<String> lastTexts = previousTexts;
                            Match cmd;
                            // Any exception from parseCommand counts as no command.
                            try { cmd = CommandHints.parseCommand(text, lastTexts); } catch (Throwable ignore) { cmd = null; }
                            if (cmd == null) return;
                            if (svc.isDuplicateSentence(text)) {
                                Logger.instance.info("\u6e05\u602a\u65f6\u95f4\uff1a\u547d\u4e2d\u6e05\u602a\u4f46\u540c\u4e00\u53e5\u5df2\u5728\u9644\u8fd1\u4f4d\u7f6e\u6682\u505c\u8fc7\uff0c\u653e\u5f03\u672c\u6b21\uff08" + StringsKt.take(text, 30) + "\uff09");
                                return;
                            }
                            // The duplicate list stores punctuation-stripped text, so comparisons
                            // ignore punctuation.
                            String nc = OverlayService.stripPunctuation(text);
                            long nowT = SystemClock.elapsedRealtime();
                            ArrayList pg = svc.pendingSegments;
                            // Drop recorded segments older than 15 s, keeping the order of the rest
                            IntProgression range = new IntRange(0, CollectionsKt.getLastIndex(pg));
                            int last = range.getLast();
                            int step = range.getStep();
                            boolean hasNext = step > 0 ? last >= 0 : last <= 0;
                            int next = hasNext ? 0 : last;
                            int kept = 0;
                            while (hasNext) {
                                int current = next;
                                if (next == last) {
                                    hasNext = false;
                                } else {
                                    next += step;
                                }
                                Object entry = pg.get(current);
                                Pair ag = (Pair) entry;
                                if (!(nowT - ((Number) ag.getFirst()).longValue() > 15000L)) {
                                    if (kept != current) pg.set(kept, entry);
                                    kept++;
                                }
                            }
                            // Removes the leftover tail from the end backwards. For example, with
                            // 4 entries and 2 kept, indices 3 and then 2 are removed.
                            if (kept < pg.size()) {
                                int j = CollectionsKt.getLastIndex(pg);
                                if (kept <= j) {
                                    while (true) {
                                        pg.remove(j);
                                        if (j == kept) {
                                            break;
                                        }
                                        j--;
                                    }
                                }
                            }
                            // Empty normalized text skips the duplicate check. An exact hit per
                            // Intrinsics.areEqual matches at any age left after the 15 s trim, while a
                            // StringsKt.contains hit in either direction matches only within 5000 ms.
                            if ((nc.length() > 0 ? 1 : 0) != 0) {
                                Iterator dupIt = svc.pendingSegments.iterator();
                                while (dupIt.hasNext()) {
                                    Pair seg = (Pair) dupIt.next();
                                    long segTime = ((Number) seg.getFirst()).longValue();
                                    String segText = (String) seg.getSecond();
                                    boolean isDup = Intrinsics.areEqual(nc, segText) || (nowT - segTime <= 5000L && (StringsKt.contains(segText, nc, false) || StringsKt.contains(nc, segText, false)));
                                    if (isDup) {
                                        Logger.instance.info("\u6e05\u602a\u65f6\u95f4\uff1a\u4e0e\u8fd1\u671f\u547d\u4e2d\u5b57\u5e55\u91cd\u590d\uff0c\u8df3\u8fc7\u672c\u6b21\uff08" + StringsKt.take(text, 30) + "\uff09");
                                        return;
                                    }
                                }
                            }
                            // The hit is recorded, and a fallback task is posted for 20000 ms
                            // while the code waits for the next subtitle to trigger the pause.
                            svc.pendingSegments.add(new Pair(nowT, nc));
                            svc.hideScheduled = true;
                            ServiceTimeoutTask tk = new ServiceTimeoutTask(svc, 2);
                            svc.autoHideTask = tk;
                            svc.mainHandler.postDelayed(tk, 20000L);
                            Logger.instance.info("\u6e05\u602a\u65f6\u95f4\uff1a\u547d\u4e2d\uff08" + cmd.reason + "\uff09\uff0c\u7b49\u5f85\u4e0b\u4e00\u6761\u5b57\u5e55\u89e6\u53d1\u6682\u505c");
                            String verb = cmd.verb;
                            // An actionable text, or one of three specific verbs, arms the pause
                            // right away: hideScheduled is cleared, the 20 s fallback is
                            // cancelled, and scheduleAutoHide takes over. Any other hit keeps
                            // waiting on the fallback.
                            boolean actionable = CommandHints.isActionable(text) || Intrinsics.areEqual(verb, "\u62ff\u5230") || Intrinsics.areEqual(verb, "\u62ff\u4e86") || Intrinsics.areEqual(verb, "\u6765\u5230");
                            if (!actionable) return;
                            svc.pendingPauseText = text;
                            svc.pendingPauseTime = SystemClock.elapsedRealtime();
                            svc.hideScheduled = false;
                            ServiceTimeoutTask old = svc.autoHideTask;
                            if (old != null) svc.mainHandler.removeCallbacks(old);
                            svc.autoHideTask = null;
                            svc.scheduleAutoHide(text);
                            return;
                        } else {
                            // This is the follow-up subtitle after a hit. A sentence already
                            // paused on nearby cancels the pending auto-hide entirely.
                            if (svc.isDuplicateSentence(text)) {
                                Logger.instance.info("\u6e05\u602a\u65f6\u95f4\uff1apending \u4e2d\u53d1\u73b0\u6682\u505c\u4f4d\u7f6e\u5df2\u89e6\u53d1\u8fc7\uff0c\u653e\u5f03\u672c\u6b21");
                                svc.cancelAutoHide();
                                return;
                            }
                            Match cmd;
                            try { cmd = CommandHints.parseCommand(text, previousTexts); } catch (Throwable ignore) { cmd = null; }
                            // An actionable text arms the pause. With no command the fallback
                            // keeps running. A command with one of the three completion verbs arms
                            // the pause, and any other command restarts the 20 s fallback.
                            boolean isActionable = CommandHints.isActionable(text);
                            if (isActionable) {
                                Logger.instance.info("\u6e05\u602a\u65f6\u95f4\uff1a\u68c0\u6d4b\u5230\u5b9d\u7bb1/\u5956\u52b1\u8bcd\uff0c\u7b49\u5ff5\u5b8c\u518d\u6682\u505c");
                            } else if (cmd == null) {
                                return;
                            } else {
                                String v = cmd.verb;
                                // Compares against the same three verb strings checked in the
                                // new-hit path, using hashCode first and then equals.
                                boolean isActionVerb = v.hashCode() == 805735 ? v.equals("\u62ff\u4e86") : (v.hashCode() == 806673 ? v.equals("\u62ff\u5230") : (v.hashCode() == 841579 && v.equals("\u6765\u5230")));
                                if (!isActionVerb) {
                                    Logger.instance.info("\u6e05\u602a\u65f6\u95f4\uff1a\u4e0b\u4e00\u6761\u8fd8\u662f\u6e05\u602a\u8bcd\uff0c\u7ee7\u7eed\u63a8\u8fdf\uff08\u91cd\u542f 20 \u79d2\u515c\u5e95\uff09");
                                    ServiceTimeoutTask tk = svc.autoHideTask;
                                    if (tk != null) {
                                        svc.mainHandler.removeCallbacks(tk);
                                        // Removing and then reposting the same task restarts its
                                        // 20000 ms countdown; nothing happens if no task is
                                        // stored.
                                        svc.mainHandler.postDelayed(tk, 20000L);
                                    }
                                    return;
                                } else {
                                    Logger.instance.info("\u6e05\u602a\u65f6\u95f4\uff1a\u68c0\u6d4b\u5230\u5b8c\u6210\u5f0f\u6e05\u602a\u8bcd\uff08verb=" + v + "\uff09\uff0c\u7b49\u5ff5\u5b8c\u518d\u6682\u505c");
                                }
                            }
                            // Arms the pending pause in the same way as the immediate path in the
                            // new-hit branch.
                            svc.pendingPauseText = text;
                            svc.pendingPauseTime = SystemClock.elapsedRealtime();
                            svc.hideScheduled = false;
                            ServiceTimeoutTask tk2 = svc.autoHideTask;
                            if (tk2 != null) svc.mainHandler.removeCallbacks(tk2);
                            svc.autoHideTask = null;
                            svc.scheduleAutoHide(text);
                            return;
                        }
                    }
                    return;
                }
                default: {
                    OverlayService svc = service;
                    // The default case (branch 12) stores the target on the service even when no
                    // radar exists, and loads the avatar into the radar only if one does.
                    svc.radarTarget = text;
                    AvatarOverlay radar = svc.radarOverlay;
                    if (radar != null) radar.loadAvatar(text);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions escape this method without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Dispatches Boolean events by branch: log overlay, favourite state, fullscreen, hiding all
     * overlays, hiding the AI overlays, playing state, zoom, and immersive mode (default).
     */
    public final void handleToggle(boolean flag) {
        int position = branch;
        OverlayService self = service;
        switch (position) {
            case 1: {
                // show() toggles the log overlay's visibility
                if (flag) {
                    LogOverlay overlay = self.logOverlay;
                    if (overlay == null) {
                        overlay = new LogOverlay(self);
                        self.logOverlay = overlay;
                    }
                    // Because show() toggles, visibility is checked first, so a request that
                    // matches the current state does nothing. flag false with no overlay also does
                    // nothing.
                    if (!overlay.visible) {
                        overlay.show();
                    }
                } else {
                    LogOverlay overlay = self.logOverlay;
                    if (overlay != null && overlay.visible) {
                        overlay.show();
                    }
                }
                return;
            }
            case 6: {
                // The toast and star button follow flag, and the settings panel jumps to tab 0
                // only if it is showing.
                DisplayUtils.showToast(self, flag ? "\u5df2\u52a0\u5165\u6536\u85cf\u5939" : "\u5df2\u53d6\u6d88\u6536\u85cf");
                FloatingBar bar = self.controlBar;
                if (bar != null) bar.updateStarButton(flag);
                FloatingPanel sp = self.settingsPanel;
                if (sp != null && sp.isShowing) sp.showTab(0);
                return;
            }
            case 7: {
                Log.i("LanrenBar", "\u5168\u5c4f\u72b6\u6001\u53d8\u5316\uff1a" + flag);
                // Only entering fullscreen rebuilds the bar and shows the page holding the play
                // button; leaving fullscreen is only logged.
                if (flag) {
                    FloatingBar bar = self.controlBar;
                    if (bar != null) {
                        Log.i("LanrenBar", "\u5168\u5c4f \u2192 showPlaybackPage collapsed=" + bar.getMinimized() + " pages=" + bar.getPageCount());
                        bar.buildControls();
                        bar.showPageOf(bar.centerButton);
                    }
                }
                return;
            }
            case 8: {
                // Each overlay is switched between INVISIBLE and VISIBLE, which keeps its window
                // and layout, and only when it is currently attached or showing. Each step has its
                // own try, so a failure in one overlay does not stop the others, and the failure
                // is not reported.
                boolean hide = flag;
                try {
                    FloatingBar bar = self.controlBar;
                    if (bar != null && bar.attached) bar.bar.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                } catch (Throwable t) { ResultKt.createFailure(t); }
                try {
                    FloatingBrowser browser = self.browserOverlay;
                    if (browser != null && browser.attached) browser.container.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                } catch (Throwable t) { ResultKt.createFailure(t); }
                try {
                    CompassBubble bubble = self.aiBubble;
                    if (bubble != null && bubble.attached) bubble.container.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                } catch (Throwable t) { ResultKt.createFailure(t); }
                try {
                    AvatarOverlay radar = self.radarOverlay;
                    if (radar != null && radar.attached) radar.root.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                } catch (Throwable t) { ResultKt.createFailure(t); }
                try {
                    FloatingPanel sp = self.settingsPanel;
                    if (sp != null && sp.isShowing) sp.getRootLayout().setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                } catch (Throwable t) { ResultKt.createFailure(t); }
                try {
                    SpeedPanel tools = self.floatingTools;
                    if (tools != null && tools.attached) tools.root.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                } catch (Throwable t) { ResultKt.createFailure(t); }
                try {
                    LogOverlay log = self.logOverlay;
                    if (log != null && log.visible) log.root.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                } catch (Throwable t) { ResultKt.createFailure(t); }
                try {
                    DebugBubble debug = self.debugOverlay;
                    if (debug != null && debug.attached) debug.container.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                } catch (Throwable t) { ResultKt.createFailure(t); }
                try {
                    SettingsPanel panel = self.panelHost;
                } catch (Throwable t) { ResultKt.createFailure(t); }
                return;
            }
            case 9: {
                // true hides the compass, radar, settings panel and tools panel, each isolated in
                // its own try; false only refreshes the AI button and does not reshow them.
                if (flag) {
                    try {
                        CompassBubble bubble = self.aiBubble;
                        if (bubble != null) bubble.hide();
                    } catch (Throwable t) { ResultKt.createFailure(t); }
                    try {
                        AvatarOverlay radar = self.radarOverlay;
                        if (radar != null) radar.hide();
                    } catch (Throwable t) { ResultKt.createFailure(t); }
                    try {
                        SettingsPanel panel = self.panelHost;
                    } catch (Throwable t) { ResultKt.createFailure(t); }
                    try {
                        FloatingPanel sp = self.settingsPanel;
                        if (sp != null) sp.hide();
                    } catch (Throwable t) { ResultKt.createFailure(t); }
                    try {
                        SpeedPanel tools = self.floatingTools;
                        if (tools != null) tools.dismiss();
                    } catch (Throwable t) { ResultKt.createFailure(t); }
                } else {
                    self.refreshAiButton();
                }
                return;
            }
            case 10: {
                FloatingBar bar = self.controlBar;
                if (bar != null) {
                    BarIconView icon = bar.centerButton;
                    // Skipped when there is no bar or the bar has no center button.
                    if (icon != null) icon.setPlaying(flag);
                }
                return;
            }
            case 13: {
                // The label, the background and the minimized state all follow flag.
                // refreshAiButton runs even when there is no bar.
                String label = flag ? "\u8fd8\u539f" : "\u653e\u5927";
                FloatingBar bar = self.controlBar;
                if (bar != null) {
                    if (bar.zoomButton != null) bar.zoomButton.setText(label);
                    if (bar.zoomButton != null) {
                        bar.zoomButton.setBackground(bar.createBackground(flag));
                    }
                    bar.setMinimized(flag);
                }
                self.refreshAiButton();
                return;
            }
            default: {
                // Immersive mode: the bar's style and window type are refreshed, the radar view is
                // reattached, and a toast appears only when leaving immersive mode.
                FloatingBar bar = self.controlBar;
                if (bar != null) bar.updateImmersiveStyle(flag);
                FloatingBar bar2 = self.controlBar;
                if (bar2 != null) bar2.refreshWindowType();
                AvatarOverlay radar = self.radarOverlay;
                if (radar != null) radar.reattachView();
                if (!flag) {
                    DisplayUtils.showToast(self, "\u5df2\u9000\u51fa\u6c89\u6d78");
                }
                return;
            }
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original Throwable is thrown as
        // is. The declared RuntimeException return type lets callers write throw sneakyThrow(...)
        // so the compiler sees the path end.
        throw (T) thrown;
    }

}
