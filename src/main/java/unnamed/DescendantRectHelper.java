/*
 * Maps a view's bounds into the coordinates of an ancestor CoordinatorLayout. getDescendantRect
 * builds the view-to-ancestor matrix with getDescendantMatrix, maps the local rect through it and
 * rounds back to ints, reusing a per-thread Matrix and RectF instead of allocating on each call.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class DescendantRectHelper {
    public static final ThreadLocal<Matrix> matrixCache = new ThreadLocal<>();
    public static final ThreadLocal<RectF> rectCache = new ThreadLocal<>();

    public static void getDescendantRect(CoordinatorLayout layout, View view, Rect rect) {
        rect.set(0, 0, view.getWidth(), view.getHeight());
        ThreadLocal<Matrix> matrices = matrixCache;
        Matrix matrix = matrices.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrices.set(matrix);
        } else {
            // A reused matrix must be reset, since getDescendantMatrix only pre-multiplies onto
            // whatever it holds.
            matrix.reset();
        }

        getDescendantMatrix(layout, view, matrix);
        ThreadLocal<RectF> rects = rectCache;
        RectF mapped = rects.get();
        if (mapped == null) {
            mapped = new RectF();
            rects.set(mapped);
        }

        mapped.set(rect);
        matrix.mapRect(mapped);
        // Adding 0.5 before the int cast rounds non-negative edges: 10.4 becomes 10 and 10.6
        // becomes 11.
        rect.set((int) (mapped.left + 0.5F), (int) (mapped.top + 0.5F), (int) (mapped.right + 0.5F), (int) (mapped.bottom + 0.5F));
    }

    public static void getDescendantMatrix(CoordinatorLayout layout, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View && parent != layout) {
            View parentView = (View) parent;
            getDescendantMatrix(layout, parentView, matrix);
            // Recursing first puts the ancestors' transforms outermost; e.g. a child at left 20 in
            // a parent at left 100 scrolled by 30 ends up at x 100 - 30 + 20 = 90. Recursion stops
            // at layout or at a parent that is not a View.
            matrix.preTranslate((float) (-parentView.getScrollX()), (float) (-parentView.getScrollY()));
        }

        matrix.preTranslate((float) view.getLeft(), (float) view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }

    }
}
