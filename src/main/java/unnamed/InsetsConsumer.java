/*
 * Collects insets per type bit through setInsets, then hands them to subclass hooks in
 * applyInsets. Subclasses supply getInsets and the start and system hooks, while the top, bottom
 * and end hooks default to doing nothing. applyInsets does nothing until setInsets has created the
 * slot array.
 */
package unnamed;

public abstract class InsetsConsumer {
    public final WindowInsetsCompat2 insets;
    /**
     * Nine slots, created on the first setInsets call and indexed by DragCallback.indexOf of each
     * type bit.
     */
    public InsetsCompat[] typedInsets;

    public InsetsConsumer() {
        this(new WindowInsetsCompat2());
    }

    public InsetsConsumer(WindowInsetsCompat2 insets) {
        this.insets = insets;
    }

    public void onEndInset(InsetsCompat endInset) {
    }

    public abstract WindowInsetsCompat2 getInsets();

    public void onBottomInset(InsetsCompat bottomInset) {
    }

    public void onTopInset(InsetsCompat topInset) {
    }

    public abstract void onStartInset(InsetsCompat startInset);

    public abstract void onSystemInset(InsetsCompat systemInset);

    public final void applyInsets() {
        InsetsCompat[] typed = this.typedInsets;
        if (typed != null) {
            InsetsCompat first = typed[0];
            InsetsCompat second = typed[1];
            WindowInsetsCompat2 current = this.insets;
            // A missing second slot falls back to the current insets of type 2, and a missing
            // first slot to type 1. InsetsCompat.union then combines the two for onSystemInset.
            if (second == null) {
                second = current.impl.getInsets(2);
            }
            onSystemInset(InsetsCompat.union(first == null ? current.impl.getInsets(1) : first, second));
            // The top, bottom and end hooks run after the system hook, in that order, and only for
            // slots that were set.
            InsetsCompat topInset = this.typedInsets[DragCallback.indexOf(16)];
            if (topInset != null) {
                onTopInset(topInset);
            }
            InsetsCompat bottomInset = this.typedInsets[DragCallback.indexOf(32)];
            if (bottomInset != null) {
                onBottomInset(bottomInset);
            }
            InsetsCompat endInset = this.typedInsets[DragCallback.indexOf(64)];
            if (endInset != null) {
                onEndInset(endInset);
            }
        }
    }

    public void setInsets(int typeMask, InsetsCompat insets) {
        if (this.typedInsets == null) {
            this.typedInsets = new InsetsCompat[9];
        }
        int i = 1;
        // Walks the nine bits 1, 2, 4 up to 256. A mask of 48 stores insets in the slots for 16
        // and 32, and a later call with an overlapping mask overwrites those slots.
        while (i <= 256) {
            if ((typeMask & i) != 0) {
                this.typedInsets[DragCallback.indexOf(i)] = insets;
            }
            i <<= 1;
        }
    }
}
