package app.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The link store: history and bookmark entries kept as a JSON array in the prefs. */
public final class ListUtils {
    private ListUtils() {
    }

    /** Reads stored entries; null or unreadable text gives an empty list. */
    public static ArrayList<LinkEntry> parseLinkEntries(String json) {
        ArrayList<LinkEntry> entries = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return entries;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    entries.add(new LinkEntry(o.optString("url"), o.optString("title"), o.optLong("time"),
                            o.optString("category", "默认"), o.optLong("progress")));
                }
            }
        } catch (Exception e) {
            entries.clear();
        }
        return entries;
    }

    public static String serialize(List<LinkEntry> entries) {
        JSONArray array = new JSONArray();
        try {
            for (LinkEntry e : entries) {
                array.put(new JSONObject().put("url", e.url).put("title", e.title).put("time", e.time)
                        .put("category", e.category).put("progress", e.progress));
            }
        } catch (Exception ignored) {
            // put only throws for non-finite numbers
        }
        return array.toString();
    }
}
