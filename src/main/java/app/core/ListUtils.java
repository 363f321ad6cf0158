package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The link store: history and bookmark entries kept as a JSON array in the prefs (history,
 * bookmarks), and the bookmark groups (bookmark_groups, with 默认 always first).
 */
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

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("lanren_prefs", 0);
    }

    public static List<String> loadGroups(Context c) {
        ArrayList<String> groups = new ArrayList<>();
        groups.add("默认");
        try {
            JSONArray array = new JSONArray(prefs(c).getString("bookmark_groups", "[]"));
            for (int i = 0; i < array.length(); i++) {
                if (!groups.contains(array.getString(i))) groups.add(array.getString(i));
            }
        } catch (Exception ignored) {
            // unreadable groups leave the default one
        }
        return groups;
    }

    /** Adds the trimmed name; false when it is blank or already there. */
    public static boolean addGroup(Context c, String name) {
        String group = name.trim();
        List<String> groups = loadGroups(c);
        if (group.isEmpty() || groups.contains(group)) return false;
        groups.add(group);
        prefs(c).edit().putString("bookmark_groups", new JSONArray(groups.subList(1, groups.size())).toString()).apply();
        return true;
    }

    public static boolean isBookmarked(Context c, String url) {
        for (LinkEntry e : parseLinkEntries(prefs(c).getString("bookmarks", null))) {
            if (UrlUtils.isSameUrl(e.url, url)) return true;
        }
        return false;
    }

    /** Saves the page first in the list, in place of an older bookmark of it. */
    public static void addBookmark(Context c, String url, String title, String group, long progressSec) {
        ArrayList<LinkEntry> entries = without(c, url);
        entries.add(0, new LinkEntry(url, title, System.currentTimeMillis(), group, progressSec));
        prefs(c).edit().putString("bookmarks", serialize(entries)).apply();
    }

    public static void removeBookmark(Context c, String url) {
        prefs(c).edit().putString("bookmarks", serialize(without(c, url))).apply();
    }

    /** Moves the bookmark to the group, adding the group when it is new. */
    public static void moveToGroup(Context c, String url, String group) {
        addGroup(c, group);
        ArrayList<LinkEntry> entries = parseLinkEntries(prefs(c).getString("bookmarks", null));
        for (int i = 0; i < entries.size(); i++) {
            LinkEntry e = entries.get(i);
            if (UrlUtils.isSameUrl(e.url, url)) entries.set(i, new LinkEntry(e.url, e.title, e.time, group, e.progress));
        }
        prefs(c).edit().putString("bookmarks", serialize(entries)).apply();
    }

    private static ArrayList<LinkEntry> without(Context c, String url) {
        ArrayList<LinkEntry> entries = parseLinkEntries(prefs(c).getString("bookmarks", null));
        entries.removeIf(e -> UrlUtils.isSameUrl(e.url, url));
        return entries;
    }

    /** mm:ss, or h:mm:ss from an hour. */
    public static String formatDuration(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(java.util.Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(java.util.Locale.ROOT, "%02d:%02d", m, s);
    }
}
