/*
 * View saved state that carries two offsets, a list of items, a scale and an expanded flag across
 * a parcel. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (offsetX, offsetY, items, scale, expanded) after the superclass state, or the values are read
 * into the wrong fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

public final class CustomSavedState extends View.BaseSavedState {
   public static final Parcelable.Creator<CustomSavedState> CREATOR = new SavedStateCreator((byte) 4);
   public boolean expanded;
   public float offsetX;
   public float offsetY;
   public ArrayList items;
   public float scale;

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeFloat(this.offsetX);
      parcel.writeFloat(this.offsetY);
      parcel.writeList(this.items);
      parcel.writeFloat(this.scale);
      // The flag goes in as a one-element boolean array, so the reader must use createBooleanArray
      // and take element 0.
      parcel.writeBooleanArray(new boolean[]{this.expanded});
   }

   public CustomSavedState(Parcel parcel) {
      super(parcel);
      this.offsetX = parcel.readFloat();
      this.offsetY = parcel.readFloat();
      // List elements are unparcelled with this class's class loader.
      this.items = parcel.readArrayList(CustomSavedState.class.getClassLoader());
      this.scale = parcel.readFloat();
      boolean[] expandedArray = parcel.createBooleanArray();
      this.expanded = expandedArray[0];
   }

   /**
    * Wraps the view's super state for saving. The fields keep their Java defaults until the caller
    * sets them.
    */
   public CustomSavedState(Parcelable superState) {
      super(superState);
   }
}
