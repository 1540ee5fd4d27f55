/*
 * Describes a shape outline as four corner treatments with their sizes and four edge treatments.
 * Theme styles are read into a ShapeBuilder, with each corner's family and size falling back to
 * shared values, and a model can be copied back into a builder for editing. isRoundRect tells
 * whether the outline reduces to a plain rounded rectangle for given bounds.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class ShapeAppearanceModel {
   public static final RelativeCornerSize defaultCornerSize = new RelativeCornerSize(0.5F);
   public ContextDrawables topLeftCorner;
   public CornerSize topLeftCornerSize;
   public ContextDrawables topRightCorner;
   public CornerSize topRightCornerSize;
   public ContextDrawables bottomRightCorner;
   public CornerSize bottomRightCornerSize;
   public ContextDrawables bottomLeftCorner;
   public CornerSize bottomLeftCornerSize;
   public MultiTypeStyle leftEdge;
   public MultiTypeStyle topEdge;
   public MultiTypeStyle rightEdge;
   public MultiTypeStyle bottomEdge;

   /**
    * Default shape: rounded treatments of zero size at every corner and default edges, which
    * isRoundRect accepts.
    */
   public ShapeAppearanceModel() {
      this.topLeftCorner = new RoundedCorner();
      this.topRightCorner = new RoundedCorner();
      this.bottomRightCorner = new RoundedCorner();
      this.bottomLeftCorner = new RoundedCorner();
      this.topLeftCornerSize = new FixedCornerSize(0.0F);
      this.topRightCornerSize = new FixedCornerSize(0.0F);
      this.bottomRightCornerSize = new FixedCornerSize(0.0F);
      this.bottomLeftCornerSize = new FixedCornerSize(0.0F);
      this.topEdge = new MultiTypeStyle((byte) 0);
      this.rightEdge = new MultiTypeStyle((byte) 0);
      this.bottomEdge = new MultiTypeStyle((byte) 0);
      this.leftEdge = new MultiTypeStyle((byte) 0);
   }

   /**
    * Reads a theme and an overlay resource id from the view's attributes, recycles the array, and
    * builds with zero as the size any unset corner ends up with.
    */
   public static ShapeBuilder createFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      FixedCornerSize defaultSize = new FixedCornerSize(0.0F);
      TypedArray typedArray = context.obtainStyledAttributes(attrs, ShapeStyleables.SHAPE_APPEARANCE_ATTRS, defStyleAttr, defStyleRes);
      int themeResId = typedArray.getResourceId(0, 0);
      int overlayResId = typedArray.getResourceId(1, 0);
      typedArray.recycle();
      return createFromStyle(context, themeResId, overlayResId, defaultSize);
   }

   public static ShapeBuilder createFromStyle(Context themeContext, int themeResId, int overlayResId, CornerSize defaultCornerSize) {
      // The overlay wrapper is layered on the theme wrapper so its values take precedence; with
      // overlay id 0 the theme alone is used.
      ContextThemeWrapper wrapper = new ContextThemeWrapper(themeContext, themeResId);
      Context styleContext = wrapper;
      if (overlayResId != 0) {
         styleContext = new ContextThemeWrapper(wrapper, overlayResId);
      }

      TypedArray typedArray = styleContext.obtainStyledAttributes(ShapeStyleables.SHAPE_APPEARANCE_STYLE);
      ShapeBuilder builder;

      try {
         // Each corner family falls back to the shared family at index 0, itself defaulting to 0,
         // and each corner size to the shared size at index 5, which falls back to the caller's
         // default. Example: only index 5 set to 8dp gives all four corners that size.
         int cornerFamily = typedArray.getInt(0, 0);
         int topLeftFamily = typedArray.getInt(3, cornerFamily);
         int topRightFamily = typedArray.getInt(4, cornerFamily);
         int bottomRightFamily = typedArray.getInt(2, cornerFamily);
         int bottomLeftFamily = typedArray.getInt(1, cornerFamily);
         CornerSize cornerSize = readCornerSize(typedArray, 5, defaultCornerSize);
         CornerSize topLeftCornerSize = readCornerSize(typedArray, 8, cornerSize);
         CornerSize topRightCornerSize = readCornerSize(typedArray, 9, cornerSize);
         CornerSize bottomRightCornerSize = readCornerSize(typedArray, 7, cornerSize);
         CornerSize bottomLeftCornerSize = readCornerSize(typedArray, 6, cornerSize);
         builder = new ShapeBuilder();
         builder.topLeftCorner = FragmentFinder.treatmentFor(topLeftFamily);
         builder.topLeftSize = topLeftCornerSize;
         builder.topRightCorner = FragmentFinder.treatmentFor(topRightFamily);
         builder.topRightSize = topRightCornerSize;
         builder.bottomRightCorner = FragmentFinder.treatmentFor(bottomRightFamily);
         builder.bottomRightSize = bottomRightCornerSize;
         builder.bottomLeftCorner = FragmentFinder.treatmentFor(bottomLeftFamily);
         builder.bottomLeftSize = bottomLeftCornerSize;
      } finally {
         // Recycling in finally releases the array even when reading a value throws.
         typedArray.recycle();
      }

      return builder;
   }

   /**
    * Type 5 is TypedValue.TYPE_DIMENSION, converted to whole pixels; type 6 is TYPE_FRACTION, read
    * with base 1 so 50% becomes 0.5. Any other type, or a missing value, returns the fallback.
    */
   public static CornerSize readCornerSize(TypedArray typedArray, int index, CornerSize fallback) {
      TypedValue value = typedArray.peekValue(index);
      if (value != null) {
         int type = value.type;
         if (type == 5) {
            return new FixedCornerSize(TypedValue.complexToDimensionPixelSize(value.data, typedArray.getResources().getDisplayMetrics()));
         }

         if (type == 6) {
            return new RelativeCornerSize(value.getFraction(1.0F, 1.0F));
         }
      }

      return fallback;
   }

   public final boolean isRoundRect(RectF bounds) {
      // Edges must be exactly MultiTypeStyle, not a subclass, and the four sizes must match for
      // these bounds, so a relative and a fixed size still qualify when they resolve equal.
      boolean defaultEdges = this.leftEdge.getClass().equals(MultiTypeStyle.class)
            && this.rightEdge.getClass().equals(MultiTypeStyle.class)
            && this.topEdge.getClass().equals(MultiTypeStyle.class)
            && this.bottomEdge.getClass().equals(MultiTypeStyle.class);

      float size = this.topLeftCornerSize.getCornerSize(bounds);
      boolean sameSizes = this.topRightCornerSize.getCornerSize(bounds) == size
            && this.bottomLeftCornerSize.getCornerSize(bounds) == size
            && this.bottomRightCornerSize.getCornerSize(bounds) == size;

      boolean roundedCorners = this.topRightCorner instanceof RoundedCorner
            && this.topLeftCorner instanceof RoundedCorner
            && this.bottomRightCorner instanceof RoundedCorner
            && this.bottomLeftCorner instanceof RoundedCorner;

      return defaultEdges && sameSizes && roundedCorners;
   }

   /**
    * Assigns references, so the builder shares the treatment and size objects with this model;
    * edges go top, right, bottom, left into the builder's four edge fields.
    */
   public final ShapeBuilder toBuilder() {
      ShapeBuilder builder = new ShapeBuilder(0);
      builder.topLeftCorner = this.topLeftCorner;
      builder.topRightCorner = this.topRightCorner;
      builder.bottomRightCorner = this.bottomRightCorner;
      builder.bottomLeftCorner = this.bottomLeftCorner;
      builder.topLeftSize = this.topLeftCornerSize;
      builder.topRightSize = this.topRightCornerSize;
      builder.bottomRightSize = this.bottomRightCornerSize;
      builder.bottomLeftSize = this.bottomLeftCornerSize;
      builder.topLeftEdge = this.topEdge;
      builder.topRightEdge = this.rightEdge;
      builder.bottomRightEdge = this.bottomEdge;
      builder.bottomLeftEdge = this.leftEdge;
      return builder;
   }

   /**
    * Leaves every field null, so they must be set before isRoundRect, which dereferences them.
    */
   public ShapeAppearanceModel(int i) {
   }
}
