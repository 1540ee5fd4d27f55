/*
 * Reads the attributes of the ConstraintLayout Transform styleable into fields holding alpha,
 * pivots, rotation, elevation, translations, scales and a maximum width. ATTR_INDEX_MAP turns each
 * styleable index found in the TypedArray into a case number. readAttributes switches on that
 * number to pick the field and to choose between a plain float read and a dimension read.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;

public final class TypedAttributeReader {
   // maps styleable indices to the attribute kinds handled in readAttributes
   public static final SparseIntArray ATTR_INDEX_MAP = new SparseIntArray();

   static {
      // For example, index 6 maps to case 1 and so sets alpha, and index 10 maps to case 11, the
      // maximum width.
      ATTR_INDEX_MAP.append(6, 1);
      ATTR_INDEX_MAP.append(7, 2);
      ATTR_INDEX_MAP.append(8, 3);
      ATTR_INDEX_MAP.append(4, 4);
      ATTR_INDEX_MAP.append(5, 5);
      ATTR_INDEX_MAP.append(0, 6);
      ATTR_INDEX_MAP.append(1, 7);
      ATTR_INDEX_MAP.append(2, 8);
      ATTR_INDEX_MAP.append(3, 9);
      ATTR_INDEX_MAP.append(9, 10);
      ATTR_INDEX_MAP.append(10, 11);
   }
   /**
    * Fields start at 0 and false and keep their last values unless a matching attribute overrides
    * them.
    */
   public float alpha;
   public float elevation;
   public boolean hasMaxWidth;
   public float maxWidth;
   public float pivotX;
   public float pivotY;
   public float rotation;
   public float scaleX;
   public float scaleY;
   public float translationX;
   public float translationY;
   public float translationZ;

   public final void readAttributes(Context context, AttributeSet attrs) {
      TypedArray array = context.obtainStyledAttributes(attrs, androidx.constraintlayout.widget.R.styleable.Transform);
      int position = 0;

      for(int count = array.getIndexCount(); position < count; ++position) {
         int index = array.getIndex(position);
         // SparseIntArray.get returns 0 for an unmapped index, which matches no case, so unknown
         // attributes are skipped.
         switch(ATTR_INDEX_MAP.get(index)) {
         case 1:
            this.alpha = array.getFloat(index, this.alpha);
            break;
         case 2:
            this.pivotX = array.getFloat(index, this.pivotX);
            break;
         case 3:
            this.pivotY = array.getFloat(index, this.pivotY);
            break;
         case 4:
            this.rotation = array.getFloat(index, this.rotation);
            break;
         case 5:
            this.elevation = array.getFloat(index, this.elevation);
            break;
         case 6:
            // getDimension converts dimension units to pixels, while getFloat reads the stored
            // number as is.
            this.translationX = array.getDimension(index, this.translationX);
            break;
         case 7:
            this.translationY = array.getDimension(index, this.translationY);
            break;
         case 8:
            this.translationZ = array.getDimension(index, this.translationZ);
            break;
         case 9:
            this.scaleX = array.getDimension(index, this.scaleX);
            break;
         case 10:
            this.scaleY = array.getDimension(index, this.scaleY);
            break;
         case 11:
            // hasMaxWidth is set only here, so it stays false unless case 11 is reached.
            this.hasMaxWidth = true;
            this.maxWidth = array.getDimension(index, this.maxWidth);
         }
      }

      // The TypedArray must be recycled once reading is done and must not be touched afterwards.
      array.recycle();
   }
}
