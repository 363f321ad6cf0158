package app.nav;

/**
 * A subtitle line that CommandHints.parseCommand took for a "clear the monsters" command: why
 * (for the log), its level (L1 verb + target, L2 whole phrase, L3 strong verb), and the verb and
 * target it found ("" when the level has none).
 */
public final class Match {
    public final String reason;
    public final String level;
    public final String verb;
    public final String target;

    public Match(String reason, String level, String verb, String target) {
        this.reason = reason;
        this.level = level;
        this.verb = verb;
        this.target = target;
    }
}
