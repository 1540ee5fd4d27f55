package unnamed;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Views whose shape appearance model can be replaced.
 */
public interface ShapeAppearanceAware {
    /**
     * Sets the shape appearance model on the corresponding view.
     */
    void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
