/*
 * Decides whether a fragment operation would change anything visible: isNoOp reads the current
 * state from the fragment's view and compares it with the operation's finalState.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.SpecialEffectsController$Operation$State;

public abstract class VisibilityOperation
{
    public final FragmentOperation operation;
    
    public VisibilityOperation(final FragmentOperation operation) {
        // A null operation throws a NullPointerException here before it can be stored.
        operation.getClass();
        this.operation = operation;
    }
    
    /**
     * A null view gives state null; alpha 0 with visibility 0 counts as INVISIBLE, otherwise 0, 4
     * and 8 map to VISIBLE, INVISIBLE and GONE, and any other value raises a failure and returns
     * false. Equal states, or two states neither of which is VISIBLE, count as a no-op: a GONE
     * view with final state INVISIBLE gives true.
     */
    public final boolean isNoOp() {
        final FragmentOperation operation = this.operation;
        final View view = operation.fragment.view;
        SpecialEffectsController$Operation$State state;
        if (view != null) {
            state = SpecialEffectsController$Operation$State.INVISIBLE;
            if (view.getAlpha() != 0.0f || view.getVisibility() != 0) {
                final int visibility = view.getVisibility();
                if (visibility == 0) {
                    state = SpecialEffectsController$Operation$State.VISIBLE;
                }
                else if (visibility != 4) {
                    if (visibility != 8) {
                        Failure.raise(StringConcat.of("Unknown visibility ", visibility));
                        return false;
                    }
                    state = SpecialEffectsController$Operation$State.GONE;
                }
            }
        }
        else {
            state = null;
        }
        final SpecialEffectsController$Operation$State a = operation.finalState;
        return state == a || (state != SpecialEffectsController$Operation$State.VISIBLE && a != SpecialEffectsController$Operation$State.VISIBLE);
    }
}
