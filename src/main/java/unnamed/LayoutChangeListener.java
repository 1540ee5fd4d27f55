/*
 * On each layout change, for any mode other than 0, records the view's screen x position and its
 * visible window frame into the PopupAnchor held as target.
 */
package unnamed;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final byte mode;
    public final Object target;

    public LayoutChangeListener(Object target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onLayoutChange(View view, final int i, final int i1, final int i2,
                               final int i3, final int i4, final int i5, final int i6, final int i7) {
        switch (mode) {
            case 0:
                throw null;
            default: {
                PopupAnchor anchor = (PopupAnchor) target;
                int[] iArr = new int[2];
                // getLocationOnScreen fills x then y, and only x is kept; the visible frame is
                // written into the anchor's existing Rect.
                view.getLocationOnScreen(iArr);
                anchor.screenX = iArr[0];
                view.getWindowVisibleDisplayFrame(anchor.visibleFrame);
            }
        }
    }
}
