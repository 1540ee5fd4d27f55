/*
 * Carries a single long through an Android Parcel: writeToParcel writes just the value, and
 * CREATOR is one shared ParcelCreator built in the static block. Equality and hash code depend
 * only on that long.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class LongParcel implements Parcelable
{
    public static final Parcelable.Creator<LongParcel> CREATOR;
    public final long value;
    
    static {
        CREATOR = new ParcelCreator((byte)6);
    }
    
    public LongParcel(final long value) {
        this.value = value;
    }
    
    public final int describeContents() {
        return 0;
    }

    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LongParcel)) {
            return false;
        }
        final LongParcel longParcel = (LongParcel)o;
        return this.value == longParcel.value;
    }
    
    public final int hashCode() {
        // The long is boxed into a one-element array, so equal values give equal hashes.
        return Arrays.hashCode(new Object[] { this.value });
    }
    
    public final void writeToParcel(final Parcel parcel, int n) {
        parcel.writeLong(this.value);
    }
}
