package parcel;

import android.util.ArrayMap;

/** A stream of keyed entries; the three caches are shared by a stream and its nested streams. */
public abstract class ParcelBase {
    protected final ArrayMap readGlobalTokens;
    protected final ArrayMap writtenGlobalTokens;
    protected final ArrayMap readGlobalLists;

    public ParcelBase(ArrayMap readGlobalTokens, ArrayMap writtenGlobalTokens, ArrayMap readGlobalLists) {
        this.readGlobalTokens = readGlobalTokens;
        this.writtenGlobalTokens = writtenGlobalTokens;
        this.readGlobalLists = readGlobalLists;
    }

    /** A nested stream that shares this one's caches. */
    public abstract ParcelBase indented();

    /** Moves reading to the entry with this key; false if there is none. */
    public abstract boolean skipTo(int key);

    /** Starts writing the entry with this key. */
    public abstract void beginEntry(int key);
}
