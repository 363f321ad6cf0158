/*
 * Keeps named snapshots of the values stored in the lanren_prefs SharedPreferences file. All
 * snapshots are kept as one JSON object string under key presets in lanren_presets, mapping each
 * name to an object of typed entries {t: tag, v: value}; a current key beside it names the
 * selected preset. savePreset encodes lanren_prefs into such an object, loadPreset writes one
 * back, and copyTo and rename edit the map. Every method re-reads the map through loadPresets
 * rather than holding it between calls.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.collections.CollectionsKt;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorlarel.phone.OverlayService;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Result;
import kotlin.sequences.TransformingSequence;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PresetStore {
    /**
     * These keys are left out of every saved preset: the exact key last_url and any key starting
     * with ai_backend_, matched case-sensitively.
     */
    public static final Set excludedKeys = Collections.singleton("last_url");
    public static final List excludedPrefixes = CollectionsKt.listOf("ai_backend_");

    /**
     * Any failure while reading or parsing, such as malformed JSON, returns a fresh empty
     * JSONObject instead of throwing; a missing presets key parses the default "{}" and is also
     * empty.
     */
    public static JSONObject loadPresets(Context c) {
        Object result;
        try {
            result = new JSONObject(c.getSharedPreferences("lanren_presets", 0).getString("presets", "{}"));
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        JSONObject empty = new JSONObject();
        return (JSONObject) (result instanceof Result.Failure ? empty : result);
    }

    /**
     * Returns the stored current name if it is non-blank and still a key of the preset map.
     * Otherwise it returns the first key in the map's iteration order, or the fixed name 默认 when
     * no preset exists. Example: current "A" with keys [B, C] returns "B".
     */
    public static String getCurrentPresetName(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        SharedPreferences preferences = c.getSharedPreferences("lanren_presets", 0);
        String current = "";
        String stored = preferences.getString("current", "");
        if (stored != null) {
            current = stored;
        }
        Iterator<String> iterator = loadPresets(c).keys();
        Intrinsics.checkNotNullExpressionValue(iterator, "keys(...)");
        List list = SequencesKt.toList(SequencesKt.asSequence(iterator));
        if (StringsKt.isBlank(current) || !list.contains(current)) {
            current = (String) (list.isEmpty() ? null : list.get(0));
            if (current == null) {
                return "默认";
            }
        }
        return current;
    }

    /**
     * Builds one Preset per stored name and flags only the one equal to getCurrentPresetName, so
     * at most one is active. The order follows JSONObject key iteration.
     */
    public static List listPresets(Service c) {
        Intrinsics.checkNotNullParameter(c, "c");
        String presetName = getCurrentPresetName(c);
        Iterator<String> keys = loadPresets(c).keys();
        Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
        return SequencesKt.toList(new TransformingSequence(SequencesKt.asSequence(keys), new PresetLineMapper(presetName, 0)));
    }

    // Replaces all app preferences with the typed values stored in the given preset
    public static void loadPreset(OverlayService service, JSONObject preset) {
        // Clearing first means that a setting absent from the preset is removed rather than kept
        // from before.
        SharedPreferences.Editor clear = service.getSharedPreferences("lanren_prefs", 0).edit().clear();
        Iterator<String> keys = preset.keys();
        Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
        Iterator iterator = SequencesKt.asSequence(keys).iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            if (!hasNext) {
                break;
            }

            String key = (String) iterator.next();
            // Non-object values are skipped, as are entries whose t tag matches none of the cases
            // below.
            JSONObject entry = preset.optJSONObject(key);
            if (entry == null) {
                continue;
            }
            String type = entry.optString("t");
            if (type != null) {
                // The case labels are the String hash codes of the tags (b=98, f=102, i=105,
                // l=108, s=115, ss=3680). Each is confirmed with equals, so another tag with the
                // same hash is ignored.
                switch (type.hashCode()) {
                    case 98:
                        if (type.equals("b")) {
                            clear.putBoolean(key, entry.optBoolean("v"));
                        }
                        break;
                    case 102:
                        if (type.equals("f")) {
                            // Floats are held as JSON doubles and narrowed back here; a missing v
                            // gives optDouble's NaN.
                            clear.putFloat(key, (float) entry.optDouble("v"));
                        }
                        break;
                    case 105:
                        if (type.equals("i")) {
                            clear.putInt(key, entry.optInt("v"));
                        }
                        break;
                    case 108:
                        if (type.equals("l")) {
                            clear.putLong(key, entry.optLong("v"));
                        }
                        break;
                    case 115:
                        if (type.equals("s")) {
                            clear.putString(key, entry.optString("v"));
                        }
                        break;
                    case 3680:
                        if (type.equals("ss")) {
                            JSONArray values = entry.optJSONArray("v");
                            // A missing or non-array v becomes an empty set rather than skipping
                            // the key.
                            if (values == null) {
                                values = new JSONArray();
                            }
                            // LinkedHashSet keeps array order and drops repeated strings.
                            Set<String> set = new LinkedHashSet<>();
                            int length = values.length();
                            for (int i = 0; i < length; i++) {
                                String value = values.optString(i);
                                Intrinsics.checkNotNullExpressionValue(value, "optString(...)");
                                set.add(value);
                            }
                            clear.putStringSet(key, set);
                        }
                        break;
                }
            }
        }
        // commit writes synchronously, so the restored values are saved before the method returns.
        clear.commit();
    }

    /**
     * Returns false only for a blank name. Otherwise it overwrites any preset with the same
     * trimmed name and makes it current; other failures propagate as exceptions.
     */
    public static boolean savePreset(Context c, String name) {
        try {
            Object encoded;
            Intrinsics.checkNotNullParameter(c, "c");
            Intrinsics.checkNotNullParameter(name, "name");
            String trimmed = StringsKt.trim(name).toString();
            if (StringsKt.isBlank(trimmed)) {
                return false;
            }
            JSONObject presets = loadPresets(c);
            JSONObject values = new JSONObject();
            Map<String, ?> all = c.getSharedPreferences("lanren_prefs", 0).getAll();
            Intrinsics.checkNotNullExpressionValue(all, "getAll(...)");
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (!excludedKeys.contains(key)) {
                    List list = excludedPrefixes;
                    boolean excluded = false;
                    if (!(list instanceof Collection) || !list.isEmpty()) {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            String prefix = (String) it.next();
                            Intrinsics.checkNotNull(key);
                            if (StringsKt.startsWith(key, prefix, false)) {
                                excluded = true;
                                break;
                            }
                        }
                    }
                    if (!excluded) {
                        // Each kept value becomes a {t, v} object; for example, Integer 5 becomes
                        // {"t":"i","v":5}. Values of any other type are dropped from the snapshot.
                        if (value instanceof Boolean) {
                            encoded = new JSONObject().put("t", "b").put("v", ((Boolean) value).booleanValue());
                        } else if (value instanceof Integer) {
                            encoded = new JSONObject().put("t", "i").put("v", ((Number) value).intValue());
                        } else if (value instanceof Long) {
                            encoded = new JSONObject().put("t", "l").put("v", ((Number) value).longValue());
                        } else if (value instanceof Float) {
                            encoded = new JSONObject().put("t", "f").put("v", ((Number) value).floatValue());
                        } else if (value instanceof String) {
                            encoded = new JSONObject().put("t", "s").put("v", value);
                        } else if (value instanceof Set) {
                            // String sets are stored as JSON arrays, the form that loadPreset
                            // reads back for tag ss.
                            encoded = new JSONObject().put("t", "ss").put("v", new JSONArray(CollectionsKt.toList((Iterable) value)));
                        } else {
                            encoded = null;
                        }
                        if (encoded != null) {
                            values.put(key, encoded);
                        }
                    }
                }
            }
            presets.put(trimmed, values);
            c.getSharedPreferences("lanren_presets", 0).edit().putString("presets", presets.toString())
                    .putString("current", trimmed).apply();
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores a copy of preset src under dest (trimmed); "current" stays. A blank or taken dest, or
     * a missing src, changes nothing and returns false.
     */
    public static boolean copyTo(Context c, String src, String dest) {
        try {
            String trimmed = StringsKt.trim(dest).toString();
            JSONObject presets = loadPresets(c);
            JSONObject data = presets.optJSONObject(src);
            // A dest equal to src after trimming counts as taken, so copying a preset onto itself
            // returns false.
            if (data == null || StringsKt.isBlank(trimmed) || presets.has(trimmed)) {
                return false;
            }
            // Re-parsing the text gives an independent object rather than the same JSONObject
            // under two keys.
            presets.put(trimmed, new JSONObject(data.toString()));
            c.getSharedPreferences("lanren_presets", 0).edit().putString("presets", presets.toString()).apply();
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Moves preset old to newName (trimmed), and "current" with it when old was current. A blank
     * or taken newName, or a missing old, changes nothing and returns false.
     */
    public static boolean rename(Context c, String old, String newName) {
        try {
            String trimmed = StringsKt.trim(newName).toString();
            JSONObject presets = loadPresets(c);
            JSONObject data = presets.optJSONObject(old);
            // Renaming to the same trimmed name is caught by has() and returns false.
            if (data == null || StringsKt.isBlank(trimmed) || presets.has(trimmed)) {
                return false;
            }
            // This also counts old as current when it is only the first-key fallback of
            // getCurrentPresetName, so that fallback moves to the new name as well.
            boolean wasCurrent = old.equals(getCurrentPresetName(c));
            presets.remove(old);
            presets.put(trimmed, data);
            SharedPreferences.Editor editor = c.getSharedPreferences("lanren_presets", 0).edit().putString("presets", presets.toString());
            if (wasCurrent) {
                editor.putString("current", trimmed);
            }
            editor.apply();
            return true;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the throwable leaves unchanged.
        // The declared return type lets callers write throw, although this method never returns
        // normally.
        throw (T) thrown;
    }
}
