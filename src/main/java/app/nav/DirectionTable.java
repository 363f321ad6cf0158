package app.nav;

import app.pose.MatcherFactory;
import app.sort.LengthOrder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

/**
 * The tables the subtitle branch reads to find a spoken direction. Subtitles reach it cut down to
 * the characters 东西南北偏上下左右图边前面方, so every word here is made of those.
 */
public final class DirectionTable {
    /** The tail of the last line when it ended on "偏", joined to the next line. */
    public static String bias = "";
    /** The last cardinal found, for a later "偏X" alone to turn into a diagonal. */
    public static String pending;

    /** Pairs of two opposite words ("东西" is also "things"): read past, never a direction. */
    public static final Set<String> axisTerms = SetsKt.setOf("东西", "南北", "上下", "左右");
    /** Screen words that are a direction only before a direction word or at the line's end. */
    public static final Set<String> mapWords = SetsKt.setOf("上", "下", "左", "右");
    public static final String directionWords = "东西南北上下左右前方边面";
    /** The words that mark a place to go (往东边, 北面, 前方), within 5 characters of a direction. */
    public static final List<String> moveVerbs = CollectionsKt.listOf("边", "面", "方", "前");
    public static final List<String> biasWords = CollectionsKt.listOf("偏东", "偏西", "偏南", "偏北", "偏上", "偏下", "偏左", "偏右");
    public static final Map<String, String> biasToDirection = MapsKt.mapOf(
            new Pair<>("偏东", "east"), new Pair<>("偏西", "west"), new Pair<>("偏南", "south"), new Pair<>("偏北", "north"),
            new Pair<>("偏上", "north"), new Pair<>("偏下", "south"), new Pair<>("偏左", "west"), new Pair<>("偏右", "east"));
    public static final Set<String> cardinals = SetsKt.setOf("north", "east", "south", "west");
    public static final Map<Pair<String, String>, String> diagonals = MapsKt.mapOf(
            new Pair<>(new Pair<>("north", "east"), "northeast"), new Pair<>(new Pair<>("east", "north"), "northeast"),
            new Pair<>(new Pair<>("south", "east"), "southeast"), new Pair<>(new Pair<>("east", "south"), "southeast"),
            new Pair<>(new Pair<>("south", "west"), "southwest"), new Pair<>(new Pair<>("west", "south"), "southwest"),
            new Pair<>(new Pair<>("north", "west"), "northwest"), new Pair<>(new Pair<>("west", "north"), "northwest"));

    /**
     * (alias, direction key) pairs, longest alias first: MatcherFactory's direction aliases, the
     * screen-relative words, and the axis terms (keyed by themselves).
     */
    public static final Lazy<List<Pair<String, String>>> biasPattern = LazyKt.lazy(() -> {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (Object o : (List) MatcherFactory.DIRECTIONS.invoke()) {
            Pair p = (Pair) o;
            map.put((String) p.getFirst(), (String) p.getSecond());
        }
        AliasMaps.put(map, "north", new String[]{"上", "前", "前方", "前面", "上方", "上面", "上边"});
        AliasMaps.put(map, "south", new String[]{"下", "下方", "下面", "下边"});
        AliasMaps.put(map, "west", new String[]{"左", "左方", "左面", "左边"});
        AliasMaps.put(map, "east", new String[]{"右", "右方", "右面", "右边"});
        AliasMaps.put(map, "northwest", new String[]{"左前", "左前方"});
        AliasMaps.put(map, "northeast", new String[]{"右前", "右前方"});
        for (String term : axisTerms) map.put(term, term);
        List<Pair<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet()) list.add(new Pair<>(e.getKey(), e.getValue()));
        return CollectionsKt.sortedWith(list, new LengthOrder(3));
    });

    private DirectionTable() {
    }

    /** Keeps the line's tail when it ends on "偏" (the rest of "东偏北" comes next line). */
    public static void setBias(String text) {
        bias = text.endsWith("偏") ? text.substring(Math.max(0, text.length() - 2)) : "";
    }

    /** The name of the one of the eight directions nearest an angle (degrees, 0 = north, clockwise). */
    public static String nameOf(float angle) {
        String[] keys = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return directionOf(keys[Math.round((angle % 360f + 360f) % 360f / 45f) % 8]).name;
    }

    public static Direction directionOf(String key) {
        switch (key) {
            case "north": return new Direction("北", 0f);
            case "northeast": return new Direction("东北", 45f);
            case "east": return new Direction("东", 90f);
            case "southeast": return new Direction("东南", 135f);
            case "south": return new Direction("南", 180f);
            case "southwest": return new Direction("西南", 225f);
            case "west": return new Direction("西", 270f);
            case "northwest": return new Direction("西北", 315f);
            default: return null;
        }
    }
}
