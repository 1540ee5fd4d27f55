/*
 * Holds an overlay's selector state, namely four square sets, a label and a Matrix, behind final
 * accessors. Each setter stores the given reference as is, and every field starts null until it is
 * set.
 */
package unnamed;

import android.graphics.Matrix;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseBoardOverlay extends OverlayBase implements MatrixTransformable, ElementSelectorState {
    @Override
    public final Set getClassNames() {
        return this.selectedSquares;
    }

    public HashSet selectedSquares = null;

    @Override
    public final void setClassNames(final HashSet classNames) {
        this.markedSquares = classNames;
    }

    @Override
    public final void setTagName(final String label) {
        this.label = label;
    }

    @Override
    public final void setAddedNames(final HashSet arrowSquares) {
        this.arrowSquares = arrowSquares;
    }

    @Override
    public final void setRemovedNames(final HashSet hintSquares) {
        this.hintSquares = hintSquares;
    }

    public String label = null;

    @Override
    public final void applyMatrix(final Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public final Set getAddedNames() {
        return this.hintSquares;
    }

    public HashSet hintSquares = null;

    @Override
    public final String getTagName() {
        return this.label;
    }

    @Override
    public final void setPendingNames(final HashSet selectedSquares) {
        this.selectedSquares = selectedSquares;
    }

    @Override
    public final Set getRemovedNames() {
        return this.arrowSquares;
    }

    public HashSet arrowSquares = null;

    @Override
    public final Set getPendingNames() {
        return this.markedSquares;
    }

    public HashSet markedSquares = null;
    public Matrix matrix;
}
