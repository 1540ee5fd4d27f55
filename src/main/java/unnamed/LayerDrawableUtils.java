package unnamed;

import android.graphics.drawable.LayerDrawable;

public abstract class LayerDrawableUtils {

    /**
     * Copies the gravity, size and insets of the layer at the given index from one {@code LayerDrawable} to another.
     *
     * @param src The source {@code LayerDrawable}.
     * @param dst The destination {@code LayerDrawable}.
     * @param index The index of the layer to copy properties for.
     */
    public static void copyLayerProperties(LayerDrawable src, LayerDrawable dst, int index) {

       // Both drawables need a layer at index. The layer's drawable, id and state are not copied.
       // These LayerDrawable methods exist from API level 23.
       dst.setLayerGravity(index, src.getLayerGravity(index));
       dst.setLayerWidth(index, src.getLayerWidth(index));
       dst.setLayerHeight(index, src.getLayerHeight(index));
       dst.setLayerInsetLeft(index, src.getLayerInsetLeft(index));
       dst.setLayerInsetRight(index, src.getLayerInsetRight(index));
       dst.setLayerInsetTop(index, src.getLayerInsetTop(index));
       dst.setLayerInsetBottom(index, src.getLayerInsetBottom(index));
       dst.setLayerInsetStart(index, src.getLayerInsetStart(index));
       dst.setLayerInsetEnd(index, src.getLayerInsetEnd(index));
    }
}
