/*
 * Lays a child out through the coordinator layout, then shifts it by a top offset held in an
 * OffsetHelper that is created on the first layout. An offset requested before layout waits in
 * pendingOffset and is applied once, after the helper has recorded the child's laid-out position.
 */
package unnamed;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class ViewOffsetBehavior extends LayoutBehavior {
    public OffsetHelper offsetHelper;
    public int pendingOffset = 0;

    public ViewOffsetBehavior() {
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View child, int layoutDirection) {
        this.layoutChild(coordinatorLayout, child, layoutDirection);

        OffsetHelper helper = this.offsetHelper;
        if (helper == null) {
            helper = new OffsetHelper();
            helper.view = child;
            this.offsetHelper = helper;
        }

        // The new top and left become the baseline, so reapplying offsets after each layout keeps
        // the child shifted by the same amount.
        View view = (View) helper.view;
        helper.layoutTop = view.getTop();
        helper.layoutLeft = view.getLeft();
        this.offsetHelper.applyOffsets();

        // Zero means nothing is pending; a pending value of 40, for example, sets offsetTop to 40,
        // reapplies it and is then cleared.
        int offset = this.pendingOffset;
        if (offset != 0) {
            OffsetHelper current = this.offsetHelper;

            if (current.offsetTop != offset) {
                current.offsetTop = offset;
                current.applyOffsets();
            }

            this.pendingOffset = 0;
        }

        return true;
    }

    public final int getOffset() {
        OffsetHelper helper = this.offsetHelper;
        // Reports 0 until the first layout has created the helper.
        return helper != null ? helper.offsetTop : 0;
    }

    public void layoutChild(CoordinatorLayout coordinatorLayout, View child, int layoutDirection) {
        coordinatorLayout.q(child, layoutDirection);
    }

    public ViewOffsetBehavior(int unused) {
    }
}
