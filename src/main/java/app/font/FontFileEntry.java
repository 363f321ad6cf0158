/*
 * Immutable value holding one parsed font element: its weight, italic flag, collection index,
 * resource id, file name and variation settings. The constructor sets each field once, and callers
 * read them directly.
 */
package app.font;

/** One font element of a font-family resource. */
public final class FontFileEntry {
    public final int weight;
    public final int ttcIndex;
    public final int resourceId;
    public final String fileName;
    public final String variationSettings;
    public final boolean italic;

    public FontFileEntry(int weight, int ttcIndex, int resourceId, String fileName, String variationSettings, boolean italic) {
        this.weight = weight;
        this.ttcIndex = ttcIndex;
        this.resourceId = resourceId;
        this.fileName = fileName;
        this.variationSettings = variationSettings;
        this.italic = italic;
    }
}
