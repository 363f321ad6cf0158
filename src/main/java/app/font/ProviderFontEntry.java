package app.font;

import androidx.appcompat.widget.r_2;

/** A font-family resource served by a font provider. */
public final class ProviderFontEntry implements FontFamilyEntry {
    public final r_2 request;
    public final int strategy;
    public final int timeoutMs;
    public final String systemFontFamily;

    public ProviderFontEntry(r_2 request, int strategy, int timeoutMs, String systemFontFamily) {
        this.request = request;
        this.strategy = strategy;
        this.timeoutMs = timeoutMs;
        this.systemFontFamily = systemFontFamily;
    }
}
