package app.format;

/**
 * String joining that the compiled code calls in place of "+".
 */
public final class StringFormat {
    private StringFormat() {
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) sb.append(part);
        return sb.toString();
    }

    /** The same joining, under the name the preset dialogs call. */
    public static String format(String... parts) {
        return concat(parts);
    }
}
