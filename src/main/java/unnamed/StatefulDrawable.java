/*
 * A material shape drawable that always reports itself as stateful; it otherwise behaves like its
 * superclass.
 */
package unnamed;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public final class StatefulDrawable extends MaterialShapeDrawable {
    @Override
    public boolean isStateful() {
        return true;
    }

    public StatefulDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        super(shapeAppearanceModel);
    }
}
