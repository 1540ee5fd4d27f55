/*
 * Radio group listener that writes the chosen side into the fragment's whiteToMove field and asks
 * the fragment to rebuild its position from its settings.
 */
package unnamed;

import android.widget.RadioGroup;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;

/**
 * The side-to-move radio group of the e-board position editor: stores the choice and rebuilds the
 * position (move number unchanged).
 */
public final class ColorToMoveListener implements RadioGroup.OnCheckedChangeListener {
    public final EboardPositionEditorFragment fragment;
    public final byte kind;

    public ColorToMoveListener(EboardPositionEditorFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // cleared by the king placement logic: nothing chosen, nothing to rebuild
        if (checkedId == -1) {
            return;
        }
        // Any checked id other than the white button, including the black one, means black to
        // move.
        fragment.whiteToMove = checkedId == R.id.position_color_white;
        fragment.updatePositionFromSettings(0);
    }
}
