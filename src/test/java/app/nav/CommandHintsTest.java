/*
 * Checks that CommandHints.parseCommand turns one subtitle line, with earlier lines as context,
 * into a Match of level, verb and target, or gives null when the line is not a command.
 */
package app.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandHintsTest {
    /**
     * An empty list of earlier lines, so each of these results depends on the line alone.
     */
    private static final List<String> NONE = Collections.emptyList();

    @Test
    public void parseCommandSortsSubtitleLines() {
        assertEquals("L2", CommandHints.parseCommand("先清怪再走", NONE).level);
        assertEquals("全部击杀", CommandHints.parseCommand("这里全部击杀", NONE).verb);
        Match l1 = CommandHints.parseCommand("左边那只精英干掉", NONE);
        assertEquals("L1", l1.level);
        assertEquals("干掉", l1.verb);
        assertEquals("左边那只", l1.target);
        // a question, past time, an intent, a negation: not commands
        assertNull(CommandHints.parseCommand("要不要清怪？", NONE));
        assertNull(CommandHints.parseCommand("刚才打了BOSS", NONE));
        assertNull(CommandHints.parseCommand("准备打怪", NONE));
        assertNull(CommandHints.parseCommand("这些怪不用打", NONE));
        // a target named only in earlier lines is taken from them
        Match fromContext = CommandHints.parseCommand("干掉它", Arrays.asList("前面有个精英"));
        assertEquals("干掉", fromContext.verb);
        assertEquals("精英", fromContext.target);
    }
}
