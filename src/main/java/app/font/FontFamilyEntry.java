package app.font;

/** A parsed font-family resource: a list of font files or a font provider request. */
public interface FontFamilyEntry {
}
