package app.font;

import android.content.res.TypedArray;

/** TypedArray helper of the font parsing. */
public final class TypedArrays {
    private TypedArrays() {
    }

    /** The TypedValue type of the value at index. */
    public static int typeOf(TypedArray array, int index) {
        return array.getType(index);
    }
}
