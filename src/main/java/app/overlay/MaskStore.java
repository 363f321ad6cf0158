package app.overlay;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import util.DisplayUtils;

/**
 * The mask store: the browser's cut-out shapes, kept in lanren_prefs under browser_masks as
 * fractions of the window.
 */
public final class MaskStore {
    private MaskStore() {
    }

    public static ArrayList<CutoutBounds> load(Context context) {
        ArrayList<CutoutBounds> masks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(DisplayUtils.prefs(context).getString("browser_masks", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                masks.add(new CutoutBounds(o.optBoolean("circle"), (float) o.optDouble("l"), (float) o.optDouble("t"),
                        (float) o.optDouble("r"), (float) o.optDouble("b")));
            }
        } catch (Exception e) {
            masks.clear();
        }
        return masks;
    }

    public static void save(Context context, List<CutoutBounds> masks) {
        JSONArray array = new JSONArray();
        try {
            for (CutoutBounds m : masks) {
                array.put(new JSONObject().put("circle", m.circle).put("l", m.left).put("t", m.top).put("r", m.right).put("b", m.bottom));
            }
        } catch (Exception ignored) {
            // put only throws for non-finite numbers
        }
        DisplayUtils.prefs(context).edit().putString("browser_masks", array.toString()).apply();
    }
}
