/*
 * Radio group callback that sets the fragment's side to move from the checked button, then asks
 * the fragment to rebuild the setup position.
 */
package unnamed;

import android.widget.RadioGroup;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;

/**
 * The side-to-move radio group of the free analysis setup: stores the choice and rebuilds the
 * set-up position (move number unchanged).
 */
public final class ToPlayChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final EboardFreeAnalysisFragment fragment;
    public final byte kind;

    public ToPlayChangeListener(EboardFreeAnalysisFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the white button, including −1 when the group is cleared,
        // means black to move.
        fragment.whiteToMove = checkedId == R.id.position_color_white;
        // Called after the flag is set, so the rebuilt position uses the new side to move.
        fragment.updateSetupPosition(0);
    }
}
