/*
 * Records one castling right of the free-analysis setup, chosen by kind, and rebuilds the set-up
 * position at once.
 */
package unnamed;

import android.widget.CompoundButton;

import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;

/**
 * A castling checkbox of the free analysis setup: kind 0 white O-O, 1 white O-O-O, 2 black O-O,
 * 3 black O-O-O. The right is stored and the set-up position rebuilt (move number unchanged).
 */
public final class CastlingChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final EboardFreeAnalysisFragment fragment;
    public final byte kind;

    public CastlingChangeListener(EboardFreeAnalysisFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                fragment.whiteShortRight = isChecked;
                break;
            case 1:
                fragment.whiteLongRight = isChecked;
                break;
            case 2:
                fragment.blackShortRight = isChecked;
                break;
            // Kind 3 and any value outside 0 to 2 set black's long right.
            default:
                fragment.blackLongRight = isChecked;
                break;
        }
        // The rebuild runs on every toggle, after the flag is stored, so the position matches the
        // box at once; 0 is always passed as its argument.
        fragment.updateSetupPosition(0);
    }
}
