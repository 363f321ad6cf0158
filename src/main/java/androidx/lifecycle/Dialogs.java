package androidx.lifecycle;

/** The overlay dialogs under their readable name; the members are in {@link d0_2}. */
public final class Dialogs extends d0_2 {
    private Dialogs() {
    }
}
