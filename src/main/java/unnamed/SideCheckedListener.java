/*
 * Sends a radio group change, by kind, either to a stored preference or to the position editor's
 * side to move.
 */
package unnamed;

import android.widget.RadioGroup;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.PositionEditorFragment;

/**
 * Kind 0: the side the blunder analysis looks at, "analysisSide" 0 (White), 1 (Black) or 2
 * (both), by the position of the checked radio button. Kind 1: the side to move of the position
 * editor.
 */
public final class SideCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final Object target;
    public final byte kind;

    public SideCheckedListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Kind 0 stores the checked button's index among the group's children, so the third child
        // gives 2 and the children must be ordered White, Black, both; for kind 1 any button other
        // than position_color_white means Black to move.
        if (kind == 0) {
            ((AppPreferences) target).setInt("analysisSide", group.indexOfChild(group.findViewById(checkedId)));
        } else {
            ((PositionEditorFragment) target).whiteToMove = checkedId == R.id.position_color_white;
        }
    }
}
