/*
 * Lazy factory with four variants picked by kind, each building a fresh object on every invoke: a
 * brute-force descriptor matcher, a SIFT detector capped at 800 or at 400 features, or a sorted
 * list of direction-name pairs. The static instances are ready-made suppliers for each kind.
 */
package app.pose;

import app.nav.AliasMaps;
import app.sort.LengthOrder;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.opencv.features2d.BFMatcher;
import org.opencv.features2d.SIFT;

public final class MatcherFactory extends Lambda implements Function0 {
   public static final MatcherFactory BF_MATCHER = new MatcherFactory(0);
   public static final MatcherFactory SIFT_WIDE = new MatcherFactory(1);
   public static final MatcherFactory SIFT_NARROW = new MatcherFactory(2);
   public static final MatcherFactory DIRECTIONS = new MatcherFactory(3);
   /**
    * Values 0, 1 and 2 pick the first three cases; any other value falls through to the direction
    * list.
    */
   public final int kind;

   public MatcherFactory(int kind) {
      super(0);
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
    switch(this.kind) {
        case 0 -> {
            // Cross-check is disabled, so matches are not required to be mutual.
            return BFMatcher.create(4, false);
        }
        case 1 -> {
            // The argument caps how many keypoints SIFT keeps; this case allows 800 and the next
            // one 400.
            return SIFT.create(800);
        }
        case 2 -> {
            return SIFT.create(400);
        }
        default -> {
            // Direction keys with their Chinese aliases, as pairs sorted by the comparator.
            LinkedHashMap map = new LinkedHashMap<>();
            AliasMaps.put(map, "north", new String[]{"北", "正北", "北面", "北方", "北侧", "北端", "北向", "北偏东", "北偏西", "北边偏东", "北边偏西", "图上"});
            AliasMaps.put(map, "east", new String[]{"东", "正东", "东面", "东方", "东侧", "东端", "东向", "东偏北", "东偏南", "东边偏北", "东边偏南", "图右"});
            AliasMaps.put(map, "south", new String[]{"南", "正南", "南面", "南方", "南侧", "南端", "南向", "南偏东", "南偏西", "南边偏东", "南边偏西", "图下"});
            AliasMaps.put(map, "west", new String[]{"西", "正西", "西面", "西方", "西侧", "西端", "西向", "西偏北", "西偏南", "西边偏北", "西边偏南", "图左"});
            AliasMaps.put(map, "northeast", new String[]{"东北", "右上", "右偏上", "东偏北", "北偏东", "右边偏上", "上边偏右", "东边偏北", "北边偏东", "图右上", "右上方", "东北角"});
            AliasMaps.put(map, "southeast", new String[]{"东南", "右下", "右偏下", "东偏南", "南偏东", "右边偏下", "下边偏右", "东边偏南", "南边偏东", "图右下", "右下方", "东南角"});
            AliasMaps.put(map, "southwest", new String[]{"西南", "左下", "左偏下", "西偏南", "南偏西", "左边偏下", "下边偏左", "西边偏南", "南边偏西", "图左下", "左下方", "西南角"});
            AliasMaps.put(map, "northwest", new String[]{"西北", "左上", "左偏上", "西偏北", "北偏西", "左边偏上", "上边偏左", "西边偏北", "北边偏西", "图左上", "左上方", "西北角"});
            Iterable iterable = map.entrySet();
            Intrinsics.checkNotNullExpressionValue(iterable, "<get-entries>(...)");
            // Sized to the number of entries, so the list never grows while filling.
            ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            // Each map entry turns into a Pair of its key and value in insertion order; Kotlin's
            // sortedWith is stable, so pairs the comparator rates equal keep that order in the
            // result.
            for (Map.Entry entry : (Iterable<Map.Entry>) iterable) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                list.add(new Pair(key, value));
            }
            // LinkedHashMap keeps insertion order, and each entry becomes an (alias, key) pair
            // before sorting.
            return CollectionsKt.sortedWith(list, new LengthOrder(3));
        }
    }
   }
}
