/*
 * Immutable holder pairing a font provider request with its fetch strategy, its timeout in
 * milliseconds and a system font family name. The constructor fixes all four, and they are read as
 * public fields.
 */
package app.font;

import androidx.core.provider.FontRequest;

/** A font-family resource served by a font provider. */
public final class ProviderFontEntry implements FontFamilyEntry {
    public final FontRequest request;
    public final int strategy;
    public final int timeoutMs;
    public final String systemFontFamily;

    public ProviderFontEntry(FontRequest request, int strategy, int timeoutMs, String systemFontFamily) {
        this.request = request;
        this.strategy = strategy;
        this.timeoutMs = timeoutMs;
        this.systemFontFamily = systemFontFamily;
    }
}
