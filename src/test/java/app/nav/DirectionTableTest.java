/*
 * Checks DirectionTable's alias list and the lookup from a key to a Direction.
 */
package app.nav;

import static org.junit.Assert.assertEquals;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectionTableTest {
    /**
     * Returns the key of the first pair, in list order, whose alias is a prefix of text; for the
     * longest alias to win, longer aliases must come before their shorter prefixes.
     */
    private static String firstKey(String text) {
        for (Pair<String, String> p : DirectionTable.biasPattern.getValue()) {
            if (text.startsWith(p.getFirst())) return p.getSecond();
        }
        return null;
    }

    @Test
    public void longestAliasGivesTheDirection() {
        assertEquals("northeast", firstKey("东北方"));
        assertEquals("northwest", firstKey("左前方"));
        assertEquals("东西", firstKey("东西"));
        Direction d = DirectionTable.directionOf(firstKey("左前方"));
        assertEquals("西北", d.name);
        assertEquals(315f, d.angle, 0f);
    }
}
