package app.ui;

/** A URL found in a line: the text as matched, and the full address to open. */
public final class FoundUrl {
    public final String raw;
    public final String url;

    public FoundUrl(String raw, String url) {
        this.raw = raw;
        this.url = url;
    }
}
