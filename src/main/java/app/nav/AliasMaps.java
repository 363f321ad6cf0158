package app.nav;

import java.util.Map;

/**
 * Builds alias tables: each alias maps to its key, so a later key takes over an alias it repeats.
 */
public final class AliasMaps {
    private AliasMaps() {
    }

    public static void put(Map map, String key, String[] aliases) {
        for (String alias : aliases) map.put(alias, key);
    }
}
