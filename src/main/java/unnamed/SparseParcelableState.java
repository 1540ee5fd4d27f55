/*
 * Saved view state that carries, after the superclass's data, a SparseArray of Parcelables. The
 * array is written as a count, an int array of keys and a Parcelable array of values, and the
 * Parcel constructor reads them back in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public final class SparseParcelableState extends SavedStateBase {
   public static final Parcelable.Creator<SparseParcelableState> CREATOR = new SavedStateCreator((byte)3);
   public SparseArray values;

   public SparseParcelableState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      int count = parcel.readInt();
      int[] keys = new int[count];
      parcel.readIntArray(keys);
      Parcelable[] states = parcel.readParcelableArray(loader);
      // keyAt yields keys in ascending order when writing, so each append here lands after the
      // previous key.
      this.values = new SparseArray(count);

      for(int index = 0; index < count; ++index) {
         this.values.append(keys[index], states[index]);
      }

   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      int size;
      if (this.values != null) {
         size = this.values.size();
      } else {
         // A null values map is written as count 0 with empty arrays, and reads back as an empty
         // SparseArray rather than null.
         size = 0;
      }

      parcel.writeInt(size);
      int[] keys = new int[size];
      Parcelable[] states = new Parcelable[size];

      for(int index = 0; index < size; ++index) {
         keys[index] = this.values.keyAt(index);
         states[index] = (Parcelable)this.values.valueAt(index);
      }

      parcel.writeIntArray(keys);
      parcel.writeParcelableArray(states, flags);
   }

   /**
    * This constructor leaves values null.
    */
   public SparseParcelableState(Parcelable superState) {
      super(superState);
   }
}
