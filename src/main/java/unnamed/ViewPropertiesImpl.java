/*
 * Forwards each transition property and matrix call directly to the View or ViewGroup method of
 * the same name, which the platform makes public from API 29.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

public final class ViewPropertiesImpl extends AnimationImplApi23 {
    public ViewPropertiesImpl(byte b) {
        super(b);
    }

    @Override
    public final float getTransitionAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public final void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public final void setTransitionAlpha(View view, float value) {
        view.setTransitionAlpha(value);
    }

    @Override
    public final void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public final void transformMatrixToGlobal(View view, Matrix transform) {
        view.transformMatrixToGlobal(transform);
    }

    /**
     * Runs on parent itself and changes transform to map screen coordinates into parent's local
     * coordinates.
     */
    @Override
    public final void transformMatrixToLocal(ViewGroup parent, Matrix transform) {
        parent.transformMatrixToLocal(transform);
    }
}
