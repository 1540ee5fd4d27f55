/*
 * Writes and reads keyed sections in a Parcel, each an int size, an int key and then data.
 * writeKey opens a section and back-fills the previous one's size, seekKey walks section headers
 * from start toward end, and createChild returns a nested writer over the current section that
 * shares the Parcel and the three maps and indents prefix by two spaces.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelSectionWriter extends ParcelWriterBase {
    public final String prefix;
    public final Parcel parcel;
    public final int start;
    public final int end;
    public int position;
    public final SparseIntArray offsets = new SparseIntArray();
    public int currentKey = -1;
    /**
     * Key of the header last read by seekKey; -1 before any is read.
     */
    public int nextKey = -1;

    public ParcelSectionWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap2(0), new ArrayMap2(0), new ArrayMap2(0));
    }

    public ParcelSectionWriter(Parcel parcel, int start, int end, String prefix, ArrayMap2 inputs, ArrayMap2 pipelines, ArrayMap2 sharedVariables) {
        super(inputs, pipelines, sharedVariables);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        position = start;
        this.prefix = prefix;
    }

    @Override
    public final ParcelSectionWriter createChild() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int childEnd = position;
        // Before any header has been read, position is still start, so the child runs to this
        // writer's end; otherwise it ends where the section seekKey just matched ends, starting at
        // that section's data, where the parcel was left.
        if (childEnd == start) {
            childEnd = end;
        }

        String prefix = StringUtil.appendTwoStrings(new StringBuilder(), this.prefix, "  ");
        ArrayMap2 first = this.first;
        ArrayMap2 second = this.second;
        return new ParcelSectionWriter(parcel, dataPosition, childEnd, prefix, first, second, third);
    }

    @Override
    public final boolean seekKey(int key) {
        while (true) {
            int position = this.position;
            int nextKey = this.nextKey;
            if (position >= end) {
                return nextKey == key;
            }

            if (nextKey == key) {
                return true;
            }

            // Keys are compared as decimal strings, so sections must appear in that order: seeking
            // 10 stops at key 9, since "9" sorts after "10".
            if (String.valueOf(nextKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }

            Parcel parcel = this.parcel;
            parcel.setDataPosition(this.position);
            int size = parcel.readInt();
            this.nextKey = parcel.readInt();
            // size counts from the section's start, so position jumps to the next header while the
            // parcel stays at this section's data.
            this.position += size;
        }
    }

    @Override
    public final void writeKey(int key) {
        int currentKey = this.currentKey;
        SparseIntArray offsets = this.offsets;
        Parcel parcel = this.parcel;
        if (currentKey >= 0) {
            int sectionStart = offsets.get(currentKey);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(sectionStart);
            // The stored size covers both header ints: a section starting at 100 whose data ends
            // at 140 gets size 40.
            parcel.writeInt(dataPosition - sectionStart);
            parcel.setDataPosition(dataPosition);
        }

        this.currentKey = key;
        offsets.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
