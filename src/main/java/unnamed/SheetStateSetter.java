/*
 * Click command that moves a side sheet to a fixed target state and always returns true.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class SheetStateSetter implements ViewCommand {
    public final SideSheetBehavior sheetBehavior;
    public final byte targetState;

    public SheetStateSetter(SideSheetBehavior sideSheetBehavior, int i) {
        this.sheetBehavior = sideSheetBehavior;
        this.targetState = (byte) i;
    }

    @Override
    public final boolean onClick(View view) {
        byte b = this.targetState;
        // Targets 1 and 2 throw IllegalArgumentException, with a message naming STATE_DRAGGING or
        // STATE_SETTLING.
        if (b == 1 || b == 2) {
            throw new IllegalArgumentException(SerializationUtils.appendTwoStrings(new StringBuilder("STATE_"), b == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        SideSheetBehavior sideSheetBehavior = this.sheetBehavior;
        Reference viewRef = sideSheetBehavior.p;
        if (viewRef != null && viewRef.get() != null) {
            View view2 = (View) sideSheetBehavior.p.get();
            // When the sheet's view is known, the change is posted to run later if the parent has
            // requested layout and the view is attached. Otherwise it runs at once. Without a
            // view, the target goes straight to s.
            PostRunnable runnable = new PostRunnable(sideSheetBehavior, b, (byte) 1);
            ViewParent parent = view2.getParent();
            if (parent != null && parent.isLayoutRequested()) {
                if (view2.isAttachedToWindow()) {
                    view2.post(runnable);
                    return true;
                }
            }
            runnable.run();
            return true;
        }
        sideSheetBehavior.s(b);
        return true;
    }
}
