/*
 * Posted task that does one of two actions chosen by kind. With kind 0 it passes value to
 * onIndexChanged on an AndroidHelpers target; with any other kind it moves a SideSheetBehavior
 * target to state value.
 */
package unnamed;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class PostRunnable implements Runnable {
    public final byte kind;
    public final byte value;
    public final Object target;

    public PostRunnable(Object target, int value, byte kind) {
        this.kind = kind;
        this.target = target;
        // The int is narrowed to a byte, so values outside -128..127 wrap. For example, 200 is
        // stored as -56.
        this.value = (byte) value;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        byte value = this.value;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((AndroidHelpers) target).onIndexChanged(value);
                return;
            default:
                SideSheetBehavior behaviour = (SideSheetBehavior) target;
                // viewRef and startSettling are private in SideSheetBehavior; setState settles the
                // attached sheet to value the same way.
                behaviour.setState(value);
        }
    }
}
