package app.sort;

import java.util.Comparator;

import kotlin.Pair;

/**
 * Longest first; the kind selects what is measured. 3 compares pairs by their first string
 * (direction aliases), 4 compares strings (verbs). Equal lengths keep their order.
 */
public final class LengthOrder implements Comparator<Object> {
    public final int kind;

    public LengthOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (kind) {
            case 3:
                return Integer.compare(((String) ((Pair) b).getFirst()).length(), ((String) ((Pair) a).getFirst()).length());
            default:
                return Integer.compare(((String) b).length(), ((String) a).length());
        }
    }
}
