package app.font;

import android.content.res.TypedArray;

/** TypedArray helper of the font parsing (not the app's util.DisplayUtils). */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** The TypedValue type of the value at index. */
    public static int typeOf(TypedArray array, int index) {
        return array.getType(index);
    }
}
