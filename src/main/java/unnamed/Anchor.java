/*
 * Models one connection point of a ConstraintWidget that can be linked to a target anchor with a
 * margin and a separate gone margin. connect checks the pairing with isValidConnection unless
 * forced, then stores the target and adds this anchor to the target's dependents set. reset
 * removes that back-reference and clears the link. getMargin and getOpposite read fields of the
 * owner widget, and createSolverVariable creates the solver variable on first use and calls c() on
 * it on later calls.
 */
package unnamed;

import androidx.constraintlayout.solver.SolverVariable$Type;
import androidx.constraintlayout.solver.widgets.ConstraintAnchor$Type;

import java.util.HashSet;

/**
 * This class represents an Anchor in a Constraint
 */
public final class Anchor {
    /**
     * Null means unconnected; isConnected, getMargin and reset all test it.
     */
    public Anchor mTarget;
    public SolverVariable solverVariable;
    public final ConstraintAnchor$Type type;
    public final ConstraintWidget owner;

    /**
     * Anchors that connected to this one as their target; stays null until the first connect
     * targets this anchor, and hasResolvedDependent treats null as having no dependents.
     */
    public HashSet<Anchor> dependents;
    public int margin;
    /**
     * -1 marks the gone margin as unset, so getMargin skips it; reset restores -1.
     */
    public int goneMargin;

    public Anchor(ConstraintWidget owner, ConstraintAnchor$Type type) {
        this.dependents = null;
        this.margin = 0;
        this.goneMargin = -1;
        this.owner = owner;
        this.type = type;
    }

    /**
     * Always unforced and with gone margin -1; the boolean result is dropped, so an invalid target
     * silently leaves this anchor unchanged.
     */
    public final void connect(final Anchor mTarget, final int mMargin) {
        this.connect(mTarget, mMargin, -1, false);
    }

    public final boolean connect(final Anchor anchor, int margin, int goneMargin, final boolean forceConnection) {
        // A null target acts as a disconnect through reset and still reports success.
        if (anchor == null) {
            this.reset();
            return true;
        }

        if (!forceConnection && !this.isValidConnection(anchor)) {
            return false;
        }
        this.mTarget = anchor;
        if (this.mTarget.dependents == null) {
            this.mTarget.dependents = new HashSet<>();
        }
        (this.mTarget.dependents).add(this);
        // Zero and negative margins are both stored as 0, e.g. -5 becomes 0; goneMargin is stored
        // as given.
        if (margin > 0) {
            this.margin = margin;
        }
        else {
            this.margin = 0;
        }
        this.goneMargin = goneMargin;
        return true;
    }

    /**
     * Picks in priority order: 0 when the owner's W is 8, then goneMargin when it is set and the
     * target owner's W is 8, else margin; e.g. margin 16, goneMargin 4, with only the target
     * owner's W at 8, gives 4.
     */
    public final int getMargin() {
        if (this.owner.W == 8) {
            return 0;
        }
        if (this.goneMargin > -1 && this.mTarget != null && this.mTarget.owner.W == 8) {
            return this.goneMargin;
        }
        return this.margin;
    }

    /**
     * LEFT maps to owner.z, TOP to A, RIGHT to x and BOTTOM to y; NONE, BASELINE and the center
     * types have no opposite and get null, and any other type fails the assertion.
     */
    public final Anchor getOpposite() {
        ConstraintWidget owner = this.owner;
        switch (this.type) {
            default: {
                throw new AssertionError(this.type.name());
            }
            case LEFT: {
                return owner.z;
            }
            case TOP: {
                return owner.A;
            }
            case RIGHT: {
                return owner.x;
            }
            case BOTTOM: {
                return owner.y;
            }
            case NONE:
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y: {
                return null;
            }
        }
    }

    /**
     * True when some anchor linked to this one also has its opposite side connected.
     */
    public final boolean hasResolvedDependent() {
        if (this.dependents == null) {
            return false;
        }
        for (Anchor anchor : this.dependents) {
            if (anchor.getOpposite().isConnected()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return this.mTarget != null;
    }

    /**
     * Equal types pass, except that BASELINE needs w set on both owners. Otherwise LEFT/RIGHT
     * accept each other, TOP/BOTTOM accept each other, and a Guideline target additionally offers
     * CENTER_X or CENTER_Y respectively; CENTER accepts any type except BASELINE, CENTER_X and
     * CENTER_Y; the rest accept nothing else. E.g. LEFT to a Guideline's CENTER_X is valid, but
     * not to a plain widget's CENTER_X.
     */
    public final boolean isValidConnection(final Anchor anchor) {
        if (anchor == null) {
            return false;
        }
        final ConstraintAnchor$Type mType = anchor.type;
        if (mType == this.type) {
            if (this.type == ConstraintAnchor$Type.BASELINE && (!anchor.owner.w || !this.owner.w)) {
                return false;
            }
            return true;
        }
        else {
            switch (this.type) {
                default: {
                    throw new AssertionError(this.type.name());
                }
                case NONE:
                case BASELINE:
                case CENTER_X:
                case CENTER_Y: {
                    return false;
                }
                case LEFT:
                case RIGHT: {
                    boolean b = mType == ConstraintAnchor$Type.LEFT || mType == ConstraintAnchor$Type.RIGHT;
                    if (anchor.owner instanceof Guideline) {
                        if (b || mType == ConstraintAnchor$Type.CENTER_X) {
                            return true;
                        }
                        return false;
                    }
                    else {
                        return b;
                    }
                }
                case TOP:
                case BOTTOM: {
                    boolean b2 = mType == ConstraintAnchor$Type.TOP || mType == ConstraintAnchor$Type.BOTTOM;
                    if (anchor.owner instanceof Guideline) {
                        if (b2 || mType == ConstraintAnchor$Type.CENTER_Y) {
                            return true;
                        }
                        return false;
                    }
                    else {
                        return b2;
                    }
                }
                case CENTER: {
                    if (mType == ConstraintAnchor$Type.BASELINE || mType == ConstraintAnchor$Type.CENTER_X || mType == ConstraintAnchor$Type.CENTER_Y) {
                        return false;
                    }
                    return true;
                }
            }
        }
    }

    public final void reset() {
        // The back-reference has to be removed while mTarget still points at the old target, since
        // the target is forgotten right after.
        if (this.mTarget != null && this.mTarget.dependents != null) {
            this.mTarget.dependents.remove(this);
        }
        this.mTarget = null;
        this.margin = 0;
        this.goneMargin = -1;
    }

    public final void createSolverVariable() {
        if (this.solverVariable == null) {
            this.solverVariable = new SolverVariable(SolverVariable$Type.UNRESTRICTED);
            return;
        }
        this.solverVariable.c();
    }

    @Override
    public final String toString() {
        return this.owner.X + ":" + this.type.toString();
    }
}
