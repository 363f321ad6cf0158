/*
 * Writes keyed entries into a Parcel, each led by a size-and-key header whose size is backpatched
 * when the next entry begins, and reads them back by hopping from header to header. Reading tracks
 * readPosition and currentKey inside a window from startPosition to endPosition. indented opens a
 * nested window over the payload of the entry that skipTo last found. Nested streams share the
 * three token caches held by the base class.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;
import android.util.ArrayMap;

/**
 * Parcel-backed implementation of ParcelBase.
 *
 * Wire format per entry: [totalSize:int][key:int][payload…]
 */
public final class ParcelStream extends ParcelBase {
    /**
     * Maps each key to the Parcel position of its header, so beginEntry can find where to patch
     * the size.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public final Parcel parcel;
    public final String prefix;
    public final int startPosition;
    public final int endPosition;
    public int readPosition;
    /**
     * -1 means no entry is open yet, so the first beginEntry patches nothing.
     */
    public int openKey = -1;
    public int currentKey = -1;

    public ParcelStream(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
            new ArrayMap(), new ArrayMap(), new ArrayMap());
    }

    public ParcelStream(Parcel parcel, int startPosition, int endPosition, String prefix,
                        ArrayMap readGlobalTokens,
                        ArrayMap writtenGlobalTokens,
                        ArrayMap readGlobalLists) {
        super(readGlobalTokens, writtenGlobalTokens, readGlobalLists);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.readPosition = startPosition;
        this.prefix = prefix;
    }

    // Nested stream sharing the caches; once reading has started it ends at the current read position.
    @Override
    public final ParcelStream indented() {
        // After skipTo finds an entry, the Parcel sits just past that entry's key, so the nested
        // window runs from the payload start to readPosition, the entry's end.
        return new ParcelStream(parcel, parcel.dataPosition(),
            readPosition == startPosition ? endPosition : readPosition,
            prefix + "  ", readGlobalTokens, writtenGlobalTokens, readGlobalLists);
    }

    // Walks entry headers until the key is found; stops early once the current key sorts after it as a string.
    @Override
    public final boolean skipTo(int key) {
        while (readPosition < endPosition) {
            if (currentKey == key) return true;
            // Keys compare as decimal strings: for key 9 and currentKey 10, "10" sorts before "9",
            // so scanning goes on; the starting -1 sorts before any non-negative key.
            if (("" + currentKey).compareTo("" + key) > 0) return false;
            parcel.setDataPosition(readPosition);
            int size = parcel.readInt();
            currentKey = parcel.readInt();
            // The size counts the whole entry, its 8-byte header included, so adding it lands on
            // the next header.
            readPosition += size;
        }

        return currentKey == key;
    }

    @Override
    public final void beginEntry(int key) {
        if (openKey >= 0) {
            int old = offsets.get(openKey);
            int pos = parcel.dataPosition();
            parcel.setDataPosition(old);
            // The size runs from the header start to the current position: a header at 100 with 12
            // payload bytes gives 120 - 100 = 20.
            parcel.writeInt(pos - old);
            parcel.setDataPosition(pos);
        }
        openKey = key;
        offsets.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
